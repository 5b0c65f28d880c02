/*
 * Checks language switching and pull-to-refresh through real screens, signed in against the stub
 * cloud. The language test picks a row in LanguageActivity, then reads the stored language_key and
 * the titles of screens that are already open. The refresh test counts AlarmDeviceList events
 * received on the default EventBus, one per load, and drives the pull with raw touch events.
 */
package com.fenlenia.lsplat.bitdog.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.EventDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.LanguageActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SettingActivity;
import com.fenlenia.lsplat.work.mode.event.AlarmDeviceList;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.controller;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.signIn;
import static com.fenlenia.lsplat.bitdog.AppStart.startedActivities;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The language choice switches the app's texts; a pull on a list refreshes it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageAndRefreshTest {
    private CloudServer cloud;
    /**
     * Collects every AlarmDeviceList posted, in a thread-safe list because the post may come from
     * another thread.
     */
    private final List<AlarmDeviceList> lists = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onList(AlarmDeviceList list) {
        lists.add(list);
    }

    @Before
    public void logIn() throws Exception {
        cloud = AppStart.startCloud();
        signIn("demo@example.com", "demo1234");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // The default Locale is shared by the whole JVM, so resetting it keeps later tests reading
        // English texts.
        Locale.setDefault(Locale.US);
        closeAll();
        cloud.stop();
    }

    private static void pick(LanguageActivity screen, String language) throws Exception {
        RecyclerView list = screen.findViewById(R.id.language_list);
        // Clicks every row whose texts contain the label, not just the first; rows that are not
        // laid out as children are not searched.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(language))
                list.getChildAt(i).performClick();
        settle();
    }

    private static String title(android.app.Activity screen, int id) {
        // Returns the first text under the view, so a title view with no text fails with
        // IndexOutOfBoundsException.
        return texts(screen.findViewById(id)).get(0);
    }

    @Test
    public void choosingALanguageSwitchesTheTextsOfTheOpenScreens() throws Exception {
        SettingActivity setting = open(SettingActivity.class);
        assertEquals("Settings", title(setting, R.id.setting_title));
        startedActivities();
        // The language row starts LanguageActivity; Settings is then paused and stopped, as a
        // screen left behind it would be.
        setting.findViewById(R.id.language_rel).performClick();
        Intent intent = startedActivities();
        controller(setting).pause().stop();
        LanguageActivity language = open(intent);

        // Choosing Simplified Chinese stores "1" as language_key and changes the titles of both
        // the new screen and Settings behind it. After Settings restarts, its page names the
        // chosen language, and picking English brings both titles back.
        pick(language, "简体中文");
        assertEquals("1", StringCache.getInstance().queryCache("language_key", ""));
        assertEquals("语言", title(language, R.id.language_title));
        assertEquals("设置", title(setting, R.id.setting_title));
        language.finish();
        controller(setting).restart().resume();
        assertTrue(texts(setting.getWindow().getDecorView()).contains("简体中文"));

        pick(language, "English");
        assertEquals("Settings", title(setting, R.id.setting_title));
        assertEquals("Language", title(language, R.id.language_title));
    }

    @Test
    public void pullingTheAlarmDeviceListDownLoadsItAgain() throws Exception {
        EventDeviceActivity screen = open(EventDeviceActivity.class);
        // One list load arrives from opening the screen, before the pull is made.
        assertTrue(waitFor(() -> lists.size() == 1));
        View refresh = screen.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // A drag from y 60 down to 600 in 40-pixel steps, 14 moves in all, far enough for the
        // refresh layout to start a reload.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 60, 0));
        for (int y = 80; y <= 600; y += 40)
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // The pull produces a second load with result code 0; two simulated seconds then let the
        // reloaded list draw its rows.
        assertTrue(waitFor(() -> lists.size() == 2));
        assertEquals(0, lists.get(1).getResultCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Front door"));
    }
}
