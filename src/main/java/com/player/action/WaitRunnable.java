package com.player.action;

import android.os.Message;

import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.JniResponseBean;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs one PlayAction on the calling thread: sends its request, then waits for the native replies
 * (message 7827 with a JniResponseBean) that the action accepts and hands each to it, until the
 * action is done. A reply that finishes step two but asks to go on sends the request again.
 */
public class WaitRunnable implements Runnable, NativeHandler.NativeMsgListener {
    private static final int WAIT_TIME_OUT = 20 * 1000;
    private final PlayAction playAction;
    private final BlockingQueue<JniResponseBean> replies = new LinkedBlockingQueue<>();

    public WaitRunnable(PlayAction playAction) {
        this.playAction = playAction;
    }

    @Override
    public void onHandleMsg(Message msg) {
        if (msg != null && msg.what == 7827 && msg.obj instanceof JniResponseBean) {
            JniResponseBean response = (JniResponseBean) msg.obj;
            if (playAction.isShouldMsg(response)) {
                replies.offer(response);
            }
        }
    }

    @Override
    public void run() {
        NativeHandler.getInstance().addHandleMsgListener(this);
        try {
            int step = 0;
            if (!playAction.runWork(step)) {
                return;
            }
            boolean answered = false;
            while (true) {
                JniResponseBean response = replies.poll(WAIT_TIME_OUT, TimeUnit.MILLISECONDS);
                if (response == null) {
                    KLog.getInstance().d("WaitRunnable time out, answered = %s", answered).print();
                    // unanswered or left half way, the request failed
                    playAction.error();
                    return;
                }
                // the action may have moved on since the reply was queued
                if (!playAction.isShouldMsg(response)) {
                    continue;
                }
                answered = true;
                if (!playAction.runMsgCallback(response)) {
                    return;
                }
                if (playAction.twoStepStatus()) {
                    replies.clear();
                    if (!playAction.runWork(++step)) {
                        return;
                    }
                }
            }
        } catch (InterruptedException e) {
            // the player stopped waiting (it is closing), so nothing more is done here
            KLog.getInstance().d("WaitRunnable interrupted").print();
        } finally {
            NativeHandler.getInstance().removeHandleMsgListener(this);
        }
    }
}
