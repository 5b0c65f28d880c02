/*
 * Shows the installed version, then asks command 2086 whether a newer one exists and waits for the
 * reply on the event bus. The reply reaches getVersion on the main thread, which closes the
 * progress dialog. The reply's version code is then compared with the installed one. A larger code
 * shows the update tip, the update log and a button that opens the store page through
 * GooglePlayUtils; otherwise the screen says the version is current.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.work.mode.VersionBean;
import com.fenlenia.lsplat.work.utils.GooglePlayUtils;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 版本信息界面
 * Shows this app's version and asks the cloud (2086) whether a newer one exists.
 */
public class CheckVersionActivity extends BaseActivity {

    private TextView mState;
    private TextView mLog;
    private TextView mUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_version);
        TitleView mTitle = (TitleView) findViewById(R.id.check_version_title);
        mTitle.setTitle(getString(R.string.version_info));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.version_current)).setText(getString(R.string.version_current, MyUtils.getversion(this)));
        mState = (TextView) findViewById(R.id.version_state);
        mLog = (TextView) findViewById(R.id.version_log);
        mUpdate = (TextView) findViewById(R.id.version_update);
        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GooglePlayUtils.openAppRating(getApplicationContext());
            }
        });

        // exec returns at once, and an execResult of 0 only means the request was sent; the dialog
        // stays up until the 2086 event arrives, and no dialog is shown if sending failed.
        if (BitdogInterface.getInstance().exec(2086, "", 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * The 2086 reply: a VersionBean when the cloud answered, otherwise a plain Result with the error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getVersion(Result result) {
        // Every Result posted on the bus reaches this subscriber, so replies to other commands are
        // dropped by their cmd before the dialog is touched.
        if (result == null || result.getCmd() != 2086) {
            return;
        }
        dismissProgressDialog();
        KLog.getInstance().d("CheckVersionActivity----version %s", result).print();
        if (result.getExecResult() != 0) {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
            return;
        }
        // The cast depends on a successful 2086 reply being a VersionBean; failed replies have
        // already returned above.
        VersionBean version = (VersionBean) result;
        // Example: a reply code of 12 against an installed 11 shows the tip, the log and the
        // update button; an equal or lower code counts as up to date.
        if (version.getVersionCode() > MyUtils.getversionCode(this)) {
            mState.setText(R.string.uptip);
            mLog.setText(version.getUpdateLog());
            mUpdate.setVisibility(View.VISIBLE);
        } else {
            mState.setText(R.string.new_version);
        }
    }
}
