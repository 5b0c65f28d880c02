package com.pellarel.player;

import com.pellarel.player.bean.JniResponseBean;

/**
 * One request to the device platform run by a PlayerQueueWaitThread: runWork(tryCount) sends it,
 * the replies isShouldMsg accepts go to runMsgCallback (true asks for the next try), error() ends
 * it without an answer. The two flags record that the session and the answer (stream or parameter
 * information) have arrived.
 */
public abstract class WaitRunnable {
    private String deviceId;
    private volatile boolean createSession = false;
    private volatile boolean hasStreamInfo = false;

    public WaitRunnable(String deviceId) {
        this.deviceId = deviceId;
    }

    public abstract boolean runWork(int tryCount);

    public abstract boolean isShouldMsg(JniResponseBean responseBean);

    public abstract boolean runMsgCallback(JniResponseBean responseBean, int tryCount);

    public abstract void workContent();

    public abstract void error();

    /**
     * Device the request is for; the queue drops the waiting requests of a device by it.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setSession() {
        createSession = true;
    }

    public boolean isCreateSession() {
        return createSession;
    }

    public void setStreamInfo() {
        hasStreamInfo = true;
    }

    public boolean isHasStreamInfo() {
        return hasStreamInfo;
    }
}
