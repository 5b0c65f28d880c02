/*
 * Drives the device screens under Robolectric against a stub cloud started, signed into and
 * stopped around each test. The test instance registers itself on the default EventBus, so each
 * DeviceListEvent a picker posts is collected in picked and checked after the screen confirms. The
 * static helpers detail and device open the device list and read what it hands to a detail screen,
 * and the add-device tests use them to check saved devices. Settings changed on detail screens are
 * checked by opening the detail again and reading the saved value back.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.work.mode.DeviceNativeInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.google.android.material.tabs.TabLayout;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.player.view.ScrollPagePlayerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.clickRow;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.intent;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.picture;
import static com.fenlenia.lsplat.bitdog.AppStart.popup;
import static com.fenlenia.lsplat.bitdog.AppStart.row;
import static com.fenlenia.lsplat.bitdog.AppStart.signIn;
import static com.fenlenia.lsplat.bitdog.AppStart.startedActivities;
import static com.fenlenia.lsplat.bitdog.AppStart.string;
import static com.fenlenia.lsplat.bitdog.AppStart.text;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.toasted;
import static com.fenlenia.lsplat.bitdog.AppStart.type;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device screens: the device list and its pickers, serial-number login, sharing, channels. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    private CloudServer cloud;
    /**
     * Events collected by onPicked for the current test; a new list comes with each test instance,
     * so a count of 1 means exactly one post.
     */
    private final List<DeviceListEvent> picked = new ArrayList<>();

    /**
     * Only called once signInDemo has registered this instance on the default bus.
     */
    @Subscribe
    public void onPicked(DeviceListEvent event) {
        picked.add(event);
    }

    @Before
    public void signInDemo() throws Exception {
        cloud = AppStart.startCloud();
        // Registered before any screen opens, so no event from a picker is missed.
        EventBus.getDefault().register(this);
        signIn("demo@example.com", "demo1234");
    }

    @After
    public void stop() throws Exception {
        closeAll();
        cloud.stop();
    }

    /** The detail screen the device list opens for the device. */
    public static BaseActivity detail(String name) throws Exception {
        DeviceManagerActivity list = open(DeviceManagerActivity.class);
        clickRow(list.findViewById(R.id.device_manager_recy), name);
        // The screen is chosen by name: names containing "recorder" open the NVR detail and all
        // others the IPC one, so any new fixture device must follow that rule.
        if (name.contains("recorder"))
            return next(list, NvrDeviceDetailActivity.class);
        return next(list, IpcDeviceDetailActivity.class);
    }

    /** The device as the device list hands it to its detail screen. */
    static EqupInfo device(String name) throws Exception {
        // The EqupInfo passed as the "equpInfo" extra is what other tests pass on to other screens
        // or compare ids with.
        return (EqupInfo) detail(name).getIntent().getSerializableExtra("equpInfo");
    }

    @Test
    public void theDeviceListShowsTheDevicesByGroupAndOpensTheDetailsOfTheirType() throws Exception {
        DeviceManagerActivity list = open(DeviceManagerActivity.class);
        RecyclerView rows = list.findViewById(R.id.device_manager_recy);
        assertTrue(waitFor(() -> texts(rows).size() > 0));
        // Each group header shows its device count in parentheses and is followed by its devices,
        // each with its name and then its type text.
        assertEquals(List.of("Default group (1)", "Garden fisheye", "Fisheye camera", "Home (1)", "Front door", "Wi-Fi camera",
                "Shop (1)", "Shop recorder", "4-channel NVR"), texts(rows));
        clickRow(rows, "Front door");
        next(list, IpcDeviceDetailActivity.class);
        clickRow(rows, "Shop recorder");
        next(list, NvrDeviceDetailActivity.class);
    }

    @Test
    public void theListWithoutASessionSendsTheUserToLogIn() throws Exception {
        // After this exec call the list cannot load and must send the user to log in.
        BitdogInterface.getInstance().exec(2027, "", 2);
        DeviceManagerActivity list = open(DeviceManagerActivity.class);
        assertTrue(toasted(string(R.string.login_timeout)));
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePickerPostsTheTickedCamerasAndChannelsForThePlayerThatAsked() throws Exception {
        // The last argument, 91, is the tag that the posted event carries back.
        DeviceManagerActivity pick = open(DeviceManagerActivity.pickIntent(RuntimeEnvironment.getApplication(), DeviceManagerActivity.class, 1, null, 91));
        RecyclerView rows = pick.findViewById(R.id.device_manager_recy);
        clickRow(rows, "Front door");
        clickRow(rows, "Shop recorder");
        clickRow(rows, "Till");
        click(pick.getWindow().getDecorView(), string(R.string.sure));
        assertTrue(waitFor(() -> picked.size() == 1));
        // getTag returns the 91 from the intent, and getTag2 is 0 for this list picker.
        assertEquals(91, picked.get(0).getTag());
        assertEquals(0, picked.get(0).getTag2());
        List<EqupInfo> devices = picked.get(0).getObj();
        assertEquals(2, devices.size());
        assertEquals("1000000101", devices.get(0).getEqupId());
        assertEquals("2000000201", devices.get(1).getEqupId());
        assertEquals("Till", devices.get(1).getChannelName());
        // A channel pick sets mode to the channel's position: Till is the second of Door, Till,
        // Store, Yard, so mode is 2.
        assertEquals(2, devices.get(1).getMode());
    }

    @Test
    public void theVrPickerOffersPanoramaCamerasOnly() throws Exception {
        // Called with 4 instead of 1, the picker lists only the panorama group.
        DeviceManagerActivity pick = open(DeviceManagerActivity.pickIntent(RuntimeEnvironment.getApplication(), DeviceManagerActivity.class, 4, null, 93));
        RecyclerView rows = pick.findViewById(R.id.device_manager_recy);
        assertTrue(waitFor(() -> texts(rows).size() > 0));
        assertEquals(List.of("Default group (1)", "Garden fisheye", "Fisheye camera"), texts(rows));
    }

    @Test
    public void theSerialNumberPickerListsOneDevicesChannelsAndTagsItsChoice() throws Exception {
        Intent intent = DeviceManagerActivity.pickIntent(RuntimeEnvironment.getApplication(), SingDeviceManagerActivity.class, 1, null, 91)
                .putExtra("equpInfo", device("Shop recorder"));
        SingDeviceManagerActivity pick = open(intent);
        RecyclerView rows = pick.findViewById(R.id.device_manager_recy);
        // Only this recorder's channels are listed, in channel order.
        assertEquals(List.of("Door", "Till", "Store", "Yard"), texts(rows));
        clickRow(rows, "Door");
        clickRow(rows, "Yard");
        click(pick.getWindow().getDecorView(), string(R.string.sure));
        assertTrue(waitFor(() -> picked.size() == 1));
        // getTag2 is 1 for this picker, which tells its events apart from the list picker's 0.
        assertEquals(1, picked.get(0).getTag2());
        assertEquals(1, picked.get(0).getObj().get(0).getMode());
        // Door and Yard map to their positions, 1 and 4.
        assertEquals(4, picked.get(0).getObj().get(1).getMode());
    }

    @Test
    public void serialLoginFromTheDrawerRefusesAnEmptySerialAndAWrongPasswordThenPlaysTheDevice() throws Exception {
        MainActivity home = open(MainActivity.class);
        startedActivities();
        // The serial login entry must be visible in the home drawer before it is clicked.
        assertEquals(View.VISIBLE, home.findViewById(R.id.serial_login).getVisibility());
        // a recorder not on the account plays all four channels, live and then played back
        click(home, R.id.serial_login);
        SnLoginActivity office = next(home, SnLoginActivity.class);
        // The home screen is paused and stopped by hand, as Android does when another screen
        // covers it.
        AppStart.controller(home).pause().stop();
        type(office, R.id.sn_serial_edit, "2000000402");
        type(office, R.id.sn_user_edit, "admin");
        type(office, R.id.sn_pwd_edit, "admin");
        click(office, R.id.sn_login_btn);
        // The play_size view may not exist until the player loads, so it is null-checked before
        // its "4/4" text is read.
        assertTrue(waitFor(() -> office.findViewById(R.id.play_size) != null && "4/4".equals(text(office, R.id.play_size))));
        ((TabLayout) office.findViewById(R.id.sn_play_tab)).getTabAt(1).select();
        ScrollPagePlayerView officeDays = office.findViewById(R.id.play_view_page);
        assertTrue(waitFor(() -> officeDays.getChoosePlayer() != null && officeDays.getChoosePlayer().isPlaying()));
        // The title's first child is clicked as the way back.
        click(((ViewGroup) office.findViewById(R.id.sn_login_title)).getChildAt(0));
        assertTrue(office.isFinishing());
        // The lifecycle calls follow Android's order for going back: the leaving screen pauses,
        // home restarts and resumes, then the leaving screen stops and is destroyed.
        AppStart.controller(office).pause();
        AppStart.controller(home).restart().resume();
        AppStart.controller(office).stop().destroy();

        click(home, R.id.serial_login);
        SnLoginActivity sn = next(home, SnLoginActivity.class);
        AppStart.controller(home).pause().stop();
        // The second login tries an empty serial, then a wrong password, before the right one.
        click(sn, R.id.sn_login_btn);
        assertTrue(toasted(string(R.string.dm_serial_null)));
        type(sn, R.id.sn_serial_edit, "2000000201");
        type(sn, R.id.sn_user_edit, "admin");
        type(sn, R.id.sn_pwd_edit, "wrong");
        click(sn, R.id.sn_login_btn);
        assertTrue(toasted(string(R.string.device_account_password_error)));

        type(sn, R.id.sn_pwd_edit, "nvr1234");
        click(sn, R.id.sn_login_btn);
        assertTrue(waitFor(() -> sn.findViewById(R.id.sn_play_tab).getVisibility() == View.VISIBLE));
        assertEquals(List.of(string(R.string.preview), string(R.string.playback)), texts(sn.findViewById(R.id.sn_play_tab)));
        // The device being played is read from the argument of the fragment in sn_play_frame.
        EqupInfo playing = (EqupInfo) sn.getSupportFragmentManager().findFragmentById(R.id.sn_play_frame).getArguments()
                .getSerializable("sn_login_play_device_key");
        assertEquals("2000000201", playing.getEqupId());

        // a closed channel is not playing for the picker: chosen again, it plays again
        ScrollPagePlayerView grid = sn.findViewById(R.id.play_view_page);
        // The preview opens with all four channels playing, in channel order.
        assertTrue(waitFor(() -> "4/4".equals(text(sn, R.id.play_size))));
        assertEquals(List.of("Door", "Till", "Store", "Yard"), channels(grid));
        // Closing one preview leaves three of four playing.
        click(sn, R.id.close_prew);
        assertTrue(waitFor(() -> "3/4".equals(text(sn, R.id.play_size))));
        // The add button on the first cell opens the single-device picker for this recorder.
        click(((RecyclerView) grid.getChildAt(0)).getChildAt(0).findViewById(R.id.add_video_img));
        SingDeviceManagerActivity pick = next(sn, SingDeviceManagerActivity.class);
        clickRow(pick.findViewById(R.id.device_manager_recy), "Door");
        click(pick.getWindow().getDecorView(), string(R.string.sure));
        // Picking Door again brings the count back to 4/4, so a closed channel can be chosen
        // again.
        assertTrue(waitFor(() -> "4/4".equals(text(sn, R.id.play_size))));

        // leaving the playing Playback tab closes its players without a crash
        TabLayout tabs = sn.findViewById(R.id.sn_play_tab);
        // The Playback tab has its own grid, found again after the switch.
        tabs.getTabAt(1).select();
        ScrollPagePlayerView days = sn.findViewById(R.id.play_view_page);
        assertTrue(waitFor(() -> days.getChoosePlayer() != null && days.getChoosePlayer().isPlaying()));
        assertEquals("2000000201", days.getChoosePlayer().getNowPlayDevice().getEqupId());
        // Going back to the Preview tab must still show all four channels playing.
        tabs.getTabAt(0).select();
        assertTrue(waitFor(() -> "4/4".equals(text(sn, R.id.play_size))));
    }

    /** The channel names that the grid's cell titles (device, channel, connection) show, in grid order. */
    private static List<String> channels(ScrollPagePlayerView grid) {
        List<String> names = new ArrayList<>();
        RecyclerView cells = (RecyclerView) grid.getChildAt(0);
        // Only the cells the RecyclerView has laid out are counted.
        for (int i = 0; i < cells.getChildCount(); i++) {
            // The title reads device, channel, connection separated by commas, so index 1 is the
            // channel; a title without a comma would throw here.
            names.add(text(cells.getChildAt(i), R.id.video_item_title).split(",")[1]);
        }
        return names;
    }

    @Test
    public void sharingRemovesAndAddsMembersAndRefusesAnUnknownEmail() throws Exception {
        // The device list's EqupInfo for "Front door" is passed to the share screen.
        DeviceShareMemberActivity share = open(intent(DeviceShareMemberActivity.class).putExtra("equpInfo", device("Front door")));
        RecyclerView members = share.findViewById(R.id.share_member_recy);
        assertTrue(waitFor(() -> texts(members).equals(List.of("Friend"))));
        // Rows can only be selected for deletion in edit mode.
        click(share.getWindow().getDecorView(), string(R.string.edit));
        clickRow(members, "Friend");
        click(share, R.id.share_delete_rel);
        // The delete must be confirmed in the popup before the member is removed.
        popup().findViewById(R.id.sure).performClick();
        assertTrue(waitFor(() -> share.findViewById(R.id.share_member_empty).getVisibility() == View.VISIBLE));

        click(share, R.id.share_add_rel);
        type(popup().findViewById(R.id.pop_edit), "nobody@example.com");
        popup().findViewById(R.id.sure).performClick();
        // An unknown email shows the server's error text with its code, and no member is added.
        assertTrue(toasted("Unknown account,code:2095"));
        click(share, R.id.share_add_rel);
        type(popup().findViewById(R.id.pop_edit), "friend@example.com");
        popup().findViewById(R.id.sure).performClick();
        // The same member can be added again once deleted.
        assertTrue(waitFor(() -> texts(members).equals(List.of("Friend"))));
    }

    @Test
    public void aRenamedChannelGoesBackToTheRecorderDetails() throws Exception {
        BaseActivity nvr = detail("Shop recorder");
        click(nvr, R.id.channel_configuration);
        ChannelDetailActivity channels = next(nvr, ChannelDetailActivity.class);
        RecyclerView rows = channels.findViewById(R.id.channel_detail_recy);
        clickRow(rows, "Till");
        // A name of a single space must be refused like an empty one.
        type(popup().findViewById(R.id.pop_edit), " ");
        popup().findViewById(R.id.sure).performClick();
        assertTrue(toasted(string(R.string.channel_name_tips)));
        type(popup().findViewById(R.id.pop_edit), "Cash desk");
        popup().findViewById(R.id.sure).performClick();
        assertTrue(toasted(string(R.string.action_success)));

        ShadowActivity result = shadowOf(channels);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The result is handed back to the detail screen by hand with receiveResult.
        shadowOf(nvr).receiveResult(channels.getIntent(), result.getResultCode(), result.getResultIntent());
        // The detail still shows the first channel, Door, so the rename of Till did not replace
        // it.
        assertEquals("Door", text(nvr, R.id.channel_name));
        click(nvr, R.id.channel_configuration);
        EqupInfo shown = (EqupInfo) next(nvr, ChannelDetailActivity.class).getIntent().getSerializableExtra("device_info");
        // The EqupInfo the detail passes on now has "Cash desk" as its channel 2, the old Till.
        assertEquals("Cash desk", shown.getChannelOrderName(2));
    }

    @Test
    public void theAlarmAreaIsSavedOnTheCameraAndReadBack() throws Exception {
        BaseActivity camera = detail("Front door");
        // The alarm-area entry shows only after the camera's settings load.
        assertTrue(waitFor(() -> camera.findViewById(R.id.alarm_area_ll).isShown()));
        click(camera, R.id.alarm_area_ll);
        AlarmAreaActivity area = next(camera, AlarmAreaActivity.class);
        // Selects every cell before saving.
        click(area, R.id.alarm_area_all);
        click(area.getWindow().getDecorView(), string(R.string.sure));
        assertTrue(toasted(string(R.string.set_success)));
        assertTrue(area.isFinishing());

        // A new detail screen reads the area back from the camera, not from the screen that saved
        // it.
        BaseActivity again = detail("Front door");
        assertTrue(waitFor(() -> again.findViewById(R.id.alarm_area_ll).isShown()));
        click(again, R.id.alarm_area_ll);
        DeviceNativeInfo read = (DeviceNativeInfo) next(again, AlarmAreaActivity.class).getIntent().getSerializableExtra("deviceNativeInfo");
        // The area is read back as 9 rows, each with all of its COLUMNS low bits set.
        assertEquals(Collections.nCopies(9, (1 << AlarmAreaActivity.COLUMNS) - 1), read.getAreaAlarm());
    }

    @Test
    public void theCamerasImageQualityAndPlaybackStreamAreSavedAndReadBack() throws Exception {
        BaseActivity camera = detail("Front door");
        // The coding settings show only after they load from the camera.
        assertTrue(waitFor(() -> camera.findViewById(R.id.coding_linear).isShown()));
        click(camera, R.id.graphics_quality_rel);
        // click with a string picks that entry from the list the row opens.
        click("Fair");
        assertTrue(waitFor(() -> "Fair".equals(text(camera, R.id.graphics_quality_tv))));
        click(camera, R.id.playback_coding_linear);
        click("Sub stream");
        assertTrue(waitFor(() -> "Sub stream".equals(text(camera, R.id.code_stream_tv))));

        BaseActivity again = detail("Front door");
        // The stream is checked at once, so it must show as soon as the detail opens, while the
        // quality is waited for.
        assertEquals("Sub stream", text(again, R.id.code_stream_tv));
        assertTrue(waitFor(() -> "Fair".equals(text(again, R.id.graphics_quality_tv))));
    }

    @Test
    public void theRecordersChosenFaceLibraryStaysChosenAfterAnEarlierOneIsDeletedAndAnotherAdded() throws Exception {
        BaseActivity nvr = detail("Shop recorder");
        assertTrue(waitFor(() -> nvr.findViewById(R.id.ai_face_ll).isShown()));
        click(nvr, R.id.aiface_storage);
        AiFaceAttrToNvrDeviceActivity face = next(nvr, AiFaceAttrToNvrDeviceActivity.class);
        RecyclerView libraries = face.findViewById(R.id.ai_face_recycler);
        // Each add waits for its row, so the three libraries are created in order.
        for (String name : List.of("A", "B", "C"))
            addLibrary(face, name);
        // C is marked as chosen before the earlier library A, in row 0, is deleted.
        clickRow(libraries, "C");
        click(row(libraries, 0).findViewById(R.id.nvr_aiface_delete));
        assertTrue(waitFor(() -> !texts(libraries).contains("A")));
        addLibrary(face, "D");
        // After a delete and an add shift the rows, the check mark must still be on C.
        assertEquals("C", checked(libraries));
    }

    private static void addLibrary(Activity face, String name) throws Exception {
        click(face, R.id.ai_face_add);
        type(popup().findViewById(R.id.pop_edit), name);
        click(popup().findViewById(R.id.sure));
        // Returns only once the new library is listed, so later steps see it.
        assertTrue(waitFor(() -> texts(face.findViewById(R.id.ai_face_recycler)).contains(name)));
    }

    /** The name on the library row that carries the check mark. */
    private static String checked(RecyclerView libraries) {
        for (int i = 0; i < libraries.getChildCount(); i++) {
            View row = libraries.getChildAt(i);
            // A row is marked when its check image was created from icon_checked_3x.
            if (shadowOf(((ImageView) row.findViewById(R.id.nvr_aiface_check)).getDrawable()).getCreatedFromResId() == R.drawable.icon_checked_3x)
                return text(row, R.id.nvr_aiface_name);
        }
        return null;
    }

    @Test
    public void aFaceNeedsANameAndAPictureThenRegistersOnTheCamera() throws Exception {
        AiFaceAttrToDeviceActivity face = open(intent(AiFaceAttrToDeviceActivity.class).putExtra("equpInfo", device("Front door")));
        // Submitting is refused first for the missing name, then for the missing picture.
        click(face.getWindow().getDecorView(), string(R.string.submit));
        assertTrue(toasted(string(R.string.user_null)));
        type(face, R.id.face_username, "Dana");
        click(face.getWindow().getDecorView(), string(R.string.submit));
        assertTrue(toasted(string(R.string.img_null)));

        // A face picked in the gallery arrives as its path.
        EventBus.getDefault().post(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dana.jpg")).getPath());
        // The add placeholder hides once the picture arrives, and only then is the form submitted.
        assertTrue(waitFor(() -> face.findViewById(R.id.face_img_add).getVisibility() == View.GONE));
        click(face.getWindow().getDecorView(), string(R.string.submit));
        assertTrue(toasted(string(R.string.action_success)));
        // A successful registration closes the screen.
        assertTrue(face.isFinishing());
    }
}
