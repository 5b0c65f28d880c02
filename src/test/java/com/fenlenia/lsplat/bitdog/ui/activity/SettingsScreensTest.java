/*
 * Exercises the settings screens under Robolectric with a cloud stub started for each test. It
 * covers the version check with the stub answering and with it stopped, the feedback form and its
 * guard against empty text, and the About screen's privacy link that opens a web page. Each test
 * opens the screen with AppStart.open, acts on it, and checks toasts, visible texts, what the stub
 * recorded, or the URL the WebView last loaded.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.view.View;
import android.webkit.WebView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.string;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.toasted;
import static com.fenlenia.lsplat.bitdog.AppStart.type;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings screens: version check, feedback, the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = AppStart.startCloud();
    }

    @After
    public void stop() throws Exception {
        closeAll();
        cloud.stop();
    }

    @Test
    public void checkVersionShowsTheNewerVersionAndItsLog() throws Exception {
        CheckVersionActivity check = open(CheckVersionActivity.class);
        // The update tip is polled until it appears; only then are the release log text and the
        // visible update button checked.
        assertTrue(waitFor(() -> texts(check.getWindow().getDecorView()).contains(string(R.string.uptip))));
        assertTrue(texts(check.getWindow().getDecorView()).contains("Faster live view start and fixes for cloud video playback."));
        assertEquals(View.VISIBLE, check.findViewById(R.id.version_update).getVisibility());
    }

    @Test
    public void checkVersionWithoutTheCloudSaysItCannotConnect() throws Exception {
        // Stopping the stub before the screen opens makes the version request fail, and the toast
        // is the connect-error string followed by ,code:2086.
        cloud.stop();
        open(CheckVersionActivity.class);
        assertTrue(toasted(string(R.string.http_connect_error) + ",code:2086"));
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsOneWithItsContact() throws Exception {
        FeedBackActivity feedback = open(FeedBackActivity.class);
        // Text made only of spaces is refused with the same feedback_null toast as empty text.
        type(feedback, R.id.feed_back_content, "   ");
        click(feedback, R.id.feed_back_submit);
        assertTrue(toasted(string(R.string.feedback_null)));

        type(feedback, R.id.feed_back_content, "Playback stops after a minute");
        type(feedback, R.id.feed_back_contact, "demo@example.com");
        click(feedback, R.id.feed_back_submit);
        assertTrue(toasted(string(R.string.submit_success)));
        // The stub records each submitted feedback; exactly one entry shows the all-spaces attempt
        // was never sent.
        JSONArray sent = cloud.feedbacks();
        assertEquals(1, sent.length());
        assertEquals("Playback stops after a minute", sent.getJSONObject(0).getString("content"));
        assertEquals("demo@example.com", sent.getJSONObject(0).getString("contact"));
    }

    @Test
    public void thePrivacyLinkLoadsThePrivacyPage() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        click(about, R.id.agree_private);
        WebActivity privacy = next(about, WebActivity.class);
        // The expected URL is the stub's base URL plus page/privacy; it is polled because the load
        // can happen after next returns.
        assertTrue(waitFor(() -> (cloud.baseUrl() + "page/privacy").equals(loaded(privacy))));
        assertTrue(texts(privacy.findViewById(R.id.web_title)).contains(string(R.string.private_agreement)));
    }

    /**
     * Reads the URL the Robolectric WebView shadow last received; the shadow records it without
     * rendering a page.
     */
    private static String loaded(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
