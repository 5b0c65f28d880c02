/*
 * Checks the password fields locally, sends the old and new passwords with command 2082 and waits
 * for the Result event with the outcome. submit shows a progress dialog only when the command is
 * accepted, and changeEvent closes it, then closes the screen on success or passes the failure to
 * handleError.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Changes the signed-in account's password on the cloud web service; the old one must be right.
 */
public class ChangePswActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;
    private EditText mOldPsw;
    private EditText mNewPsw;
    private EditText mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        initView();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.change_psw_title);
        mOldPsw = (EditText) findViewById(R.id.old_psw);
        mNewPsw = (EditText) findViewById(R.id.new_psw);
        mConfirm = (EditText) findViewById(R.id.confirm_new_psw);

        mTitle.setTitle(getString(R.string.change_pwd));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePswActivity.this.finish();
            }
        });
        findViewById(R.id.change_psw_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_psw_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // Leading and trailing spaces are removed from all three fields before any check, so a
        // password of only spaces counts as empty.
        String oldPsw = mOldPsw.getText().toString().trim();
        String newPsw = mNewPsw.getText().toString().trim();
        if (TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(newPsw)) {
            Toast.makeText(this, getString(R.string.psw_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // The confirmation is compared with the new password only; whether the old one is right is
        // left to the service.
        if (!newPsw.equals(mConfirm.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.account_psw_not_same), Toast.LENGTH_SHORT).show();
            return;
        }
        // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes, so a
        // password containing either still makes a valid JSON string.
        Result result = BitdogInterface.getInstance().exec(2082, String.format("{\"old_password\":%s,\"password\":%s}",
                JSONObject.quote(oldPsw), JSONObject.quote(newPsw)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void changeEvent(Result result) {
        // A null event only closes the dialog; it has no command to check.
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        // Results of other commands also reach this subscriber and are left alone, with the dialog
        // still up.
        if (result.getCmd() != 2082) {
            return;
        }
        dismissProgressDialog();
        if (result.getExecResult() == 0) {
            ToastUtils.ToastMessage(this, getString(R.string.account_psw_change_success));
            finish();
        } else {
            // A wrong old password comes back with the service's message.
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }
}
