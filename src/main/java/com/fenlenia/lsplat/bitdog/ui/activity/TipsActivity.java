/*
 * Confirms Wi-Fi credentials before a device search. The SSID, password and type arrive as launch
 * extras, and the title bar's right text sends command 2056 with the SSID and password through
 * BitdogInterface. A zero exec result only means the request started, so a progress dialog stays
 * up until a WifiSettingResultEvent for 2056 reaches checkTheWifi. On success it moves to
 * SearchDeviceActivity with the same three values; any other result goes to handleError.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.work.mode.event.WifiSettingResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class TipsActivity extends BaseActivity {

    private TitleView mTipsTitle;
    private String ssid = "";
    private String wifiPwd = "";
    private String wifiType = "";

    /**
     * The extra keys "wifi", "wifiPwd" and "wifiType" must match the keys read in getIntentdata.
     */
    public static void startTipsActivity(Context mContext, String ssid,
                                         String wifiPwd, String wifiType) {
        Intent intent = new Intent(mContext, TipsActivity.class);
        intent.putExtra("wifi", ssid);
        intent.putExtra("wifiPwd", wifiPwd);
        intent.putExtra("wifiType", wifiType);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        getIntentdata();
        initView();
    }


    /**
     * getStringExtra returns null for a missing key, so a missing extra replaces the empty-string
     * default with null rather than leaving it empty.
     */
    private void getIntentdata() {
        Intent mIntent = getIntent();
        ssid = mIntent.getStringExtra("wifi");
        wifiPwd = mIntent.getStringExtra("wifiPwd");
        wifiType = mIntent.getStringExtra("wifiType");
    }

    private void initView() {
        mTipsTitle = (TitleView) findViewById(R.id.tips_title);
        mTipsTitle.setTitle(getString(R.string.wifi_add));
        mTipsTitle.setTitleRightText(getString(R.string.next));
        mTipsTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsActivity.this.finish();
            }
        });
        mTipsTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(ssid, wifiPwd);
            }
        });
    }

    /**
     * The SSID is sent as "account". A non-zero exec code shows neither a dialog nor a message
     * here, and the real outcome arrives later in checkThePermisson's counterpart checkTheWifi.
     */
    private void check(String account, String password) {
        // 转义后拼入 JSON，避免账号或密码中的引号破坏参数
        int code = BitdogInterface.getInstance().exec(
                2056,
                String.format("{\"account\":%s,\"password\":%s}",
                        JSONObject.quote(account), JSONObject.quote(password)), 1)
                .getExecResult();
        if (code == 0) {
            showProgressDialog();
        }
    }

    /**
     * EventBus receiver. A null event only drops the dialog, and events for commands other than
     * 2056 are ignored.
     */
    @Subscribe
    public void checkTheWifi(WifiSettingResultEvent event) {
        if (event == null) {
            dismissProgressDialog();
            return;
        }

        if (event.getCmd() == 2056) {
            if (event.getResultCode() == 0) {
                dismissProgressDialog();
                // The native local device list is cleared before the search screen opens.
                NativeMediaPlayer.JniDeleteAllLocalDevices();
                SearchDeviceActivity.startSearchActivity(this, ssid,
                        wifiPwd, wifiType);
                // Finishing here means going back from the search screen skips this one.
                finish();
            } else {
                handleError(event.getResultCode(), event.getCmd(), event.getDeviceIds());
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
