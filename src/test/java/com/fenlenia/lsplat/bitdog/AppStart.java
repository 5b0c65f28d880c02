/*
 * Test helpers that drive the app inside Robolectric as a user would, plus one test that prints
 * where a cold start lands. startCloud must come first: it resets library statics, creates the
 * providers and points settings at a local CloudServer. open and follow build activities through
 * controllers kept in the static opened list; the singleTask handling searches that list, and
 * closeAll tears it down in reverse order. settle, waitFor and passes move the main looper's clock
 * so posted and delayed work runs. The click, find, type, pull and tap helpers act on views and
 * then let the looper run.
 */
package com.fenlenia.lsplat.bitdog;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.base.Constant;
import com.fenlenia.lsplat.bitdog.ui.activity.LoginActivity;
import com.fenlenia.lsplat.work.WorkContext;

import com.google.firebase.FirebaseApp;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.PlayerClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cloudstub.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric (run: mvn -B test -Dtest=AppStart): starts the cloud web
 * service replacement on this machine and points the app's settings at it, starts the manifest's
 * launcher activity, follows each activity it starts until one stays, prints that screen's texts
 * and saves a screenshot under target/screens/. Tests use the same steps, and those of a user on
 * the screens below: screens opened here are destroyed by closeAll, so none of them hears the next
 * test's events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Controllers in opening order, shared by every test in the JVM. open appends to it, close
     * removes from the end, and controller searches it by identity. Its entries carry into the
     * next test unless closeAll runs.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Test
    public void start() throws Exception {
        CloudServer cloud = startCloud();
        Activity screen = follow(launcher());
        // If the launcher chain ends by finishing its last activity, the test fails here instead
        // of printing a closing screen.
        assertFalse(screen.getClass().getSimpleName() + " closed", screen.isFinishing());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts(screen.getWindow().getDecorView()))
            System.out.println("  " + text);
        System.out.println("Screenshot: " + screenshot(screen, "start"));
        closeAll();
        cloud.stop();
    }

    /**
     * Starts the manifest's providers and the cloud web service replacement, and points the app's
     * settings at this machine.
     */
    public static CloudServer startCloud() throws Exception {
        // Providers are created before any activity starts, standing in for what Android creates
        // at process start.
        startProviders();
        CloudServer cloud = CloudServer.start(0);
        // The URL stored for the app is read back from the running server through baseUrl(), not
        // built from the 0 passed in.
        StringCache.getInstance().addCache("cloud_server_url", cloud.baseUrl());
        PlayerClient.reginPlatform = "127.0.0.1";
        return cloud;
    }

    /**
     * Creates the manifest's content providers (Firebase's init among them), as Android does at the
     * app's start, and drops what the libraries kept from an earlier test's app in statics: its
     * screens' EventBus subscriptions, Firebase's app, FileProvider's folders, and the topic store of
     * firebase-messaging (kept alive by its retries, it would queue this app's topics in an earlier one's).
     */
    @SuppressWarnings("unchecked")
    private static void startProviders() throws Exception {
        // Nulling EventBus's lazily created default instance makes the next getDefault() build a
        // fresh bus with no subscribers.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        FirebaseApp.clearInstancesForTest();
        // Clearing this static cache makes FileProvider build its folder mapping again against
        // this test's application.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Reached by reflection because the class is loaded by name and the method is not public.
        // Class.forName throws if the class cannot be loaded, which stops the start.
        Method topics = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredMethod("clearCaches");
        topics.setAccessible(true);
        topics.invoke(null);
        Context app = RuntimeEnvironment.getApplication();
        // GET_META_DATA makes each ProviderInfo carry its manifest meta-data, which providers read
        // in create. Each provider class is loaded by its manifest name.
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers)
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(p.name)).create(p);
    }

    public static Intent launcher() {
        // The query is restricted to this package, so only this app's launcher activity can match.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        // An explicit intent naming the resolved class, because open loads the activity class from
        // the intent's component.
        return new Intent().setClassName(info.packageName, info.name);
    }

    /** Opens the intent's activity, then each one it starts while it finishes, until one stays. */
    public static Activity follow(Intent intent) throws Exception {
        // For example, if a first activity starts another and finishes, the second one replaces
        // it. If an activity starts another but stays open, the first is returned, and the intent
        // it started has already been taken.
        while (true) {
            Activity activity = open(intent);
            // getNextStartedActivity removes the intent from the shadow's queue, even when the
            // activity stays open and is returned.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Stops both when nothing was started and when the activity is still alive, even if it
            // started another.
            if (next == null || !activity.isFinishing())
                return activity;
            intent = next;
        }
    }

    /**
     * Lets the app's threads and the main looper run until nothing is left for a moment. The
     * looper's clock moves on with the time waited, so that delayed posts run as on a device.
     */
    public static void settle() throws InterruptedException {
        // Ten rounds of 50 ms each, about half a second of both wall time and looper time. The
        // real sleep gives background threads time to finish and post their results before the
        // looper runs them.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits up to ten seconds for the condition, running the main looper meanwhile. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms. The condition is checked before each round and once more at
        // the end, so a condition that is already true returns at once without running the looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    /** The texts of the visible text views, top to bottom. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view is skipped together with all its children, whatever their own
        // visibility.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        // A parent's text comes before its children's, depth first, so the order follows the view
        // tree rather than on-screen position; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1×1, because createBitmap rejects a zero width or height, as a window not yet
        // laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A path relative to the test run's working directory; a second shot with the same name
        // overwrites the first.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    /**
     * Opens the intent's activity. As on a phone, an activity the manifest keeps once in its task
     * (singleTask) that is open already comes back instead: the screens opened above it close, and
     * it takes the intent (onNewIntent) and resumes.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // info is null for an intent that matches no activity; the singleTask search is then
        // skipped.
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        // Searches from newest to oldest, so the topmost live instance of that class is the one
        // brought back.
        for (int i = opened.size() - 1; i >= 0 && info != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK; i--) {
            ActivityController<?> task = opened.get(i);
            if (task.get().getClass().getName().equals(info.name) && !task.get().isFinishing() && !task.get().isDestroyed()) {
                // The found screen is stopped first, then the screens above it are destroyed, then
                // it goes through restart, onNewIntent and resume.
                task.pause().stop();
                // For example, with opened holding [login, home, detail] and home singleTask,
                // detail is destroyed and removed, and home stays at index 1.
                close(i + 1);
                task.restart().newIntent(intent).resume();
                settle();
                return (T) task.get();
            }
        }
        // The intent must name its component, because the class is loaded from that name.
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(c, intent);
        // Added before setup, so a screen whose setup throws is still in opened and is reached by
        // closeAll.
        opened.add(controller);
        // setup takes the activity through create, start, postCreate, resume and visible.
        controller.setup();
        settle();
        return controller.get();
    }

    public static <T extends Activity> T open(Class<T> c) throws Exception {
        return open(intent(c));
    }

    public static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The controller of a screen opened here, to take it through its lifecycle. */
    public static ActivityController<?> controller(Activity screen) {
        // Matched by identity. A screen not opened through open makes get() throw
        // NoSuchElementException.
        return opened.stream().filter(c -> c.get() == screen).findFirst().get();
    }

    /** Waits for the activity the screen starts, and opens it. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        // peek leaves the intent queued, so the getNextStartedActivity below can take it.
        assertTrue("nothing started from " + from, waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return open(shadowOf(from).getNextStartedActivity());
    }

    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        T next = next(from);
        assertEquals(expected, next.getClass());
        return next;
    }

    /** Takes the activities started since the last call; the last one, or null. */
    public static Intent startedActivities() {
        Intent last = null;
        // Reads the application's queue rather than one activity's. Every queued intent is taken,
        // so all but the last are dropped, and the next call starts from an empty queue.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            last = next;
        return last;
    }

    /**
     * Destroys the screens opened here and stops what is left listening on EventBus; forgets the
     * signed-in user.
     */
    public static void closeAll() throws Exception {
        close(0);
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // Whatever is still registered after the screens are destroyed is unregistered here. The
        // key set is copied first because unregister removes entries from the same map that is
        // being walked.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet()))
            EventBus.getDefault().unregister(subscriber);
        // The stored login flag and user data are cleared and the account emptied, so the next
        // test starts signed out.
        BitdogInterface.getInstance().putData("islogin", null);
        BitdogInterface.getInstance().putData("userInfo", null);
        WorkContext.ACCOUNT = "";
        Constant.isActive = true;
    }

    /** Destroys the screens opened here from that one on, the last first, and forgets them. */
    private static void close(int from) {
        // Walking from the end keeps the indexes below i valid while entries are removed; every
        // screen is forgotten even when destroying it throws.
        for (int i = opened.size() - 1; i >= from; i--) {
            ActivityController<?> screen = opened.remove(i);
            try {
                // A screen the app has already destroyed is only removed from the list.
                if (!screen.get().isDestroyed())
                    screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and torn down by the app
            }
        }
    }

    /**
     * Signs in on the login screen, as a user who let the app keep files when home first asked,
     * until it starts home; takes what it started: home's intent.
     */
    public static Intent signIn(String account, String password) throws Exception {
        return signIn(open(LoginActivity.class), account, password);
    }

    public static Intent signIn(LoginActivity login, String account, String password) throws Exception {
        // Granted on the application shadow before the click, so any check after sign-in finds the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        type(login, R.id.username, account);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        // Waits up to ten seconds for the login screen to start something, then settles so that
        // work posted after the start also runs before the queue is read.
        assertTrue(account + " not signed in", waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        settle();
        return startedActivities();
    }

    public static void type(Activity screen, int id, String text) {
        type(screen.findViewById(id), text);
    }

    public static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Waits for a toast with that text. */
    public static boolean toasted(String text) throws Exception {
        // Only the latest toast's text is compared on each round of the wait.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The content of the popup shown last, if it is still showing. */
    public static View popup() {
        // The latest popup the application shadow knows of; an older popup that is still showing
        // is not returned.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup showing", popup != null && popup.isShowing());
        return popup.getContentView();
    }

    /** A tap on the view: the click goes to it or to the nearest clickable view holding it. */
    public static void click(View view) throws Exception {
        // Climbs the parents while the view is not clickable. It stops at the root, which is then
        // clicked even if it is not clickable.
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
        settle();
    }

    public static void click(Activity screen, int id) throws Exception {
        click(screen.findViewById(id));
    }

    /** Taps the row, button or title text showing the text under root, scrolled to first when off the screen. */
    public static void click(View root, String text) throws Exception {
        TextView view = find(root, text);
        assertNotNull("no \"" + text + "\" in " + texts(root), view);
        // With immediate set to true, scrolling parents bring the view into sight at once, without
        // animation.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        click(view);
    }

    /** Clicks the text on the topmost window showing it: a popup's, a dialog's or a screen's. */
    public static void click(String text) throws Exception {
        // The window names come in the order the windows were added, so the loop reverses them to
        // put the newest window, such as a dialog over its screen, first.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        View[] roots = new View[windows.length];
        for (int i = 0; i < windows.length; i++)
            roots[i] = WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1 - i]);
        // find's sort is stable, so among equally visible matches the one from the newest window
        // comes first. That text view is then passed as its own root, and collect finds it there.
        click(find(text, roots).stream().findFirst().orElseThrow(() -> new AssertionError("no \"" + text + "\" shown")), text);
    }

    /** The text view under root showing exactly the text: one on the screen first, then one scrolled off, then a hidden one. */
    public static TextView find(View root, String text) {
        return find(text, root).stream().findFirst().orElse(null);
    }

    private static List<TextView> find(String text, View... roots) {
        List<TextView> found = new ArrayList<>();
        for (View root : roots)
            collect(root, text, found);
        // false sorts before true. Views that are shown and partly on screen come first, then
        // views shown but scrolled off, then hidden ones. Within each group the tree order is
        // kept.
        found.sort(Comparator.comparing((TextView v) -> !(v.isShown() && v.getGlobalVisibleRect(new Rect()))).thenComparing(v -> !v.isShown()));
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            found.add((TextView) view);
        // Hidden subtrees are searched too, unlike in texts().
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), text, found);
    }

    /** Opens the spinner's list and taps the entry showing the text. */
    public static void choose(Spinner spinner, String text) throws Exception {
        // Clicking the spinner opens its dropdown popup. The entry must sit directly inside a
        // ListView, as the cast requires, and performItemClick then selects it as a tap would.
        click(spinner);
        TextView entry = find(popup(), text);
        ListView list = (ListView) entry.getParent();
        list.performItemClick(entry, list.getPositionForView(entry), 0);
        settle();
    }

    /** A row of a list once the list has laid out its latest data. */
    public static View row(RecyclerView list, int position) {
        // 100 ms of looper time lets pending adapter updates and layout run before the holder is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row of a list that shows the text. */
    public static void clickRow(RecyclerView list, String text) throws Exception {
        // Starts from the top, so rows above an earlier scroll position are searched too.
        list.scrollToPosition(0);
        // At most 20 half-page steps; the search ends early once the list cannot scroll further
        // down.
        for (int tries = 0; tries < 20; tries++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    // The click goes to the row itself or to the first view inside it that holds a
                    // click listener.
                    listening(list.getChildAt(i)).performClick();
                    settle();
                    return;
                }
            }
            if (!list.canScrollVertically(1))
                break;
            // Half a page at a time, so each step overlaps the one before.
            list.scrollBy(0, list.getHeight() / 2);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The view itself, or the first view inside that reacts to a tap. */
    private static View listening(View view) {
        // Depth first: returns the first descendant with a click listener, or the view itself when
        // none has one.
        for (int i = 0; !view.hasOnClickListeners() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = listening(((ViewGroup) view).getChildAt(i));
            if (inner.hasOnClickListeners())
                return inner;
        }
        return view;
    }

    /**
     * Lets time pass on the UI thread, frame by frame, each window drawn as a display would:
     * animations, page scrolls and delayed steps run.
     */
    public static void passes(int ms) {
        // A 1×1 canvas is enough, because the drawing only has to run so that draw-time animation
        // and scroll code advance; no picture is kept.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 16 ms steps, about 60 frames a second. For example, passes(100) runs 7 steps and moves
        // the looper 112 ms.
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
        // Starts at the centre and moves 60 px per step, down for a refresh and up for load more;
        // after 10 steps the finger is 600 px from where it began.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f, dy = up ? -60 : 60;
        // Every event shares down time t; the moves follow at 10 ms steps, and the up comes at t +
        // 110.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy * 10, 0));
    }

    /** Writes a small JPEG picture to the file. */
    public static File picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Follows the picker the host just started, ticks the rows with these names and confirms. */
    public static void pick(Activity host, String... names) throws Exception {
        // The picker is whatever the host started, opened through next.
        Activity picker = next(host);
        RecyclerView list = picker.findViewById(R.id.device_manager_recy);
        // Waits up to ten seconds for the picker's list to have rows.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0));
        for (String name : names)
            clickRow(list, name);
        // The confirm button is found by the picker's own sure string.
        click(picker.getWindow().getDecorView(), picker.getString(R.string.sure));
    }

    /** A finger tap on the view, told from a double tap once the double-tap time has passed. */
    public static void tap(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point (20, 20): no movement and shorter than the
        // long-press timeout, so SingleDoubleClickListener takes it as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        // settle moves the looper 500 ms, past the double-tap timeout, so a single tap is reported
        // before this returns.
        settle();
    }

    /** Waits as long as a user does before tapping the same button again. */
    public static void pause() {
        // Only looper time moves; no wall time passes, so background threads get no extra time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Whether the view shows a coloured picture (not the grey of an empty cell); the screen is
     * saved under target/screens/ to look at.
     */
    public static boolean showsPicture(Activity activity, View view, String name) throws Exception {
        screenshot(activity, name);
        // The view must be laid out, because createBitmap needs a non-zero width and height.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        float[] hsv = new float[3];
        // Only one pixel, at (8, 8), is tested. For example, rgb(200, 120, 40) from picture gives
        // saturation 0.8 and value about 0.78, both above 0.3, while any grey has saturation 0.
        Color.colorToHSV(shot.getPixel(8, 8), hsv);
        return hsv[1] > 0.3f && hsv[2] > 0.3f;
    }
}
