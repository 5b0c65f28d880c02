/*
 * Collects a feedback text and an optional contact, packs them into a JSON string and passes it to
 * BitdogInterface as command 2087. The exec call only starts the request, and the progress dialog
 * opens only when exec returns 0. The real outcome comes back as an EventBus Result, delivered on
 * the main thread to getResult. getResult ignores other commands, closes the dialog, and then
 * either shows success and finishes or passes the error to handleError.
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
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 * Sends a text and an optional contact to the cloud (2087); signed in or not.
 */
public class FeedBackActivity extends BaseActivity {

    private EditText mContent;
    private EditText mContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        TitleView mTitle = (TitleView) findViewById(R.id.feed_back_title);
        mTitle.setTitle(getString(R.string.feed_back));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mContent = (EditText) findViewById(R.id.feed_back_content);
        mContact = (EditText) findViewById(R.id.feed_back_contact);
        findViewById(R.id.feed_back_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String content = mContent.getText().toString().trim();
        // The text is trimmed first, so input of only spaces counts as empty and nothing is sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, getString(R.string.feedback_null), Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("content", content);
            // The contact is optional: when left blank it is still sent, as an empty string under
            // "contact".
            params.put("contact", mContact.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The outcome arrives later in getResult.
        if (BitdogInterface.getInstance().exec(2087, params.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getResult(Result result) {
        // Every Result posted on the bus reaches this subscriber, so answers to other commands
        // must be dropped here without touching the dialog or finishing the screen.
        if (result == null || result.getCmd() != 2087) {
            return;
        }
        dismissProgressDialog();
        if (result.getExecResult() == 0) {
            Toast.makeText(this, getString(R.string.submit_success), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }
}
