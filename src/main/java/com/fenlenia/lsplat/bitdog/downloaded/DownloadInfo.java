/*
 * A mutable record shared between the caller and the download worker. The caller fills url,
 * fileName and filePath, and the worker sets total, progress and state as the transfer goes.
 */
package com.fenlenia.lsplat.bitdog.downloaded;

/**
 * One file download: where it comes from, where it goes and how far it got. DownloadHelper posts
 * it on EventBus after each step (state DOWNLOADING with progress, then DONE or FAILED).
 */
public class DownloadInfo {
    /**
     * Values of state. DOWNLOADING is set only once the server answers HTTP 200, so a failed
     * connect goes straight to FAILED.
     */
    public static final int DOWNLOADING = 1;
    public static final int DONE = 2;
    public static final int FAILED = 3;

    private String url;
    private String fileName;
    /** folder the file is written into */
    private String filePath;
    /** bytes in the whole file, -1 when the server does not tell */
    private long total = -1;
    /** bytes written so far */
    private long progress;
    /**
     * 0 until the worker first writes it, then one of the three constants above.
     */
    private int state;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
