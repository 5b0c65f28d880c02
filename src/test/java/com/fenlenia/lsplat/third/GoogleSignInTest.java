/*
 * Checks that tapping Google sign-in on the login screen, on a Robolectric host without Play
 * services, only shows a not-supported toast. No next activity is started, and the cloud stub
 * records no login attempt.
 */
package com.fenlenia.lsplat.third;

import android.app.Activity;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Google sign-in asks Play services first; this phone (the host) has none. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    private CloudServer cloud;

    @Before
    public void start() throws Exception {
        cloud = AppStart.startCloud();
    }

    @After
    public void stop() throws Exception {
        closeAll();
        cloud.stop();
    }

    @Test
    public void googleSignInWithoutPlayServicesSaysSoAndSignsNobodyIn() throws Exception {
        Activity login = open(LoginActivity.class);
        login.findViewById(R.id.google).performClick();
        // The toast is read once after settle rather than polled, so settle must let the click's
        // work finish first.
        settle();
        assertEquals("This phone does not support Google services", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Zero login records means the tap never reached the cloud stub.
        assertEquals(0, cloud.loginRecords().length());
    }
}
