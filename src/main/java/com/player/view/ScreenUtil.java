/*
 * Keeps the context's display metrics and answers the screen width or height in pixels from them.
 */
package com.player.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Reads the size of the device screen in pixels.
 */
public class ScreenUtil {
    private final DisplayMetrics metrics;

    public ScreenUtil(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    /**
     * "width" gives the screen width, anything else its height.
     */
    public int getScreenSize(String which) {
        // Any other string, null included, gives the height; calling equals on the constant avoids
        // a null check.
        return "width".equals(which) ? metrics.widthPixels : metrics.heightPixels;
    }
}
