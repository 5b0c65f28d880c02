/*
 * Signs a logged-in user in to another account from a name and password form, with links to the
 * forget-password and register screens. A submit sends the 2069 switch command and then waits for
 * three signals, each tracked by a flag: the 2069 success, a Result with cmd 1003, and a
 * successful UserInfo. Whichever of the 1003 or UserInfo handlers sees the other two flags set
 * marks "islogin" true, sends 2007 with the new userId and opens the main activity.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.LoginResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddAccountActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;

    private EditText mNameEdit;

    private EditText mPswEdit;

    private TextView mLoginBtn;

    private TextView mForgetPsw;

    private TextView mRegister;

    /**
     * Set by a successful 2069 result; like the two flags below, it is only ever set to true on
     * this screen.
     */
    private boolean isWebLoginOK = false;

    private boolean isPlatformLoginOK = false;

    private boolean hasUserInfo = false;


    /**
     * Current user read in onCreate; only its email is used, to detect when the signed-in account
     * is entered again.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        userInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
        initView();
    }

    private void initView(){
        mTitle = findViewById(R.id.addAcount_title);
        mNameEdit = findViewById(R.id.name_edit);
        mPswEdit = findViewById(R.id.psw_edit);
        mLoginBtn = findViewById(R.id.login_btn);
        mForgetPsw = findViewById(R.id.forget_psw);
        mRegister = findViewById(R.id.register);
        mTitle.setTitle(getString(R.string.add_account));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAccountActivity.this.finish();
            }
        });
        mLoginBtn.setOnClickListener(this);
        mForgetPsw.setOnClickListener(this);
        mRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_btn:
                submit();
                break;
            case R.id.forget_psw:
                Action.startForgetPswActivity(this);
                break;
            case R.id.register:
                Action.startRegisterActivity(this);
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Both fields are trimmed, so input made only of spaces counts as empty and shows the
        // paw_null toast.
        String name = mNameEdit.getText().toString().trim();
        String password = mPswEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.paw_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // Entering the current account's email opens the main activity without sending any login
        // request or checking the password.
        if(name.equals(userInfo.getEmail())){
            Action.startMainActivity(this);
        }else{
            showProgressDialog();
            BitdogInterface.getInstance().exec(2069, String.format( "{\"account\":\"%s\",\"password\":\"%s\"}",name,password), 1);
        }
    }

    @Subscribe
    public void loginEvent(Result result) {
        if(result==null){
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("AccountSwitchActivity   loginEvent----result---- %s",result).print();
        // Cmd 1003 completes the login only if the 2069 success and the user info have already
        // arrived; otherwise getUserInfo completes it.
        if(result.getCmd()==1003){
            isPlatformLoginOK = true;
            if(isWebLoginOK && hasUserInfo){
                BitdogInterface.getInstance().putData("islogin", "true");
                if (hasUserInfo && BitdogInterface.getInstance().getData("userInfo") != null) {
                    UserInfo user = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                    BitdogInterface.getInstance().exec(2007,user.getUserId(),1);
                }
                dismissProgressDialog();
                Action.startMainActivity(this);
            }
        }else if(result.getCmd()==2069){//切换账号
            if(result.getExecResult()==0){
                isWebLoginOK = true;
                // exit_login_status is cached as "true" only when the 2005 request is accepted,
                // while 2014 is sent in either case.
                Result result1 = BitdogInterface.getInstance().exec(2005, "", 1);
                if(result1.getExecResult()==0){
                    KLog.getInstance().d("AccountSwitchActivity loginEvent result = "+ result).print();
                    StringCache.getInstance().addCache("exit_login_status","true");
                }
                BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"0\"}", 1);
            }else{
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }

    }

    /**
     * Unlike the account switch screen, this handler does not check the cmd, so any UserInfo event
     * with a zero result code sets hasUserInfo and replaces the global user.
     */
    @Subscribe
    public void getUserInfo(UserInfo info){
        if(info==null){
            KLog.getInstance().e("AccountSwitchActivity getUserInfo userInfo is null!!! ").print();
            dismissProgressDialog();
            return;
        }
        if(info.getExecResultCode()==0){
            EventBus.getDefault().post(LoginResult.login());
            KLog.getInstance().e("AccountSwitchActivity getUserInfo userInfo userInfo = "+ info).print();
            hasUserInfo = true;
            BitdogInterface.getInstance().putData("userInfo",info);
            // Completes the login when both the 2069 success and cmd 1003 arrived before this
            // event.
            if(isWebLoginOK && isPlatformLoginOK){
                BitdogInterface.getInstance().exec(2007,info.getUserId(),1);
                BitdogInterface.getInstance().putData("islogin", "true");
                dismissProgressDialog();
                Action.startMainActivity(this);
            }
        }else{
            handleError(info.getExecResultCode(),info.getCmd(),info.getObj());
        }
    }
}
