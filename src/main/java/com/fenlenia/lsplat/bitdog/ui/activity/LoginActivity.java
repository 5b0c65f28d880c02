/*
 * Runs the login screen: account and password login, five third-party sign-in buttons, a drop-down
 * of saved accounts and a save-password toggle. User actions become BitdogInterface.exec commands,
 * and replies come back through the @Subscribe methods loginHistory, loginEvent and getUserInfo.
 * Those handlers share three flags: web login from a 2003 or 2004 reply, platform login from a
 * 1003 reply, and received user info. Whichever of the 1003 handler or getUserInfo finds all three
 * set opens the main activity. Saved records fill localhistory, which is the list handed to the
 * HistoryPop drop-down under the username field.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.DelLoginHistoryAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ButtonUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.EasyPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.HistoryPop;
import com.fenlenia.lsplat.work.mode.LoginRecord;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.mode.event.LoginHistoryEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.LoginResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also serves as the click listener for its own buttons and for the buttons inside the sign-in
 * popup. Both sets use the same view ids, so one switch in onClick handles them.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TitleView mLoginTitle;
    private EditText mUsername;
    private EditText mPassword;
    private TextView mForgetPsw;
    private TextView mRegister;
    private TextView mLogin;
    private TextView mLoginwith;
    private ImageView isShowPsw;
    private ImageView downImg;
    private TextView mSavePsw;
    private EasyPopup popup;
    /**
     * Flipped on each tap of the eye icon; the branch it selects decides whether the password is
     * masked.
     */
    private boolean isShow = false;

    private String account;
    private String password;
    /**
     * Holds "0" or "1", read from the "save_psw" cache in onCreate. doLogin parses it as the
     * integer "save" field, so it must stay a number string.
     */
    private String keepPsw;
    /**
     * Set by 2003/2004 replies in loginEvent. Together with the two flags below it, it gates the
     * move to the main activity.
     */
    private boolean isWebLoginOK = false;
    private boolean isPlatformLoginOK = false;
    private boolean hasUserInfo = false;
    /**
     * Replaced wholesale by each successful LoginHistoryEvent; setClick and setDel read it
     * alongside localhistory.
     */
    private List<LoginRecord> records = new ArrayList<>();
    private DelLoginHistoryAdapter adapter;
    private boolean isFilter = false;
    private HistoryPop historyPop;
    /**
     * Account names shown in the drop-down. The same list object is given to HistoryPop, and it is
     * cleared and refilled in place.
     */
    private List<String> localhistory = new ArrayList<>();
    /**
     * Tap counter for the save-password toggle; only its parity matters.
     */
    private int time = 1;
    /**
     * Tracks whether the drop-down was opened through the arrow. The popup's dismiss listener
     * resets it, so it never stays true after the list closes.
     */
    private boolean hisPopIshowing = false;
    /**
     * Value of the "clear" intent extra, or -1 when it is absent. 0 means the screen was opened to
     * log the user out, and the back handlers also check it.
     */
    private int clearInfo = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        clearInfo = getIntent().getIntExtra("clear",-1);
        // On a logout entry, clears the gesture lock settings and sets "islogin" and
        // "exit_login_status" to false. It also runs commands 2070 and 2027 before any view is
        // built.
        if(clearInfo == 0){
            StringCache.getInstance().addCache("gesture_lock", "false");
            StringCache.getInstance().addCache("gesture_lock_passward", "");

            BitdogInterface.getInstance().exec(2070, "", 2);
            BitdogInterface.getInstance().putData("islogin", "false");
            StringCache.getInstance().addCache("exit_login_status", "false");

            BitdogInterface.getInstance().exec(2027, "", 2);
        }
        keepPsw = StringCache.getInstance().queryCache("save_psw", "0");
        // Maps the stored choice to a starting parity: "1" gives 1 (odd) and anything else gives 2
        // (even). The first tap on the toggle then flips away from the stored state.
        time = keepPsw.equals("1") ? 1 : 2;
        initView();
    }

    private void initView() {


        mLoginTitle = (TitleView) findViewById(R.id.login_title);
        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);
        mForgetPsw = (TextView) findViewById(R.id.forget_psw);
        mRegister = (TextView) findViewById(R.id.register);
        mLogin = (TextView) findViewById(R.id.login);
        mLoginwith = (TextView) findViewById(R.id.login_with);
        isShowPsw = (ImageView) findViewById(R.id.psw_show_img);
        downImg = (ImageView) findViewById(R.id.down_img);
        mSavePsw = (TextView) findViewById(R.id.save_psw);

        TextView wechat = (TextView) findViewById(R.id.wechat);
        TextView twitter = (TextView) findViewById(R.id.twitter);
        TextView google = (TextView) findViewById(R.id.google);
        TextView facebook = (TextView) findViewById(R.id.facebook);
        TextView line = (TextView) findViewById(R.id.line);

        mForgetPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mForgetPsw.getPaint().setAntiAlias(true);
        mRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRegister.getPaint().setAntiAlias(true);
        mRegister.getPaint().setFakeBoldText(true);

        isShowPsw.setImageResource(R.drawable.icon_psw_hide_3x);
        // Sets the default typeface before the password transformation is applied.
        mPassword.setTypeface(Typeface.DEFAULT);
        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The checked and unchecked icons are picked from the loaded keepPsw, so the toggle starts
        // out matching the cache.
        if (keepPsw.equals("1")) {
            //选中
            mSavePsw.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_store_password_3x),null,null,null);
        } else {
            //未选中
            mSavePsw.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_store_password_choose_3x),null,null,null);
        }

        mLoginTitle.setStatus(0);
        mLoginTitle.setTitleLeftDrawable(R.drawable.login_title_back_3x);
        mLoginTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this screen was opened to log out and the app tracks fewer than two
                // activities, the main activity is started before finishing. That way closing
                // login does not leave the task with nothing behind it. onBackPressed applies the
                // same rule.
                if(clearInfo == 0 && myApplication.queryActivity().size() < 2){
                    Action.startMainActivity(LoginActivity.this);
                }
                finish();
            }
        });
        mLoginwith.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mForgetPsw.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        isShowPsw.setOnClickListener(this);
        mSavePsw.setOnClickListener(this);
        downImg.setOnClickListener(this);

        //第三方sns登录按钮监听
        wechat.setOnClickListener(this);
        twitter.setOnClickListener(this);
        google.setOnClickListener(this);
        facebook.setOnClickListener(this);
        line.setOnClickListener(this);


        mUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the password on most edits. Typing "c" after "ab" gives start 2 and
                // before 0, so the password is cleared. Typing the first character into an empty
                // field gives start 0 and before 0, so it is kept. A setText over non-empty text
                // also clears it (start 0, before = old length), so callers must set the username
                // before the password.
                if (start != before) {
                    mPassword.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs command 2028 once all views and listeners are in place; its returned Result is not
        // read here.
        BitdogInterface.getInstance().exec(2028,"",1);
    }

    /**
     * 输入过滤器
     *
     * @param name 输入的账号
     */

    private void inputFilter(String name) {
        // Rebuilds the suggestion list from scratch by prefix match. With records "ab", "abc" and
        // "x" and input "ab", the list becomes ["ab", "abc"]. An empty input matches every record.
        localhistory.clear();
        for (LoginRecord record : records) {
            if (record.equals(name)) {
                continue;
            }
            if (record.getAccount().startsWith(name)) {
                localhistory.add(record.getAccount());
            }
        }
        // With no matches the drop-down is closed. With matches it is only shown if it is not
        // already visible, so repeated calls do not stack it.
        if (localhistory.size() == 0) {
            if (historyPop != null) {
                historyPop.dismiss();
                mUsername.setEnabled(true);
            }
        } else {
            if (historyPop != null && !historyPop.getPopupWindow().isShowing()) {
                historyPop.showAsDropDown(mUsername);
                mUsername.requestFocus();
                mPassword.setEnabled(true);
            }
        }
        // The adapter is null until initHistoryPop has run, so filtering before the history
        // arrives only updates the list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initHistoryPop(int width) {
        // The width comes from the measured username field, so the drop-down lines up with it.
        historyPop = (HistoryPop) new HistoryPop(this, width, localhistory).createPopup();
        historyPop.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // A non-focusable popup with ADJUST_NOTHING lets the username field keep focus and the
        // keyboard stay as it is while the list is open.
        historyPop.getPopupWindow().setFocusable(false);
        historyPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                downImg.setImageResource(R.drawable.icon_down_3x);
                hisPopIshowing = false;
            }
        });
        // Kept so inputFilter, setDel and loginHistory can refresh the list after changing
        // localhistory.
        adapter = historyPop.getAdapter();
        historyPop.adapterOnClickListener(new DelLoginHistoryAdapter.DelHistoryListener() {
            @Override
            public void clickItem(int position) {
                setClick(position);
            }

            @Override
            public void delHistory(int position) {
                setDel(position);
            }
        });
    }

    //点击条目，赋值，关闭pop
    private void setClick(int position) {
        // Guards against a stale position after the list shrinks. The popup is dismissed and the
        // password re-enabled even when the position is out of range.
        if (position < localhistory.size()) {
            String account = localhistory.get(position);
            String psw = "";
            // The password is taken from the record whose account equals the chosen account, so
            // with "ab" and "abc" stored, choosing "ab" fills in ab's password.
            for (LoginRecord record : records) {
                if (record.equals(account)) {
                    continue;
                }
                if (account.equals(record.getAccount())) {
                    psw = record.getPassword();
                }
            }
            // Logs only whether a password was found, masked as asterisks, never the value itself.
            KLog.getInstance().e("LoginActivity----psw----- %s", TextUtils.isEmpty(psw) ? "" : "******").print();
            // The username goes in first because its text watcher clears the password. The clear
            // and refill below then leave either the stored password or an empty field.
            mUsername.setText(account);
            mUsername.setSelection(account.length());
            mPassword.getText().clear();
            if(!TextUtils.isEmpty(psw)) {
                mPassword.setText(psw);
            }
        }
        historyPop.dismiss();
        mPassword.setEnabled(true);
    }

    //点击删除
    private void setDel(int position) {
        if (position < localhistory.size()) {
            String name = localhistory.get(position);
            if (TextUtils.isEmpty(name)) return;
            // Asks the core to delete the saved account, sending it as escaped JSON. An account
            // a"b is sent as {"account":"a\"b"}.
            BitdogInterface.getInstance().exec(2063, String.format("{\"account\":\"%s\"}", escapeJson(name)), 1);
            records.remove(position);
            localhistory.remove(position);
            // Once no records remain, the drop-down is closed instead of showing an empty list.
            if (records.size() == 0) {  //最后一个条目删除后，直接关闭
                if (historyPop != null) {
                    historyPop.dismiss();
                    mPassword.setEnabled(true);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void loginHistory(LoginHistoryEvent result) {
        if(result == null) {
            return;
        }
        // Only a result of 0 is acted on; any other history result leaves records and the fields
        // untouched.
        if (result.getExecResult() == 0) {
            records = result.getLoginRecordList();
            KLog.getInstance().e("LoginActivity----records----- %s", records).print();
            if (records != null && records.size() > 0) {
                // The field and list updates run in a runnable handed to BitdogInterface.post with
                // argument 3. records is checked again inside it because the field can be replaced
                // by a later event before the runnable runs.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (records != null && records.size() > 0) {
                            if (records.get(0) != null) {
                                // Pre-fills the first record: the account first and then its
                                // password, in the order the username watcher requires.
                                mUsername.setText(records.get(0).getAccount());
                                mPassword.setText(records.get(0).getPassword());
                                if (records.get(0).getAccount() != null) {
                                    mUsername.setSelection(records.get(0).getAccount().length());
                                }
                            }
                        }
                        for (int i = 0; i < records.size(); i++) {
                            // Only non-empty account names are added to the list; records without
                            // an account are skipped.
                            if (!TextUtils.isEmpty(records.get(i).getAccount())) {
                                localhistory.add(records.get(i).getAccount());
                            }
                        }
                        // The popup is created from a runnable posted to the username field, after
                        // the pending layout work, so getMeasuredWidth has a value to give.
                        mUsername.post(new Runnable() {
                            @Override
                            public void run() {
                                initHistoryPop(mUsername.getMeasuredWidth());
                            }
                        });
                    }
                },3);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 第三方登录平台PopUp彈出
            case R.id.login_with:
                showPop();
                break;

            // 微信登录
            case R.id.wechat:
                // A fast second tap on the same button returns at once, so no second progress
                // dialog or 2004 command is started.
                if (ButtonUtils.isFastDoubleClick(R.id.wechat)) {
                    return;
                }
                showProgressDialog();
                // Each third-party button sends command 2004 with the same JSON and a different
                // "who" value: 1 here, 4 for twitter, 3 for google, 2 for facebook and 5 for line.
                BitdogInterface.getInstance().exec(2004, "{\"token\":\"\",\"who\":1,\"local_ip\":\"\",\"auto\":1}", 1);
                break;


            // 推特登录
            case R.id.twitter:
                if (ButtonUtils.isFastDoubleClick(R.id.twitter)) {
                    return;
                }
                showProgressDialog();
                BitdogInterface.getInstance().exec(2004, "{\"token\":\"\",\"who\":4,\"local_ip\":\"\",\"auto\":1}", 1);
                break;


            // Google 登录
            case R.id.google:
                if (ButtonUtils.isFastDoubleClick(R.id.google)) {
                    return;
                }
                // Google sign-in is only attempted when Play services report SUCCESS. Otherwise a
                // toast explains that the device is not supported and no dialog is shown.
                if (isGooglePlayServiceAvailable()) {
                    showProgressDialog();
                    BitdogInterface.getInstance().exec(2004, "{\"token\":\"\",\"who\":3,\"local_ip\":\"\",\"auto\":1}", 1);
                } else {

                    ToastUtils.ToastMessage(LoginActivity.this, getString(R.string.device_not_support));
                }
                break;


            // 脸书登录
            case R.id.facebook:
                if (ButtonUtils.isFastDoubleClick(R.id.facebook)) {
                    return;
                }
                showProgressDialog();
                BitdogInterface.getInstance().exec(2004, "{\"token\":\"\",\"who\":2,\"local_ip\":\"\",\"auto\":1}", 1);
                break;


            // 连线登录
            case R.id.line:
                if (ButtonUtils.isFastDoubleClick(R.id.line)) {
                    return;
                }
                showProgressDialog();
                BitdogInterface.getInstance().exec(2004, "{\"token\":\"\",\"who\":5,\"local_ip\":\"\",\"auto\":1}", 1);
                break;


            // 登录
            case R.id.login:
                submit();
                break;


            // 注册
            case R.id.register:
                Action.startRegisterActivity(LoginActivity.this);
                break;

            // 显示/隐藏密码
            case R.id.psw_show_img:
                // Each branch sets the icon and the transformation method, then moves the cursor
                // back to the end of the text, since changing the transformation resets the
                // selection.
                if (isShow) {
                    //设置为显示密码
                    isShowPsw.setImageResource(R.drawable.icon_psw_show_3x);
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPassword.setSelection(mPassword.getText().length());
                    isShow = !isShow;
                } else {
                    //设置为隐藏密码
                    isShowPsw.setImageResource(R.drawable.icon_psw_hide_3x);
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPassword.setSelection(mPassword.getText().length());
                    isShow = !isShow;
                }
                break;


            // 忘记密码
            case R.id.forget_psw:
                Action.startForgetPswActivity(LoginActivity.this);
                break;

            case R.id.save_psw:
                // The odd or even count of taps decides the state. time starts odd when save_psw
                // was loaded as "1" and even otherwise, so each tap switches to the other state. The
                // choice is written to the cache and to keepPsw, and keepPsw feeds the "save"
                // field of the login request.
                if (time % 2 == 1) {
                    //切换成不保存
                    mSavePsw.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_store_password_choose_3x), null, null, null);
                    StringCache.getInstance().addCache("save_psw", "0");
                    keepPsw = "0";
                } else {
                    mSavePsw.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_store_password_3x), null, null, null);
                    StringCache.getInstance().addCache("save_psw", "1");
                    keepPsw = "1";
                }
                time++;
                break;
            case R.id.down_img:
                // Taps on the arrow do nothing while the history list is empty; only the state is
                // logged.
                if (localhistory != null && localhistory.size() > 0) {
                    // A tap shows the list when it is not showing; the dismiss listener resets the
                    // flag, so after a dismiss the next tap shows it again.
                    if (!hisPopIshowing) {
                        if (historyPop != null) {
                            if (!historyPop.getPopupWindow().isShowing()) {
                                historyPop.showAsDropDown(mUsername);
                            }
                            downImg.setImageResource(R.drawable.icon_up_3x);
                        }
                        hisPopIshowing = !hisPopIshowing;
                    } else {
                        // historyPop is not null-checked here. A true flag is only set in the
                        // branch above, which runs when historyPop exists.
                        if (historyPop.getPopupWindow().isShowing()) {
                            historyPop.dismiss();
                        }
                        downImg.setImageResource(R.drawable.icon_down_3x);
                        hisPopIshowing = !hisPopIshowing;
                    }
                }
                KLog.getInstance().e("LoginActivity----hisPopIshowing----- %s", hisPopIshowing).print();
                break;
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; every other status, such as a missing or
     * outdated service, counts as unavailable.
     */
    private boolean isGooglePlayServiceAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int isAvailable = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (isAvailable == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 弹出PopUp
     */
    private void showPop() {
        // A new popup is built on every tap rather than reused. It dims the rest of the screen to
        // half black and closes on an outside touch.
        popup = new EasyPopup(LoginActivity.this)
                // 设置PopUp布局
                .setContentView(R.layout.login_with_pop_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // 设置动画
                .setAnimationStyle(R.style.popo_show_from_center)
                // 是否允许点击PopUp外其他地方关闭PopUp
                .setFocusAndOutsideEnable(true)
                // 是否背景昏暗，默认透明
                .setBackgroundDimEnable(true)
                // 昏暗度
                .setDimValue(0.5f)
                // 昏暗颜色
                .setDimColor(Color.BLACK)
                // 创建PopUp
                .createPopup();
        TextView wechat = popup.getView(R.id.wechat);
        TextView twitter = popup.getView(R.id.twitter);
        TextView google = popup.getView(R.id.google);
        TextView facebook = popup.getView(R.id.facebook);
        TextView line = popup.getView(R.id.line);

        // Shown against the login_lin view with no offset; the click listeners are attached to the
        // inflated views right after.
        popup.showAtAnchorView(
                findViewById(R.id.login_lin),
                0, 0);

        // 设置监听器，此监听器根据R.id即可
        wechat.setOnClickListener(this);
        twitter.setOnClickListener(this);
        google.setOnClickListener(this);
        facebook.setOnClickListener(this);
        line.setOnClickListener(this);

    }


    /**
     * 确认登陆
     */
    private void submit() {
        // validate
        account = mUsername.getText().toString().trim();
        // Both values are trimmed before the empty check and stored in the fields, so input that
        // is only spaces counts as empty.
        password = mPassword.getText().toString().trim();

        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            doLogin(account,password);
        } else {
            Toast.makeText(this, getString(R.string.paw_null), Toast.LENGTH_SHORT).show();
        }
    }

    private void doLogin(String account,String password) {
        // Builds the 2003 request with both strings escaped and "save" as 0 or 1. Account a"b,
        // password p\q and keepPsw "1" give
        // {"account":"a\"b","password":"p\\q","local_ip":"","save":1}. The progress dialog appears
        // only when exec returns 0; the outcome arrives later in loginEvent.
        Result result = BitdogInterface.getInstance().exec(2003, String.format("{\"account\":\"%s\",\"password\":\"%s\",\"local_ip\":\"%s\",\"save\":%d}", escapeJson(account), escapeJson(password), "", Integer.valueOf(keepPsw)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    // 转义JSON字符串中的反斜杠和双引号
    private static String escapeJson(String value) {
        // Backslashes must be doubled before quotes are escaped. Input a"b\ becomes a"b\\ and then
        // a\"b\\. In the other order the backslash added before the quote would be doubled again,
        // giving a\\"b\\, which ends the JSON string early.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Subscribe
    public void loginEvent(Result result) {
        // A null event only closes the progress dialog, so the screen does not stay blocked.
        if(result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("loginEvent----result---- %s", result).print();
        if (result.getCmd() == 1003) {
            if (result.getExecResult() == 0) {
                isPlatformLoginOK = true;
                // A 1003 success completes login only if web login already succeeded and user info
                // has arrived. It then marks "islogin" true, sends command 2007 with the stored
                // user id and opens the main activity.
                if (isWebLoginOK && hasUserInfo) {
                    BitdogInterface.getInstance().putData("islogin", "true");
                    //登录成功
                    if (hasUserInfo) {
                        // The user info is read back from BitdogInterface data, where getUserInfo
                        // stored it.
                        if (BitdogInterface.getInstance().getData("userInfo") != null) {
                            UserInfo userInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                            BitdogInterface.getInstance().exec(2007, userInfo.getUserId(), 1);
                        }
                    }
                    dismissProgressDialog();
                    Action.startMainActivity(LoginActivity.this);
                }
            } else {
                isPlatformLoginOK = false;
                handleError(result.getExecResult(),result.getCmd(),result.getObj());

            }
        }
        if (result.getCmd() == 2003 || result.getCmd() == 2004) {
            if (result.getExecResult() == 0) {
                isWebLoginOK = true;
                // After web login succeeds, command 2005 runs synchronously. "exit_login_status"
                // is cached as "true" only when it returns 0; moving on still waits for the other
                // two flags.
                Result cloudLoginState = BitdogInterface.getInstance().exec(2005, "", 1);
                if (cloudLoginState.getExecResult() == 0) {
                    KLog.getInstance().d("LoginActivity loginEvent result = " + result).print();
                    StringCache.getInstance().addCache("exit_login_status", "true");
                }
            } else {
                isWebLoginOK = false;
                //cloudsdk返回的是库类型错误提升用户
                dismissProgressDialog();
                if(result.getCmd() == 2004){
                    int msg = 0;
                    // Three sign-in codes from a 2004 reply map to their own messages. For
                    // example, 30003 shows the authorized_cancel text. A resource id is never 0,
                    // so msg staying 0 means the code is not one of these three.
                    switch (result.getExecResult()){
                        case 30001:
                            msg = R.string.client_sharesdk;
                            break;
                        case 30002:
                            msg = R.string.authorized_failed;
                            break;
                        case 30003:
                            msg = R.string.authorized_cancel;
                            break;
                    }
                    if(msg != 0){
                        final int res = msg;
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this,res,Toast.LENGTH_SHORT).show();
                            }
                        },3);
                        // Returns so that handleError does not also report a code that already has
                        // its own toast. Any other failure falls through to handleError.
                        return;
                    }

                }
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }
    }

    @Subscribe
    public void getUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            KLog.getInstance().e("LoginActivity getUserInfo userInfo is null!!! ").print();
            dismissProgressDialog();
            return;
        }
        if (userInfo.getExecResultCode() == 0) {
            // LoginResult.login() is posted on the default EventBus as soon as user info succeeds,
            // before the other two flags are checked.
            EventBus.getDefault().post(LoginResult.login());
            KLog.getInstance().e("LoginActivity getUserInfo userInfo userInfo = " + userInfo).print();
            hasUserInfo = true;
            // Stored so that a later 1003 success in loginEvent can read the user id.
            BitdogInterface.getInstance().putData("userInfo", userInfo);
            // When this event arrives last, it finishes login here with the same steps as the 1003
            // branch: command 2007, "islogin" set to true, and the move to the main activity.
            if (isWebLoginOK && isPlatformLoginOK) {
                BitdogInterface.getInstance().exec(2007, userInfo.getUserId(), 1);
                BitdogInterface.getInstance().putData("islogin", "true");
                dismissProgressDialog();
                Action.startMainActivity(LoginActivity.this);
            }
        } else {
            dismissProgressDialog();
            handleError(userInfo.getExecResultCode(),userInfo.getCmd(),userInfo.getObj());
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Handles the Google sign-in result for request code 461. The id token is logged only
            // as "******" or "null"; a failure logs the ApiException status code.
            case 461:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    KLog.getInstance().d("Google %s", account.getEmail() + "成功").print();
                    KLog.getInstance().d("Google %s", account.getId() + "成功").print();
                    KLog.getInstance().d("Google %s", (account.getIdToken() != null ? "******" : "null") + "成功").print();
                } catch (ApiException e) {
                    KLog.getInstance().d("Google", e.getStatusCode() + "失败").print();
                    // The ApiException status code indicates the detailed failure reason.
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // When the screen was opened to log out and fewer than two activities are tracked, the
        // main activity is started before the default back handling finishes this one.
        if(clearInfo == 0 && myApplication.queryActivity().size() < 2){
            Action.startMainActivity(LoginActivity.this);
        }
        super.onBackPressed();
    }
}
