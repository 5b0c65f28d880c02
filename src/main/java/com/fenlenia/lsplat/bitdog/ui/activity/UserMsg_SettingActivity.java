/*
 * Saves one profile field in two steps. submit checks the edit box and sends 2024 or 2083
 * depending on type. getResult takes that command's reply, writes the value into the cached
 * userInfo on the UI thread, and closes the screen. The value field carries the submitted text
 * from submit to the reply, because the edit box is not read again. An unchanged value closes the
 * screen at once without a request.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Edits one profile field, "type" 0 the nickname (2024) or 1 the real name (2083), starting from
 * "user", its current value. The saved value goes into the cached userInfo, which
 * UserMessageActivity shows again on resume.
 */
public class UserMsg_SettingActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;
    private EditText mEdit;
    /**
     * 0 means nickname and any other value real name; the command, title, hint and cached field
     * all follow it.
     */
    private int type;
    private String user;
    /**
     * The last submitted text; getResult writes exactly this into the cache.
     */
    private String value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_msg_setting);
        type = getIntent().getIntExtra("type", 0);
        user = getIntent().getStringExtra("user");
        initView();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.user_msg_setting_title);
        mEdit = (EditText) findViewById(R.id.user_msg_edit);

        mTitle.setTitle(getString(type == 0 ? R.string.update_username : R.string.account_update_realname));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserMsg_SettingActivity.this.finish();
            }
        });
        mEdit.setHint(type == 0 ? R.string.nickname : R.string.real_name);
        mEdit.setText(user);
        // Puts the cursor after the existing text, ready to append or delete.
        mEdit.setSelection(mEdit.getText().length());
        findViewById(R.id.user_msg_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_msg_save:
                submit();
                break;
        }
    }

    private void submit() {
        value = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            // An empty or all-space value is refused and nothing is sent.
            ToastUtils.ToastMessage(this, getString(R.string.user_null));
            return;
        }
        // Like the menu's nickname popup, nothing is sent when the value did not change.
        if (value.equals(user)) {
            finish();
            return;
        }
        // Nickname abc sends 2024 with {"nick_name":"abc"}; for a real name the same text goes to
        // 2083 as {"real_name":"abc"}.
        Result result = type == 0
                ? BitdogInterface.getInstance().exec(2024, String.format("{\"nick_name\":%s}", JSONObject.quote(value)), 1)
                : BitdogInterface.getInstance().exec(2083, String.format("{\"real_name\":%s}", JSONObject.quote(value)), 1);
        // The dialog is shown only for an accepted request; the matching reply closes it.
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void getResult(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        // Only the reply to this screen's own command is taken, so the real-name screen ignores
        // 2024 replies.
        if (result.getCmd() != (type == 0 ? 2024 : 2083)) {
            return;
        }
        dismissProgressDialog();
        if (result.getExecResult() == 0) {
            // Posted to the UI thread after MainMenuFragment's own 2024 update of the cached
            // user (it subscribed first), so the value saved here is the one kept.
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The cached object is changed and stored back under the same key, where other
                    // screens read it.
                    UserInfo info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                    if (type == 0) {
                        info.setSubName(value);
                    } else {
                        info.setRealName(value);
                    }
                    BitdogInterface.getInstance().putData("userInfo", info);
                    ToastUtils.ToastMessage(UserMsg_SettingActivity.this, getString(R.string.set_success));
                    // Closes only after the cache is updated, so the previous screen sees the new
                    // value when it resumes.
                    finish();
                }
            }, 3);
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }
}
