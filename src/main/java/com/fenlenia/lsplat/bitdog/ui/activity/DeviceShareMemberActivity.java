/*
 * Lists the accounts a device is shared with and lets the user add or remove them; it closes at
 * once without an EqupInfo extra. Replies arrive as events. getShareMember fills the list from
 * command 2033, and getTheResult handles 2095 and 2096, then reloads. setEditMode swaps between
 * the add row and the delete row and starts a fresh adapter whenever editing ends. The share popup
 * and the remove confirmation both send their buttons to this class's onClick, which tells them
 * apart by whether loginOutPop is showing.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.DeviceShareMemberAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.EditPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.LoginOutPop;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Member;
import com.fenlenia.lsplat.work.mode.event.MemberList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts a device is shared with (2033): share it with one more account by its email
 * (2095), or take the share back from the members chosen in edit mode (2096).
 */
public class DeviceShareMemberActivity extends BaseActivity implements View.OnClickListener {
    private TitleView mTitle;
    private RecyclerView mMemberRecy;
    private TextView mEmptyTv;
    private View mAddRel;
    private View mDeleteRel;
    private DeviceShareMemberAdapter adapter;
    private EditPopup editPopup;
    private LoginOutPop loginOutPop;
    private EqupInfo equpInfo;
    /**
     * Stays null until the first 2033 reply is applied.
     */
    private List<Member> members;
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_member);
        equpInfo = (EqupInfo) getIntent().getSerializableExtra("equpInfo");
        if (equpInfo == null) {
            finish();
            return;
        }
        initView();
        requestMembers();
    }

    private void initView() {
        mTitle = findViewById(R.id.share_member_title);
        mMemberRecy = findViewById(R.id.share_member_recy);
        mEmptyTv = findViewById(R.id.share_member_empty);
        mAddRel = findViewById(R.id.share_add_rel);
        mDeleteRel = findViewById(R.id.share_delete_rel);
        mTitle.setTitle(getString(R.string.device_share));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!editMode);
            }
        });
        // Edit is offered only once there are members to remove.
        mTitle.setRightTextVisibility(View.GONE);
        mMemberRecy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mMemberRecy.setItemAnimator(new DefaultItemAnimator());
        // members is still null here; the real list is set when the 2033 reply comes.
        setEditMode(false);
        mAddRel.setOnClickListener(this);
        mDeleteRel.setOnClickListener(this);
    }

    /**
     * Leaving edit mode starts a new adapter, as the adapter keeps its chosen members for good.
     */
    private void setEditMode(boolean edit) {
        editMode = edit;
        // Entering edit mode keeps the current adapter and only turns on choosing.
        if (!edit) {
            adapter = new DeviceShareMemberAdapter(this);
            adapter.setData(members);
            mMemberRecy.setAdapter(adapter);
        }
        adapter.setCanEdit(edit);
        mTitle.setTitleRightText(getString(edit ? R.string.cancel : R.string.edit));
        mAddRel.setVisibility(edit ? View.GONE : View.VISIBLE);
        mDeleteRel.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    private void requestMembers() {
        Result result = BitdogInterface.getInstance()
                .exec(2033, String.format("{\"device_id\":\"%s\"}", equpInfo.getEqupId()), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void getShareMember(MemberList memberList) {
        // The dialog closes for any MemberList, before the null and error checks.
        dismissProgressDialog();
        if (memberList == null) {
            return;
        }
        if (memberList.getResultCode() != 0) {
            handleError(memberList.getResultCode(), memberList.getCmd(), memberList.getErrMsg());
            return;
        }
        // This subscriber has no thread mode, so EventBus runs it on the poster's thread, and the
        // view changes are handed to BitdogInterface.post.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                members = memberList.getMembers();
                boolean empty = members == null || members.isEmpty();
                mEmptyTv.setVisibility(empty ? View.VISIBLE : View.GONE);
                // Edit is offered only when there is at least one member.
                mTitle.setRightTextVisibility(empty ? View.GONE : View.VISIBLE);
                // Leaves edit mode and starts a fresh adapter holding the new list.
                setEditMode(false);
            }
        }, 3);
    }

    /**
     * Replies of share (2095) and unshare (2096); the list is read again after either succeeds.
     * MemberList is a Result too, so other commands are left to their own handler.
     */
    @Subscribe
    public void getTheResult(Result result) {
        if (result.getCmd() != 2095 && result.getCmd() != 2096) {
            return;
        }
        KLog.getInstance().d("DeviceShareMemberActivity cmd %d result %d", result.getCmd(), result.getExecResult()).print();
        dismissProgressDialog();
        if (result.getExecResult() == 0) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.ToastMessage(DeviceShareMemberActivity.this, getString(R.string.action_success));
                    // Goes through getShareMember again, which also ends edit mode and clears the
                    // removed choices.
                    requestMembers();
                }
            }, 3);
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel and sure ids belong to whichever popup is open.
        switch (v.getId()) {
            case R.id.share_add_rel:
                showSharePop();
                break;
            case R.id.share_delete_rel:
                if (adapter.getChoose().isEmpty()) {
                    ToastUtils.ToastMessage(this, getString(R.string.share_choose_member));
                } else {
                    showRemovePop();
                }
                break;
            case R.id.cancel:
                // showSharePop sets loginOutPop to null, so a showing loginOutPop can only be the
                // remove confirmation.
                if (loginOutPop != null && loginOutPop.isShowing()) {
                    loginOutPop.dismiss();
                } else {
                    editPopup.dismiss();
                }
                break;
            case R.id.sure:
                if (loginOutPop != null && loginOutPop.isShowing()) {
                    loginOutPop.dismiss();
                    // The confirmation closes before the request, and the chosen members are read
                    // from the adapter at that moment.
                    removeMembers(adapter.getChoose());
                } else {
                    shareTo(editPopup.getEditText().trim());
                }
                break;
        }
    }

    private void showSharePop() {
        // Cleared so that onClick treats the next cancel or sure as the share popup's.
        loginOutPop = null;
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.share_add_member));
        editPopup.setEditHint(getString(R.string.email_hint));
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.share_member_layout), 0, 0);
    }

    private void showRemovePop() {
        loginOutPop = (LoginOutPop) new LoginOutPop(this).createPopup();
        loginOutPop.setContentText(getString(R.string.share_remove_sure))
                .cancelTextOnClickListener(this)
                .sureTextOnClickListener(this);
        loginOutPop.showAtLocation(findViewById(R.id.share_member_layout), Gravity.CENTER, 0, 0);
    }

    /**
     * An empty or malformed address keeps the popup open with the same hints as the reset
     * screen; an address without an account is refused by the server.
     */
    private void shareTo(String email) {
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, getString(R.string.mail_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, getString(R.string.mail_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The popup closes only after the address passes both checks.
        editPopup.dismiss();
        JSONObject params = new JSONObject();
        try {
            params.put("device_id", equpInfo.getEqupId());
            params.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is shown only if the request was sent; the reply reaches getTheResult.
        if (BitdogInterface.getInstance().exec(2095, params.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * chosen is never empty here, because onClick refuses the delete with nothing chosen.
     */
    private void removeMembers(List<Member> chosen) {
        // Sent as {"device_id": ..., "user_ids": [ ... ]}, one user id per chosen member.
        JSONArray ids = new JSONArray();
        for (Member member : chosen) {
            ids.put(member.getUserId());
        }
        JSONObject params = new JSONObject();
        try {
            params.put("device_id", equpInfo.getEqupId());
            params.put("user_ids", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(2096, params.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }
}
