/*
 * Plain holder for one player window's settings: its title, whether it is recording, a status code
 * and the GLPlayView that renders it. Nothing here checks or reacts to the values; callers set and
 * read them directly.
 */
package com.pellarel.player;

import com.xc.hdscreen.view.GLPlayView;

/**
 * 类名称: ScreenConfig
 * 类描述:某个窗口的配置
 */
public class ScreenConfig {
    private String title;
    private boolean isRecording = false;
    /**
     * A new config starts with DEFAULT_STATUS, recording off, and no GLPlayView until setResource
     * is called.
     */
    private int playerStatus = DEFAULT_STATUS;
    private GLPlayView resource;

    public static final int DEFAULT_STATUS = 0x00;
    public static final int LOADING_STATUS = 0x00;
    public static final int PLAYING_STATUS = 0x00;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public int getPlayerStatus() {
        return playerStatus;
    }

    public void setPlayerStatus(int playerStatus) {
        this.playerStatus = playerStatus;
    }

    public GLPlayView getResource() {
        return resource;
    }

    public void setResource(GLPlayView resource) {
        this.resource = resource;
    }

}
