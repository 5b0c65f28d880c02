package com.fenlenia.lsplat.bitdog.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the screen tests share: open a screen, type, click, read the toast, sign in. */
final class Screens {
    private Screens() {
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        T activity = controller.setup().get();
        settle();
        return activity;
    }

    /**
     * Closes the screens a test opened, so none stays subscribed to the app's events, and forgets
     * the sign-in the app keeps in memory.
     */
    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        }
        opened.clear();
        BitdogInterface.getInstance().putData("islogin", null);
        BitdogInterface.getInstance().putData("userInfo", null);
    }

    static <T extends Activity> T open(Class<T> screen) throws Exception {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens the screen the activity started last, as the app would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + expected.getSimpleName() + " started", intent != null
                && expected.getName().equals(intent.getComponent().getClassName()));
        return open(expected, intent);
    }

    /** A row of a list once the list has laid out its latest data. */
    static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row of a list that shows the text. */
    static void clickRow(RecyclerView list, String text) throws Exception {
        list.scrollToPosition(0);
        for (int tries = 0; tries < 20; tries++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    listening(list.getChildAt(i)).performClick();
                    settle();
                    return;
                }
            }
            if (!list.canScrollVertically(1))
                break;
            list.scrollBy(0, list.getHeight() / 2);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The view itself, or the first view inside that reacts to a tap. */
    private static View listening(View view) {
        for (int i = 0; !view.hasOnClickListeners() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = listening(((ViewGroup) view).getChildAt(i));
            if (inner.hasOnClickListeners())
                return inner;
        }
        return view;
    }

    /** Taps the view showing the text (a title's right text, a dialog item ...). */
    static void clickText(View root, String text) throws Exception {
        View view = find(root, text);
        if (view == null)
            throw new AssertionError("no " + text + " in " + texts(root));
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown())
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The content of the popup shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void type(Activity screen, int id, String text) {
        type(screen.findViewById(id), text);
    }

    static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    static void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        settle();
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Waits for a toast with that text. */
    static boolean toasted(String text) throws Exception {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs in on the login screen, as a user does, until it opens the home screen. */
    static void signIn(String email, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.username, email);
        type(login, R.id.password, password);
        click(login, R.id.login);
        assertTrue(waitFor(() -> "true".equals(BitdogInterface.getInstance().getData("islogin"))));
        settle();
    }
}
