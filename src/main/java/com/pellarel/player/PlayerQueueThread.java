/*
 * Runs submitted Runnables one at a time, in submission order, on one background thread reached
 * through a lazily created singleton. offerRunnable queues a task and starts the thread on the
 * first submission. run then polls in a loop, printing and swallowing any exception so later tasks
 * still run, and exits when interrupted.
 */
package com.pellarel.player;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;

/**
 * 走队列模式
 */
public class PlayerQueueThread extends Thread {
    private static PlayerQueueThread instance = null;
    private Queue<Runnable> mWorkerQueue = new ConcurrentLinkedQueue<Runnable>();
    private Runnable workRunnable;

    /**
     * Only the first call creates the instance. The shared queue is thread-safe, so offers
     * may come from several threads.
     */
    public static PlayerQueueThread getInstance() {
        synchronized (PlayerQueueThread.class) {
            if (instance == null) {
                instance = new PlayerQueueThread();
            }
        }
        return instance;
    }

    public void offerRunnable(Runnable runnable) {
        if (runnable != null) {
            mWorkerQueue.offer(runnable);
            // The isAlive check and start share one monitor, so two first offers racing each other
            // don't both call start.
            synchronized (this) {
                if (!this.isAlive()) {
                    this.start();
                }
            }
        }
    }

    @Override
    public void run() {
        super.run();
        while (true) {
            // With an empty queue the loop checks again at once instead of blocking; the interrupt
            // flag is tested after each pass.
            if (mWorkerQueue.size() > 0) {
                try {
                    workRunnable = mWorkerQueue.poll();
                    if (workRunnable != null) {
                        workRunnable.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (this.isInterrupted()) {
                break;
            }
        }
    }
}
