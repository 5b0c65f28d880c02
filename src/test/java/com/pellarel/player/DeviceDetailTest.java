/*
 * Tests of DeviceWorker commands, seen as Result events on EventBus, with the detail screens
 * opened from the device list as a user would. Setup starts the cloud stub, subscribes to Result
 * events and runs command 2003 in mode 2 with a demo account. It then waits for a successful 1003
 * Result, so every test begins with the platform login done. The tests then check both the screens
 * and the matching Results: 1001 carrying the device's parameters, 1002 for a saved change, and
 * 1003 for a new login.
 */
package com.pellarel.player;

import android.app.Activity;
import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceManagerActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.IpcDeviceDetailActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.NvrDeviceDetailActivity;
import com.fenlenia.lsplat.work.mode.DeviceNativeInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.clickRow;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * DeviceWorker: device details read the device's parameters over P2P (1001), a change (1002) is
 * read back later, and the platform login (1003) follows the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {
    private CloudServer cloud;
    /**
     * Filled by onResult from whatever thread posts; the copy-on-write list lets the test thread
     * read it meanwhile.
     */
    private final List<Result> results = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onResult(Result result) {
        results.add(result);
    }

    @Before
    public void signedIn() throws Exception {
        cloud = AppStart.startCloud();
        // Registered before 2003 runs, so the 1003 Result that follows cannot be missed.
        EventBus.getDefault().register(this);
        // the web login starts the platform login (1003) the login screens wait for
        assertEquals(0, BitdogInterface.getInstance().exec(2003,
                "{\"account\":\"demo@example.com\",\"password\":\"demo1234\",\"local_ip\":\"\",\"save\":0}", 2).getExecResult());
        // The 2003 result of 0 only covers the web login; the platform login is confirmed by its
        // own 1003 Result.
        assertTrue(waitFor(() -> results.stream().anyMatch(r -> r.getCmd() == 1003 && r.getExecResult() == 0)));
    }

    @After
    public void stop() throws Exception {
        closeAll();
        cloud.stop();
    }

    /** Opens the device from the device list, as a user does. */
    private Activity openDevice(String name) throws Exception {
        // A fresh list each call, so a second openDevice yields a new detail activity that reads
        // the device again.
        Activity list = open(DeviceManagerActivity.class);
        RecyclerView rows = list.findViewById(R.id.device_manager_recy);
        assertTrue(waitFor(() -> texts(rows).contains(name)));
        clickRow(rows, name);
        return next(list);
    }

    private static String version(Activity detail) {
        List<String> shown = texts(detail.findViewById(R.id.device_version));
        // Returns "" while the version view shows nothing, so waitFor can poll before the
        // parameters arrive without indexing an empty list.
        return shown.isEmpty() ? "" : shown.get(0);
    }

    @Test
    public void cameraDetailsReadItsParametersAndAChangeIsReadBack() throws Exception {
        Activity detail = openDevice("Front door");
        assertEquals(IpcDeviceDetailActivity.class, detail.getClass());
        // The version appears only once the parameters have been read from the device.
        assertTrue(waitFor(() -> "V1.0.0".equals(version(detail))));
        Checkable alarm = detail.findViewById(R.id.alarm_switch);
        // The state before the click is kept, so the reopened screen can be checked for the
        // inverse.
        boolean was = alarm.isChecked();
        ((View) alarm).performClick();
        // A successful 1002 Result means the changed switch was written to the device.
        assertTrue(waitFor(() -> results.stream().anyMatch(r -> r.getCmd() == 1002 && r.getExecResult() == 0)));

        Activity again = openDevice("Front door");
        assertTrue(waitFor(() -> "V1.0.0".equals(version(again))));
        // The new screen shows the flipped value, so it was read back from the device and not
        // carried over from the first screen.
        assertEquals(!was, ((Checkable) again.findViewById(R.id.alarm_switch)).isChecked());
    }

    @Test
    public void recorderDetailsReadItsDisks() throws Exception {
        Activity detail = openDevice("Shop recorder");
        assertEquals(NvrDeviceDetailActivity.class, detail.getClass());
        // For the recorder, a 1001 Result carries a DeviceNativeInfo, and exactly one disk is
        // expected in it.
        assertTrue(waitFor(() -> results.stream().anyMatch(r -> r.getCmd() == 1001 && r.getObj() instanceof DeviceNativeInfo
                && ((DeviceNativeInfo) r.getObj()).getDiskinfo().size() == 1)));
    }

    @Test
    public void aPlatformLoginAsAnotherUserReplacesTheFirst() throws Exception {
        // Cleared so the 1003 success from setup cannot satisfy the wait below.
        results.clear();
        // Mode 1, so the outcome shows only as a posted Result.
        BitdogInterface.getInstance().exec(1003, "{\"user_name\":\"friend@example.com\"}", 1);
        assertTrue(waitFor(() -> results.stream().anyMatch(r -> r.getCmd() == 1003 && r.getExecResult() == 0)));
        // The client now holds the second user's name, and the platform reports logged in.
        assertEquals("friend@example.com", PlayerClient.getInstance().getUserName());
        assertTrue(PlatformManager.getInstance().isLogin());
    }

    @Test
    public void aPlatformLoginThatFailedIsMadeAgainByTheNextOne() throws Exception {
        // reginPlatform is a static field; it is pointed at another host so this login fails, and
        // it is set back further down.
        PlayerClient.reginPlatform = "192.0.2.1";
        results.clear();
        BitdogInterface.getInstance().exec(1003, "{\"user_name\":\"friend@example.com\"}", 1);
        // the failed login gives up after twenty seconds
        boolean failed = false;
        // The wait is repeated up to three times and stops at the first one that sees a failed
        // 1003.
        for (int i = 0; i < 3 && !failed; i++)
            failed = waitFor(() -> results.stream().anyMatch(r -> r.getCmd() == 1003 && r.getExecResult() != 0));
        assertTrue(failed);
        PlayerClient.reginPlatform = "127.0.0.1";
        // With the address restored, a new 1003 for the same user must log in even though the last
        // attempt failed.
        BitdogInterface.getInstance().exec(1003, "{\"user_name\":\"friend@example.com\"}", 1);
        assertTrue(waitFor(() -> PlatformManager.getInstance().isLogin()));
    }
}
