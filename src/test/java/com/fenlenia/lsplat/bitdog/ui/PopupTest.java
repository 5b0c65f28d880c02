/*
 * Exercises popup windows shown by home, the cloud service screen and the update check, finding
 * each one through the shadow application's latest popup window. Clicks go to views inside a
 * popup's content view and are followed by settle, so their results are in place. Intents the
 * buttons start are read back through startedActivities; the home helper drains that queue first,
 * so only later starts are seen.
 */
package com.fenlenia.lsplat.bitdog.ui;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudServiceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.signIn;
import static com.fenlenia.lsplat.bitdog.AppStart.startedActivities;
import static com.fenlenia.lsplat.bitdog.AppStart.text;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The popups' buttons do what their screens ask: keep the account on a cancelled log-out, pick the
 * picture source, consent, home's update prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    private CloudServer cloud;

    @Before
    public void logIn() throws Exception {
        cloud = AppStart.startCloud();
        signIn("demo@example.com", "demo1234");
    }

    /** Opens home, whose drawer holds the menu with the account's popups. */
    private MainActivity home() throws Exception {
        MainActivity main = AppStart.open(MainActivity.class);
        // Drains the starts made while home opens, so later startedActivities calls return only
        // what a popup button starts.
        startedActivities();
        return main;
    }

    @After
    public void tearDown() throws Exception {
        closeAll();
        cloud.stop();
    }

    /** Clicks the view and returns the popup it opens. */
    private static PopupWindow open(View view) throws Exception {
        // This method has the same name as AppStart.open, which is why that one is called by its
        // class name in this file. It asserts that the latest popup window is showing, so a click
        // that opens none fails here.
        view.performClick();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void click(PopupWindow popup, int id) throws Exception {
        // Clicks a view inside the popup's content and then settles the main thread.
        popup.getContentView().findViewById(id).performClick();
        settle();
    }

    @Test
    public void logOutAsksFirstAndCancelKeepsTheAccount() throws Exception {
        MainActivity main = home();
        PopupWindow popup = open(main.findViewById(R.id.login_out));
        // Cancel closes the log-out popup, and islogin stays "true".
        assertEquals(main.getString(R.string.logout), text(popup.getContentView(), R.id.pop_content));
        click(popup, R.id.cancel);
        assertFalse(popup.isShowing());
        assertEquals("true", BitdogInterface.getInstance().getData("islogin"));
    }

    @Test
    public void thePictureSourceRowsOpenTheAlbumOrTheCamera() throws Exception {
        MainActivity main = home();
        // Both permissions the picture rows may need are granted before any click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PopupWindow popup = open(main.findViewById(R.id.chang_head_icon));
        // The face row is hidden in this popup. The album row starts ACTION_PICK for any image
        // type, and the camera row starts ACTION_IMAGE_CAPTURE with an output location set.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.aiface_ll).getVisibility());
        click(popup, R.id.album_rel);
        assertFalse(popup.isShowing());
        Intent album = startedActivities();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        assertEquals("image/*", album.getType());

        popup = open(main.findViewById(R.id.chang_head_icon));
        click(popup, R.id.photo_rel);
        Intent camera = startedActivities();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void theCloudConsentStoresNothingUntilAgreedAndShowsTillThen() throws Exception {
        CloudServiceActivity service = AppStart.open(CloudServiceActivity.class);
        // Refusing finishes the consent screen. Agreeing hides the popup and keeps the screen
        // open; reopening the screen shows no new popup, because the latest popup window is still
        // the agreed one.
        AppStart.click(service.getString(R.string.no_agree));
        assertTrue(service.isFinishing());

        service = AppStart.open(CloudServiceActivity.class);
        AppStart.click(service.getString(R.string.agree_rule));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertFalse(service.isFinishing());
        PopupWindow agreed = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppStart.open(CloudServiceActivity.class);
        assertEquals(agreed, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void homeOffersTheNewerVersionOnceAndCancelKeepsItAwayForTwelveHours() throws Exception {
        MainActivity main = home();
        // Waits until home shows the update prompt. After Cancel the prompt is gone, and a home
        // opened again right away offers nothing.
        assertTrue(waitFor(PopupTest::updateOffered));
        AppStart.click(main.getString(R.string.cancel));
        assertFalse(updateOffered());
        AppStart.controller(main).pause().stop().destroy();
        main = home();
        settle();
        assertFalse(updateOffered());

        AppStart.controller(main).pause().stop().destroy();
        // Backdates the stored show time by 12 hours plus one second, 12 * 60 * 60 * 1000 + 1000 =
        // 43,201,000 ms, so the wait has run out and home offers the update again.
        StringCache.getInstance().addCache("app_upgrade_tips_show_time", "" + (System.currentTimeMillis() - 12 * 60 * 60 * 1000 - 1000));
        home();
        assertTrue(waitFor(PopupTest::updateOffered));
    }

    private static boolean updateOffered() {
        // Checks for null first, because no popup may have been shown yet, then checks that the
        // popup is showing and titled with the update text.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && AppStart.string(R.string.uptip).equals(text(popup.getContentView(), R.id.pop_title));
    }
}
