/*
 * Adds the cloud storage device list to a Result reply. The constructor passes the command number
 * and outcome to Result, and the list stays null until a setter fills it.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.CloudDeviceBean;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.List;

/**
 * Reply of command 3003: the devices with cloud storage.
 */
public class CloudDeviceEvent extends Result {
    private List<CloudDeviceBean> cloudDeviceBeans;

    public CloudDeviceEvent(int cmd, int execResult) {
        super(cmd, execResult);
    }

    public List<CloudDeviceBean> getCloudDeviceBeans() {
        return cloudDeviceBeans;
    }

    public void setCloudDeviceBeans(List<CloudDeviceBean> cloudDeviceBeans) {
        this.cloudDeviceBeans = cloudDeviceBeans;
    }
}
