/*
 * A single shared instance enables an OrientationEventListener for the activity given to start.
 * Each reading is mapped to portrait or one of the two landscapes. The activity's requested
 * orientation is set when it differs and system auto-rotation is on. The activity is held only
 * weakly. The listener stays enabled until stop, or until the next start replaces it.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * Turns the screen of one activity with the phone (portrait, landscape either way) while started,
 * unless the user has locked the system auto-rotation. Players go full screen this way.
 */
public class ScreenOrientationUtil {
    private static final ScreenOrientationUtil instance = new ScreenOrientationUtil();

    /**
     * Both fields belong to the activity of the latest start call.
     */
    private OrientationEventListener listener;
    private WeakReference<Activity> activityRef;

    public static ScreenOrientationUtil getInstance() {
        return instance;
    }

    /**
     * Follows the phone's position for this activity (any activity followed before is let go).
     */
    public void start(Activity activity) {
        stop();
        activityRef = new WeakReference<>(activity);
        // The application context keeps the listener from referencing the activity; only the weak
        // reference does.
        listener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int angle) {
                rotate(angle);
            }
        };
        listener.enable();
    }

    public void stop() {
        if (listener != null) {
            listener.disable();
            listener = null;
        }
    }

    /**
     * angle: degrees the phone is turned clockwise from upright; only clear positions count.
     */
    private void rotate(int angle) {
        // Readings fall into bands: 90 gives reverse landscape, 270 landscape, and 350 or 10
        // portrait. Readings between the bands, such as 45 or 180, leave the screen as it is, so a
        // tilt near a boundary does not flip it back and forth.
        int wanted;
        if (angle == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        } else if (angle > 340 || angle < 20) {
            wanted = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (angle > 70 && angle < 110) {
            wanted = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (angle > 250 && angle < 290) {
            wanted = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            return;
        }
        // rotate only runs from a listener made in start, after activityRef is set.
        Activity activity = activityRef.get();
        if (activity == null || activity.getRequestedOrientation() == wanted
                || Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
            return;
        }
        activity.setRequestedOrientation(wanted);
    }
}
