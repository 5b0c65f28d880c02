package com.fenlenia.lsplat.bitdog.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Constant;
import com.fenlenia.lsplat.bitdog.ui.activity.LoginActivity;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the UI tests share: logging in through the login screen, and undoing it. */
final class Steps {
    private Steps() {
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens the screen; reset() closes it, so that it stops hearing the app's events. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, null).get();
    }

    /** Logs the seed account in on the login screen, as a user does, and waits for the login to complete. */
    static void logIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        ((TextView) login.findViewById(R.id.username)).setText("demo@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("demo1234");
        login.findViewById(R.id.login).performClick();
        assertTrue(waitFor(() -> "true".equals(BitdogInterface.getInstance().getData("islogin"))
                && BitdogInterface.getInstance().getData("userInfo") != null));
        startedActivities();
    }

    /** Closes the opened screens and clears the login state kept in the command core, which outlive each test's app. */
    static void reset() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed())
                opened.get(i).destroy();
        }
        opened.clear();
        BitdogInterface.getInstance().putData("islogin", null);
        BitdogInterface.getInstance().putData("userInfo", null);
        Constant.isActive = true;
    }

    /** Takes the activities started since the last call; the last one, or null. */
    static Intent startedActivities() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            last = next;
        return last;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
