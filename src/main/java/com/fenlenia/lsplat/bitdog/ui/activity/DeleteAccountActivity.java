/*
 * Asks the user to confirm account deletion, then sends command 4010 through BitdogInterface.
 * Tapping user_logout builds a confirmation popup whose sure button dismisses it, shows a progress
 * dialog and issues the command. The reply arrives as a Result event in getResult, which closes
 * the screen on success or passes the error to handleError.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.widget.pop.AppSettingPopup;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;

/**
 * 注销账号
 */
public class DeleteAccountActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, DeleteAccountActivity.class));
    }
    AppSettingPopup pop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        findViewById(R.id.user_logout).setOnClickListener(view -> {
            pop = (AppSettingPopup) new AppSettingPopup(DeleteAccountActivity.this).createPopup();
            pop.noTitle()
                    .setContentText(getString(R.string.delete_account_sure_tips))
                    .setSureText(getString(R.string.sure));
            pop.sureTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    showProgressDialog();
                    BitdogInterface.getInstance().exec(4010, "", 1);
                }
            });
            // Showing the popup is posted to the view's message queue, so it runs after this click
            // callback has returned.
            view.post(new Runnable() {
                @Override
                public void run() {
                    pop.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
            });
        });
    }

    @Subscribe
    public void getResult(Result result) {
        // Result events for other commands are ignored here, so only the 4010 reply dismisses the
        // progress dialog; a result code of 0 means success.
        if (result.getCmd() == 4010) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                finish();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }
}
