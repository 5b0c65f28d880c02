/*
 * Serves both recording commands, so the cmd passed to Result tells which one produced the page.
 * The list holds only that page and stays null until set.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.CloudVideoBean;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.List;

/**
 * Reply of commands 3004/3005: a page of cloud recordings.
 */
public class CloudVideoEvent extends Result {
    private List<CloudVideoBean> cloudVideoBeans;

    public CloudVideoEvent(int cmd, int execResult) {
        super(cmd, execResult);
    }

    public List<CloudVideoBean> getCloudVideoBeans() {
        return cloudVideoBeans;
    }

    public void setCloudVideoBeans(List<CloudVideoBean> cloudVideoBeans) {
        this.cloudVideoBeans = cloudVideoBeans;
    }
}
