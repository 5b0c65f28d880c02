package com.fenlenia.lsplat.bitdog.ui.activity;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.row;
import static com.fenlenia.lsplat.bitdog.AppStart.string;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.toasted;
import static com.fenlenia.lsplat.bitdog.AppStart.type;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings screens: language, version check, feedback, agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private CloudServer cloud;
    private Locale locale;

    @Before
    public void startCloud() throws Exception {
        locale = Locale.getDefault();
        cloud = AppStart.startCloud();
    }

    @After
    public void stop() throws Exception {
        closeAll();
        Locale.setDefault(locale);
        cloud.stop();
    }

    @Test
    public void aPickedLanguageIsStoredAndShowsAtOnce() throws Exception {
        LanguageActivity language = open(LanguageActivity.class);
        RecyclerView list = language.findViewById(R.id.language_list);
        row(list, 1).findViewById(R.id.language_layout).performClick();
        assertTrue(waitFor(() -> texts(language.findViewById(R.id.language_title)).contains("语言")));
        assertEquals("1", StringCache.getInstance().queryCache("language_key", "-1"));

        row(list, 3).findViewById(R.id.language_layout).performClick();
        assertTrue(waitFor(() -> texts(language.findViewById(R.id.language_title)).contains("Language")));
        assertEquals("3", StringCache.getInstance().queryCache("language_key", "-1"));
    }

    @Test
    public void checkVersionShowsTheNewerVersionAndItsLog() throws Exception {
        CheckVersionActivity check = open(CheckVersionActivity.class);
        assertTrue(waitFor(() -> texts(check.getWindow().getDecorView()).contains(string(R.string.uptip))));
        assertTrue(texts(check.getWindow().getDecorView()).contains("Faster live view start and fixes for cloud video playback."));
        assertEquals(View.VISIBLE, check.findViewById(R.id.version_update).getVisibility());
    }

    @Test
    public void checkVersionWithoutTheCloudSaysItCannotConnect() throws Exception {
        cloud.stop();
        open(CheckVersionActivity.class);
        assertTrue(toasted(string(R.string.http_connect_error) + ",code:2086"));
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsOneWithItsContact() throws Exception {
        FeedBackActivity feedback = open(FeedBackActivity.class);
        type(feedback, R.id.feed_back_content, "   ");
        click(feedback, R.id.feed_back_submit);
        assertTrue(toasted(string(R.string.feedback_null)));

        type(feedback, R.id.feed_back_content, "Playback stops after a minute");
        type(feedback, R.id.feed_back_contact, "demo@example.com");
        click(feedback, R.id.feed_back_submit);
        assertTrue(toasted(string(R.string.submit_success)));
        JSONArray sent = cloud.feedbacks();
        assertEquals(1, sent.length());
        assertEquals("Playback stops after a minute", sent.getJSONObject(0).getString("content"));
        assertEquals("demo@example.com", sent.getJSONObject(0).getString("contact"));
    }

    @Test
    public void theAgreementLinksLoadThePageOfTheirType() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        click(about, R.id.agree_user);
        WebActivity user = next(about, WebActivity.class);
        assertTrue(waitFor(() -> (cloud.baseUrl() + "page/user_agreement").equals(loaded(user))));
        assertTrue(texts(user.findViewById(R.id.web_title)).contains(string(R.string.user_agreement)));

        click(about, R.id.agree_private);
        WebActivity privacy = next(about, WebActivity.class);
        assertTrue(waitFor(() -> (cloud.baseUrl() + "page/privacy").equals(loaded(privacy))));
        assertTrue(texts(privacy.findViewById(R.id.web_title)).contains(string(R.string.private_agreement)));
    }

    private static String loaded(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
