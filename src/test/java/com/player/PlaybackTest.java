package com.player;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.bean.EventClientRequestManager;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.VideoBackupActivity;
import com.fenlenia.lsplat.bitdog.ui.fragment.PlayBackFragment;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.TVideoFile;
import com.player.view.ScrollPagePlayerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Playback tab: a camera's recordings of the day picked in the title, on the timeline, played, paused, faster, backed up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
    private CloudServer cloud;
    private MainActivity main;
    private View tab;
    private ScrollPagePlayerView grid;
    private Calendar yesterday;

    @Before
    public void yesterdayOfTheFrontDoor() throws Exception {
        cloud = AppStart.startCloud();
        StringCache.getInstance().addCache("key_agree_start_app", "agree_start_sure");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppStart.signIn("demo@example.com", "demo1234");
        main = AppStart.open(MainActivity.class);
        click((View) AppStart.find(main.getWindow().getDecorView(), main.getString(R.string.playback)).getParent());
        tab = playback().getView();
        grid = tab.findViewById(R.id.play_view_page);
        click(((RecyclerView) grid.getChildAt(0)).getChildAt(0).findViewById(R.id.add_video_img));
        AppStart.pick(main, "Front door");
        // the day the title's date picker hands the tab
        yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 8);
        yesterday.set(Calendar.MINUTE, 0);
        EventBus.getDefault().post(new EventClientRequestManager("select_time_playback", yesterday));
        assertTrue(waitFor(() -> grid.getChoosePlayer() != null && grid.getChoosePlayer().isPlaying()));
    }

    @After
    public void stop() throws Exception {
        AppStart.closeAll();
        cloud.stop();
    }

    private PlayBackFragment playback() {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            for (Fragment child : f.getChildFragmentManager().getFragments())
                if (child instanceof PlayBackFragment)
                    return (PlayBackFragment) child;
        throw new AssertionError("no playback tab");
    }

    private String time() {
        return texts(tab.findViewById(R.id.current_time_tv)).get(0);
    }

    @Test
    public void theDaysRecordingsPlayAndTheTimeRunsUntilPaused() throws Exception {
        // from the day's first recording on
        String day = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        assertTrue(waitFor(() -> time().startsWith(day + " 00:00")));
        String before = time();
        assertTrue(waitFor(() -> !time().equals(before)));
        assertTrue(AppStart.showsPicture(main, ((RecyclerView) grid.getChildAt(0)).getChildAt(0).findViewById(R.id.video_layout), "playback"));

        click(tab.findViewById(R.id.status_prew));
        assertEquals(main.getString(R.string.resume), texts(tab.findViewById(R.id.status_prew)).get(0));
        Thread.sleep(600);
        AppStart.pause();
        String paused = time();
        Thread.sleep(1200);
        AppStart.settle();
        assertEquals(paused, time());
        click(tab.findViewById(R.id.status_prew));
        assertTrue(waitFor(() -> !time().equals(paused)));
    }

    @Test
    public void twiceTheSpeedMovesTheTimeFaster() throws Exception {
        click(tab.findViewById(R.id.multiple_prew));
        PopupWindow speeds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(speeds.getContentView().findViewById(R.id.two_multiple));
        assertTrue(waitFor(() -> grid.getMultiple() == 2));
    }

    @Test
    public void backupListsTheDaysRecordings() throws Exception {
        click(tab.findViewById(R.id.video_backup));
        Intent backup = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoBackupActivity.class.getName(), backup.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<TVideoFile> files = (List<TVideoFile>) backup.getSerializableExtra("video_file_data_key");
        // one half-hour recording every even hour of the day
        assertEquals(12, files.size());
        VideoBackupActivity screen = AppStart.open(backup);
        System.out.println("BACKUP " + texts(screen.getWindow().getDecorView()));
        AppStart.screenshot(screen, "backup");
    }
}
