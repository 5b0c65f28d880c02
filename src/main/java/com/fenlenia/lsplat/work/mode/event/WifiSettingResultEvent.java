/*
 * Holds the result of command 2056 and one string set afterwards. Read getExecResult first to know
 * whether deviceIds holds ids or a failure message.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.pellarel.lsapc.lsacore.mode.Result;

/**
 * Reply of command 2056: the Wi-Fi check before a LAN device search.
 */
public class WifiSettingResultEvent extends Result {
    /** Ids the check reports, or its message when it failed. */
    private String deviceIds;

    public WifiSettingResultEvent(int cmd, int execResult) {
        super(cmd, execResult);
    }

    public String getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(String deviceIds) {
        this.deviceIds = deviceIds;
    }
}
