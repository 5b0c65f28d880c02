/*
 * Takes the reset code and a new password typed twice, checks them locally, and sends command 2081
 * with the address from the "email" extra as "username". The body is built by String.format, with
 * JSONObject.quote around each value, so quotes or backslashes in the input are escaped and the
 * JSON stays valid. A progress dialog opens only when exec returns 0. The answer arrives later as
 * an EventBus Result in resetEvent, which closes the dialog and then either shows success and
 * finishes or hands the error to handleError.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
 * Second step of resetting a forgotten password: the code mailed to "email" (2022) and a new
 * password. Back on the login screen the account signs in with the new one.
 */
public class FindPswLastActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;
    private EditText mCode;
    private EditText mPassword;
    private EditText mConfirm;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_psw_last);
        // Read once here; both the tip text and the request body use this same value.
        email = getIntent().getStringExtra("email");
        initView();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.find_psw_last_title);
        mCode = (EditText) findViewById(R.id.reset_code);
        mPassword = (EditText) findViewById(R.id.reset_new_psw);
        mConfirm = (EditText) findViewById(R.id.reset_confirm_psw);

        mTitle.setTitle(getString(R.string.find_psw));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPswLastActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.find_psw_last_tips)).setText(getString(R.string.account_find_psw_last_tips, email));
        findViewById(R.id.reset_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_submit:
                submit();
                break;
        }
    }

    private void submit() {
        String code = mCode.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        // Trimmed values are checked, so spaces alone count as empty; the confirm field is
        // compared only after both pass.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.account_code_psw_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // Both sides are trimmed before comparing, so "abc " and "abc" match, and the trimmed
        // password is what gets sent.
        if (!password.equals(mConfirm.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.account_psw_not_same), Toast.LENGTH_SHORT).show();
            return;
        }
        Result result = BitdogInterface.getInstance().exec(2081, String.format("{\"username\":%s,\"code\":%s,\"password\":%s}",
                JSONObject.quote(email), JSONObject.quote(code), JSONObject.quote(password)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void resetEvent(Result result) {
        // A null Result also closes the dialog. A Result for another command returns without
        // closing it, leaving it open until the 2081 answer arrives.
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        if (result.getCmd() != 2081) {
            return;
        }
        dismissProgressDialog();
        if (result.getExecResult() == 0) {
            ToastUtils.ToastMessage(this, getString(R.string.account_psw_reset_success));
            finish();
        } else {
            // A wrong or used code comes back with the service's message.
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }
}
