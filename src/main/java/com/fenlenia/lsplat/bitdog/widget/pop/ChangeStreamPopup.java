/*
 * Shows a drop-up list of up to three stream choices, bd, hd and flu, without dimming the
 * background. The constructor records which entries are shown and which stream type is current.
 * initViews hides the rest, colours the current one and, if layout parameters were given, sizes
 * all three to 50 by 40 dp. The per-entry listener setters return this for chaining and need
 * initViews to have assigned the views first.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.SizeUtils;

public class ChangeStreamPopup extends BaseCustomPopup {

    private TextView bd;
    private TextView hd;
    private TextView flu;
    /**
     * Current stream type as display text. initViews calls equals on it, so it must be non-null.
     */
    private String mFluent;
    private boolean showBd;
    private boolean showHd;
    private boolean showFlu;
    private Context context;
    private ViewGroup.LayoutParams lp;

    public ChangeStreamPopup(Context context, ViewGroup.LayoutParams lp, String streamType, boolean isShowHd, boolean isShowBd, boolean isShowFlu) {
        super(context);
        this.context = context;
        this.lp = lp;
        this.mFluent = streamType;
        this.showHd = isShowHd;
        this.showBd = isShowBd;
        this.showFlu = isShowFlu;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_resolution, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_expand_anim_up)
                .setOutsideTouchable(true)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(false);
    }

    @Override
    protected void initViews(View view) {
        bd = getView(R.id.bd_resolution);
        hd = getView(R.id.hd_resolution);
        flu = getView(R.id.flu_resolution);
        // Hidden entries become GONE rather than INVISIBLE, so they take no space in the list.
        hd.setVisibility(showHd ? View.VISIBLE : View.GONE);
        bd.setVisibility(showBd ? View.VISIBLE : View.GONE);
        flu.setVisibility(showFlu ? View.VISIBLE : View.GONE);
        // The match is against the resolved strings R.string.bd_text, hd_text and fluency_tv, so
        // the caller must pass that same text. The matching entry gets #e60012 and the other two
        // get #b0b0b0. A string that matches none of them keeps the layout's colours.
        if (mFluent.equals(context.getString(R.string.bd_text))) {
            bd.setTextColor(Color.parseColor("#e60012"));
            hd.setTextColor(Color.parseColor("#b0b0b0"));
            flu.setTextColor(Color.parseColor("#b0b0b0"));
        } else if (mFluent.equals(context.getString(R.string.hd_text))) {
            bd.setTextColor(Color.parseColor("#b0b0b0"));
            hd.setTextColor(Color.parseColor("#e60012"));
            flu.setTextColor(Color.parseColor("#b0b0b0"));
        } else if (mFluent.equals(context.getString(R.string.fluency_tv))) {
            bd.setTextColor(Color.parseColor("#b0b0b0"));
            hd.setTextColor(Color.parseColor("#b0b0b0"));
            flu.setTextColor(Color.parseColor("#e60012"));
        }
        if (lp != null) {
            // One params object is shared by all three entries. Its width and height are
            // overwritten with 50 dp and 40 dp in pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(lp);
            layoutParams.width = SizeUtils.dp2px(50, context);
            layoutParams.height = SizeUtils.dp2px(40, context);
            bd.setLayoutParams(layoutParams);
            hd.setLayoutParams(layoutParams);
            flu.setLayoutParams(layoutParams);
        }
    }

    /**
     * A null listener is ignored here and in the two setters below, so earlier handlers are kept.
     */
    public ChangeStreamPopup bdTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            bd.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeStreamPopup hdTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            hd.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeStreamPopup fluTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            flu.setOnClickListener(listener);
        }
        return this;
    }
}
