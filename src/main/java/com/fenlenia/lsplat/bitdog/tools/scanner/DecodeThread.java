/*
 * The latch links the two threads. run() creates the handler on the new thread's looper and only
 * then releases the latch, and getHandler() blocks any caller until that happens.
 */
package com.fenlenia.lsplat.bitdog.tools.scanner;

import android.os.Handler;
import android.os.Looper;

import com.fenlenia.lsplat.bitdog.ui.activity.QRActivity;

import java.util.concurrent.CountDownLatch;

/**
 * The scanner's decode thread: a looper whose DecodeHandler decodes the preview frames sent to it,
 * so decoding stays off the UI thread. It ends on the R.id.quit message.
 */
public final class DecodeThread extends Thread {
    private final QRActivity activity;
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(QRActivity activity) {
        this.activity = activity;
    }

    /**
     * The decode handler, once the thread's looper runs.
     */
    public Handler getHandler() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller; handler may still be null in that case.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare, so it is bound to this thread's looper and not the
        // caller's.
        handler = new DecodeHandler(activity);
        ready.countDown();
        Looper.loop();
    }
}
