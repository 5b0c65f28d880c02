/*
 * Two device-library requests drive the screen: 2014 fetches the device list, whose GroupList
 * reply fills the name and group fields for this device, and 2030 renames it. Each request shows a
 * progress dialog only when exec accepts it, and the matching subscriber closes it when the reply
 * arrives. The group row opens DeviceGroupEditActivity for a result, and the group name it returns
 * is only displayed here.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Group;
import com.fenlenia.lsplat.work.mode.event.GroupList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Shown right after a device is added: the user names it (2030) and moves it to a group through
 * DeviceGroupEditActivity (2032), then the screen closes.
 */
public class AddDeviceSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for DeviceGroupEditActivity, checked again in onActivityResult.
     */
    private static final int CHANGE_GROUP_REQUEST = 1;

    private TitleView mAddSettingTitle;
    private EditText mDeviceName;
    private TextView mDeviceGroup;
    private String deviceId;
    /**
     * The device's name as the device list has it, until the user saves another.
     */
    private String deviceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_setting);
        deviceId = getIntent().getStringExtra("deviceId");
        // tag tells how the device was added (the add screen's startMode).
        KLog.getInstance().d("AddDeviceSettingActivity deviceId %s tag %d", deviceId,
                getIntent().getIntExtra("tag", 0)).print();
        initView();
        // The device list gives the new device's current name and group.
        Result result = BitdogInterface.getInstance().exec(2014, "", 1);
        // An exec result of 0 only means the request was taken; the list itself arrives later as a
        // GroupList event. If the request is refused, no dialog shows and the fields stay empty.
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private void initView() {
        mAddSettingTitle = (TitleView) findViewById(R.id.add_setting_title);
        mDeviceName = (EditText) findViewById(R.id.add_setting_name);
        mDeviceGroup = (TextView) findViewById(R.id.add_setting_group);
        mAddSettingTitle.setTitle(getString(R.string.device_setting));
        mAddSettingTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAddSettingTitle.setTitleRightText(getString(R.string.finish));
        mAddSettingTitle.setRightTextOnClickListener(this);
        findViewById(R.id.add_setting_group_rel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title's right text and the group row share this listener, so any view other than the
        // group row saves.
        if (v.getId() == R.id.add_setting_group_rel) {
            Intent intent = new Intent(this, DeviceGroupEditActivity.class);
            intent.putExtra("check_type", DeviceGroupEditActivity.CHANGE_DEVICE_GROUP);
            intent.putExtra("group_name", mDeviceGroup.getText().toString());
            // The editor gets the group text shown now and the device id to work on.
            intent.putExtra("equip_id", deviceId);
            startActivityForResult(intent, CHANGE_GROUP_REQUEST);
        } else {
            save();
        }
    }

    /**
     * The group is already saved by DeviceGroupEditActivity; only a changed name is sent.
     */
    private void save() {
        String name = mDeviceName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.ToastMessage(this, getString(R.string.set_device_name_tips));
            return;
        }
        // deviceName is still "" if the list never answered, so in that case any non-empty name is
        // sent.
        if (name.equals(deviceName)) {
            finish();
            return;
        }
        // JSONObject.quote adds the quotes and escapes the name, so a name such as Front "Door"
        // stays valid JSON. The device id is inserted as it is.
        Result result = BitdogInterface.getInstance().exec(2030,
                String.format("{\"device_id\":\"%s\",\"device_name\":%s}", deviceId, JSONObject.quote(name)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void deviceList(GroupList groupList) {
        dismissProgressDialog();
        if (groupList == null || groupList.getCmd() != 2014) {
            return;
        }
        if (groupList.getResultCode() != 0) {
            handleError(groupList.getResultCode(), groupList.getCmd(), groupList.getErrMsg());
            return;
        }
        // Every group is searched, and the device's name is kept for the unchanged-name check in
        // save().
        for (Group group : groupList.getGroups()) {
            for (final EqupInfo info : group.getDevices()) {
                if (info.getEqupId().equals(deviceId)) {
                    deviceName = info.getDeviceName();
                    // The subscriber has no thread mode, so it runs on the thread that posted the
                    // event; the view changes go through BitdogInterface.post instead of touching
                    // the views here.
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceName.setText(info.getDeviceName());
                            mDeviceName.setSelection(mDeviceName.length());
                            mDeviceGroup.setText(info.getCateName());
                        }
                    }, 3);
                }
            }
        }
    }

    @Subscribe
    public void renameResult(Result result) {
        // Replies to other commands are ignored before the dialog is touched, so they cannot close
        // it.
        if (result == null || result.getCmd() != 2030) {
            return;
        }
        dismissProgressDialog();
        if (result.getExecResult() == 0) {
            ToastUtils.ToastMessage(this, getString(R.string.set_success));
            // On success the screen closes; on failure it stays open so the user can try again.
            finish();
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHANGE_GROUP_REQUEST && resultCode == RESULT_OK && data != null) {
            // Only an OK result with data updates the row; a cancelled editor leaves the old group
            // shown.
            mDeviceGroup.setText(data.getStringExtra(DeviceGroupEditActivity.CHANGE_GROUP_KEY));
        }
    }
}
