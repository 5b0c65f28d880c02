/*
 * Reply object filled through setters after construction: members holds the users the device is
 * shared with and channelInfo the bought channels. Both stay null until they are set, so readers
 * must check each one separately.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.Member;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.List;

/**
 * Reply of command 2033: the users a device is shared with and its bought cloud channels.
 */
public class MemberList extends Result {
    private List<Member> members;
    private ChannelInfo channelInfo;

    public MemberList(int cmd, int execResult) {
        super(cmd, execResult);
    }

    public List<Member> getMembers() {
        return members;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    /**
     * Channel numbers (from 1) of the device that have a bought cloud plan.
     */
    public static class ChannelInfo {
        /**
         * Null until set; a device with cloud plans bought for its first and third channels would
         * hold [1, 3], and a channel missing from the list has no bought plan.
         */
        private List<Integer> channels_were_bought;

        public List<Integer> getChannels_were_bought() {
            return channels_were_bought;
        }

        public void setChannels_were_bought(List<Integer> channels_were_bought) {
            this.channels_were_bought = channels_were_bought;
        }
    }
}
