/*
 * Holds one recorder disk's port and its total and free space as long byte counts, so used space
 * is total minus free, e.g. 2000 minus 500 gives 1500 bytes.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;

/**
 * One disk of a recorder; capacities in bytes.
 */
public class Diskinfo implements Serializable {
    private int diskPort;
    private long diskTotalCap;
    private long diskAvlCap;

    public int getDiskPort() {
        return diskPort;
    }

    public void setDiskPort(int diskPort) {
        this.diskPort = diskPort;
    }

    public long getDiskTotalCap() {
        return diskTotalCap;
    }

    public void setDiskTotalCap(long diskTotalCap) {
        this.diskTotalCap = diskTotalCap;
    }

    public long getDiskAvlCap() {
        return diskAvlCap;
    }

    public void setDiskAvlCap(long diskAvlCap) {
        this.diskAvlCap = diskAvlCap;
    }
}
