/*
 * Builds a centred confirm dialog, 280dp wide, over a screen dimmed at 0.5 with black, that
 * outside taps and focus changes do not dismiss, then relabels the two buttons of the pop_confirm
 * layout for the watch-time warning. The host sets the message with setContentText and attaches
 * its own handlers to both buttons through the chained setters, so the popup itself never acts on
 * a click.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.SizeUtils;

/**
 * Warning shown while live video has run long or used much mobile data. The host rewrites the
 * countdown text every second; "close" stops the video, "continue" keeps watching. Only the
 * buttons close it.
 */
public class TimeFlowTipsPop extends BaseCustomPopup {

    private Context context;
    private TextView content;
    private TextView cancel;
    private TextView sure;

    public TimeFlowTipsPop(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_confirm, SizeUtils.dp2px(280, context), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        content = getView(R.id.pop_content);
        cancel = getView(R.id.cancel);
        sure = getView(R.id.sure);
        // The layout's cancel button becomes "keep watching" and its sure button becomes "close",
        // so sureTextOnClickListener is where the stop action goes.
        cancel.setText(R.string.popups_keep_watching);
        sure.setText(R.string.close);
    }

    /**
     * content is only assigned in initViews, so this method and both listener setters need the
     * views to have been set up first.
     */
    public void setContentText(String text) {
        content.setText(text);
    }

    public TimeFlowTipsPop sureTextOnClickListener(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
        return this;
    }

    public TimeFlowTipsPop cancelTextOnClickListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }
}
