/*
 * Drives the add-device screens under Robolectric against a stub cloud started and signed into
 * before each test and stopped after it. Each test opens one screen with its extras, acts on it
 * through the AppStart helpers, and checks the toast, the result, or the next activity the screen
 * starts. Binding, naming and adding by address are confirmed by reopening the device list through
 * DeviceScreensTest.device. Camera frames and Wi-Fi scan results are fed in through Robolectric
 * shadows. Dialog choices go through chooseInDialog, which settles the main looper so the activity
 * started by the choice can be read.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.tools.scanner.CameraManager;
import com.fenlenia.lsplat.work.mode.DirectInfo;
import com.fenlenia.lsplat.work.mode.LocalDevice;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.clickRow;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.intent;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.settle;
import static com.fenlenia.lsplat.bitdog.AppStart.signIn;
import static com.fenlenia.lsplat.bitdog.AppStart.string;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.toasted;
import static com.fenlenia.lsplat.bitdog.AppStart.type;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a device: scan, bind by serial, add by IP, name it, Wi-Fi setup and LAN search. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceScreensTest {
    /**
     * Stub cloud for the current test; set in signInDemo and stopped in stop, so each test starts
     * against a fresh server.
     */
    private CloudServer cloud;

    @Before
    public void signInDemo() throws Exception {
        cloud = AppStart.startCloud();
        signIn("demo@example.com", "demo1234");
    }

    @After
    public void stop() throws Exception {
        // Screens are closed before the server stops.
        closeAll();
        cloud.stop();
    }

    @Test
    public void scanningForACallerReturnsTheCodeAndAFrameWithoutOneKeepsScanning() throws Exception {
        // The permission is granted before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // RETURN_SCAN_RESULT makes the screen finish with the decoded text as its result instead
        // of going on to another screen.
        QRActivity qr = open(intent(QRActivity.class).putExtra("startMode", QRActivity.RETURN_SCAN_RESULT));
        SurfaceView preview = qr.findViewById(R.id.qr_preview);
        // The shadow's fake surface holder does not call its callbacks by itself, so
        // surfaceCreated is fired by hand to let the screen start its camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        // The open camera sits in a private field of the CameraManager singleton; reflection reads
        // it so frames can be pushed through its shadow at the real preview size.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A plain white frame holds no code, so after 300 ms of looper time the screen must still
        // be scanning.
        shadowOf(camera).invokePreviewCallback(frame(size, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(qr.isFinishing());
        // The second frame carries the code; decoding may finish on a later looper turn, hence
        // waitFor.
        shadowOf(camera).invokePreviewCallback(frame(size, "1000000401"));
        assertTrue(waitFor(qr::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        assertEquals("1000000401", shadowOf(qr).getResultIntent().getStringExtra("scan_result"));
    }

    /** A camera frame (NV21) showing the text as a QR code in its middle, or nothing. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // NV21 holds a full luminance plane of width*height bytes followed by interleaved chroma
        // at half that size, e.g. 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Only the luminance plane is painted white; the chroma bytes stay zero and only luminance
        // carries the picture.
        Arrays.fill(data, 0, size.width * size.height, (byte) 0xff);
        if (text != null) {
            // The preview must be at least 160 pixels each way, or left or top turns negative and
            // the writes below fall outside the plane.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
            // Centres the code: for a 640x480 preview, left = (640 - 160) / 2 = 240 and top = (480
            // - 160) / 2 = 160.
            int left = (size.width - 160) / 2, top = (size.height - 160) / 2;
            for (int y = 0; y < 160; y++) {
                // A set module of the matrix becomes a black luminance byte (0) and an unset one
                // white (0xff), row by row at (top + y) * width + left + x.
                for (int x = 0; x < 160; x++)
                    data[(top + y) * size.width + left + x] = code.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        return data;
    }

    @Test
    public void bindingBySerialRefusesAnEmptyAndAnUnknownSerialAndBindsAFreeDevice() throws Exception {
        // The first two clicks check the refusals, so they need no fresh screen.
        SerialBindDeivceActivity bind = open(intent(SerialBindDeivceActivity.class).putExtra("startMode", 1));
        click(bind, R.id.serial_bind_add);
        assertTrue(toasted(string(R.string.serial_null)));
        type(bind, R.id.serial_bind_edit, "9999999999");
        click(bind, R.id.serial_bind_add);
        // Unknown serials show the server's error text with its code.
        assertTrue(toasted("Unknown serial number,code:2090"));

        // A new screen for each serial, since a successful bind finishes the previous one.
        for (String serial : new String[]{"1000000401", "2000000402"}) {
            bind = open(intent(SerialBindDeivceActivity.class).putExtra("startMode", 1));
            type(bind, R.id.serial_bind_edit, serial);
            click(bind, R.id.serial_bind_add);
            assertTrue(waitFor(bind::isFinishing));
            assertEquals(serial, next(bind, AddDeviceSettingActivity.class).getIntent().getStringExtra("deviceId"));
        }
        // Serial 2000000402 appears on the account under the name "Office recorder".
        assertEquals("2000000402", DeviceScreensTest.device("Office recorder").getEqupId());
    }

    @Test
    public void theNewDeviceGetsItsNameAndAnEmptyNameIsRefused() throws Exception {
        // This exec call with the device id and an empty address must return 0 before the name
        // screen opens for that device.
        assertEquals(0, BitdogInterface.getInstance().exec(2090, "{\"device_id\":\"1000000401\",\"ip\":\"\",\"port\":0}", 2).getExecResult());
        AddDeviceSettingActivity setting = open(intent(AddDeviceSettingActivity.class).putExtra("deviceId", "1000000401").putExtra("tag", 1));
        TextView name = setting.findViewById(R.id.add_setting_name);
        // The current name arrives asynchronously, so the test waits for it before editing.
        assertTrue(waitFor(() -> "Living room".equals(name.getText().toString())));
        assertEquals("Default group", ((TextView) setting.findViewById(R.id.add_setting_group)).getText().toString());
        // An empty name must be refused with set_device_name_tips before anything is saved.
        type(name, "");
        click(setting.getWindow().getDecorView(), string(R.string.finish));
        assertTrue(toasted(string(R.string.set_device_name_tips)));
        type(name, "Kitchen");
        click(setting.getWindow().getDecorView(), string(R.string.finish));
        assertTrue(toasted(string(R.string.set_success)));
        // The rename is checked through the device list: serial 1000000401 is now listed as
        // "Kitchen".
        assertEquals("1000000401", DeviceScreensTest.device("Kitchen").getEqupId());
    }

    @Test
    public void addingByAddressRefusesAMissingUserAndABadPortThenAddsTheDevice() throws Exception {
        // A DirectInfo standing in for a found device, with the port as a string, as the screen
        // takes it in its "content" extra.
        DirectInfo found = new DirectInfo();
        found.setDeviceType("IPC");
        found.setDeviceName("Porch");
        found.setIp("localhost");
        found.setPort("34567");
        DirectAddDeviceActivity direct = open(intent(DirectAddDeviceActivity.class)
                .putExtra("type", DirectAddDeviceActivity.TYPE_ADD).putExtra("content", found));
        click(direct, R.id.direct_save);
        // The account is checked first, so with no user the port is never looked at.
        assertTrue(toasted(string(R.string.device_account_null)));
        type(direct, R.id.direct_user, "admin");
        // 70000 lies above the highest TCP port, 65535, and must be refused.
        type(direct, R.id.direct_port, "70000");
        click(direct, R.id.direct_save);
        assertTrue(toasted(string(R.string.direct_port_error)));

        type(direct, R.id.direct_port, "34567");
        click(direct, R.id.direct_save);
        assertTrue(waitFor(direct::isFinishing));
        String id = next(direct, AddDeviceSettingActivity.class).getIntent().getStringExtra("deviceId");
        // The id handed to the name screen is the one the device list shows for "Porch".
        assertEquals(id, DeviceScreensTest.device("Porch").getEqupId());
    }

    @Test
    public void wifiSetupNeedsANetworkAndItsPasswordThenShowsTheTips() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Scan results are set before the screen opens so its list can show them: one WPA2 network
        // and one open network.
        shadowOf(wifi).setScanResults(List.of(
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance("Guest", "00:11:22:33:44:66", "[ESS]", -70, 2412)));
        // Location permission is granted before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AddDeviceByWifiActivity setup = open(intent(AddDeviceByWifiActivity.class).putExtra("startMode", 1));
        RecyclerView networks = setup.findViewById(R.id.wifi_recycle);
        assertTrue(waitFor(() -> texts(networks).containsAll(List.of("Home", "Guest"))));
        click(setup.getWindow().getDecorView(), string(R.string.next));
        assertTrue(toasted(string(R.string.wifi_choose_null)));
        // Choosing a network alone is not enough; the password is checked next.
        clickRow(networks, "Home");
        click(setup.getWindow().getDecorView(), string(R.string.next));
        assertTrue(toasted(string(R.string.wifi_pwd_null)));

        type(setup, R.id.wifi_pwd, "secret12");
        click(setup.getWindow().getDecorView(), string(R.string.next));
        Intent tips = shadowOf(setup).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals("Home", tips.getStringExtra("wifi"));
        // The type comes from the network's capabilities "[WPA2-PSK-CCMP][ESS]" and is passed as
        // "WPA2-PSK".
        assertEquals("WPA2-PSK", tips.getStringExtra("wifiType"));
    }

    @Test
    public void waitingForTheNewDeviceBindsTheFirstLanDeviceTheAccountLacks() throws Exception {
        SearchDeviceActivity search = open(intent(SearchDeviceActivity.class).putExtra("ssid", "Home"));
        // Each poll moves the main looper on by a second so the screen's delayed steps run until
        // it finishes.
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return search.isFinishing();
        }));
        Intent bind = next(search, SerialBindDeivceActivity.class).getIntent();
        // The serial found on the LAN is passed as defText, with its port and a non-empty local
        // address, for the bind screen to fill in.
        assertEquals("1000000401", bind.getStringExtra("defText"));
        assertEquals(34567, bind.getIntExtra("devicePort", 0));
        assertFalse(bind.getStringExtra("localIp").isEmpty());
    }

    @Test
    public void lanSearchListsTheDevicesFoundAndOffersToBindOne() throws Exception {
        SearchLocalDeviceActivity lan = open(SearchLocalDeviceActivity.class);
        RecyclerView devices = lan.findViewById(R.id.search_local_recycle);
        // Rows are found by serial number, and both LAN devices must be listed.
        assertTrue(waitFor(() -> texts(devices).containsAll(List.of("1000000401", "2000000402"))));
        clickRow(devices, "2000000402");
        // Item 0 of the dialog leads to binding by serial.
        chooseInDialog(0);
        Intent bind = next(lan, SerialBindDeivceActivity.class).getIntent();
        assertEquals("2000000402", bind.getStringExtra("defText"));
        assertEquals(34567, bind.getIntExtra("devicePort", 0));
    }

    @Test
    public void shakeResultsOfferToAddADeviceByItsAddress() throws Exception {
        // The devices come from the same search the LAN screen runs, handed over as the "searchs"
        // extra.
        ArrayList<LocalDevice> found = new ArrayList<>(SearchLocalDeviceActivity.searchDevices());
        SearchResultActivity results = open(intent(SearchResultActivity.class).putParcelableArrayListExtra("searchs", found));
        clickRow(results.findViewById(R.id.search_result_recycle), "1000000401");
        // Item 1 here leads to adding by address; the DirectInfo uses the serial as its name and
        // keeps the port as the string "34567".
        chooseInDialog(1);
        DirectInfo info = (DirectInfo) next(results, DirectAddDeviceActivity.class).getIntent().getSerializableExtra("content");
        assertEquals("1000000401", info.getDeviceName());
        assertEquals("34567", info.getPort());
    }

    /** Picks an item of the list dialog shown last. */
    private static void chooseInDialog(int item) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the row at the given position with no view, using the position as its id too.
        dialog.getListView().performItemClick(null, item, item);
        // Settling runs the click's effects, so a caller can read the activity it started right
        // away.
        AppStart.settle();
    }
}
