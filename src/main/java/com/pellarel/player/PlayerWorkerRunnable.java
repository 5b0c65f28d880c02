/*
 * Base for tasks that do some work, optionally wait for a matching native response and then handle
 * it, over at most two rounds. run calls runWork; if runWork returns true, the task waits on
 * itself for up to LOCK_TIME_OUT ms until sendMessage stores a response that passes isShouldMsg.
 * That response is passed to runMsgCallback, whose result decides whether another round follows.
 */
package com.pellarel.player;

import com.pellarel.player.bean.JniResponseBean;

/**
 * ClassName: PlayerWorkerRunnable <br/>
 * Description: 工作, 在每个Runnable中不停的尝试runWork直到完毕或者超过指定次数。<br/>
 */
public abstract class PlayerWorkerRunnable implements Runnable {
    private static final String TAG = "PlayerWorkerRunnable";
    private String playerId;
    private String deviceId;
    /**
     * The lock is static and shared by every instance. Waiting and notifying use each runnable
     * itself as the monitor, so workRunOver wakes only the runnable that accepted the message.
     */
    public static Object lock = new Object();
    private static final int LOCK_TIME_OUT = 5000;
    private JniResponseBean nativeMsg;

    public void sendMessage(JniResponseBean bean) {
        if (bean == null) {
            return;
        }
        // Responses for a different device id are ignored; only those that also pass isShouldMsg
        // are stored and wake the waiting run.
        if (!bean.getDeviceId().equals(deviceId)) return;
        if (isShouldMsg(bean)) {
            nativeMsg = bean;
            workRunOver();
        }
    }

    private void workRunOver() {
        synchronized (this) {
            this.notify();
        }
    }

    @Override
    public void run() {
        // Runs two rounds, with index 0 and 1. In each round, a false result from runWork ends the
        // task, and a timeout with no message moves on to the next round. A handled message ends
        // the task when runMsgCallback returns false and otherwise starts the next round. Any
        // exception ends the task.
        for (int i = 0; i < 2; i++) {
            try {
                boolean runNext = runWork(i);

                if (!runNext) return;

                synchronized (this) {
                    // A response that arrived while runWork was running was notified with nobody
                    // waiting. The stored message is therefore checked inside the monitor before
                    // waiting, so the task does not sleep the full 5000 ms.
                    if (nativeMsg == null || !isShouldMsg(nativeMsg)) {
                        this.wait(LOCK_TIME_OUT);
                    }
                }

                if (nativeMsg == null) {
                    continue;
                }
                boolean isT = runMsgCallback(nativeMsg, i);
                if (!isT) {
                    nativeMsg = null;
                    return;
                }
                nativeMsg = null;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

    }

    public PlayerWorkerRunnable(String playerId, String deviceId) {
        this.playerId = playerId;
        this.deviceId = deviceId;
    }

    public PlayerWorkerRunnable(String playerId) {
        this.playerId = playerId;
        this.deviceId = "";
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPlayerId() {
        return playerId;
    }

    /**
     * desp:返回true 表示等待消息，否则结束本次Runnable
     */
    public boolean runWork(int index) {
        this.workContent();
        return false;
    }

    public void error() {

    }

    public abstract void workContent();

    /**
     * With the defaults of isShouldMsg and runMsgCallback both returning false, no response is
     * accepted unless a subclass overrides them.
     */
    public boolean isShouldMsg(JniResponseBean bean) {
        return false;
    }

    public boolean runMsgCallback(JniResponseBean bean, int index) {
        return false;
    }
}
