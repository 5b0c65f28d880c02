/*
 * The networks come from the phone's own scan. The scan receiver and the permission callback both
 * rebuild one list that the adapter shows, and a row tap stores the chosen ScanResult. The title's
 * right text checks the choice and the password, then passes the name, the password and a security
 * type read from the network's capabilities to TipsActivity. The receiver is registered for the
 * screen's whole life, from onCreate to onDestroy.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.WifiChooseAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wi-Fi setup of a device: pick the network the device should join from the phone's scan, enter
 * its password, then TipsActivity checks the phone is on it and the device search follows.
 */
public class AddDeviceByWifiActivity extends BaseActivity implements WifiChooseAdapter.wifiChooseListener {

    private TitleView mTitle;
    private TextView mWifiSsid;
    private EditText mWifiPwd;
    private RecyclerView mWifiRecycle;
    private WifiChooseAdapter adapter;
    private WifiManager wifiManager;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<ScanResult> datas = new ArrayList<>();
    /**
     * Null until a row is tapped. It keeps the tapped result even if a later scan rebuilds the
     * list.
     */
    private ScanResult chosen;

    /** Lists the networks again whenever a scan finishes. */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showScanResults();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_wifi);
        // Taken from the application context, so the manager is not tied to this activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initView();
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        checkThePermisson(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, SCAN_WIFI,
                getString(R.string.wifi_scan_permission));
    }

    private void initView() {
        mTitle = findViewById(R.id.add_wifi_title);
        mWifiSsid = findViewById(R.id.wifi_ssid);
        mWifiPwd = findViewById(R.id.wifi_pwd);
        mWifiRecycle = findViewById(R.id.wifi_recycle);
        mTitle.setTitle(getString(R.string.wifi_add));
        mTitle.setTitleRightText(getString(R.string.next));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        adapter = new WifiChooseAdapter(this, datas);
        adapter.setOnItemClickListener(this);
        mWifiRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mWifiRecycle.setAdapter(adapter);
    }

    /**
     * With the location permission the networks of the last scan show at once and a new scan
     * starts.
     */
    @Override
    public void doAction(int requestCode) {
        if (requestCode == SCAN_WIFI) {
            // The last results are shown first so the list is not empty while the new scan runs;
            // the receiver refreshes it when the scan ends.
            showScanResults();
            wifiManager.startScan();
        }
    }

    /** One row per network name; hidden networks (no name) are left out. */
    private void showScanResults() {
        datas.clear();
        Set<String> names = new HashSet<>();
        for (ScanResult result : wifiManager.getScanResults()) {
            // The first result for a name wins. When two access points share a name, only one row
            // appears, and that result's capabilities decide the security.
            if (!TextUtils.isEmpty(result.SSID) && names.add(result.SSID)) {
                datas.add(result);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void wifiChooose(int position) {
        // The tapped position indexes datas as the adapter last showed it. The password field gets
        // focus so typing can start at once.
        chosen = datas.get(position);
        mWifiSsid.setText(chosen.SSID);
        mWifiPwd.requestFocus();
    }

    private void next() {
        if (chosen == null) {
            ToastUtils.ToastMessageRes(this, R.string.wifi_choose_null);
            return;
        }
        String password = mWifiPwd.getText().toString();
        String type = wifiType(chosen.capabilities);
        // An open network may go on with an empty password; any other type needs one.
        if (!"OPEN".equals(type) && TextUtils.isEmpty(password)) {
            ToastUtils.ToastMessageRes(this, R.string.wifi_pwd_null);
            return;
        }
        TipsActivity.startTipsActivity(this, chosen.SSID, password, type);
    }

    /**
     * The security of a network from its capabilities, as WifiChooseAdapter shows the lock: WPA2
     * is tested before WPA, since "WPA2" contains "WPA".
     */
    private String wifiType(String capabilities) {
        // For example, "[WPA2-PSK-CCMP][ESS]" gives WPA2-PSK, "[WEP][ESS]" gives WEP, and "[ESS]"
        // alone gives OPEN.
        if (capabilities.contains("WPA2")) {
            return "WPA2-PSK";
        } else if (capabilities.contains("WPA")) {
            return "WPA-PSK";
        } else if (capabilities.contains("WEP")) {
            return "WEP";
        }
        return "OPEN";
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the receiver does not outlive the screen.
        unregisterReceiver(scanReceiver);
        super.onDestroy();
    }
}
