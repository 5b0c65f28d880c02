/*
 * Drives SystemEventService's one-second tick by hand to check two countdowns over a camera that
 * is playing on the Live tab. Setup binds a created service instance, stops its executor and keeps
 * its tick runnable. It then signs in, opens home, picks a camera and waits until the player
 * leaves its default state. Each test calls advance, which runs the tick once per simulated second
 * between settles, and reads the countdown texts from every shown window through tips. A video
 * counts as closed when ScrollPagePlayerView.checkDefault reports the player back in its default
 * state.
 */
package com.fenlenia.lsplat.bitdog.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManagerGlobal;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SettingActivity;
import com.fenlenia.lsplat.bitdog.ui.fragment.PreviewFragment;
import com.fenlenia.lsplat.bitdog.widget.switchbutton.SwitchButton;
import com.player.view.ScrollPagePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.choose;
import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.controller;
import static com.fenlenia.lsplat.bitdog.AppStart.follow;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.signIn;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The no-touch viewing countdown of SystemEventService on the Live tab: after 15 minutes of
 * watching untouched the tip counts 60 s down and closes the video; a touch starts over. The
 * mobile-data reminder shows past the limit chosen in Settings, on mobile data, while switched on,
 * and counts 10 s down to closing the video; "Keep watching" ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEventServiceTest {
    /**
     * Both strings are compared exactly after String.format, so any change to the app's wording
     * must be made here too; %d is the number of seconds left.
     */
    private static final String TIP = "You have been watching for a long time. The video closes in %d s.";
    private static final String REMINDER = "You have used %s of mobile data. The video closes in %d s.";
    private CloudServer cloud;
    private FragmentActivity main;
    private PreviewFragment live;
    /**
     * The service's own per-second work, run directly by advance so that one call equals one
     * elapsed second.
     */
    private Runnable tick;

    @Before
    public void watchACamera() throws Exception {
        cloud = AppStart.startCloud();
        Application app = RuntimeEnvironment.getApplication();
        // the system binds the screens to the service
        SystemEventService service = Robolectric.buildService(SystemEventService.class).create().get();
        // Registers the service's binder for its component, so any bindService call from the app's
        // screens receives this very instance, whose tick the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SystemEventService.class), service.onBind(null));
        // the test's clock drives the service's one-second tick instead of its timer thread
        Field timer = SystemEventService.class.getDeclaredField("scheduledThreadPoolExecutor");
        timer.setAccessible(true);
        ((ExecutorService) timer.get(service)).shutdownNow();
        Field work = SystemEventService.class.getDeclaredField("timeWorkRunnable");
        work.setAccessible(true);
        tick = (Runnable) work.get(service);
        signIn("demo@example.com", "demo1234");
        main = (FragmentActivity) follow(new Intent(app, MainActivity.class));
        // The search is recursive because the preview fragment can sit inside another fragment's
        // child manager.
        live = find(main.getSupportFragmentManager().getFragments());
        main.findViewById(R.id.add_video_img).performClick();
        settle();
        FragmentActivity picker = next(main);
        click(picker.getWindow().getDecorView(), "Front door");
        click(picker.getWindow().getDecorView(), app.getString(R.string.sure));
        // Polls at most 100 times, each time sleeping 20 ms of real time and idling the main
        // looper by 100 ms, until the player leaves its default state; the assertion after the
        // loop fails if playback never started within that bound.
        for (int i = 0; i < 100 && ScrollPagePlayerView.checkDefault(live.onPlay); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(ScrollPagePlayerView.checkDefault(live.onPlay));
        settle();
    }

    @After
    public void stop() throws Exception {
        closeAll();
        cloud.stop();
    }

    @Test
    public void afterFifteenUntouchedMinutesTheTipCountsDownAndClosesTheVideoAtZero() throws Exception {
        // Fifteen minutes are 900 ticks. After 899 no tip shows yet, and the 900th shows 60 s.
        // Fifty-nine more bring it to 1 s, and the next tick reaches zero, removes the tip and
        // closes the video.
        advance(899);
        assertEquals(List.of(), tips());
        advance(1);
        assertEquals(List.of(String.format(TIP, 60)), tips());
        advance(59);
        assertEquals(List.of(String.format(TIP, 1)), tips());
        assertFalse(ScrollPagePlayerView.checkDefault(live.onPlay));
        advance(1);
        assertEquals(List.of(), tips());
        assertTrue(ScrollPagePlayerView.checkDefault(live.onPlay));
    }

    @Test
    public void aTouchStartsTheCountOver() throws Exception {
        // A touch one tick before the limit restarts the count, so the next 70 ticks total 70 s,
        // far short of 900, and neither the tip nor a close follows.
        advance(899);
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN on the main window's decor view stands for a user touching the screen.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        advance(70);
        assertEquals(List.of(), tips());
        assertFalse(ScrollPagePlayerView.checkDefault(live.onPlay));
    }

    @Test
    public void onMobileDataPastTheChosenLimitTheReminderShows() throws Exception {
        SettingActivity settings = open(SettingActivity.class);
        // The limit is chosen on the Settings screen, which is then driven through pause, stop and
        // destroy, as when a user leaves it.
        choose(settings.findViewById(R.id.flow_spinner), "100 MB");
        controller(settings).pause().stop().destroy();
        // One tick runs before any mobile traffic is set.
        advance(1);
        // past the first entry, 50 MB, but not the chosen 100 MB
        ShadowTrafficStats.setMobileRxBytes(60 << 20);
        advance(1);
        assertEquals(List.of(), tips("You have used"));
        // The 50 MB sent on top of the 60 MB received takes the total past 100 MB, so the next
        // tick shows the reminder at 10 s. Nine ticks later it reads 1 s, and one more closes the
        // video.
        ShadowTrafficStats.setMobileTxBytes(50 << 20);
        advance(1);
        assertEquals(List.of(String.format(REMINDER, "115 MB", 10)), tips("You have used"));
        advance(9);
        assertEquals(List.of(String.format(REMINDER, "115 MB", 1)), tips("You have used"));
        advance(1);
        assertEquals(List.of(), tips("You have used"));
        assertTrue(ScrollPagePlayerView.checkDefault(live.onPlay));
        // Reopening Settings shows that the chosen limit was kept.
        assertEquals("100 MB", ((Spinner) open(SettingActivity.class).findViewById(R.id.flow_spinner)).getSelectedItem());
    }

    @Test
    public void keepWatchingEndsTheReminder() throws Exception {
        // With the settings left as they are, 200 MB received is past the limit, and the reminder
        // shows at the next tick.
        advance(1);
        ShadowTrafficStats.setMobileRxBytes(200 << 20);
        advance(1);
        assertEquals(List.of(String.format(REMINDER, "210 MB", 10)), tips("You have used"));
        // "Keep watching" closes the reminder; five ticks later it has not come back and the video
        // still plays.
        click(AppStart.string(R.string.popups_keep_watching));
        advance(5);
        assertEquals(List.of(), tips("You have used"));
        assertFalse(ScrollPagePlayerView.checkDefault(live.onPlay));
    }

    @Test
    public void switchedOffOrOnWifiNoReminderShows() throws Exception {
        SettingActivity settings = open(SettingActivity.class);
        // Tapping the switch turns the reminder off, so three ticks with 200 MB received show
        // nothing.
        click(settings, R.id.flow_tips_check);
        controller(settings).pause().stop().destroy();
        advance(1);
        ShadowTrafficStats.setMobileRxBytes(200 << 20);
        advance(3);
        assertEquals(List.of(), tips("You have used"));

        settings = open(SettingActivity.class);
        // Settings shows that the switch stayed off. It is tapped on again, and the network is
        // moved to Wi-Fi before the next tick.
        assertFalse(((SwitchButton) settings.findViewById(R.id.flow_tips_check)).isChecked());
        click(settings, R.id.flow_tips_check);
        controller(settings).pause().stop().destroy();
        network(ConnectivityManager.TYPE_WIFI);
        advance(1);
        assertEquals(List.of(), tips("You have used"));
        // nothing was counted while switched off: back on mobile data the reminder shows
        network(ConnectivityManager.TYPE_MOBILE);
        advance(1);
        assertEquals(List.of(String.format(REMINDER, "210 MB", 10)), tips("You have used"));
    }

    /**
     * Makes the given type the active connected network and broadcasts CONNECTIVITY_ACTION, so
     * receivers in the app hear of the change and not only later queries.
     */
    private static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Settles pending main-thread work before the ticks and again after them, so the views and
     * popups the ticks post are in place when the caller reads them; zero seconds only settles.
     */
    private void advance(int seconds) throws InterruptedException {
        settle();
        for (int i = 0; i < seconds; i++)
            tick.run();
        settle();
    }

    /** The countdown texts in the windows shown (the screens and their popups). */
    private static List<String> tips() {
        return tips("You have been watching");
    }

    /**
     * Walks every root view the window manager holds, activities and popup windows alike, and
     * keeps each text that starts with the prefix; an empty list means no window shows that text.
     */
    private static List<String> tips(String start) {
        List<String> tips = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            for (String text : texts(WindowManagerGlobal.getInstance().getRootView(name))) {
                if (text.startsWith(start))
                    tips.add(text);
            }
        }
        return tips;
    }

    /**
     * Searches depth-first through fragments and their child fragments and returns the first
     * PreviewFragment found, or null when there is none.
     */
    private static PreviewFragment find(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            PreviewFragment found = f instanceof PreviewFragment ? (PreviewFragment) f : find(f.getChildFragmentManager().getFragments());
            if (found != null)
                return found;
        }
        return null;
    }
}
