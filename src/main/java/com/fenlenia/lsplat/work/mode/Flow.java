/*
 * Holds the month's mobile byte counts, with received and sent kept apart, plus the reminder limit
 * and count. It has no logic, so nothing here adds the counters, compares them with max_Bytes or
 * resets them when the month ends.
 */
package com.fenlenia.lsplat.work.mode;

/**
 * Mobile data used this month and the reminder limit.
 */
public class Flow {
    private long mobile_RxBytes;
    private long mobile_TxBytes;
    /** Limit after which the user is reminded. */
    private long max_Bytes;
    /** Reminders already shown. */
    private int tips_size;

    public long getMobile_RxBytes() {
        return mobile_RxBytes;
    }

    public void setMobile_RxBytes(long mobile_RxBytes) {
        this.mobile_RxBytes = mobile_RxBytes;
    }

    public long getMobile_TxBytes() {
        return mobile_TxBytes;
    }

    public void setMobile_TxBytes(long mobile_TxBytes) {
        this.mobile_TxBytes = mobile_TxBytes;
    }

    public long getMax_Bytes() {
        return max_Bytes;
    }

    public void setMax_Bytes(long max_Bytes) {
        this.max_Bytes = max_Bytes;
    }

    public int getTips_size() {
        return tips_size;
    }

    public void setTips_size(int tips_size) {
        this.tips_size = tips_size;
    }
}
