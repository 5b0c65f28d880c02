/*
 * Shows an agreement page whose address is asked of the cloud. onCreate sets the title from the
 * type and sends command 2072 with the type as JSON. When the request is accepted, a progress
 * dialog waits for the reply, which arrives as a Result event and either loads the returned URL
 * into the WebView or goes to the shared error handling.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 协议界面
 * Shows the page the cloud gives (2072) for an agreement type: 0 cloud-storage agreement (also
 * when no type is given), 1 privacy policy, 2 user agreement.
 */
public class WebActivity extends BaseActivity {

    private static final String AGREE_TYPE = "agree_type";
    /**
     * Indexed by the agree_type value, so the type must be 0, 1 or 2.
     */
    private static final int[] TITLES = {R.string.cloud_storage_agreement, R.string.private_agreement, R.string.user_agreement};

    private WebView webView;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(AGREE_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        int type = getIntent().getIntExtra(AGREE_TYPE, 0);
        TitleView mTitle = (TitleView) findViewById(R.id.web_title);
        mTitle.setTitle(getString(TITLES[type]));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        // Links open inside this screen.
        webView.setWebViewClient(new WebViewClient());

        // For type 1 the body is {"agree_type":1}; with a nonzero immediate result no dialog is
        // shown.
        if (BitdogInterface.getInstance().exec(2072, "{\"agree_type\":" + type + "}", 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUrl(Result result) {
        // Results of every command arrive here; only 2072 replies are handled, and the dialog is
        // closed on success and failure alike.
        if (result == null || result.getCmd() != 2072) {
            return;
        }
        dismissProgressDialog();
        if (result.getExecResult() == 0) {
            // On success the reply object is the page URL string.
            webView.loadUrl((String) result.getObj());
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }

}
