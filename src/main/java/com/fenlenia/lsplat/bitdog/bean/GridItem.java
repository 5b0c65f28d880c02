/*
 * A plain mutable holder with getters and setters and no checks; both fields stay null until set.
 */
package com.fenlenia.lsplat.bitdog.bean;

/**
 * A picture cell of an image grid: the file and the device name shown under it.
 */
public class GridItem {
    private String path;
    private String dName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }
}
