/*
 * Covers the gesture lock through Settings and the lock screen: patterns are drawn as real touch
 * events, while stored state is seeded and read through StringCache keys. Settings' gesture switch
 * starts GestureLockActivity with a lock_type extra, which selects setting, unlocking or
 * cancelling. A successful unlock posts an Intent on the default EventBus; this test subscribes in
 * setup and collects those intents in unlocked. Sending the app to the background is faked by
 * changing the process importance the shadow ActivityManager reports around pausing and resuming a
 * screen.
 */
package com.fenlenia.lsplat.bitdog.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.ui.activity.GestureLockActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.LoginActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SettingActivity;
import com.fenlenia.lsplat.bitdog.widget.switchbutton.SwitchButton;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.controller;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.signIn;
import static com.fenlenia.lsplat.bitdog.AppStart.startedActivities;
import static com.fenlenia.lsplat.bitdog.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gesture lock: set from Settings, asked for when the app comes back, removed with the pattern. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
    private CloudServer cloud;
    /**
     * A thread-safe list, because EventBus may deliver on a thread other than the one making the
     * assertions.
     */
    private final List<Intent> unlocked = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onUnlock(Intent intent) {
        unlocked.add(intent);
    }

    @Before
    public void logIn() throws Exception {
        cloud = AppStart.startCloud();
        signIn("demo@example.com", "demo1234");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        closeAll();
        cloud.stop();
    }

    /** Draws through the numbered dots (1 top left .. 9 bottom right) and lets the result show. */
    private static void draw(GestureLockActivity lock, int... dots) {
        // Assumes the 3x3 dots are centred in a square as wide as the view's shorter side, with
        // cells gap = size/3 wide. Example: a 900 by 1200 view gives size 900 and gap 300. Dot 6
        // is index 5, in column 2 and row 1, so x = (900 - 900 + 300) / 2 + 600 = 750 and y =
        // (1200 - 900 + 300) / 2 + 300 = 600.
        View view = lock.findViewById(R.id.lock_view);
        float size = Math.min(view.getWidth(), view.getHeight()), gap = size / 3;
        long t = SystemClock.uptimeMillis();
        // Sends dots.length + 1 events: DOWN on the first dot, MOVE through the rest, and a final
        // UP on the last dot again, which the Math.min clamp picks. An empty dots array would
        // index -1 and throw.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)] - 1;
            float x = (view.getWidth() - size + gap) / 2 + dot % 3 * gap, y = (view.getHeight() - size + gap) / 2 + dot / 3 * gap;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        // Idles one simulated second so that delayed results, such as the message text or
        // finishing, have happened before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void lockWith(String pattern) {
        // Seeds a lock as already set, writing directly to the cache keys the app reads and
        // skipping the setting flow.
        StringCache.getInstance().addCache("gesture_lock", "true");
        StringCache.getInstance().addCache("gesture_lock_passward", pattern);
    }

    /** Opens Settings, taps the gesture switch and opens the lock screen it starts, of the type given. */
    private static GestureLockActivity tapTheSwitch(int type) throws Exception {
        SettingActivity setting = open(SettingActivity.class);
        // Takes away any start left over from opening Settings, so the next call returns only the
        // intent the switch starts.
        startedActivities();
        setting.findViewById(R.id.gesture_switch).performClick();
        Intent intent = startedActivities();
        // 0 is the default when the extra is missing, so a missing lock_type fails this check
        // unless type is 0.
        assertEquals(type, intent.getIntExtra("lock_type", 0));
        return open(intent);
    }

    @Test
    public void theSwitchSetsTheLockAndSettingsOpensAgainWithoutAsking() throws Exception {
        // The same four-dot pattern drawn twice sets the lock, finishes the screen and stores the
        // dots as "1236". Settings then shows the switch on and starts no lock screen.
        GestureLockActivity lock = tapTheSwitch(GestureLockActivity.SET_LOCK);
        draw(lock, 1, 2, 3, 6);
        assertEquals(lock.getString(R.string.draw_again), text(lock, R.id.textView_desc));
        draw(lock, 1, 2, 3, 6);
        assertTrue(lock.isFinishing());
        assertEquals("1236", StringCache.getInstance().queryCache("gesture_lock_passward", ""));

        SettingActivity again = open(SettingActivity.class);
        assertTrue(((SwitchButton) again.findViewById(R.id.gesture_switch)).isChecked());
        assertNull(startedActivities());
    }

    @Test
    public void settingRefusesTooFewDotsAndASecondDrawingThatDiffers() throws Exception {
        GestureLockActivity lock = tapTheSwitch(GestureLockActivity.SET_LOCK);
        // Three dots are too few: a toast refuses them and the prompt returns to the first
        // drawing. A second drawing that differs is refused too, and gesture_lock stays "false".
        draw(lock, 1, 2, 3);
        assertEquals(lock.getString(R.string.pwd_to_less), ShadowToast.getTextOfLatestToast());
        assertEquals(lock.getString(R.string.draw_unlock), text(lock, R.id.textView_desc));
        draw(lock, 1, 2, 3, 6);
        draw(lock, 1, 4, 7, 8);
        assertEquals(lock.getString(R.string.draw_picture_discord), text(lock, R.id.textView_desc));
        assertFalse(lock.isFinishing());
        assertEquals("false", StringCache.getInstance().queryCache("gesture_lock", "false"));
    }

    @Test
    public void comingBackFromTheBackgroundAsksThePatternAndRefusesAWrongOne() throws Exception {
        lockWith("1236");
        SettingActivity setting = open(SettingActivity.class);
        startedActivities();
        // The importance is cached while Settings pauses and stops, and foreground when it
        // restarts. The app treats this as a return from the background and answers with the
        // UNLOCK screen.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller(setting).pause().stop();
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controller(setting).restart().resume();
        Intent intent = startedActivities();
        assertEquals(GestureLockActivity.UNLOCK, intent.getIntExtra("lock_type", 0));

        GestureLockActivity lock = open(intent);
        draw(lock, 1, 4, 7, 8);
        // One wrong pattern leaves three chances, keeps the screen open and posts nothing. The
        // right pattern finishes the screen and posts an Intent carrying unlock set to true.
        assertEquals(String.format(lock.getString(R.string.error_count_chance), 3), text(lock, R.id.textView_desc));
        assertFalse(lock.isFinishing());
        assertTrue(unlocked.isEmpty());
        draw(lock, 1, 2, 3, 6);
        assertTrue(lock.isFinishing());
        assertTrue(unlocked.get(0).getBooleanExtra("unlock", false));
    }

    @Test
    public void aFourthWrongPatternSendsToThePasswordLogin() throws Exception {
        lockWith("1236");
        Action.startGestureLockActivity(open(SettingActivity.class), GestureLockActivity.UNLOCK, false);
        GestureLockActivity lock = open(startedActivities());
        // Three wrong patterns keep the screen open; the fourth finishes it and starts
        // LoginActivity with clear set to 0. The default here is -1, so the extra must be present.
        for (int i = 0; i < 3; i++)
            draw(lock, 1, 4, 7, 8);
        assertFalse(lock.isFinishing());
        draw(lock, 1, 4, 7, 8);
        assertTrue(lock.isFinishing());
        Intent login = startedActivities();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, login.getIntExtra("clear", -1));
    }

    @Test
    public void theSwitchTurnedOffRemovesTheLockOnlyWithThePattern() throws Exception {
        lockWith("1236");
        // Turning the switch off opens the CANCLE_LOCK screen. A wrong pattern leaves the lock on;
        // the right one sets gesture_lock to "false" and empties the stored pattern. The "?"
        // default tells an empty value apart from a missing key.
        GestureLockActivity lock = tapTheSwitch(GestureLockActivity.CANCLE_LOCK);
        draw(lock, 1, 4, 7, 8);
        assertEquals("true", StringCache.getInstance().queryCache("gesture_lock", ""));
        draw(lock, 1, 2, 3, 6);
        assertTrue(lock.isFinishing());
        assertEquals("false", StringCache.getInstance().queryCache("gesture_lock", ""));
        assertEquals("", StringCache.getInstance().queryCache("gesture_lock_passward", "?"));
    }

    private static void setImportance(int importance) {
        // The shadow reports a single process, this app's package, with the given importance.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = RuntimeEnvironment.getApplication().getPackageName();
        info.importance = importance;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }
}
