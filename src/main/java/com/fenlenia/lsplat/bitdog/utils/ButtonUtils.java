/*
 * Keeps timestamps in static fields shared by all callers and guards them with the class lock, so
 * taps from anywhere share one clock.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.os.SystemClock;

/**
 * Drops repeated taps: a second tap within the guard time is reported as "fast" and ignored by the
 * caller. A clock that went back (uptime restarts) makes the next tap a new one.
 */
public class ButtonUtils {
    private static final long DOUBLE_CLICK_TIME = 1000;
    private static final long CLICK_TIME = 500;

    private static long lastClickTime;
    private static int lastButtonId;
    private static long lastFastClickTime;

    /**
     * True when the same button was tapped less than a second ago.
     */
    public static synchronized boolean isFastDoubleClick(int buttonId) {
        long now = SystemClock.uptimeMillis();
        // The window counts from the last accepted tap, because a fast tap does not update it:
        // taps at 10000, 10600 and 11100 give false, true and false.
        if (lastClickTime != 0 && buttonId == lastButtonId && now >= lastClickTime && now - lastClickTime < DOUBLE_CLICK_TIME) {
            return true;
        }
        lastClickTime = now;
        // A different button id always counts as a new tap and takes over the record.
        lastButtonId = buttonId;
        return false;
    }

    /**
     * True when any guarded button was tapped less than half a second ago.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = lastFastClickTime != 0 && now >= lastFastClickTime && now - lastFastClickTime < CLICK_TIME;
        if (!fast) {
            lastFastClickTime = now;
        }
        return fast;
    }
}
