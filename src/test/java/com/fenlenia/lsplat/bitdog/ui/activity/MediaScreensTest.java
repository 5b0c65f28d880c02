/*
 * Drives three media screens under Robolectric against a cloud stub started for each test: the
 * captured-face gallery, the picture browser and the recordings backup. Each test first seeds its
 * own data. That is face rows in the database plus image files, picture files in the cache, or
 * recording beans with times. It then opens the screen through AppStart's helpers, acts on its
 * views and checks toasts, posted events and file counts in the media folders. Setup registers the
 * test object on the default EventBus so that String events posted by the gallery land in posted.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;
import com.pellarel.player.bean.TVideoFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.intent;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.picture;
import static com.fenlenia.lsplat.bitdog.AppStart.row;
import static com.fenlenia.lsplat.bitdog.AppStart.signIn;
import static com.fenlenia.lsplat.bitdog.AppStart.string;
import static com.fenlenia.lsplat.bitdog.AppStart.toasted;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Media screens: the captured-face gallery, the picture browser, backing up recordings. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
    private CloudServer cloud;
    /**
     * Collects every String posted on the default EventBus while this instance is registered; the
     * gallery test expects exactly one entry here.
     */
    private final List<String> posted = new ArrayList<>();

    /**
     * EventBus routes any String event to this method by its parameter type; it receives nothing
     * until startCloud registers the instance.
     */
    @Subscribe
    public void onPath(String path) {
        posted.add(path);
    }

    @Before
    public void startCloud() throws Exception {
        cloud = AppStart.startCloud();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() throws Exception {
        closeAll();
        cloud.stop();
    }

    @Test
    public void theGalleryShowsTheCapturedFacesStillThereAndPostsThePickedOne() throws Exception {
        // Captures live in media image folder 5, and the files written below go into that same
        // folder.
        String dir = FileManager.getMediaImgDir(5);
        // Three database rows but only two files: gone.jpg gets a row and no file, so a gallery
        // that drops missing files shows 2 items, not 3.
        for (String name : new String[]{"cap1.jpg", "cap2.jpg", "gone.jpg"}) {
            FaceAttrInfo info = new FaceAttrInfo();
            info.setCapturePicName(name);
            info.setTime(System.currentTimeMillis());
            DBAction.getInstance().insertFaceAttr(info);
            if (!name.equals("gone.jpg"))
                picture(new File(dir, name));
        }
        AiFaceGalleryActivity gallery = open(AiFaceGalleryActivity.class);
        GridView grid = gallery.findViewById(R.id.ai_face_gallery_grid);
        // waitFor polls, so the count may arrive after open returns; reaching 2 proves the row
        // without a file was skipped.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2));
        // The item at position 1 is read before the click so the posted path can be compared with
        // exactly what was shown; the test does not rely on which capture sorts second, hence the
        // endsWith check.
        String second = (String) grid.getAdapter().getItem(1);
        grid.performItemClick(null, 1, 1);
        assertEquals(List.of(second), posted);
        assertTrue(second.endsWith("cap1.jpg") || second.endsWith("cap2.jpg"));
        // Picking a face also finishes the gallery.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void theBrowserPagesThroughThePicturesAndSavesOneIntoThePhotos() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // picture writes an image at each path and returns the file; missing.jpg is never written,
        // so the third page points at nothing.
        ArrayList<String> images = new ArrayList<>(List.of(picture(new File(cache, "a.jpg")).getPath(),
                picture(new File(cache, "b.jpg")).getPath(), new File(cache, "missing.jpg").getPath()));
        // Position 1 is zero-based, so the counter reads index + 1 over the list size: 1 + 1 = 2
        // of 3, shown as 2/3.
        ImageBrowseActivity browse = open(intent(ImageBrowseActivity.class)
                .putStringArrayListExtra("images", images).putExtra("position", 1).putExtra("canSave", true));
        assertEquals("2/3", ((TextView) browse.findViewById(R.id.image_browse_index)).getText().toString());
        // A save is counted as one more linked file in media image folder 1 than before the tap.
        int before = FileManager.getLinkedFiles(FileManager.getMediaImgDir(1)).size();
        click(browse, R.id.image_browse_save);
        assertTrue(toasted(string(R.string.media_image_saved)));
        assertEquals(before + 1, FileManager.getLinkedFiles(FileManager.getMediaImgDir(1)).size());

        ((ViewPager) browse.findViewById(R.id.image_browse_pager)).setCurrentItem(2);
        assertEquals("3/3", ((TextView) browse.findViewById(R.id.image_browse_index)).getText().toString());
        click(browse, R.id.image_browse_save);
        assertTrue(toasted(string(R.string.media_image_save_failed)));
    }

    @Test
    public void backupDownloadsTheChosenRecordingsIntoThePlaybackVideos() throws Exception {
        // The test signs in and takes the camera from DeviceScreensTest.device before building the
        // recordings.
        signIn("demo@example.com", "demo1234");
        EqupInfo camera = DeviceScreensTest.device("Front door");
        ArrayList<TVideoFile> files = new ArrayList<>();
        // Two recordings today starting at hours 1 and 2, each 10 minutes long; only the hour is
        // set, so minutes and seconds keep the current time.
        for (int hour : new int[]{1, 2}) {
            TVideoFile file = new TVideoFile();
            file.startTime = Calendar.getInstance();
            file.startTime.set(Calendar.HOUR_OF_DAY, hour);
            // endTime is a clone, so adding 10 minutes to it does not move startTime as well.
            file.endTime = (Calendar) file.startTime.clone();
            file.endTime.add(Calendar.MINUTE, 10);
            file.setEqupInfo(camera);
            files.add(file);
        }
        VideoBackupActivity backup = open(intent(VideoBackupActivity.class).putExtra("video_file_data_key", files));
        int before = FileManager.getLinkedFiles(FileManager.getMediaVideoDir(2)).size();
        RecyclerView list = backup.findViewById(R.id.video_backup_recycle);
        // Each row's download icon starts one download; afterwards the toast reports 2 of 2 and
        // media video folder 2 holds two more files.
        row(list, 0).findViewById(R.id.download_img).performClick();
        row(list, 1).findViewById(R.id.download_img).performClick();
        assertTrue(toasted(string(R.string.media_backup_done, 2, 2)));
        assertEquals(before + 2, FileManager.getLinkedFiles(FileManager.getMediaVideoDir(2)).size());
    }
}
