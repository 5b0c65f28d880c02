package com.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.LoginActivity;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the player tests share: sign in, pick devices in the picker, read what a view shows. */
final class Screens {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Screens() {
    }

    /** Starts an activity that closeAll destroys again. */
    static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    static ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity)
                return controller;
        }
        throw new AssertionError(activity + " not started here");
    }

    /**
     * Destroys the activities started here, newest first, so that no screen of an earlier test
     * still listens on EventBus.
     */
    static void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Signs in as the seed's first account through the login screen (web, user info and platform login). */
    static void signIn() throws Exception {
        Activity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.username)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("demo1234");
        login.findViewById(R.id.login).performClick();
        assertTrue(waitFor(() -> "true".equals(BitdogInterface.getInstance().getData("islogin"))));
    }

    /** Follows the picker the host just started, ticks the rows with these names and confirms. */
    @SuppressWarnings("unchecked")
    static void pick(Activity host, String... names) throws Exception {
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity picker = start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        RecyclerView list = picker.findViewById(R.id.device_manager_recy);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0));
        for (String name : names) {
            click(row(list, name));
        }
        click(withText(picker.getWindow().getDecorView(), picker.getString(R.string.sure)));
    }

    static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + texts(list));
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** A finger tap on the view, told from a double tap once the double-tap time has passed. */
    static void tap(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        settle();
    }

    /** Waits as long as a user does before tapping the same button again. */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void click(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    /**
     * Whether the view shows a coloured picture (not the grey of an empty cell); the screen is
     * saved under target/screens/ to look at.
     */
    static boolean showsPicture(Activity activity, View view, String name) throws Exception {
        AppStart.screenshot(activity, name);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        float[] hsv = new float[3];
        Color.colorToHSV(shot.getPixel(8, 8), hsv);
        return hsv[1] > 0.3f && hsv[2] > 0.3f;
    }
}
