/*
 * Sends the serial number, with any LAN address, as command 2090 and waits for the reply event.
 * The serial comes from defText, from a scan returned by QRActivity, or from typing. startMode,
 * localIp and devicePort come from the starting intent and are only passed along. A successful
 * reply opens the settings screen with the bound device's id and startMode, and this screen
 * closes. Failures go to the shared error handler.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Binds a device to the account by its serial number (typed, scanned or found on the LAN) with
 * command 2090, then opens the name and group settings of the new device.
 */
public class SerialBindDeivceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult to pick out the scan's answer.
     */
    private static final int SCAN_REQUEST = 7;

    private TitleView mSerialBindTitle;
    private EditText mSerialEdit;
    /**
     * Passed unchanged to the settings screen; 0 when the starter gave none.
     */
    private int startMode;
    /**
     * The device's LAN address when it was found by a local search; null otherwise.
     */
    private String localIp;
    /**
     * 0 when no port was given, and then sent as 0.
     */
    private int devicePort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_bind_device);
        Intent intent = getIntent();
        startMode = intent.getIntExtra("startMode", 0);
        localIp = intent.getStringExtra("localIp");
        devicePort = intent.getIntExtra("devicePort", 0);
        initView(intent.getStringExtra("defText"));
    }

    private void initView(String defText) {
        mSerialBindTitle = (TitleView) findViewById(R.id.serial_bind_title);
        mSerialEdit = (EditText) findViewById(R.id.serial_bind_edit);
        mSerialBindTitle.setTitle(getString(R.string.serial_bind_title));
        mSerialBindTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Prefilled serial, such as a LAN device's id; null leaves the field empty.
        mSerialEdit.setText(defText);
        findViewById(R.id.serial_bind_scan).setOnClickListener(this);
        findViewById(R.id.serial_bind_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.serial_bind_scan:
                Intent intent = new Intent(this, QRActivity.class);
                // Asks QRActivity to return the scanned text instead of acting on it; the text
                // comes back as "scan_result".
                intent.putExtra("startMode", QRActivity.RETURN_SCAN_RESULT);
                startActivityForResult(intent, SCAN_REQUEST);
                break;
            case R.id.serial_bind_add:
                bind();
                break;
        }
    }

    private void bind() {
        // Trimmed, so a serial made only of spaces counts as empty.
        String serial = mSerialEdit.getText().toString().trim();
        if (TextUtils.isEmpty(serial)) {
            ToastUtils.ToastMessage(this, getString(R.string.serial_null));
            return;
        }
        // The serial is user input, so it is quoted as a JSON string; the LAN address goes along so
        // the device can be reached locally.
        Result result = BitdogInterface.getInstance().exec(2090,
                String.format("{\"device_id\":%s,\"ip\":%s,\"port\":%d}", JSONObject.quote(serial),
                        JSONObject.quote(localIp == null ? "" : localIp), devicePort), 1);
        // A hand-typed serial AB12 gives {"device_id":"AB12","ip":"","port":0}; a zero result only
        // means the request was taken, and the reply comes to bindResult.
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * The 2090 reply carries the bound device; the add-device flow goes on to its settings.
     */
    @Subscribe
    public void bindResult(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        // Replies to other commands belong to other screens and leave the dialog up.
        if (result.getCmd() != 2090) {
            return;
        }
        dismissProgressDialog();
        if (result.getExecResult() == 0) {
            // On success the reply's object is the bound device, whose id tells the settings
            // screen which device to set up.
            EqupInfo info = (EqupInfo) result.getObj();
            Action.AddDeviceSettingActivity(this, info.getEqupId(), startMode);
            // Closing here means going back from the settings screen skips this form.
            finish();
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or missing data leaves the typed text as it was.
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK && data != null) {
            mSerialEdit.setText(data.getStringExtra("scan_result"));
        }
    }
}
