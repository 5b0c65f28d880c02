/*
 * Drives a timed wait for a newly joined device. The account's device list is requested on create,
 * and once it arrives a main-thread countdown starts that runs a LAN search on the background
 * thread every third second. When a search finds a device whose id is not among the account's
 * devices, it hands that device back to the UI thread. The UI thread then stops the countdown and
 * opens the serial bind screen in LAN mode with that device's address. accountDevices is always
 * filled before the first search, because the countdown only starts after the list arrives.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Group;
import com.fenlenia.lsplat.work.mode.LocalDevice;
import com.fenlenia.lsplat.work.mode.event.GroupList;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashSet;
import java.util.Set;

/**
 * After the Wi-Fi check, waits for the device to join that Wi-Fi: searches the LAN every few
 * seconds for a device the account does not have yet (2014 gives the account's devices), then
 * goes on to bind the first one found. Offers a retry when none shows up in time.
 */
public class SearchDeviceActivity extends BaseActivity {
    /** Seconds the device is given to come online. */
    private static final int WAIT_SECONDS = 90;
    /** A LAN search every this many seconds. */
    private static final int SEARCH_EVERY = 3;

    private TitleView mTitle;
    private ProgressBar mProgress;
    private TextView mTips;
    /**
     * Network name shown in the waiting tip; it comes from the "ssid" extra.
     */
    private String ssid;
    /**
     * Seconds left in the current wait; startWaiting sets it and tick counts it down to zero.
     */
    private int seconds;
    /** Ids of the account's devices; a LAN device among them is not the new one. */
    private final Set<String> accountDevices = new HashSet<>();
    /**
     * Bound to the main looper, so tick always runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Counts down each second and searches every SEARCH_EVERY seconds until the time is up. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // startWaiting sets 91, so the first run shows 90 and, since 90 is a multiple of 3,
            // searches at once; searches follow at 87, 84 and so on down to 3, thirty in all.
            seconds--;
            // At zero the loop ends without reposting; only the retry text in the title starts it
            // again.
            if (seconds <= 0) {
                mProgress.setVisibility(View.GONE);
                mTips.setText(R.string.find_no_device);
                mTitle.setRightTextVisibility(View.VISIBLE);
                return;
            }
            mTips.setText(getString(R.string.search_device_waiting, ssid, seconds));
            if (seconds % SEARCH_EVERY == 0) {
                search();
            }
            // Reposting itself gives one tick a second; stopping it needs removeCallbacks on this
            // same runnable.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Only the ssid travels on: it names the network the device is waited on. The device SDK has
     * no call that hands a password and security type to a device, so those stay behind.
     */
    public static void startSearchActivity(Context context, String ssid, String wifiPwd, String wifiType) {
        Intent intent = new Intent(context, SearchDeviceActivity.class);
        intent.putExtra("ssid", ssid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        ssid = getIntent().getStringExtra("ssid");
        initView();
        // A zero exec result means the request was taken; the list itself comes back later as a
        // GroupList event handled by getAccountDevices.
        if (BitdogInterface.getInstance().exec(2014, "", 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private void initView() {
        mTitle = findViewById(R.id.search_device_title);
        mProgress = findViewById(R.id.search_device_progress);
        mTips = findViewById(R.id.search_device_tips);
        mTitle.setTitle(getString(R.string.search_device));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTitleRightText(getString(R.string.retry));
        mTitle.setRightTextVisibility(View.GONE);
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWaiting();
            }
        });
    }

    /**
     * The account's devices arrive; the wait starts once they are known.
     */
    @Subscribe
    public void getAccountDevices(GroupList groupList) {
        // Lists for other commands belong to other screens and are left alone.
        if (groupList == null || groupList.getCmd() != 2014) {
            return;
        }
        dismissProgressDialog();
        if (groupList.getResultCode() != 0) {
            // After a failed list no wait is started.
            handleError(groupList.getResultCode(), groupList.getCmd(), groupList.getErrMsg());
            return;
        }
        // Every device of every group is collected, so search skips a LAN device already bound
        // anywhere in the account.
        for (Group group : groupList.getGroups()) {
            for (EqupInfo info : group.getDevices()) {
                accountDevices.add(info.getEqupId());
            }
        }
        // Handed to the UI thread because startWaiting changes views, and EventBus's default
        // thread mode delivers on whichever thread posted the event.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                startWaiting();
            }
        }, 3);
    }

    private void startWaiting() {
        // One extra second because tick decrements before showing, so the first tip reads
        // WAIT_SECONDS.
        seconds = WAIT_SECONDS + 1;
        mProgress.setVisibility(View.VISIBLE);
        mTitle.setRightTextVisibility(View.GONE);
        // Clearing first means a retry tap during a wait does not leave two ticks posted, which
        // would count down twice as fast.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /**
     * Searches the LAN on the background thread; the first device new to the account is bound.
     */
    private void search() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (final LocalDevice device : SearchLocalDeviceActivity.searchDevices()) {
                    // Devices already in the account are passed over; when every found device is
                    // known nothing happens, and a later tick searches again.
                    if (!accountDevices.contains(device.getDeviceId())) {
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                bind(device);
                            }
                        }, 3);
                        // Only the first new device is bound per search; the rest of the list is
                        // not looked at.
                        return;
                    }
                }
            }
        }, 1);
    }

    private void bind(LocalDevice device) {
        // A search queued before the first find may find it again; the screen is already closing.
        if (isFinishing()) {
            return;
        }
        // The countdown stops before leaving, so it neither searches again nor shows the no-device
        // tip behind the bind screen.
        handler.removeCallbacks(tick);
        // LocalDevice holds the port as text; it is parsed here for the int extra that the bind
        // screen reads.
        Action.startSerialBindDeivceActivity(this, device.getDeviceId(), SearchResultActivity.BIND_MODE_LAN,
                device.getDeviceIp(), Integer.parseInt(device.getDevicePort()));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Without this, a pending tick would run after the screen is gone and touch its views.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
