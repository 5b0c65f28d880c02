/*
 * Shows the settings screen and keeps each control in step with cached preferences and with the
 * core interface. onCreate builds the views and wires every listener through initView, then sends
 * command 2006 behind a progress dialog. onResume reloads the cached values and the user info that
 * several listeners read. Switches that talk to the core call BitdogInterface.exec and show a
 * progress dialog; getResult receives Result events on the main thread, dismisses the dialog and
 * sets the switch from the result's exec code. Row clicks go to onClick, which opens other screens
 * or popups, and languageChanged re-applies every label.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.dialog.AgreementPopUtils;
import com.fenlenia.lsplat.bitdog.ui.dialog.WhiteListDialog;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.AppSettingPopup;
import com.fenlenia.lsplat.bitdog.widget.switchbutton.SwitchButton;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.utils.TrafficLimitValue;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.PlatformManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 设置界面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout mDaylightRel;
    private TextView mDaylightTv;
    private RelativeLayout mVersionRel;
    private RelativeLayout mFeedBackRel;
    private RelativeLayout mLanguageRel;
    private RelativeLayout mChangePwdRel;

    private TextView mVersionInfo;
    private TitleView mTitle;
    private RelativeLayout mDownloadRel;
    private RelativeLayout mUnbindRel;
    private RelativeLayout mAccountSwitch;
    private SwitchButton mSSLSwitch;
    private SwitchButton mMotionSwitch;
    private TextView mChangePwd;

    /**
     * Fetched again from the core data on every onResume. The motion switch, the SSL switch and
     * the delete-account row read it, and a null value makes them fall back or do nothing.
     */
    private UserInfo userInfo;
    /**
     * Index read from the language_key cache. Both -1 (unset) and 0 show the auto label; any other
     * value indexes into mLanguagesId.
     */
    private int languageStr;

    /**
     * Shared by the feedback agreement popup and the clear-cache dialog; each of those onClick
     * cases replaces it.
     */
    private AppSettingPopup pop;
    private SwitchButton mGestureSwitch;
    private TextView daylight;
    private TextView eventMsg;
    private TextView checkMsg;
    private TextView flowSwitchTx;
    private TextView flowTipsTx;
    private Spinner spinner;
    private ArrayAdapter spinnerAdapter;
    private TextView version;
    private TextView language;
    private TextView language_str;
    /**
     * Labels from R.array.language_arrays. They are loaded first in initView so that
     * setLanguageStr can index them.
     */
    private String[] mLanguagesId;
    private TextView feedback;
    private TextView download;
    private TextView unbind;
    private TextView gesture_tv;
    private TextView ssl_text;
    private TextView aboutTv;
    private TextView account_switch_tv;
    private TextView mPushLine;
    private SwitchButton mLineSwitch;
    private SwitchButton flowSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // The dialog stays up until getResult sees the reply to command 2006 and sets the motion
        // switch from it.
        showProgressDialog();
        BitdogInterface.getInstance().exec(2006, "", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The itemPosition cache text is shown as it is, or "0" when nothing was saved. It is read
        // again on each resume, so a value saved while another screen was open appears on return.
        String daylightStr = StringCache.getInstance().queryCache("itemPosition", "0");
        // Integer.parseInt throws if the cached text is not a number, so the key must only ever
        // hold integer text.
        languageStr = Integer.parseInt(StringCache.getInstance().queryCache("language_key", "-1"));

        mDaylightTv.setText(daylightStr);
        setLanguageStr();


        // Fetched on each resume rather than once, so the listeners always see the user info of
        // the current login.
        userInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");

        String isGesture = StringCache.getInstance().queryCache("gesture_lock", "false");
        // Setting the switch here, once the screen is laid out, may fire its change listener, which
        // ignores a state that already matches the gesture_lock cache.
        if ("true".equals(isGesture)) {
            mGestureSwitch.setChecked(true);
        } else {
            mGestureSwitch.setChecked(false);
        }

    }

    /**
     * Picks the label for languageStr. A value of -1 or 0 gives the auto string, and any other
     * value n shows mLanguagesId[n]; for example, 2 shows the third entry of language_arrays. The
     * value must be below the array's length.
     */
    private void setLanguageStr() {
        if (languageStr != -1) {
            if (languageStr == 0) {
                language_str.setText(getString(R.string.auto));
            } else {
                language_str.setText(mLanguagesId[languageStr]);
            }
        } else {
            language_str.setText(getString(R.string.auto));
        }
    }

    /**
     * Looks up every view, fills the flow-tip spinner and its switch from the cache, and attaches
     * all listeners. It runs once from onCreate, before onResume sets the gesture switch.
     */
    private void initView() {
        mLanguagesId = getResources().getStringArray(R.array.language_arrays);
        mTitle = findViewById(R.id.setting_title);
        mMotionSwitch = findViewById(R.id.motion_switch);
        mDaylightTv = findViewById(R.id.daylight_tv);
        mDaylightRel = findViewById(R.id.daylight_rel);
        mVersionInfo = findViewById(R.id.version_info);
        mVersionRel = findViewById(R.id.version_rel);
        mFeedBackRel = findViewById(R.id.feed_back_rel);
        mLanguageRel = findViewById(R.id.language_rel);
        mDownloadRel = findViewById(R.id.download_rel);
        mUnbindRel = findViewById(R.id.unbind_rel);
        mAccountSwitch = findViewById(R.id.account_switch_rel);
        mSSLSwitch = findViewById(R.id.ssl_switch);
        mGestureSwitch = findViewById(R.id.gesture_switch);
        eventMsg = findViewById(R.id.event_msg);
        checkMsg = findViewById(R.id.check_msg);
        flowSwitchTx = findViewById(R.id.flow_switch_tx);
        flowTipsTx = findViewById(R.id.flow_tips_tx);
        daylight = findViewById(R.id.day_light);
        version = findViewById(R.id.version);
        language = findViewById(R.id.language_tv);
        language_str = findViewById(R.id.language_str);
        feedback = findViewById(R.id.feed_back);
        download = findViewById(R.id.download);
        unbind = findViewById(R.id.unbind);
        gesture_tv = findViewById(R.id.gesture_tv);
        ssl_text = findViewById(R.id.ssl_text);
        aboutTv = findViewById(R.id.about_tv);
        account_switch_tv = findViewById(R.id.account_switch_tv);
        mPushLine = findViewById(R.id.push_line);
        mLineSwitch = findViewById(R.id.line_switch);
        flowSwitch = findViewById(R.id.flow_tips_check);
        spinner = findViewById(R.id.flow_spinner);
        // The spinner entries come from TrafficLimitValue.array_2; the chosen position is saved
        // under flow_tips_value_key and the switch under flow_tips_key.
        spinnerAdapter = ArrayAdapter.createFromResource(SettingActivity.this, TrafficLimitValue.array_2, R.layout.flow_spinner_item);

        spinner.setAdapter(spinnerAdapter);
        // The saved position, 0 by default, is applied before the listener exists. The cached text
        // must parse as an int that lies within the adapter's range.
        spinner.setSelection(Integer.parseInt(StringCache.getInstance().queryCache("flow_tips_value_key", "0")));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each pick saves its position as text, which is the form read back the next time
                // the screen is built.
                StringCache.getInstance().addCache("flow_tips_value_key", String.valueOf(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The switch is on unless the cache holds exactly close_flow_tips, so a missing key
        // (default open_flow_tips) or any other value reads as on. It is set before the listener
        // is attached, so building the screen does not rewrite the cache.
        flowSwitch.setChecked(!"close_flow_tips".equals(StringCache.getInstance().queryCache("flow_tips_key", "open_flow_tips")));
        flowSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                StringCache.getInstance().addCache("flow_tips_key", isChecked ? "open_flow_tips" : "close_flow_tips");
            }
        });


        mTitle.setTitle(getString(R.string.device_setting));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDaylightRel.setOnClickListener(this);
        mVersionRel.setOnClickListener(this);
        mFeedBackRel.setOnClickListener(this);
        mLanguageRel.setOnClickListener(this);
        mDownloadRel.setOnClickListener(this);
        mUnbindRel.setOnClickListener(this);
        mAccountSwitch.setOnClickListener(this);
        findViewById(R.id.clear_cache).setOnClickListener(this);
        findViewById(R.id.check_msg).setOnClickListener(this);
        findViewById(R.id.event_msg).setOnClickListener(this);


        //注销用户页
        View aboutRel = findViewById(R.id.about_rel);
        // The row is shown only when the core's islogin data is the string "true". This is read
        // once here, so a later login does not reveal the row until the screen is built again.
        aboutRel.setVisibility("true".equals(BitdogInterface.getInstance().getData("islogin"))?
                View.VISIBLE : View.GONE);
        aboutRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登录
                Object isLogin = BitdogInterface.getInstance().getData("islogin");
                // Visibility was decided when the screen was built, so both the login and userInfo
                // are checked again at click time before DeleteAccountActivity opens.
                if (!"true".equals(isLogin)){
                    return;
                }
                if (userInfo == null){
                    return;
                }

                //跳转到删除账号界面
                Intent intent = new Intent(SettingActivity.this, DeleteAccountActivity.class);
                startActivity(intent);


            }
        });

        //显示当前版本信息
        mVersionInfo.setText(MyUtils.getversion(SettingActivity.this));


        //侦测消息推送开关
        mMotionSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Without a login or userInfo the switch cannot stay on. Command 2009 is sent with
                // no progress dialog, and getResult then sets the switch back off when the reply
                // arrives.
                Object isLogin = BitdogInterface.getInstance().getData("islogin");
                if (!"true".equals(isLogin)) {
                    BitdogInterface.getInstance().exec(2009, "", 1);
                    return;
                }
                if (userInfo == null) {
                    BitdogInterface.getInstance().exec(2009, "", 1);
                    return;
                }

                // getResult dismisses this dialog when the 2008 or 2009 reply arrives.
                showProgressDialog();

                if (isChecked) {
                    // Turning the switch on passes the user id to command 2008; turning it off
                    // sends command 2009 with an empty argument.
                    BitdogInterface.getInstance().exec(2008, userInfo.getUserId(), 1);
                } else {
                    BitdogInterface.getInstance().exec(2009, "", 1);
                }
            }
        });

        //修改密码
        mChangePwd = findViewById(R.id.change_pwd);
        mChangePwd.setOnClickListener(this);
        mChangePwdRel = findViewById(R.id.change_pwd_rel);
        mChangePwdRel.setOnClickListener(this);


        View gesttureRl = findViewById(R.id.gesture_rl);
        gesttureRl.setVisibility("true".equals(BitdogInterface.getInstance().getData("islogin")) ? View.VISIBLE : View.GONE);


        // The initial state comes from the platform's current SSL flag. It is set before the
        // listener is attached, so opening the screen sends no change.
        if (PlatformManager.getInstance().isSupportSSL()) {
            mSSLSwitch.setChecked(true);
        } else {
            mSSLSwitch.setChecked(false);
        }

        mSSLSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // setSslEnable gets the user's email, or an empty string when userInfo is null. A
                // false return skips the progress dialog, so nothing waits for a result.
                boolean isSuccess = false;
                if (userInfo != null) {
                    isSuccess = PlatformManager.getInstance().setSslEnable(isChecked, userInfo.getEmail());
                } else {
                    isSuccess = PlatformManager.getInstance().setSslEnable(isChecked, "");
                }

                if (!isSuccess) return;
                // getResult dismisses this dialog on command 1003 and reads the SSL flag again to
                // set the switch.
                showProgressDialog();

            }
        });

        mGestureSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                // Compares against the gesture_lock cache, so a setChecked that already matches
                // the stored state, such as the one from onResume, opens nothing.
                boolean enabled = "true".equals(StringCache.getInstance().queryCache("gesture_lock", "false"));
                if (isChecked == enabled) return;
                if (isChecked) {
                    // SET_LOCK and CANCLE_LOCK are passed as-is to the gesture-lock screen. onResume
                    // later resets the switch from the gesture_lock cache, which undoes a cancelled
                    // change.
                    Action.startGestureLockActivity(SettingActivity.this, GestureLockActivity.SET_LOCK, false);
                } else {
                    Action.startGestureLockActivity(SettingActivity.this, GestureLockActivity.CANCLE_LOCK, false);
                }

            }
        });

        mLineSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Builds {"switch": isChecked, "platform": 5} as the argument for command 3017.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("switch", isChecked);
                    jsonObject.put("platform", 5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showProgressDialog();
                // On the 3017 reply, getResult dismisses the dialog and sets the switch on for
                // exec result 0 and off for anything else.
                BitdogInterface.getInstance().exec(3017, jsonObject.toString(), 1);
            }
        });

    }

    /**
     * Runs on the main thread for each Result event. Every command code it recognises dismisses
     * the progress dialog; any other code is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getResult(Result result) {
        if (result == null) return;
        KLog.getInstance().d("SettingActivity-----reslut %s", result).print();



        // For 2006 and 2008, an exec result of 0 means on and any other value means off. For 2009
        // the switch is set off whatever the result.
        if (result.getCmd() == 2006) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                mMotionSwitch.setChecked(true);
            } else {
                mMotionSwitch.setChecked(false);
            }

        } else if (result.getCmd() == 2008) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                mMotionSwitch.setChecked(true);
            } else {
                mMotionSwitch.setChecked(false);
            }

        } else if (result.getCmd() == 2009) {
            dismissProgressDialog();
            mMotionSwitch.setChecked(false);
        } else if (result.getCmd() == 1003) {
            // The switch follows the platform flag, not the value that was requested, so an
            // unsuccessful change still shows the real state.
            if (PlatformManager.getInstance().isSupportSSL()) {
                mSSLSwitch.setChecked(true);
            } else {
                mSSLSwitch.setChecked(false);
            }
            dismissProgressDialog();
        }else if (result.getCmd() == 3016) {
            // This reply carries no state here; it only ends the progress dialog.
            dismissProgressDialog();
        }else if (result.getCmd() == 3017) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                mLineSwitch.setChecked(true);
            } else {
                mLineSwitch.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.daylight_rel:
                // The text currently shown, not the itemPosition value it came from, is stored
                // under the str key before DaylightActivity opens.
                StringCache.getInstance().addCache("str", mDaylightTv.getText().toString());
                startActivity(new Intent(SettingActivity.this, DaylightActivity.class));
                break;
            case R.id.download_rel:
                Action.startDownloadActivity(this);
                break;
            case R.id.version_rel:
                Action.startCheckVersionActivity(this);
                break;
            case R.id.account_switch_rel:
                Object isLogin = BitdogInterface.getInstance().getData("islogin");

                // Logged-in users go to account switching; everyone else goes to the login screen
                // with -1.
                if ("true".equals(isLogin)) {
                    Action.startAccountSwitchActivity(this);
                } else {
                    Action.startLoginActivity(this, -1);
                }

                break;
            case R.id.feed_back_rel:
                // Closes whichever popup pop still holds, either the feedback or the clear-cache
                // one, before pop is reassigned.
                if (pop != null && pop.isShowing()) pop.dismiss();
                //登录不登录都可以意见反馈

                //用户须知已同意和需要同意
                pop = AgreementPopUtils.createPop(this, AgreementPopUtils.FEEDBACK_POP, new Runnable() {
                    @Override
                    public void run() {
                        Action.startFeedBackActivity(SettingActivity.this);
                    }
                }, null);
                if (pop == null) {
                    Action.startFeedBackActivity(this);
                } else {
                    // Showing the popup is posted to the row's view, so it runs after the current
                    // click handling, with the row as anchor.
                    mFeedBackRel.post(new Runnable() {
                        @Override
                        public void run() {
                            pop.showAtLocation(mFeedBackRel, Gravity.CENTER, 0, 0);
                        }
                    });
                }

                break;
            case R.id.unbind_rel:
                Action.startUnBindActivity(SettingActivity.this);

                break;
            // Uses the same login check as account switching: changing the password needs a login,
            // and otherwise the login screen opens.
            case R.id.change_pwd_rel:
                Object isLogin02 = BitdogInterface.getInstance().getData("islogin");
                if ("true".equals(isLogin02)) {
                    Action.startChangePswActivity(this);
                }else {
                    Action.startLoginActivity(SettingActivity.this, -1);
                }
                break;
            case R.id.language_rel:
                Action.startLanguageActivity(this);
                break;
            case R.id.check_msg:
            case R.id.event_msg:
                // Both message rows share one handler, which receives the tapped view.
                WhiteListDialog.whiteListMatters(this, v);
                break;
            case R.id.clear_cache:
                // On confirm, command 2071 is sent and the done toast shows at once without
                // waiting for a reply; then the dialog is dismissed.
                pop = (AppSettingPopup) new AppSettingPopup(this).createPopup();
                pop.noTitle().setContentText(getString(R.string.clear_cache_tips)).setSureText(getString(R.string.sure));
                pop.sureTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //清除缓存
                        BitdogInterface.getInstance().exec(2071, "", 1);

                        Toast.makeText(SettingActivity.this, R.string.clear_cache_ok, Toast.LENGTH_SHORT).show();
                        pop.dismiss();
                    }
                });
                // Posted like the feedback popup, so it shows after this click returns.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        pop.showAtLocation(v, Gravity.CENTER, 0, 0);

                    }
                });
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void languageChanged() {
        super.languageChanged();
        KLog.getInstance().d("setting activity language changed :" + getResources().getConfiguration().locale.getDisplayName()).print();
        eventMsg.setText(R.string.message_tips);
        checkMsg.setText(R.string.no_background_msg_tips);
        flowSwitchTx.setText(R.string.flow_tips);
        flowTipsTx.setText(R.string.flow_tips_value);
        spinner.setPromptId(R.string.flow_tips_value);

        daylight.setText(R.string.daylight);
        version.setText(R.string.version_info);
        language.setText(R.string.language);
        feedback.setText(R.string.feed_back);
        mTitle.setTitle(getString(R.string.device_setting));
        download.setText(getString(R.string.download));
        unbind.setText(getString(R.string.unbind));
        mChangePwd.setText(getString(R.string.change_pwd));
        gesture_tv.setText(getString(R.string.gesture_switch));
        ssl_text.setText(getString(R.string.ssl));
        account_switch_tv.setText(getString(R.string.account_switch));
        aboutTv.setText(getString(R.string.hs_delete_account));
        flowSwitchTx.setText(getString(R.string.flow_tips));
        flowTipsTx.setText(getString(R.string.flow_tips_value));
        ((TextView)findViewById(R.id.clear_buffer)).setText(R.string.clear_cache);

        setLanguageStr();
    }
}
