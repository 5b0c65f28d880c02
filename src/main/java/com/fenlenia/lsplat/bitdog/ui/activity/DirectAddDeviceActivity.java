/*
 * A form for a device reached by IP address and port. It adds a new one with 2091 or, when opened
 * with TYPE_EDIT, changes an existing one with 2048. Extras from the intent pick the mode and,
 * when present, fill the form from a DirectInfo. submit checks the fields, builds the JSON and
 * sends it. saveResult then opens group setup for a new device, or confirms an edit, and closes
 * the form.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.DirectInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Adds a device reached directly by IP address and port (2091), or, with type TYPE_EDIT, changes
 * the connection of one already added (2048: "content" is its EqupInfo.createDirectInfo() and
 * "url" its current connect server).
 */
public class DirectAddDeviceActivity extends BaseActivity implements View.OnClickListener {

    public static final int TYPE_ADD = 0;
    public static final int TYPE_EDIT = 1;

    private TitleView mDirectTitle;
    private RadioGroup mTypeGroup;
    private EditText mName;
    private EditText mIp;
    private EditText mPort;
    private EditText mUser;
    private EditText mPassword;
    private EditText mChannel;
    /**
     * TYPE_ADD when the extra is missing.
     */
    private int type;
    /**
     * Null when adding; when given, it fills the form and supplies the device type an edit keeps.
     */
    private DirectInfo info;
    /**
     * Sent as old_url; an absent value is sent as an empty string.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_add_device);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", TYPE_ADD);
        info = (DirectInfo) intent.getSerializableExtra("content");
        url = intent.getStringExtra("url");
        initView();
    }

    private void initView() {
        mDirectTitle = (TitleView) findViewById(R.id.direct_add_title);
        mTypeGroup = (RadioGroup) findViewById(R.id.direct_type_group);
        mName = (EditText) findViewById(R.id.direct_name);
        mIp = (EditText) findViewById(R.id.direct_ip);
        mPort = (EditText) findViewById(R.id.direct_port);
        mUser = (EditText) findViewById(R.id.direct_user);
        mPassword = (EditText) findViewById(R.id.direct_password);
        mChannel = (EditText) findViewById(R.id.direct_channel);
        mDirectTitle.setTitle(getString(type == TYPE_EDIT ? R.string.edit : R.string.direct_add_title));
        mDirectTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only a recorder has more than one channel to give.
        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Set before the form is filled, so the check() below also reveals the channel
                // field.
                mChannel.setVisibility(checkedId == R.id.direct_type_nvr ? View.VISIBLE : View.GONE);
            }
        });
        if (info != null) {
            mName.setText(info.getDeviceName());
            mIp.setText(info.getIp());
            mPort.setText(info.getPort());
            mChannel.setText(info.getChannelNumber());
            // Types begin with "NVR" or "IPC", for example "NVR_16"; any other value leaves the
            // radio group as it was.
            if (info.getDeviceType() != null && info.getDeviceType().startsWith("NVR")) {
                mTypeGroup.check(R.id.direct_type_nvr);
            }
        }
        findViewById(R.id.direct_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.direct_save) {
            submit();
        }
    }

    /**
     * Fields are checked in order and the first bad one is the only message shown.
     */
    private void submit() {
        String name = mName.getText().toString().trim();
        String ip = mIp.getText().toString().trim();
        String user = mUser.getText().toString().trim();
        // parse gives -1 for empty or non-numeric text, which the range check below rejects.
        int port = parse(mPort.getText().toString().trim());
        boolean nvr = mTypeGroup.getCheckedRadioButtonId() == R.id.direct_type_nvr;
        // A camera always counts as one channel, so the channel check passes for it.
        int channels = nvr ? parse(mChannel.getText().toString().trim()) : 1;
        if (TextUtils.isEmpty(name)) {
            ToastUtils.ToastMessage(this, getString(R.string.set_device_name_tips));
            return;
        }
        if (TextUtils.isEmpty(ip)) {
            ToastUtils.ToastMessage(this, getString(R.string.direct_ip_null));
            return;
        }
        // Example: "8080" passes, while "", "0" and "70000" all show the port message.
        if (port < 1 || port > 65535) {
            ToastUtils.ToastMessage(this, getString(R.string.direct_port_error));
            return;
        }
        if (TextUtils.isEmpty(user)) {
            ToastUtils.ToastMessage(this, getString(R.string.device_account_null));
            return;
        }
        if (channels < 1 || channels > 64) {
            ToastUtils.ToastMessage(this, getString(R.string.direct_channel_error));
            return;
        }
        // Example: a recorder with 16 channels becomes "NVR_16" and a camera becomes "IPC_1".
        String deviceType = nvr ? "NVR_" + channels : "IPC_1";
        // An edit keeps the type the device had, unless the user switched between camera and recorder.
        if (info != null && info.getDeviceType() != null && info.getDeviceType().startsWith(nvr ? "NVR" : "IPC")) {
            // Example: a device stored as "NVR_8" still sends "NVR_8" even if 16 channels were
            // typed.
            deviceType = info.getDeviceType();
        }
        // JSONObject.quote escapes each text and wraps it in quotes; port and channelNumber are
        // sent as quoted numbers, and the password is sent as typed, without trimming.
        String json = String.format("{\"old_url\":%s,\"deviceType\":%s,\"deviceName\":%s,\"ip\":%s,\"port\":\"%d\","
                        + "\"user\":%s,\"password\":%s,\"channelNumber\":\"%d\"}",
                JSONObject.quote(url == null ? "" : url), JSONObject.quote(deviceType), JSONObject.quote(name),
                JSONObject.quote(ip), port, JSONObject.quote(user), JSONObject.quote(mPassword.getText().toString()),
                channels);
        // The dialog is shown only if the request was sent; the reply reaches saveResult.
        Result result = BitdogInterface.getInstance().exec(type == TYPE_EDIT ? 2048 : 2091, json, 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 2091 answers the new device, which then gets its group; an edited device is done.
     */
    @Subscribe
    public void saveResult(Result result) {
        // Every Result on the bus reaches this subscriber, so only 2091 and 2048 replies are
        // handled here.
        if (result == null || (result.getCmd() != 2091 && result.getCmd() != 2048)) {
            return;
        }
        dismissProgressDialog();
        if (result.getExecResult() != 0) {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        } else if (result.getCmd() == 2091) {
            // A successful 2091 reply carries the new EqupInfo, whose id the settings screen
            // needs; the form finishes so Back does not return to it.
            Action.AddDeviceSettingActivity(this, ((EqupInfo) result.getObj()).getEqupId(), TYPE_ADD);
            finish();
        } else {
            ToastUtils.ToastMessage(this, getString(R.string.action_success));
            finish();
        }
    }
}
