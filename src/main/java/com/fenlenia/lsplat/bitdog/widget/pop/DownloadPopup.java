/*
 * Runs a centred, dimmed update popup with outside touch and focus turned off. It switches between
 * two states. tipContent shows the update log with the confirm button, and downVersionProgress
 * hides both and shows a progress bar. The caller sets the title, log text, progress and both
 * button handlers through chained setters. Apart from setProgress, these setters and both state
 * methods use views assigned only in initViews.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;

public class DownloadPopup extends BaseCustomPopup {

    private TextView mTitle;
    private TextView mUpdateLog;
    private TextView mCancel;
    private TextView mSure;
    private TextView mProgressTx;
    private ProgressBar progressBar;
    private LinearLayout mProgressLl;
    private LinearLayout mLogTipLl;
    private boolean isShowTipLog = false;

    public DownloadPopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.download_pop_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        mTitle = getView(R.id.pop_title);
        mProgressTx = getView(R.id.progress_tx);
        progressBar = getView(R.id.pop_progress);
        mProgressLl = getView(R.id.progress_ll);
        mLogTipLl = getView(R.id.log_tip_ll);
        mUpdateLog = getView(R.id.update_log);
        mCancel = getView(R.id.cancel);
        mSure = getView(R.id.sure);
    }

    /**
     * Returns true, and downVersionProgress returns false, matching whether the log panel is the
     * one now visible.
     */
    public boolean tipContent(){
        mLogTipLl.setVisibility(View.VISIBLE);
        mProgressLl.setVisibility(View.GONE);
        mSure.setVisibility(View.VISIBLE);
        return true;
    }

    public boolean downVersionProgress() {
        mLogTipLl.setVisibility(View.GONE);
        mProgressLl.setVisibility(View.VISIBLE);
        mSure.setVisibility(View.GONE);
        return false;
    }

    public DownloadPopup setTitleText(final String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        return this;
    }

    /**
     * A null or empty log leaves the layout's text in place.
     */
    public DownloadPopup setTipLog(final String log) {
        if (!TextUtils.isEmpty(log)) {
            mUpdateLog.setText(log);
        }
        return this;
    }

    /**
     * The null check makes this a no-op if initViews has not run yet. The label always uses 100 as
     * the denominator, so 42 shows as "42/100" whatever the bar's maximum is.
     */
    public DownloadPopup setProgress(int progress){
        if (progressBar != null){
            progressBar.setProgress(progress);
            mProgressTx.setText(progress + "/100");
        }
        return this;
    }

    /**
     * A null listener is ignored, keeping any handler set earlier.
     */
    public DownloadPopup sureTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mSure.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * This class gives cancel no default dismiss, so its behaviour comes only from the listener
     * set here.
     */
    public DownloadPopup cancelTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mCancel.setOnClickListener(listener);
        }
        return this;
    }
}
