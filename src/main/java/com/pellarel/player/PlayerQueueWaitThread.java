/*
 * Runs WaitRunnables for one device-and-channel key one at a time, holding each step until a
 * matching native reply arrives or 45 seconds pass. offerRunnable queues work and starts the
 * thread on the first offer. sendMessage keeps a native reply only when the current runnable's
 * isShouldMsg accepts it, then wakes the worker through the static lock. Each runnable gets up to
 * two steps, runWork(i) then runMsgCallback(i), and a false from either ends that runnable early.
 * The thread stops when it finds the queue empty or is interrupted between runnables.
 */
package com.pellarel.player;

import android.text.TextUtils;

import com.pellarel.player.bean.JniResponseBean;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 同一个channel,同一个操作走队列模式
 */
public class PlayerQueueWaitThread extends Thread {
    private final static String TAG = "PlayerQueueWaitThread##";
    private static final int LOCK_TIME_OUT = 45 * 1000;
    private Queue<WaitRunnable> mWorkerQueue = new LinkedList<WaitRunnable>();
    private WaitRunnable workRunnable;
    private JniResponseBean nativeMsg;
    /**
     * Static, so every instance shares it: a reply for one channel wakes waiters on all of them,
     * and each checks its own nativeMsg again and resumes waiting for its remaining time.
     */
    public static Object lock = new Object();
    private String deviceIdAndChannel = "";
    private boolean mLoopEnded = false;

    public PlayerQueueWaitThread(String deviceIdAndChannel) { // 初始化线程
        this.deviceIdAndChannel = deviceIdAndChannel;
    }

    public String getDeviceId() {
        return deviceIdAndChannel;
    }

    /**
     * 清除同一个deviceId正在进行的操作
     *
     * @param deviceId
     */
    public synchronized void delSameDeviceIdRunnable(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        Queue<WaitRunnable> mWorkQueue = new LinkedList<WaitRunnable>();
        mWorkQueue.addAll(mWorkerQueue);
        for (WaitRunnable runnable : mWorkQueue) {
            if (runnable != null) {
                if (deviceId.equals(runnable.getDeviceId())) {
                    runnable.error();
                    mWorkerQueue.remove(runnable);
                }
            }
        }
    }

    public synchronized void offerRunnable(WaitRunnable runnable) {
        if (runnable != null) {
            mWorkerQueue.offer(runnable);
            try {
                // A thread can start only once, and no one is left to wait for the replies of
                // work offered after run() has ended: it ends with error(), and so does anything
                // still queued.
                if (this.getState() == State.NEW) {
                    this.start();
                } else if(mLoopEnded || this.getState() == State.TERMINATED){
                    clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replies that arrive while no runnable is current, or that isShouldMsg rejects, are dropped;
     * an accepted reply replaces any earlier one not yet consumed.
     */
    public synchronized void sendMessage(JniResponseBean msg) {
        if (msg != null && workRunnable != null) {
            if (workRunnable.isShouldMsg(msg)) {
                nativeMsg = msg;
                workRunOver();
            }
        }
    }

    private void workRunOver() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Wakes the worker first, but a waiting step with no matching reply simply resumes its wait,
     * so the current runnable is not cancelled. The queue is emptied before error() runs on the
     * copied entries.
     */
    public synchronized void clear() {
        workRunOver();
        try {
            Queue<WaitRunnable> mWorkQueue = new LinkedList<WaitRunnable>();
            mWorkQueue.addAll(mWorkerQueue);
            mWorkerQueue.clear();
            for (WaitRunnable runnable : mWorkQueue) {
                runnable.error();
            }
            mWorkQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        super.run();
        while (true) {
            synchronized (this) {
                workRunnable = mWorkerQueue.poll();
                if (workRunnable == null) {
                    // Set under the same monitor that offerRunnable holds, so an offer either
                    // lands before this poll and gets run, or sees the flag and is failed through
                    // clear.
                    mLoopEnded = true;
                    break;
                }
            }
            try {
                if (workRunnable != null) {
                    workLoop:
                    for (int i = 0; i < 2; i++) {
                        // A false from runWork ends this runnable with no wait and no error()
                        // call.
                        if (!workRunnable.runWork(i)) {
                            break;
                        }
                        // wait for a matching native response unless one has already arrived
                        if (nativeMsg == null || !workRunnable.isShouldMsg(nativeMsg)) {
                            long startTime = System.currentTimeMillis();
                            long lockTime = LOCK_TIME_OUT;
                            // The 45-second limit covers the whole step, not each wait: woken at
                            // 10 s without a match, the next wait is 35 s; at 45 s or later the
                            // runnable gets error() and both loops end.
                            while (true) {
                                synchronized (lock) {
                                    lock.wait(lockTime);
                                }
                                if (nativeMsg != null && workRunnable.isShouldMsg(nativeMsg)) {
                                    break;
                                }
                                long endTime = System.currentTimeMillis();
                                long useTime = endTime - startTime;
                                if (useTime >= LOCK_TIME_OUT) {
                                    workRunnable.error();
                                    break workLoop;
                                } else {
                                    lockTime = LOCK_TIME_OUT - useTime;
                                }
                            }
                        }
                        // Cleared on both paths so that the next step or the next runnable never
                        // matches a consumed reply.
                        if (nativeMsg != null) {
                            if (!workRunnable.runMsgCallback(nativeMsg, i)) {
                                nativeMsg = null;
                                break;
                            }
                            nativeMsg = null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.isInterrupted()) {
                break;
            }
        }
    }
}
