/*
 * Holds one channel's playback data rate and video type as plain ints with no range checks; it is
 * Serializable so it can travel inside an EqupInfo, whose infoEntitys list holds these.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;

/**
 * Playback settings of one recorder channel (channel numbers start at 1).
 */
public class ChannelInfoEntity implements Serializable {
    private int channel;
    private int replay_data_rate;
    private int replay_video_type;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getReplay_data_rate() {
        return replay_data_rate;
    }

    public void setReplay_data_rate(int replay_data_rate) {
        this.replay_data_rate = replay_data_rate;
    }

    public int getReplay_video_type() {
        return replay_video_type;
    }

    public void setReplay_video_type(int replay_video_type) {
        this.replay_video_type = replay_video_type;
    }
}
