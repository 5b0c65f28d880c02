/*
 * Immutable record of one recorded interval in epoch milliseconds; ScalableTimebarView reads its
 * package-private fields directly and colours fileType 1 or below as continuous recording.
 */
package com.fenlenia.lsplat.bitdog.widget.scaletimebar;

/**
 * One recorded stretch of time shown on the ScalableTimebarView, with the recording's file type.
 */
public class RecordDataExistTimeSegment {

    final long startTimeInMillis;
    final long endTimeInMillis;
    final int fileType;

    public RecordDataExistTimeSegment(long startTimeInMillis, long endTimeInMillis, int fileType) {
        this.startTimeInMillis = startTimeInMillis;
        this.endTimeInMillis = endTimeInMillis;
        this.fileType = fileType;
    }
}
