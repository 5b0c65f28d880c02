/*
 * Checks two screens that need no signed-in account: the agreement page shown on first start, and
 * clearing the cache from settings. Each test starts a fresh cloud stub after closing any screens
 * left open, so the launcher always begins from the first-start path.
 */
package com.fenlenia.lsplat.work;

import android.webkit.WebView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.FirstAgreeActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SettingActivity;
import com.fenlenia.lsplat.work.file.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.launcher;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.popup;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-start agreement page and clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class AppPagesTest {
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        // Screens are closed before the cloud starts as well, so a screen left over from another
        // test class cannot run into this cloud.
        closeAll();
        cloud = AppStart.startCloud();
    }

    @After
    public void stop() throws Exception {
        closeAll();
        cloud.stop();
    }

    @Test
    public void theFirstStartShowsTheUserAgreementPageOfTheCloud() throws Exception {
        // On first start the launcher passes straight on to the agreement screen, which loads the
        // cloud's user-agreement page into its WebView.
        FirstAgreeActivity agree = next(open(launcher()));
        WebView web = agree.findViewById(R.id.web_first);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertEquals(cloud.baseUrl() + "page/user_agreement", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aRefusedAgreementRequestLeavesThePageAsARefusal() throws Exception {
        // With the cloud down the agreement request fails, and the screen finishes with
        // AGREE_ERROR as its result code.
        cloud.stop();
        FirstAgreeActivity agree = next(open(launcher()));
        assertTrue(waitFor(agree::isFinishing));
        assertEquals(FirstAgreeActivity.AGREE_ERROR, shadowOf(agree).getResultCode());
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolders() throws Exception {
        // One file goes in FileManager's cache folder and one in the activity's own cache
        // directory, so both folders are checked.
        File cached = new File(FileManager.getCacheFileDir(), "Front door.jpeg");
        assertTrue(cached.createNewFile());
        SettingActivity settings = open(SettingActivity.class);
        File thumb = new File(settings.getCacheDir(), "thumb.jpg");
        assertTrue(thumb.createNewFile());
        click(settings.getWindow().getDecorView(), "Clear cache");
        // The clear only starts after the confirm button in the popup is pressed.
        popup().findViewById(R.id.sure).performClick();
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> !cached.exists() && !thumb.exists()));
        // The files are deleted, but the cache folder itself must still exist afterwards for later
        // writes.
        assertTrue(new File(FileManager.getCacheFileDir()).isDirectory());
    }
}
