/*
 * Lists the saved login accounts and lets the user switch to one or delete one. onCreate requests
 * the list with command 2068, and the list arrives later as a LoginAccountInfoEvent that fills the
 * adapter. Tapping a row saves its credentials and sends the 2069 switch command, first waiting
 * for a gesture unlock if that lock is enabled. The switch needs three separate signals, each
 * tracked by a flag: the 2069 success, a Result with cmd 1003, and a successful 2005 UserInfo.
 * Whichever of the 1003 or UserInfo handlers sees the other two flags set marks "islogin" true,
 * sends 2007 and refreshes the list.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.AccountSwitchAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.LoginAccountInfo;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.mode.event.LoginAccountInfoEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.LoginResult;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSwitchActivity extends BaseActivity {

    private TitleView mTitle;

    private RecyclerView mRecycle;

    /**
     * Set once the 2069 switch command reports success, and cleared by switchAccount before each
     * attempt.
     */
    private boolean isWebLoginOK = false;

    /**
     * Set when a Result with cmd 1003 arrives.
     */
    private boolean isPlatformLoginOK = false;

    /**
     * Set when a successful 2005 UserInfo arrives; together with the two flags above it decides
     * which event finishes the switch.
     */
    private boolean hasUserInfo = false;

    private String account ;

    private String psw;

    private UserInfo userInfo;

    /**
     * Account list from the last successful LoginAccountInfoEvent; it is null until that event
     * arrives, and delete removes rows from it locally.
     */
    private List<LoginAccountInfo> datas;

    private AccountSwitchAdapter adapter;

    /**
     * Row last tapped; it stays -1 until onItemClick runs, and loginEvent checks it before marking
     * a chosen row.
     */
    private int pos = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_switch);
        // Current user from the global store; its email and userId are compared with the list rows
        // to find the active account.
        userInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
        initView();
        requsetLoginInfo();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Any value other than the exact string "true" closes this screen, for example after
        // deleting the signed-in account sets it to "false".
        if("true".equals(BitdogInterface.getInstance().getData("islogin"))){

        }else{
            finish();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    private void initView(){
        mTitle = findViewById(R.id.account_switch_title);
        mRecycle = findViewById(R.id.account_switch_recycle);
        mTitle.setTitle(getString(R.string.account_switch));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSwitchActivity.this.finish();
            }
        });

        mRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycle.setItemAnimator(new DefaultItemAnimator());
        adapter = new AccountSwitchAdapter(this);
        mRecycle.setAdapter(adapter);
        adapter.setAccountSwitchClickListener(new AccountSwitchAdapter.AccountSwitchClickListener() {
            @Override
            public void onItemClick(int position) {
                // pos is stored before any check, so it can point at a row that is then ignored.
                pos = position;
                if(position<datas.size()) {
                    account = datas.get(position).getAccount();
                    psw = datas.get(position).getPassword();
                    // Rows without stored credentials cannot be switched to, and tapping the
                    // account already signed in (same email) does nothing.
                    if (account == null || psw == null) {
                        return;
                    }
                    if(account.equals(userInfo.getEmail())){
                        return;
                    }
                    // When the gesture_lock cache entry is "true", the switch waits for
                    // unLockEvent to receive unlock=true; otherwise it starts at once with the
                    // account and psw fields just set.
                    if("true".equals(StringCache.getInstance().queryCache("gesture_lock","false"))){
                        Action.startGestureLockActivity(AccountSwitchActivity.this,GestureLockActivity.UNLOCK,false);
                    }else {
                        switchAccount();
                    }
                }
            }

            @Override
            public void delete(int position) {
                if(position<datas.size()) {
                    String account = datas.get(position).getAccount();
                    // The 2063 request carries only the account name and is sent before the row is
                    // dropped from datas.
                    BitdogInterface.getInstance().exec(2063, String.format( "{\"account\":\"%s\"}",account), 1);
                    datas.remove(position);
                    // Deleting the signed-in account logs out: islogin and exit_login_status
                    // become "false", 2027 is sent and the login screen opens; any other deletion
                    // fetches the list again through 2068.
                    if(account.equals(userInfo.getEmail())){
                        BitdogInterface.getInstance().putData("islogin", "false");
                        StringCache.getInstance().addCache("exit_login_status","false");
                        BitdogInterface.getInstance().exec(2027, "", 2);
                        Action.startLoginActivity(AccountSwitchActivity.this, -1);
                        finish();
                    }else {
                        requsetLoginInfo();
                    }
                }
            }
        });
    }

    private void switchAccount(){
        // All three flags are reset so that signals left over from an earlier attempt cannot
        // complete this one; the progress dialog stays up until refresh dismisses it.
        isWebLoginOK = false;
        isPlatformLoginOK = false;
        hasUserInfo = false;
        showProgressDialog();
        BitdogInterface.getInstance().exec(2069, String.format( "{\"account\":\"%s\",\"password\":\"%s\"}",account,psw), 1);
    }

    private void setData(List<LoginAccountInfo> datas){
        // Marks the row whose userId equals the current user's; with no current user nothing is
        // marked, and if several rows match, the last one wins.
        for (int i = 0; i < datas.size(); i++) {
            if (userInfo!=null && userInfo.getUserId().equals(datas.get(i).getUserId())) {
                adapter.setChoosePosition(i);
            }
        }
        adapter.setData(datas);
        adapter.notifyDataSetChanged();
    }

    private void requsetLoginInfo(){
        // Only a zero exec result shows the dialog, which getLoginInfo dismisses when the list
        // event arrives.
        Result result = BitdogInterface.getInstance().exec(2068,"",1);
        if(result.getExecResult()==0){
            showProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoginInfo(LoginAccountInfoEvent infoEvent){
        if(infoEvent==null){
            KLog.getInstance().e("AccountSwitchActivity getLoginInfo infoEvent is null!!! ").print();
            dismissProgressDialog();
            return;
        }
        // On a non-zero code the list is left unchanged and the error is passed to handleError.
        if(infoEvent.getResultCode()==0){
            dismissProgressDialog();
            datas = infoEvent.getLoginAccountInfos();
            if(datas!=null){
                setData(datas);
            }
        }else{
            handleError(infoEvent.getResultCode(),infoEvent.getCmd(),infoEvent.getErrMsg());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unLockEvent(Intent intent){
        if(intent!=null){
            // Only an Intent with unlock=true continues the pending switch, using the account and
            // psw saved by onItemClick.
            boolean code = intent.getBooleanExtra("unlock", false);
            if(code){
                switchAccount();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(Result result) {
        if(result==null){
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("AccountSwitchActivity   loginEvent----result---- %s",result).print();
        // Cmd 1003 completes the switch only if the 2069 success and the user info have already
        // arrived; otherwise getUserInfo completes it later.
        if(result.getCmd()==1003){
            isPlatformLoginOK = true;
            if(isWebLoginOK && hasUserInfo){
                BitdogInterface.getInstance().putData("islogin", "true");
                if (hasUserInfo && BitdogInterface.getInstance().getData("userInfo") != null) {
                    // userInfo is reloaded from the global store so the 2007 request uses the new
                    // account's userId, not the one read in onCreate.
                    userInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                    BitdogInterface.getInstance().exec(2007,userInfo.getUserId(),1);
                }
                refresh();
            }
        }else if(result.getCmd()==2069){//切换账号
            if(result.getExecResult()==0){
                isWebLoginOK = true;
                // getUserInfo only acts on UserInfo events with cmd 2005, which is the answer to
                // this request.
                Result result1 = BitdogInterface.getInstance().exec(2005, "", 1);
                if(result1.getExecResult()==0){//获取用户信息
                    KLog.getInstance().d("AccountSwitchActivity loginEvent result = "+ result).print();
                    StringCache.getInstance().addCache("exit_login_status","true");
                    // With no tapped row this returns early, which also skips the 2014 request
                    // below.
                    if(pos == -1){
                        return;
                    }
                    adapter.setChoosePosition(pos);
                }
                BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"0\"}", 1);
            }else if(result.getCmd()!=2009 && result.getCmd()!=2008){
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }

    }

    private void refresh(){
        KLog.getInstance().d("refresh run.").ws(3).print();
        dismissProgressDialog();
        // The adapter redraw is posted through BitdogInterface with the argument 3 instead of
        // running here, while the success toast shows at once.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        },3);
        ToastUtils.ToastMessage(this,getString(R.string.accpunt_switch_success));
    }

    /**
     * With no threadMode set, EventBus calls this on the posting thread, unlike the MAIN handlers
     * above.
     */
    @Subscribe
    public void getUserInfo(UserInfo info){
        if(info==null){
            KLog.getInstance().e("AccountSwitchActivity getUserInfo userInfo is null!!! ").print();
            dismissProgressDialog();
            return;
        }
        // Only cmd 2005 answers are used; on success the user is stored globally and, if the
        // switch and cmd 1003 have already succeeded, this event completes the switch.
        if(info.getCmd()==2005){
            if(info.getExecResultCode()==0){
                EventBus.getDefault().post(LoginResult.login());
                KLog.getInstance().e("AccountSwitchActivity getUserInfo userInfo userInfo = "+ info).print();
                hasUserInfo = true;
                userInfo = info;
                BitdogInterface.getInstance().putData("userInfo",info);
                if(isWebLoginOK && isPlatformLoginOK){
                    BitdogInterface.getInstance().exec(2007,userInfo.getUserId(),1);
                    BitdogInterface.getInstance().putData("islogin", "true");
                    refresh();
                }
            }else{
                handleError(info.getExecResultCode(),info.getCmd(),info.getObj());
            }

        }
    }
}
