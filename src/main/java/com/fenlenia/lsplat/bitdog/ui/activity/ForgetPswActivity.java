/*
 * Collects an email address for password recovery, checks it locally and sends it as command 2022.
 * submit() validates the input and calls exec. The outcome arrives later as a Result event in
 * sendEmail. On success sendEmail opens the next recovery step with the same address, which is
 * kept in the email field; on failure it passes the error to handleError.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;

/**
 * 忘记密码界面
 *
 * @class ForgetPswActivity
 */
public class ForgetPswActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;
    private EditText mEmail;
    private TextView mNext;
    private LinearLayout linearLayout;
    /**
     * Last submitted address, kept so sendEmail can hand it to the next screen.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        initView();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.forget_psw_title);
        mEmail = (EditText) findViewById(R.id.email);
        mNext = (TextView) findViewById(R.id.next);
        linearLayout = (LinearLayout) findViewById(R.id.forget_psw_linear);

        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPswActivity.this.finish();
            }
        });
        mTitle.setTitle(getString(R.string.find_psw));

        mNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                submit();
                break;
        }
    }


    private void submit() {
        // Surrounding spaces are dropped before the empty check, the format check and sending.
        email = mEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {

            Toast.makeText(this, getString(R.string.mail_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

            Toast.makeText(this, getString(R.string.mail_error), Toast.LENGTH_SHORT).show();
            return;
        }
        final String exec = String.format("{\"username\":\"%s\"}", email);
        Result result = BitdogInterface.getInstance().exec(2022, exec, 1);
        // exec returns an immediate status. The progress dialog is shown only when the request was
        // accepted, and sendEmail dismisses it.
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void sendEmail(Result result) {
        // A non-null result for another command returns before the dialog is dismissed, so the
        // dialog keeps waiting for the 2022 reply.
        if (result != null && result.getCmd() != 2022) {
            return;
        }
        dismissProgressDialog();
        // A null event still dismisses the dialog but carries no outcome to act on.
        if (result == null) {
            return;
        }
        // Results for commands other than 2022 have already been skipped above.
        if (result.getExecResult() == 0) {
            Action.startFindPswLastActivity(this, email);
            finish();
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While an input has focus, a touch elsewhere moves focus to the container layout and
        // hides the soft keyboard. The touch counts as consumed when the keyboard was actually
        // hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            linearLayout.setFocusable(true);
            linearLayout.setFocusableInTouchMode(true);
            linearLayout.requestFocus();
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
