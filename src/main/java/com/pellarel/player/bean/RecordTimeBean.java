/*
 * Mutable holder for one search hit, filled field by field from a reply's record_times entry; a
 * key missing there arrives here as 0. Nothing checks that endTime is after startTime.
 */
package com.pellarel.player.bean;

/**
 * One recording found by a record search; times in milliseconds.
 */
public class RecordTimeBean {
    private long startTime;
    private long endTime;
    /** Kind of recording, sent back when it is played. */
    private int fileType;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
