/*
 * Gathers one recorder channel's settings: its encoding options, its streams, and the motion and
 * smart alarms, each alarm being an on switch plus a per-day schedule list. The schedule lists
 * hold one Motdata or Smartdata per week day, each with its own time spans. The switches and lists
 * are independent fields, so turning a switch off does not clear its schedule.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;
import java.util.List;

/**
 * Parameters of one recorder channel (command 4004).
 */
public class NvrChannelInfo implements Serializable {
    /** 1 when the channel quality cannot be changed. */
    private int channel_type;
    /** Channel kind; 7 and 8 can use the cloud service. */
    private int code_type;
    /**
     * Encoding choices of the channel; null until set.
     */
    private StreamEnable enable;
    /**
     * One entry per stream of the channel; the setter keeps the list by reference, so later edits
     * to it show through the getter.
     */
    private List<DeviceStream> stream;
    /** Motion alarm is on. */
    private boolean motswitch;
    /** Motion schedule per week day. */
    private List<Motdata> motdata;
    /** Smart alarm is on. */
    private boolean smartswitch;
    /** Smart schedule per week day. */
    private List<Smartdata> smartdata;

    public int getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(int channel_type) {
        this.channel_type = channel_type;
    }

    public int getCode_type() {
        return code_type;
    }

    public void setCode_type(int code_type) {
        this.code_type = code_type;
    }

    public StreamEnable getEnable() {
        return enable;
    }

    public void setEnable(StreamEnable enable) {
        this.enable = enable;
    }

    public List<DeviceStream> getStream() {
        return stream;
    }

    public void setStream(List<DeviceStream> stream) {
        this.stream = stream;
    }

    public boolean isMotswitch() {
        return motswitch;
    }

    public void setMotswitch(boolean motswitch) {
        this.motswitch = motswitch;
    }

    public List<Motdata> getMotdata() {
        return motdata;
    }

    public void setMotdata(List<Motdata> motdata) {
        this.motdata = motdata;
    }

    public boolean isSmartswitch() {
        return smartswitch;
    }

    public void setSmartswitch(boolean smartswitch) {
        this.smartswitch = smartswitch;
    }

    public List<Smartdata> getSmartdata() {
        return smartdata;
    }

    public void setSmartdata(List<Smartdata> smartdata) {
        this.smartdata = smartdata;
    }
}
