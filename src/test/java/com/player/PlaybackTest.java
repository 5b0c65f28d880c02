package com.player;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.VideoBackupActivity;
import com.fenlenia.lsplat.bitdog.ui.fragment.PlayBackFragment;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.TVideoFile;
import com.player.view.ScrollPagePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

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
        assertTrue(waitFor(() -> grid.getChoosePlayer() != null && grid.getChoosePlayer().isPlaying()));
        // the day picked with the title's date button, beside the right one (the one without an id)
        yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        for (View button : main.findViewById(R.id.main_title).getTouchables())
            if (button.getId() == View.NO_ID)
                button.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // it plays from the day's first recording on
        String day = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        assertTrue(waitFor(() -> grid.getChoosePlayer() != null && grid.getChoosePlayer().isPlaying() && time().startsWith(day + " 00:00")));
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

    private int second() {
        return LocalTime.parse(time().substring(11)).toSecondOfDay();
    }

    private static int recordedPixels(View timebar) {
        Bitmap bitmap = Bitmap.createBitmap(timebar.getWidth(), timebar.getHeight(), Bitmap.Config.ARGB_8888);
        timebar.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            if (bitmap.getPixel(x, bitmap.getHeight() * 3 / 4) == 0xff4a90e2)
                count++;
        return count;
    }

    @Test
    public void theDaysRecordingsPlayAndTheTimeRunsUntilPaused() throws Exception {
        String before = time();
        assertTrue(waitFor(() -> !time().equals(before)));
        assertTrue(AppStart.showsPicture(main, ((RecyclerView) grid.getChildAt(0)).getChildAt(0).findViewById(R.id.video_layout), "playback"));
        // zoomed out to a whole day, the timebar shows the day's half-hour recordings every two hours as stripes
        View timebar = tab.findViewById(R.id.scalePanel);
        for (int i = 0; i < 3; i++)
            click(tab.findViewById(R.id.timebar_zoom_out_btn));
        assertTrue(waitFor(() -> recordedPixels(timebar) > timebar.getWidth() / 10));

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
        // ten seconds of the recording pass in about five
        int from = second();
        long start = System.currentTimeMillis();
        assertTrue(waitFor(() -> second() >= from + 10));
        assertTrue(System.currentTimeMillis() - start < 8000);
    }

    @Test
    public void anEveningWestOfGreenwichShowsThatEveningsTime() throws Exception {
        SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-10"));
        try {
            Calendar evening = Calendar.getInstance();
            evening.set(evening.get(Calendar.YEAR), evening.get(Calendar.MONTH), evening.get(Calendar.DAY_OF_MONTH), 20, 0, 0);
            evening.set(Calendar.MILLISECOND, 0);
            playback().setTimeForTimeline(evening);
            assertEquals(shown.format(evening.getTime()), time());
        } finally {
            TimeZone.setDefault(zone);
        }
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
        AppStart.open(backup);
    }
}
