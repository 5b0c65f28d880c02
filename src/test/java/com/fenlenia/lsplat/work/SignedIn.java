package com.fenlenia.lsplat.work;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;


import java.time.Duration;

import cloudstub.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared steps of the work tests beside Screens': the cloud replacement started and the
 * seeded account signed in through the app's login command; taps on any window, popups too;
 * pulls on a refresh layout and time passing frame by frame.
 */
public class SignedIn {
    public CloudServer cloud;

    public void start() throws Exception {
        cloud = AppStart.startCloud();
        assertEquals(0, BitdogInterface.getInstance().exec(2003,
                "{\"account\":\"demo@example.com\",\"password\":\"demo1234\",\"save\":0}", 2).getExecResult());
        // what the login screen keeps once the user's details have come
        UserInfo user = new UserInfo();
        user.setUserId("10001");
        BitdogInterface.getInstance().putData("userInfo", user);
        BitdogInterface.getInstance().putData("islogin", "true");
    }

    public void stop() throws Exception {
        Screens.closeAll();
        cloud.stop();
    }

    public <T extends Activity> T open(Intent intent) throws Exception {
        return Screens.open(intent);
    }

    public <T extends Activity> T next(Activity from) throws Exception {
        return Screens.next(from);
    }

    /** The first shown text view under root showing exactly text (on screen only, or also scrolled off), or null. */
    public static TextView text(View root, String text, boolean onScreen) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && (!onScreen || root.getGlobalVisibleRect(new Rect())))
            return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text, onScreen);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Lets time pass on the UI thread, frame by frame, each window drawn as a display would:
     * animations, page scrolls and delayed steps run.
     */
    public static void passes(int ms) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (String window : WindowManagerGlobal.getInstance().getViewRootNames())
                WindowManagerGlobal.getInstance().getRootView(window).draw(canvas);
        }
    }

    /**
     * A finger pulls the list down from its top (refresh) or, scrolled to its end, up (load
     * more), as far as the screen allows.
     */
    public static void pull(View layout, boolean up) {
        // the last refresh or load has ended and sprung back
        passes(2000);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f, dy = up ? -60 : 60;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy * 10, 0));
    }

    /** A tap on the view: the click goes to it or to the nearest clickable view holding it. */
    public static void tap(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View)
            target = (View) target.getParent();
        target.performClick();
        // the UI thread goes on with what the click queued, as it does on a device
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the text on the topmost window showing it: a popup's or a screen's. */
    public static void click(String text) {
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        for (boolean onScreen : new boolean[]{true, false}) {
            for (int i = windows.length - 1; i >= 0; i--) {
                TextView view = text(WindowManagerGlobal.getInstance().getRootView(windows[i]), text, onScreen);
                if (view != null) {
                    // scrolled to first when off the screen
                    view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                    tap(view);
                    return;
                }
            }
        }
        throw new AssertionError("no \"" + text + "\" shown");
    }
}
