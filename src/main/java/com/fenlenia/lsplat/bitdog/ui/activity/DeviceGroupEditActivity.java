/*
 * Lists device groups and, depending on the "check_type" intent extra, lets the user either edit
 * them (create, rename, delete), move a device to another group, or pick a group to return to the
 * caller. Every server action goes through BitdogInterface.exec with a numeric command and a JSON
 * string. exec's immediate result only decides whether a progress dialog is shown; the outcome
 * arrives later as an EventBus event. GroupList events refill the list, while Result events are
 * dispatched by command in updateGroupName, where a successful create, rename or delete triggers a
 * new list request. All popup buttons share this activity's onClick, and the type field tells
 * which popup is open.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.DeviceGroupEditAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.EditPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.LoginOutPop;
import com.fenlenia.lsplat.work.mode.Group;
import com.fenlenia.lsplat.work.mode.event.GroupList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class DeviceGroupEditActivity extends BaseActivity implements View.OnClickListener {
    private TitleView mEditDeviceGroupTitle;
    private RecyclerView mEditDeviceGroupRecy;
    private RelativeLayout mDeleteGroupRel;
    private LoginOutPop loginOutPop;
    private DeviceGroupEditAdapter adapter;
    /**
     * Holds the last list received from a successful GroupList event and is null until then. The
     * adapter's chosen position indexes into it.
     */
    private List<Group> groups;
    private EditPopup editPopup;
    private String groupId;
    private String groupName;
    /**
     * Records which popup is open: 1 is create, 2 is rename, 3 is delete confirmation. onClick
     * needs it because the cancel and sure buttons of every popup report to the same listener.
     */
    private int type;
    private String euqiId;
    /**
     * Values of the "check_type" extra that choose the screen mode in initView.
     */
    public static final int EDIT_DEVICE_GROUP = 0;
    public static final int CHANGE_DEVICE_GROUP = 1;
    public static final int CHOOSE_DEVICE_GROUP = 2;
    /**
     * Result extra keys. CHANGE_GROUP_KEY carries the group name in both choose and change modes;
     * CATE_ID carries the group id, in choose mode only.
     */
    public static final String CHANGE_GROUP_KEY = "change_group_only";
    public static final String CATE_ID = "cate_Id";

    /**
     * Screen mode read from "check_type"; -1 means the extra was missing.
     */
    private int TYPE_CLASS = -1;
    private String newGroupName = "";
    private String change_groupName = "";
    private String cateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_group_edit);
        // The list request is sent before the views are set up. Its reply is handled by
        // requestDeviceGroup(GroupList), which uses the title and adapter created in initView.
        requestDeviceGroup();
        initView();
    }

    /**
     * Sends command 2013 with an empty body. The progress dialog is shown only if exec returns 0,
     * and the GroupList handler dismisses it.
     */
    private void requestDeviceGroup() {
        Result result = BitdogInterface.getInstance()
                .exec(2013, "", 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void requestDeviceGroup(GroupList groupList) {
        if (groupList == null) {
            dismissProgressDialog();
            return;
        }
        if (groupList.getResultCode() == 0) {
            dismissProgressDialog();
            groups = groupList.getGroups();
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (groups != null && groups.size() > 0) {
                        mEditDeviceGroupTitle.setRightTextVisibility(View.VISIBLE);
                        setData(groups);
                    } else {
                        mEditDeviceGroupTitle.setRightTextVisibility(View.GONE);
                    }
                }
            }, 3);
        } else {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mEditDeviceGroupTitle.setRightTextVisibility(View.GONE);
                }
            }, 3);
            handleError(groupList.getResultCode(), groupList.getCmd(), groupList.getErrMsg());
        }
    }

    /**
     * In change mode, preselects the row whose name equals the group_name extra. The loop does not
     * stop at a match, so with duplicate names the last one wins; for [A, B, A] and name A,
     * position 2 is chosen.
     */
    private void setData(List<Group> gs) {
        adapter.setData(gs);
        if (TYPE_CLASS == CHANGE_DEVICE_GROUP) {
            for (int i = 0; i < gs.size(); i++) {
                if (!TextUtils.isEmpty(newGroupName)
                        && newGroupName
                        .equals(gs.get(i).getGroupName())) {
                    adapter.setChoosePosition(i);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        Intent intent = getIntent();
        // finish() does not end this method, so the setup below still runs when the extra is
        // missing.
        TYPE_CLASS = intent.getIntExtra("check_type", -1);
        if (TYPE_CLASS == -1) {
            finish();
        }
        mEditDeviceGroupTitle = findViewById(R.id.edit_device_group_title);
        mEditDeviceGroupRecy = findViewById(R.id.edit_device_group_recy);
        mDeleteGroupRel = findViewById(R.id.delete_group_rel);
        mEditDeviceGroupTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEditDeviceGroupRecy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mEditDeviceGroupRecy.setItemAnimator(new DefaultItemAnimator());
        adapter = new DeviceGroupEditAdapter(this);
        // Change and choose modes read equip_id and make rows non-editable, with the sure text
        // calling changGroup or chooseGroup. Edit mode shows the delete row, makes rows editable
        // and uses the right text to open the create popup.
        switch (TYPE_CLASS) {
            case CHANGE_DEVICE_GROUP:
                newGroupName = intent.getStringExtra("group_name");
                euqiId = intent.getStringExtra("equip_id");
                mEditDeviceGroupTitle.setTitle(getString(R.string.device_group_change));
                mEditDeviceGroupTitle.setTitleRightText(getString(R.string.sure));
                mEditDeviceGroupTitle.setRightTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changGroup();
                    }
                });
                adapter.setCanEdit(false);
                break;
            case CHOOSE_DEVICE_GROUP:
                euqiId = intent.getStringExtra("equip_id");
                mEditDeviceGroupTitle.setTitle(getString(R.string.choose_group));
                mEditDeviceGroupTitle.setTitleRightText(getString(R.string.sure));
                mEditDeviceGroupTitle.setRightTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseGroup();
                    }
                });
                adapter.setCanEdit(false);
                break;
            case EDIT_DEVICE_GROUP:
                mEditDeviceGroupTitle.setTitle(getString(R.string.device_group_edit));
                mEditDeviceGroupTitle.setTitleRightText(getString(R.string.create));
                mEditDeviceGroupTitle.setRightTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditPop(1);
                    }
                });
                mDeleteGroupRel.setVisibility(View.VISIBLE);
                adapter.setCanEdit(true);
                break;
        }
        // Hidden in every mode until a nonempty group list arrives.
        mEditDeviceGroupTitle.setRightTextVisibility(View.GONE);
        mEditDeviceGroupRecy.setAdapter(adapter);
        // A row tap records that group's name and id, then opens the rename popup. The sure
        // handler needs both values to compare the names and to send the id.
        adapter.setOnItemClickListener(new DeviceGroupEditAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Group group) {
                groupName = group.getGroupName();
                groupId = group.getGroupId();
                showEditPop(2);
            }
        });
        mDeleteGroupRel.setOnClickListener(this);
    }

    /**
     * Returns the chosen group without any server call. An invalid position does nothing, and a
     * group whose id is "1" is refused with a toast. Otherwise the name and id go back to the
     * caller as RESULT_OK.
     */
    private void chooseGroup() {
        if (adapter.getChoosePosition() >= 0 && adapter.getChoosePosition() < groups.size()) {
            change_groupName = groups.get(adapter.getChoosePosition()).getGroupName();
            cateId = groups.get(adapter.getChoosePosition()).getGroupId();
            if ("1".equals(cateId)) {
                ToastUtils.ToastMessage(this, getString(R.string.group_choose_tips));
            } else {
                Intent intent = new Intent();
                intent.putExtra(CHANGE_GROUP_KEY, change_groupName);
                intent.putExtra(CATE_ID, cateId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Moves the device from the equip_id extra into the chosen group with command 2032, after the
     * same position check and "1" refusal as chooseGroup. The screen closes only when the 2032
     * success reply reaches updateGroupName.
     */
    private void changGroup() {
        if (groups == null || adapter.getChoosePosition() < 0 || adapter.getChoosePosition() >= groups.size()) {
            return;
        }
        cateId = groups.get(adapter.getChoosePosition()).getGroupId();
        // 改变设备分组
        change_groupName = groups.get(adapter.getChoosePosition()).getGroupName();
        if ("1".equals(cateId)) {
            ToastUtils.ToastMessage(this, getString(R.string.group_choose_tips));
        } else {
            Result result = BitdogInterface.getInstance()
                    .exec(2032,
                            String.format("{\"device_id\":\"%s\",\"cate_id\":\"%s\"}", euqiId, cateId),
                            1);
            if (result.getExecResult() == 0) {
                showProgressDialog();
            }
        }
    }

    /**
     * Builds a new EditPopup on each call, with names limited to 32 characters. i = 1 opens the
     * create form (type 1). i = 2 opens the rename form prefilled with groupName (type 2), so
     * groupName must be set first, as the row click does.
     */
    private void showEditPop(int i) {
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setNameLength(32);
        if (i == 1) {
            type = 1;
            editPopup.setTitleText(getString(R.string.create_new_group));
        } else if (i == 2) {
            type = 2;
            editPopup.setTitleText(getString(R.string.update_group_name))
                    .setNameEdit(groupName);
        }
        editPopup.setEditHint(getString(R.string.input_group_name));
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.group_edit_rel), 0, 0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_group_rel:
                // -1 from the adapter means no row is chosen, so a toast asks for a selection
                // instead of opening the confirmation.
                if (adapter.getChoosePosition() != -1) {
                    showLogoutPop();
                } else {
                    ToastUtils.ToastMessage(DeviceGroupEditActivity.this, getString(R.string.select_message));
                }
                break;
            case R.id.cancel:
                if (type == 3) {
                    loginOutPop.dismiss();
                } else {
                    editPopup.dismiss();
                }
                break;
            case R.id.sure:
                if (type == 3) {
                    deleteGroup();
                    loginOutPop.dismiss();
                } else {
                    // An empty name shows a toast and returns before dismissing, so the popup
                    // stays open for correction.
                    String s = editPopup.getEditText();
                    if (TextUtils.isEmpty(s)) {
                        Toast.makeText(this, R.string.group_name_tips, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (type == 1) {
                            createNewGroup(s);
                            editPopup.dismiss();
                        } else if (type == 2) {
                            // Renaming to the same name just closes the popup without sending a
                            // request.
                            if (groupName.equals(s)) {
                                editPopup.dismiss();
                                return;
                            } else {
                                upDateGroupName(s, groupId);
                                editPopup.dismiss();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Deletes the chosen group with command 2019, after checking that the position is inside the
     * list and that the group id is not empty.
     */
    private void deleteGroup() {
        if (groups != null && adapter.getChoosePosition() >= 0 && groups.size() > adapter.getChoosePosition()) {
            String groupId = groups.get(adapter.getChoosePosition()).getGroupId();
            if (TextUtils.isEmpty(groupId)) {
                ToastUtils.ToastMessage(this, getString(R.string.select_message));
                return;
            }
            Result result = BitdogInterface.getInstance()
                    .exec(2019,
                            String.format("{\"cate_id\":\"%s\"}", groupId),
                            1);
            if (result.getExecResult() == 0) {
                showProgressDialog();
            }
        }
    }

    private void showLogoutPop() {
        type = 3;
        loginOutPop = (LoginOutPop) new LoginOutPop(this).createPopup();
        loginOutPop.setContentText(getString(R.string.ensuredeletegroup))
                .cancelTextOnClickListener(this)
                .sureTextOnClickListener(DeviceGroupEditActivity.this);
        loginOutPop.showAtLocation(findViewById(R.id.group_edit_rel), Gravity.CENTER, 0, 0);
    }

    private void createNewGroup(String name) {
        // The name is user input, so it is quoted and escaped as a JSON string
        Result result = BitdogInterface.getInstance()
                .exec(2020,
                        String.format("{\"cat_name\":%s}", JSONObject.quote(name)),
                        1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Renames the group with command 2018. The name is JSON-quoted as in createNewGroup, while the
     * id is inserted between literal quotes.
     */
    private void upDateGroupName(String s, String id) {
        Result result = BitdogInterface.getInstance()
                .exec(2018,
                        String.format("{\"cate_name\":%s,\"cate_id\":\"%s\"}", JSONObject.quote(s), id),
                        1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void updateGroupName(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("DeviceGroupEditActivity updateGroupName result = " + result).print();
        if (result.getExecResult() == 10013) {
            dismissProgressDialog();
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.ToastMessage(DeviceGroupEditActivity.this, getString(R.string.net_unavailable));
                }
            }, 3);
        }
        if (result.getExecResult() == 0) {
            if (result.getCmd() == 2018) {
                // The new request shows the progress dialog again; the GroupList reply dismisses
                // it and redraws the list.
                requestDeviceGroup();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.ToastMessage(DeviceGroupEditActivity.this, getString(R.string.group_update_success));
                    }
                }, 3);
            }
            if (result.getCmd() == 2020) {
                requestDeviceGroup();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.ToastMessage(DeviceGroupEditActivity.this, getString(R.string.group_create_success));
                    }
                }, 3);
            }

            if (result.getCmd() == 2019) {
                requestDeviceGroup();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 3);
            }
            if (result.getCmd() == 2032) {
                Intent intent = new Intent();
                intent.putExtra(CHANGE_GROUP_KEY, change_groupName);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }

    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
