/*
 * Shows an agreement page in a WebView before the user goes on, and records acceptance so the page
 * is skipped next time. start() launches it for types 0, 1 or 2, and without the extra it runs as
 * type -1. onCreate first checks the stored flag for the type and finishes at once if it is
 * already accepted. Otherwise it sends command 2072 with the type, and getUrl receives the reply
 * through the event bus and loads the returned URL. Agree stores the flag and returns RESULT_OK;
 * cancel, back or a failed reply return AGREE_ERROR, and type -1 also opens the main screen on
 * each of these exits.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.Subscribe;

/**
 * 登陆前的用户协议
 */
public class FirstAgreeActivity extends BaseActivity {

    /**
     * Preference key for the acceptance flag shared by types 2 and -1.
     */
    public static final String AGREE_START_APP_KEY = "key_agree_start_app";
    /**
     * Value stored under an acceptance key once the user agrees; any other stored value, including
     * the empty default, counts as not yet agreed.
     */
    public static final String SURE_AGREE_START = "agree_start_sure";
    /**
     * Prefix for the acceptance keys of types 0 and 1; the type is appended, so type 1 uses
     * key_other_agree_start_app1.
     */
    public static final String AGREE_START_APP_OTHER_KEY = "key_other_agree_start_app";
    /**
     * Result code returned when the user declines, presses back or the URL request fails.
     */
    public static final int AGREE_ERROR = 589;
    //协议类型参数，根据这个值来加载不同的URL
    private static final String START_PARAMS = "start_params";

    private WebView webView;
    private TextView mCancelAgree;
    private TextView mSureAgree;
    //-1表示未指定协议类型
    private int startParams = -1;

    /**
     * Launches for result only for types 0, 1 and 2; any other value starts nothing, so the caller
     * gets no onActivityResult for that request code.
     */
    public static void start(Activity activity, int startParams, int requestCode) {
        if (startParams == 0 || startParams == 1 || startParams == 2) {
            Intent intent = new Intent(activity, FirstAgreeActivity.class);
            intent.putExtra(START_PARAMS, startParams);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_agree);
        initView();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(START_PARAMS)) {
            // Without the extra the type stays -1.
            startParams = intent.getIntExtra(START_PARAMS, -1);
        }
        if (startParams == 2 || startParams == -1) {
            // Types 2 and -1 share one agreement flag, so accepting either one skips this screen
            // for both; for -1 the user goes straight to the main screen.
            if (SURE_AGREE_START.equals(StringCache.getInstance().queryCache(AGREE_START_APP_KEY, ""))) {
                if (startParams == -1) {
                    Intent start = new Intent(this, MainActivity.class);
                    startActivity(start);
                }
                setResult(Activity.RESULT_OK);
                finish();
                return;
            }
        } else {
            String key = AGREE_START_APP_OTHER_KEY + startParams;
            String result = StringCache.getInstance().queryCache(key, "");
            if (SURE_AGREE_START.equals(result)) {
                setResult(Activity.RESULT_OK);
                finish();
                return;
            }
        }
        // Only reached when this type is not yet accepted; the dialog stays up until getUrl
        // receives the 2072 reply.
        showProgressDialog();
        webView = (WebView) findViewById(R.id.web_first);
        WebSettings webSettings = webView.getSettings();
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        webView.setWebChromeClient(new WebChromeClient());
        //H5界面
        webView.setWebViewClient(new WebViewClient());
        StringBuilder parameters = new StringBuilder();
        parameters.append("{\"agree_type\":");
        // Type -1 is sent as 2 because it shares type 2's acceptance flag; for example -1 produces
        // {"agree_type":2}.
        parameters.append(startParams == -1 ? 2 : startParams);
        parameters.append("}");
        BitdogInterface.getInstance().exec(2072, parameters.toString(), 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCancelAgree.setText(R.string.cancel);
        mSureAgree.setText(R.string.agree_rule);
    }

    private void initView() {
        mCancelAgree = (TextView) findViewById(R.id.cancel_agree);
        mSureAgree = (TextView) findViewById(R.id.sure_agree);
        mSureAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the same key that onCreate checks for this type, so the next launch with
                // the same type finishes without showing the page.
                if (startParams == 2 || startParams == -1) {
                    StringCache.getInstance().addCache(AGREE_START_APP_KEY, SURE_AGREE_START);
                } else {
                    StringCache.getInstance().addCache(AGREE_START_APP_OTHER_KEY + startParams, SURE_AGREE_START);
                }
                if (startParams == -1) {
                    Intent start = new Intent(FirstAgreeActivity.this, MainActivity.class);
                    startActivity(start);
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        mCancelAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startParams == -1) {
                    Action.startMainActivity(FirstAgreeActivity.this);
                }
                setResult(AGREE_ERROR);
                finish();
            }
        });
    }

    @Subscribe
    public void getUrl(Result result) {
        if (result == null) {
            return;
        }
        // Replies to other commands are ignored, and the dialog is dismissed only for 2072.
        if (result.getCmd() == 2072) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                if (result.getObj() != null && result.getObj() instanceof String) {
                    final String url = (String) result.getObj();
                    // webView is assigned only when onCreate reaches the loading path, so a reply
                    // that arrives before then is dropped.
                    if (webView == null) {
                        return;
                    }
                    // WebView calls must run on the main thread, and the event may be delivered on
                    // another one.
                    FirstAgreeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                }
            } else {
                // A failed request closes the screen the same way a decline does.
                if (startParams == -1) {
                    Action.startMainActivity(FirstAgreeActivity.this);
                }
                setResult(AGREE_ERROR);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as declining, including the main-screen hand-off for type -1.
        if (startParams == -1) {
            Action.startMainActivity(this);
        }
        setResult(AGREE_ERROR);
        finish();
    }
}
