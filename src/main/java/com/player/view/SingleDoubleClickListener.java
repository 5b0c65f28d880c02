/*
 * Turns raw touches on a view into oneClick or doubleClick calls. ACTION_DOWN records where the
 * finger landed, and ACTION_UP checks that the touch was a short, still tap. A first tap only arms
 * the delayed singleRunnable on the main looper. A second tap before that runnable runs cancels it
 * and calls doubleClick; otherwise the runnable clears the waiting flag and calls oneClick.
 * waitSecondTap is the state shared between onTouch and the runnable.
 */
package com.player.view;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a single tap from a double tap on a view: a tap is reported as oneClick only once the
 * double-tap time has passed without a second tap; a second tap in time gives doubleClick instead.
 * A touch that moves further than the touch slop is no tap.
 */
public class SingleDoubleClickListener implements View.OnTouchListener {

    public interface MyClickCallBack {
        void oneClick();

        void doubleClick();
    }

    private final MyClickCallBack callBack;
    /**
     * Bound to the main looper, so the delayed singleRunnable runs on the UI thread where onTouch
     * is called, and both read and write waitSecondTap on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float downX;
    private float downY;
    /**
     * True from a first tap until either the second tap or the single-tap timeout; it decides
     * whether an up event is a first or a second tap.
     */
    private boolean waitSecondTap = false;
    private final Runnable singleRunnable = new Runnable() {
        @Override
        public void run() {
            waitSecondTap = false;
            callBack.oneClick();
        }
    };

    public SingleDoubleClickListener(MyClickCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // Drops drags beyond the slop on either axis, and presses held past the long-press
                // timeout. For example, with a slop of 24 px, an up 30 px right of its down is
                // ignored, and any pending single tap keeps waiting.
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop
                        || event.getEventTime() - event.getDownTime() > ViewConfiguration.getLongPressTimeout()) {
                    break;
                }
                if (waitSecondTap) {
                    handler.removeCallbacks(singleRunnable);
                    waitSecondTap = false;
                    callBack.doubleClick();
                } else {
                    waitSecondTap = true;
                    handler.postDelayed(singleRunnable, ViewConfiguration.getDoubleTapTimeout());
                }
                break;
        }
        // Always consumes the event, so the view's own touch handling never sees these touches.
        return true;
    }
}
