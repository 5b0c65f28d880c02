/*
 * Runs settings and device-detail flows of the seeded account against a local cloud stub and
 * checks the stub's own state as well as the screens. Tests cover the LINE push switch, an unbind
 * application filled in through the scan and camera results, a recorder channel's alarm and
 * encoding settings read back on a screen opened again, and deleting the account. application and
 * shopRecorder are the shared steps. application fills and submits the apply form by answering the
 * activities it starts for a result. shopRecorder waits until the recorder's settings have arrived
 * before any switch is touched.
 */
package com.fenlenia.lsplat.work;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.DeleteAccountActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceManagerActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.NvrDeviceDetailActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SettingActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.UnBindActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.UnbindApplyActivity;
import com.fenlenia.lsplat.bitdog.widget.switchbutton.SwitchButton;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.controller;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.text;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings and device-detail web commands of the seeded account: the LINE push switch, an
 * application to unbind a device of someone else, a recorder channel's alarm setting, deleting
 * the account.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailWorkTest {
    private CloudServer cloud;

    @Before
    public void signIn() throws Exception {
        cloud = AppStart.startCloud();
        AppStart.signIn("demo@example.com", "demo1234");
    }

    @After
    public void signOut() throws Exception {
        closeAll();
        cloud.stop();
    }

    private boolean linePushOn() {
        // Reads the switch state the cloud stub holds for the account, not the switch on screen.
        return cloud.linePush("demo@example.com");
    }

    @Test
    public void linePushTurnsOnAndOff() throws Exception {
        SettingActivity settings = open(SettingActivity.class);
        SwitchButton line = settings.findViewById(R.id.line_switch);
        click(line);
        assertTrue(waitFor(() -> line.isChecked() && linePushOn()));
        click(line);
        assertTrue(waitFor(() -> !linePushOn()));
        // After settling, both the on-screen switch and the cloud must be off, so a late reply
        // cannot have turned either back on.
        settle();
        assertFalse(line.isChecked() || linePushOn());
    }

    /** The apply screen filled in: the serial scanned, a photo taken of the device's label. */
    private UnbindApplyActivity application(String email, String serial) throws Exception {
        // The camera permission is granted before the screen opens, so both the scan and the photo
        // steps start their activities for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity unbind = open(UnBindActivity.class);
        unbind.findViewById(R.id.unbind_apply).performClick();
        UnbindApplyActivity apply = next(unbind);
        ((EditText) apply.findViewById(R.id.email)).setText(email);
        ((EditText) apply.findViewById(R.id.name)).setText("Dana Demo");
        click(apply.findViewById(R.id.scan_img));
        Intent scan = shadowOf(apply).getNextStartedActivityForResult().intent;
        // The scanner's answer carries the serial in "scan_result", as if it had been read from
        // the device's label.
        shadowOf(apply).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_result", serial));
        click(apply.findViewById(R.id.upload_img));
        Intent camera = shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written as a 64 x 48 JPEG to the URI the camera intent passed in
        // EXTRA_OUTPUT, where the screen will look for it.
        try (OutputStream out = apply.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The result comes back with null data because the picture is already at the output URI.
        shadowOf(apply).receiveResult(camera, Activity.RESULT_OK, null);
        // The agreement box must be ticked before the submit click.
        click(apply.findViewById(R.id.select_agree));
        click(apply.findViewById(R.id.unbind_apply));
        return apply;
    }

    @Test
    public void anUnbindApplicationIsAccepted() throws Exception {
        UnbindApplyActivity apply = application("dana@example.com", "1000000301");
        assertTrue(waitFor(apply::isFinishing));
        assertEquals("Submitted", ShadowToast.getTextOfLatestToast());
        JSONArray received = cloud.unbindApplications();
        assertEquals(1, received.length());
        assertEquals("1000000301", received.getJSONObject(0).getString("device_id"));
        assertEquals("dana@example.com", received.getJSONObject(0).getString("email"));
    }

    @Test
    public void anUnbindApplicationWithoutAnEmailIsRefused() throws Exception {
        UnbindApplyActivity apply = application("", "1000000301");
        // An empty email is stopped on the screen, before any request reaches the cloud.
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        // one the cloud cannot answer to
        ((EditText) apply.findViewById(R.id.email)).setText("dana");
        // "dana" gets past the screen's own check but is refused by the cloud with code 4002. The
        // screen stays open and the cloud stores no application.
        click(apply.findViewById(R.id.unbind_apply));
        assertTrue(waitFor(() -> "A contact email is required,code:4002".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(apply.isFinishing());
        assertEquals(0, cloud.unbindApplications().length());
    }

    private NvrDeviceDetailActivity shopRecorder() throws Exception {
        Activity devices = open(DeviceManagerActivity.class);
        click("Shop recorder");
        NvrDeviceDetailActivity detail = next(devices);
        // the recorder's settings have come
        assertTrue(waitFor(() -> detail.findViewById(R.id.advanced_setting_linear).getVisibility() == View.VISIBLE));
        return detail;
    }

    @Test
    public void aRecorderChannelsMotionAlarmIsKeptAndReadAgain() throws Exception {
        SwitchButton alarm = shopRecorder().findViewById(R.id.alarm_switch);
        boolean was = alarm.isChecked();
        click(alarm);
        settle();
        // the screen opened again reads the channel's setting from the recorder
        closeAll();
        // The cloud is restarted and signed in again, so the switch can only show the new value by
        // reading it back.
        cloud.stop();
        cloud = AppStart.startCloud();
        AppStart.signIn("demo@example.com", "demo1234");
        SwitchButton again = shopRecorder().findViewById(R.id.alarm_switch);
        assertTrue(waitFor(() -> again.isChecked() != was));
        // Clicking again puts the setting back to its starting value, since it outlives the
        // cloud's restart.
        click(again);
        settle();
    }

    @Test
    public void aRecorderChannelsEncodingIsChangedAndReadAgain() throws Exception {
        NvrDeviceDetailActivity detail = shopRecorder();
        // the channel's settings are drawn on open
        assertTrue(waitFor(() -> "Main stream".equals(text(detail, R.id.encoding_format_id))));
        assertEquals("25/25", text(detail, R.id.rate_tv));
        // The target resolution is whichever of the two is not shown now, so the change is seen on
        // every run.
        String other = "1920*1080".equals(text(detail, R.id.resolution_tv)) ? "1280*720" : "1920*1080";
        SwitchButton h264 = detail.findViewById(R.id.h264_switch);
        boolean was = h264.isChecked();
        click(detail.findViewById(R.id.resolution_rel));
        click(other);
        assertTrue(waitFor(() -> other.equals(text(detail, R.id.resolution_tv))));
        click(h264);
        settle();
        // A second detail screen is opened on top and must read back the new resolution and the
        // flipped H.264 switch.
        NvrDeviceDetailActivity again = shopRecorder();
        assertTrue(waitFor(() -> other.equals(text(again, R.id.resolution_tv))));
        assertEquals(!was, ((SwitchButton) again.findViewById(R.id.h264_switch)).isChecked());
        // another channel is asked for and shown
        click(again.findViewById(R.id.channel_number_rl));
        // Picking channel 2 loads that channel, named "Till". The wait also needs the picker
        // dialog closed.
        click("2");
        assertTrue(waitFor(() -> "Till".equals(text(again, R.id.channel_name)) && !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("2", text(again, R.id.channel_id));
    }

    @Test
    public void theAccountDeletesAndTheAppSignsOut() throws Exception {
        Activity home = open(MainActivity.class);
        click(home, R.id.setting);
        SettingActivity settings = next(home, SettingActivity.class);
        click("Delete account");
        DeleteAccountActivity delete = next(settings);
        click(delete.findViewById(R.id.user_logout));
        click("OK");
        assertTrue(waitFor(delete::isFinishing));
        // Deleting the account clears the account held in WorkContext, the same state as after
        // logging out.
        assertEquals("", WorkContext.ACCOUNT);
        // signed out as after "Log out": back on home, the drawer asks to log in
        controller(home).pause().stop().restart().resume();
        assertEquals("Please log in", text(home, R.id.username));
        // the cloud no longer knows the account
        assertEquals(20002, BitdogInterface.getInstance().exec(2003,
                "{\"account\":\"demo@example.com\",\"password\":\"demo1234\",\"save\":0}", 2).getExecResult());
    }
}
