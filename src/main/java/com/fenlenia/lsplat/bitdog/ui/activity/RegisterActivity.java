/*
 * Checks the account, password and confirm fields locally, then sends command 2080 with the
 * account and password as a JSON string built with JSONObject.quote. The exec call only starts the
 * request; a progress dialog opens when it returns 0. The answer comes as an EventBus Result in
 * registerEvent. On success the screen opens LoginActivity with CLEAR_TOP and finishes; on failure
 * the error goes to handleError.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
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
 * Creates an account (email and password) on the cloud web service, then opens the login screen
 * afresh: the new account heads the login history it fills the form from.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;
    private EditText mAccount;
    private EditText mPassword;
    private EditText mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.register_title);
        mAccount = (EditText) findViewById(R.id.register_account);
        mPassword = (EditText) findViewById(R.id.register_psw);
        mConfirm = (EditText) findViewById(R.id.register_confirm_psw);

        mTitle.setTitle(getString(R.string.register));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        findViewById(R.id.register_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                submit();
                break;
        }
    }

    private void submit() {
        String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        // Fields are trimmed before checking, so a value of only spaces counts as empty.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.paw_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // Accounts are email addresses: the login and the password reset look them up by email.
        if (!Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
            Toast.makeText(this, getString(R.string.mail_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked last, so a bad address is reported before a password mismatch.
        if (!password.equals(mConfirm.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.account_psw_not_same), Toast.LENGTH_SHORT).show();
            return;
        }
        // JSONObject.quote escapes quotes and backslashes, so any typed text keeps the body valid
        // JSON.
        Result result = BitdogInterface.getInstance().exec(2080, String.format("{\"account\":%s,\"password\":%s}",
                JSONObject.quote(account), JSONObject.quote(password)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void registerEvent(Result result) {
        // A null Result closes the dialog. A Result for another command returns with the dialog
        // still open, waiting for the 2080 answer.
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        if (result.getCmd() != 2080) {
            return;
        }
        dismissProgressDialog();
        if (result.getExecResult() == 0) {
            ToastUtils.ToastMessage(this, getString(R.string.account_register_success));
            // CLEAR_TOP closes a login screen below this one, so the new one reads the history
            // again and shows the new account.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing removes this form, so Back from the login screen does not return to it
            // even when no login screen was below.
            finish();
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }
}
