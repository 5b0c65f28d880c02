/*
 * Serializable record of one recording: its start and end as public Calendar fields, a file type,
 * and its device. The device uses the platform's EqupInfo type, not the player bean of the same
 * name.
 */
package com.pellarel.player.bean;

import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A recording on a device found for playback, with the device it belongs to.
 */
public class TVideoFile implements Serializable {
    public Calendar startTime;
    public Calendar endTime;
    /** Kind of recording, sent back when it is played. */
    private int fileType;
    private EqupInfo equpInfo;

    /** Start in milliseconds. */
    public long getStartTime() {
        // Throws NullPointerException when startTime was never assigned; getEndTime below behaves
        // the same way for endTime.
        return startTime.getTimeInMillis();
    }

    /** End in milliseconds. */
    public long getEndTime() {
        return endTime.getTimeInMillis();
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public EqupInfo getEqupInfo() {
        return equpInfo;
    }

    public void setEqupInfo(EqupInfo equpInfo) {
        this.equpInfo = equpInfo;
    }
}
