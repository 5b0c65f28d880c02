/*
 * Shows a toast on the main thread. It shows it directly when already on that thread, and
 * otherwise posts it to a handler bound to the main looper. The application context is used so the
 * toast does not keep the caller's activity.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages, from any thread (they are shown on the UI thread).
 */
public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final Context context, final String message, final int duration) {
        final Context app = context.getApplicationContext();
        // Comparing the current looper with the main one tells whether this is the main thread; a
        // thread without a looper gives null and takes the posted path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, message, duration).show();
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, message, duration).show();
            }
        });
    }

    public static void ToastMessage(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void ToastMessageRes(Context context, int resId) {
        // The string is resolved on the caller's thread, in the resources' current language,
        // before any posting.
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }
}
