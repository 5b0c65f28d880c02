/*
 * Robolectric tests of the main screen's Live grid, run with native graphics so the drawn picture
 * can be checked. Setup writes two cache entries and grants storage and audio permissions before
 * signing in and opening MainActivity. It then taps the first cell's add button, picks the named
 * devices and channels, and waits for the play count to read "3/3". Last, it registers a
 * NativeHandler listener that collects JniResponseBean replies. The tests drive the controls under
 * the grid and check the chosen player through grid.getChoosePlayer(), the picture through
 * showsPicture, and native calls through log lines or collected replies.
 */
package com.player;

import android.Manifest;
import android.content.res.Configuration;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.ImageActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.JniResponseBean;
import com.player.action.NativeHandler;
import com.player.view.ScrollPagePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.showsPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Live tab: devices picked for the grid play their picture, and the controls under it act on the chosen cell. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
    private CloudServer cloud;
    private MainActivity main;
    private ScrollPagePlayerView grid;
    /**
     * Replies collected by the listener below; a copy-on-write list because they may arrive off
     * the test thread.
     */
    private final List<JniResponseBean> replies = new CopyOnWriteArrayList<>();
    /**
     * Only messages whose obj is a JniResponseBean are kept; anything else is ignored.
     */
    private final NativeHandler.NativeMsgListener listener = (Message msg) -> {
        if (msg.obj instanceof JniResponseBean)
            replies.add((JniResponseBean) msg.obj);
    };

    @Before
    public void liveWithThreeChannels() throws Exception {
        cloud = AppStart.startCloud();
        // Written before any activity opens, so MainActivity finds them from its first start.
        StringCache.getInstance().addCache("key_agree_start_app", "agree_start_sure");
        StringCache.getInstance().addCache("key_other_agree_start_app1", "agree_start_sure");
        // Granted up front, so the app's permission checks pass without a system dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        AppStart.signIn("demo@example.com", "demo1234");
        main = AppStart.open(MainActivity.class);
        grid = main.findViewById(R.id.play_view_page);
        // An empty cell's add button opens the picker that AppStart.pick fills in.
        click(cell(0).findViewById(R.id.add_video_img));
        AppStart.pick(main, "Front door", "Shop recorder", "Door", "Till");
        assertTrue(waitFor(() -> "3/3".contentEquals(((TextView) main.findViewById(R.id.play_size)).getText())));
        // Added after setup, so replies only come from each test's own actions.
        NativeHandler.getInstance().addHandleMsgListener(listener);
    }

    @After
    public void stop() throws Exception {
        // NativeHandler is a shared instance, so the listener is removed before the activities
        // close to keep it from outliving this test.
        NativeHandler.getInstance().removeHandleMsgListener(listener);
        AppStart.closeAll();
        cloud.stop();
    }

    private View cell(int index) {
        // The grid's first child is the RecyclerView; getChildAt only sees cells that are laid
        // out, so an index is a visible position.
        return ((RecyclerView) grid.getChildAt(0)).getChildAt(index);
    }

    private int cells() {
        return ((RecyclerView) grid.getChildAt(0)).getChildCount();
    }

    @Test
    public void pickedDevicesShowTheirPictureInTheGrid() throws Exception {
        // The third cell's add button is hidden once a device is playing there.
        assertTrue(waitFor(() -> cell(2).findViewById(R.id.add_video_img).getVisibility() != View.VISIBLE));
        settle();
        // Each title joins its parts with commas; cell 2 shows the recorder, the picked channel
        // and "P2P".
        assertEquals("Front door,P2P", texts(cell(0).findViewById(R.id.video_item_title)).get(0));
        assertEquals("Shop recorder,Till,P2P", texts(cell(2).findViewById(R.id.video_item_title)).get(0));
        assertTrue(showsPicture(main, cell(0).findViewById(R.id.video_layout), "live-grid"));
        assertTrue(showsPicture(main, cell(2).findViewById(R.id.video_layout), "live-grid"));
        // the fourth cell has no device: it offers to add one
        assertFalse(showsPicture(main, cell(3).findViewById(R.id.video_layout), "live-grid"));
        assertEquals(View.VISIBLE, cell(3).findViewById(R.id.add_video_img).getVisibility());

        // a closed cell's camera is no longer playing for the picker: picked again, it plays again
        click(main.findViewById(R.id.close_prew));
        // Closing the chosen cell lowers the playing count from 3 to 2 of the 3 picked.
        assertTrue(waitFor(() -> "2/3".contentEquals(((TextView) main.findViewById(R.id.play_size)).getText())));
        // The closed first cell shows its add button again, and picking the same camera brings the
        // count back to "3/3".
        click(cell(0).findViewById(R.id.add_video_img));
        AppStart.pick(main, "Front door");
        assertTrue(waitFor(() -> "3/3".contentEquals(((TextView) main.findViewById(R.id.play_size)).getText())));
    }

    @Test
    public void theGridShowsOneNineOrSixteenCells() throws Exception {
        // Each layout button sets the number of cells directly: one, nine or sixteen.
        click(main.findViewById(R.id.one_screen));
        assertTrue(waitFor(() -> cells() == 1));
        assertTrue(waitFor(() -> grid.getChoosePlayer() != null && grid.getChoosePlayer().isPlaying()));
        settle();
        assertTrue(showsPicture(main, cell(0).findViewById(R.id.video_layout), "live-one"));
        click(main.findViewById(R.id.nine_screen));
        assertTrue(waitFor(() -> cells() == 9));
        click(main.findViewById(R.id.sixteen_screen));
        assertTrue(waitFor(() -> cells() == 16));
        // Changing the layout does not change how many picked channels are playing.
        assertEquals("3/3", texts(main.findViewById(R.id.play_size)).get(0));
    }

    @Test
    public void theChosenCellSwitchesStreamAndMutes() throws Exception {
        click(main.findViewById(R.id.one_screen));
        assertTrue(waitFor(() -> grid.getChoosePlayer() != null && grid.getChoosePlayer().isPlaying()));
        // The stream button opens a popup of stream choices; picking bd_resolution sets the chosen
        // player's stream to 1 and changes the button's label.
        click(main.findViewById(R.id.flunt));
        PopupWindow streams = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(streams.getContentView().findViewById(R.id.bd_resolution));
        assertTrue(waitFor(() -> grid.getChoosePlayer().getNowPlayAttributes().getStream() == 1));
        assertEquals(main.getString(R.string.bd_text), texts(main.findViewById(R.id.flunt)).get(0));

        // The mute button flips the chosen player's sound, whichever state it started in.
        boolean sound = grid.getChoosePlayer().isVolumeIsOpen();
        click(main.findViewById(R.id.mute_prew));
        assertTrue(waitFor(() -> grid.getChoosePlayer().isVolumeIsOpen() != sound));
    }

    @Test
    public void snapshotAndRecordingAreListedUnderPhotos() throws Exception {
        // Without changing the layout, the grid's default chosen player is the one used.
        assertTrue(waitFor(() -> grid.getChoosePlayer() != null && grid.getChoosePlayer().isPlaying()));
        settle();
        // AppStart.pause() separates the snapshot click from the record click, and later the two
        // record clicks.
        click(main.findViewById(R.id.screen_prew));
        AppStart.pause();
        click(main.findViewById(R.id.video_prew));
        assertTrue(waitFor(() -> grid.getChoosePlayer().isRecording()));
        // The recording is given a second of length before it is stopped.
        Thread.sleep(1000);
        AppStart.pause();
        click(main.findViewById(R.id.video_prew));
        assertTrue(waitFor(() -> !grid.getChoosePlayer().isRecording()));
        RecyclerView strip = main.findViewById(R.id.preview_recycle);
        // The strip under the grid lists the new snapshot and the new recording: two items.
        assertTrue(waitFor(() -> strip.getAdapter().getItemCount() == 2));

        ImageActivity photos = AppStart.open(ImageActivity.class);
        settle();
        // the snapshot and the recording, each under the camera's name
        assertEquals(2, texts(photos.getWindow().getDecorView()).stream().filter("Front door"::equals).count());
    }

    @Test
    public void favouriteStaysMarkedForTheChannel() throws Exception {
        // The favourite state is read from the top compound drawable, index 1, by the resource it
        // was created from.
        TextView favorite = main.findViewById(R.id.favorites);
        assertEquals(View.VISIBLE, favorite.getVisibility());
        click(favorite);
        assertTrue(waitFor(() -> shadowOf(favorite.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.btn_favorites_on));
        // another cell is not a favourite; back on the first it still is
        AppStart.tap(cell(1));
        // Tapping another cell makes it the chosen one, and the button shows its not-favourite
        // drawable.
        assertTrue(waitFor(() -> shadowOf(favorite.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.btn_favorites_nor));
        AppStart.tap(cell(0));
        assertTrue(waitFor(() -> shadowOf(favorite.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.btn_favorites_on));
    }

    @Test
    public void turningThePhoneGoesFullScreen() throws Exception {
        // The current configuration is copied and set to landscape, then pushed through the
        // activity controller as a rotation.
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        AppStart.controller(main).configurationChange(land);
        settle();
        // In landscape the land_type controls show, the bottom bar is hidden, and playback
        // continues.
        assertEquals(View.VISIBLE, main.findViewById(R.id.land_type).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_linear).getVisibility());
        assertTrue(waitFor(() -> grid.getChoosePlayer() != null && grid.getChoosePlayer().isPlaying()));
    }

    @Test
    public void ptzPadMovesTheCamera() throws Exception {
        assertTrue(waitFor(() -> grid.getChoosePlayer() != null && grid.getChoosePlayer().isPlaying()));
        // The PTZ button shows the direction pad.
        click(main.findViewById(R.id.ptz_prew));
        assertEquals(View.VISIBLE, main.findViewById(R.id.utc_ll).getVisibility());
        View up = main.findViewById(R.id.utc_up_img);
        long now = SystemClock.uptimeMillis();
        // A press and a release 300 ms later on the up arrow.
        up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 5, 5, 0));
        // the camera is told to start moving up, then to stop
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("NativeMediaPlayer").stream().filter(l -> l.msg.startsWith("ptz 1000000101 "))
                .map(l -> l.msg.replaceAll(".*\"ptz_cmd\":(\\d+).*", "$1")).collect(Collectors.toList()).equals(List.of("1", "2"))));
    }

    @Test
    public void holdingTalkOpensTalkUntilReleased() throws Exception {
        assertTrue(waitFor(() -> grid.getChoosePlayer() != null && grid.getChoosePlayer().isPlaying()));
        View talk = main.findViewById(R.id.pre_talk);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent here, so talk stays open while the checks run.
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Talk counts as open once the talk popup is showing and a "voice_talk_status" reply has
        // come back from native code.
        assertTrue(waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.talk_tip) != null
                    && replies.stream().anyMatch(r -> "voice_talk_status".equals(r.getType()));
        }));
        // The release, 2 s after the press, closes the talk popup.
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aRefusedDevicePasswordIsAskedAgain() throws Exception {
        // the camera's password kept on the account goes stale: the camera refuses it
        assertEquals(0, BitdogInterface.getInstance().exec(2036,
                "{\"device_id\":\"1000000101\",\"local_user\":\"admin\",\"local_pwd\":\"stale\"}", 2).getExecResult());
        // The second click, after a pause, is followed by the password popup for the camera whose
        // stored password was replaced.
        click(main.findViewById(R.id.close_all_prew));
        AppStart.pause();
        click(main.findViewById(R.id.close_all_prew));
        assertTrue(waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.password) != null;
        }));
        View asked = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup names the camera by its serial number.
        assertEquals("1000000101", texts(asked.findViewById(R.id.serial_number)).get(0));
        ((TextView) asked.findViewById(R.id.password)).setText("cam1234");
        // Once confirmed with the new password, the chosen player plays again and all three
        // channels count as playing.
        click(asked.findViewById(R.id.sure));
        assertTrue(waitFor(() -> grid.getChoosePlayer() != null && grid.getChoosePlayer().isPlaying()));
        assertEquals("3/3", texts(main.findViewById(R.id.play_size)).get(0));
    }
}
