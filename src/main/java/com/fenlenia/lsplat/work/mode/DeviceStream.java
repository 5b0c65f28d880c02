/*
 * Holds one stream's offered resolutions, the index of the current one, a quality index and a
 * FrameRate; the accessors store and return values with no copy or range check.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;
import java.util.List;

/**
 * Settings of one video stream of a device or channel.
 */
public class DeviceStream implements Serializable {
    /** Resolutions offered, as text. */
    private List<String> resolution;
    /** Index into resolution of the one in use. */
    private int now_resolution;
    /** Picture quality index. */
    private int quality;
    private FrameRate frame_rate;

    public List<String> getResolution() {
        return resolution;
    }

    public void setResolution(List<String> resolution) {
        this.resolution = resolution;
    }

    /**
     * An index, so the text in use is resolution.get(now_resolution): with ["1080P", "720P"] and 1
     * it is "720P".
     */
    public int getNow_resolution() {
        return now_resolution;
    }

    public void setNow_resolution(int now_resolution) {
        this.now_resolution = now_resolution;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public FrameRate getFrame_rate() {
        return frame_rate;
    }

    public void setFrame_rate(FrameRate frame_rate) {
        this.frame_rate = frame_rate;
    }
}
