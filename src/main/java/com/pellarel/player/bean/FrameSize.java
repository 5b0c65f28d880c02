/*
 * Plain holder for the width and height of a panorama frame as reported by the native side; the
 * setters store any int, with no check for zero or negative sizes.
 */
package com.pellarel.player.bean;

/**
 * Native report of the size of a panorama frame.
 */
public class FrameSize {
    private int frameWidth;
    private int frameHeight;

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }
}
