/*
 * Tests the cloud-video screen of the front door's channel 1 against a local cloud stub. Setup
 * opens the screen with the same extras the camera's detail screen passes and waits for the first
 * page of 10 recordings. From there the tests page on, search from a time picked on the date
 * dialog's wheels, open the player, and download a video. The download is then compared byte for
 * byte with what the cloud serves at that recording's URL. The search helper works only in the
 * real date dialog: it finds the date button by its icon and sets the dialog's three NumberPickers
 * in order.
 */
package com.fenlenia.lsplat.work;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudVideoActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudVideoPlayActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DownloadActivity;
import com.fenlenia.lsplat.work.file.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.intent;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.pull;
import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud videos of a camera channel: the list page by page, a search from a time, playing and downloading. */
@RunWith(RobolectricTestRunner.class)
public class CloudVideoTest {
    private CloudServer cloud;
    private CloudVideoActivity videos;

    @Before
    public void openCloudVideos() throws Exception {
        cloud = AppStart.startCloud();
        AppStart.signIn("demo@example.com", "demo1234");
        // as the camera's detail screen opens them
        videos = open(intent(CloudVideoActivity.class)
                .putExtra("deviceId", "1000000101").putExtra("channelID", "1"));
        // The first page holds 10 of the channel's 14 recordings.
        assertTrue(waitFor(() -> rows() == 10));
    }

    @After
    public void signOut() throws Exception {
        closeAll();
        cloud.stop();
    }

    private int rows() {
        RecyclerView list = videos.findViewById(R.id.cloud_video_recycle);
        return list.getAdapter().getItemCount();
    }

    /**
     * Walks the view tree depth first and collects NumberPickers in layout order; searchFrom
     * relies on that order being day, hour, minute.
     */
    private static List<NumberPicker> wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker)
            found.add((NumberPicker) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            wheels(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    private RecyclerView list() {
        return videos.findViewById(R.id.cloud_video_recycle);
    }

    /** Searches from the given minutes ago, picked on the wheels of the title's date button. */
    private void searchFrom(int minutesAgo) throws Exception {
        ViewGroup title = videos.findViewById(R.id.cloud_video_title);
        // The date button has no id to find it by, so it is picked out among the title's children
        // by its drawable resource.
        for (int i = 0; i < title.getChildCount(); i++) {
            Drawable icon = title.getChildAt(i) instanceof ImageView ? ((ImageView) title.getChildAt(i)).getDrawable() : null;
            if (icon != null && shadowOf(icon).getCreatedFromResId() == R.drawable.date_sel_3x)
                click(title.getChildAt(i));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = wheels(dialog.getWindow().getDecorView(), new ArrayList<>());
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MINUTE, -minutesAgo);
        // When the start time falls on an earlier calendar day, the day wheel must point one step
        // before today. At 01:30, searching from 210 minutes ago gives 22:00 yesterday.
        boolean yesterday = from.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // The day wheel's last value stands for today, so yesterday is max - 1.
        wheels.get(0).setValue(wheels.get(0).getMaxValue() - (yesterday ? 1 : 0));
        wheels.get(1).setValue(from.get(Calendar.HOUR_OF_DAY));
        wheels.get(2).setValue(from.get(Calendar.MINUTE));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theListPagesOnToItsEnd() throws Exception {
        // The last row must be in view for the pull to load the next page, which adds the
        // remaining 4 rows.
        list().scrollToPosition(9);
        pull(videos.findViewById(R.id.refreshLayout), true);
        assertTrue(waitFor(() -> rows() == 14));
        list().scrollToPosition(13);
        pull(videos.findViewById(R.id.refreshLayout), true);
        assertTrue(waitFor(() -> texts(videos.getWindow().getDecorView()).contains("No more data")));
        assertEquals(14, rows());
    }

    @Test
    public void aSearchListsTheVideosFromThatTimeOn() throws Exception {
        searchFrom(210);
        assertTrue(waitFor(() -> rows() == 3));
        settle();
        List<String> times = texts(list());
        // Only the row texts that start with a four-digit year are kept, which leaves one start
        // time per row.
        times.removeIf(t -> !t.matches("\\d{4}-.*"));
        assertEquals(3, times.size());
        // The times share the yyyy-... format, so comparing them as strings gives the time order:
        // the search lists them oldest first.
        assertTrue(times.toString(), times.get(0).compareTo(times.get(1)) < 0 && times.get(1).compareTo(times.get(2)) < 0);
    }

    @Test
    public void aSearchWithNothingSinceSaysSoAndKeepsTheList() throws Exception {
        // Searching from now finds nothing, and the list keeps the 10 rows it had instead of being
        // emptied.
        searchFrom(0);
        assertTrue(waitFor(() -> "No recordings".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(10, rows());
    }

    @Test
    public void aVideoPlays() throws Exception {
        click(list().findViewHolderForAdapterPosition(0).itemView);
        CloudVideoPlayActivity play = next(videos);
        VideoView view = play.findViewById(R.id.videoView);
        // The player is handed a URL served by the cloud stub, file/video/<vl_id>.mp4, and has
        // started playing it.
        assertTrue(shadowOf(view).getVideoURIString().matches("http://localhost:\\d+/file/video/\\d+\\.mp4"));
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertTrue(texts(play.getWindow().getDecorView()).contains("1000000101"));
    }

    @Test
    public void aDownloadedVideoIsListedInDownloads() throws Exception {
        click("Download");
        assertTrue(waitFor(() -> texts(videos.getWindow().getDecorView()).contains("Downloaded")));
        // Exactly one video must land in FileManager's video folder for index 4.
        List<File> files = FileManager.getLinkedFiles(FileManager.getMediaVideoDir(4));
        assertEquals(1, files.size());
        // named device&vl_id&time.mp4, holding the recording the cloud serves
        String vlId = files.get(0).getName().split("&")[1];
        try (InputStream served = new URL(cloud.baseUrl() + "file/video/" + vlId + ".mp4").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(files.get(0).toPath()));
        }
        DownloadActivity downloads = open(DownloadActivity.class);
        GridView grid = downloads.findViewById(R.id.grid_image);
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(texts(downloads.getWindow().getDecorView()).contains("1000000101"));
    }
}
