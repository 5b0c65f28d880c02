/*
 * Two ints with no range check, so nothing here keeps now_rate within totle_rate; for example, 15
 * and 25 mean 15 frames in use out of at most 25.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;

/**
 * Frame rate of a stream: the one in use and the highest allowed.
 */
public class FrameRate implements Serializable {
    private int now_rate;
    private int totle_rate;

    public int getNow_rate() {
        return now_rate;
    }

    public void setNow_rate(int now_rate) {
        this.now_rate = now_rate;
    }

    public int getTotle_rate() {
        return totle_rate;
    }

    public void setTotle_rate(int totle_rate) {
        this.totle_rate = totle_rate;
    }
}
