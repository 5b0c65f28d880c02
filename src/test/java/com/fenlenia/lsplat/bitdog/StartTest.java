/*
 * Runs AppStart's helpers with startCloud before each test, and closeAll plus the server's stop
 * after it, so screens and sign-in state from one test never reach the next. The test follows the
 * launcher chain, taps the agree button, follows what that click started, and reads the texts of
 * the home window.
 */
package com.fenlenia.lsplat.bitdog;

import android.app.Activity;

import com.fenlenia.lsplat.bitdog.ui.activity.FirstAgreeActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.follow;
import static com.fenlenia.lsplat.bitdog.AppStart.launcher;
import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the agreement on a first start, after Agree the home screen, a second start goes straight home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = AppStart.startCloud();
    }

    @After
    public void stopCloud() throws Exception {
        AppStart.closeAll();
        cloud.stop();
    }

    @Test
    public void firstStartShowsTheAgreementThenHomeAndASecondStartGoesHome() throws Exception {
        // follow stops at the first screen that stays open, so a first start has to end on the
        // agreement screen.
        Activity agreement = follow(launcher());
        assertEquals(FirstAgreeActivity.class, agreement.getClass());
        agreement.findViewById(R.id.sure_agree).performClick();
        settle();
        // The intent taken here is the one the agree click queued on the agreement screen's
        // shadow.
        Activity home = follow(shadowOf(agreement).getNextStartedActivity());
        assertEquals(MainActivity.class, home.getClass());
        List<String> texts = texts(home.getWindow().getDecorView());
        // Tab labels are compared as the exact texts of visible text views.
        for (String tab : new String[]{"Live", "Shop", "Playback", "VR"})
            assertTrue(tab + " in " + texts, texts.contains(tab));

        // A second launch in the same test, with the earlier screens still open, must also end on
        // MainActivity.
        assertEquals(MainActivity.class, follow(launcher()).getClass());
    }
}
