/*
 * Builds its six children in code and places them with RelativeLayout rules: a fixed-size back
 * button on the left, the title text and a logo image both centred, and the right text, right
 * image and tool image on the right. The setters change only what a screen needs, usually a
 * child's content, visibility or click listener, and the centre and right pairs overlap, so
 * visibility decides which one shows.
 */
package com.fenlenia.lsplat.bitdog.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;

/**
 * The title bar of every screen: a back button on the left, a title text (or a logo image) in the
 * middle, and on the right a text button or an image button, with an extra tool image beside it.
 * Its children are built here, so a layout only names the view.
 */
public class TitleView extends RelativeLayout {

    /**
     * The six child views are created once in the constructor and kept for the setters; none of
     * them is inflated from XML.
     */
    private final ImageView mLeftButton;
    private final TextView mTitleText;
    private final ImageView mMidleImg;
    private final TextView mRightText;
    private final ImageView mRightImg;
    private final ImageView mToolImg;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(12);
        setMinimumHeight(dp(48));
        // Starts with the brand-coloured background; a caller passes 0 afterwards to make it
        // transparent.
        setStatus(1);

        mLeftButton = new ImageView(context);
        mLeftButton.setId(View.generateViewId());
        mLeftButton.setPadding(pad, pad, pad, pad);
        mLeftButton.setImageResource(R.drawable.login_title_back_3x);
        LayoutParams lp = new LayoutParams(dp(48), dp(48));
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        // A 48 dp square with 12 dp padding leaves a 24 dp icon area inside the touch target.
        addView(mLeftButton, lp);

        mTitleText = new TextView(context);
        mTitleText.setTextColor(Color.WHITE);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleText.setSingleLine(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar, not between the side buttons, so a long title can run under
        // them.
        lp.addRule(CENTER_IN_PARENT);
        addView(mTitleText, lp);

        mMidleImg = new ImageView(context);
        mMidleImg.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(32));
        lp.addRule(CENTER_IN_PARENT);
        addView(mMidleImg, lp);

        mRightText = new TextView(context);
        mRightText.setTextColor(Color.WHITE);
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRightText.setGravity(Gravity.CENTER);
        mRightText.setPadding(pad, 0, pad, 0);
        mRightText.setVisibility(GONE);
        // The right text and the right image both align to the parent's right edge, so they share
        // one spot.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(mRightText, lp);

        mRightImg = new ImageView(context);
        // A generated id lets the tool image's LEFT_OF rule point at this view.
        mRightImg.setId(View.generateViewId());
        mRightImg.setPadding(pad, pad, pad, pad);
        mRightImg.setVisibility(GONE);
        lp = new LayoutParams(dp(48), dp(48));
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(mRightImg, lp);

        mToolImg = new ImageView(context);
        mToolImg.setPadding(pad, pad, pad, pad);
        mToolImg.setVisibility(GONE);
        lp = new LayoutParams(dp(48), dp(48));
        // With the right image gone, the tool image takes the right edge itself.
        lp.addRule(LEFT_OF, mRightImg.getId());
        lp.addRule(CENTER_VERTICAL);
        // alignWithParent makes RelativeLayout use the parent's edge when the anchor is GONE; with
        // the right image visible, the tool image sits just to its left.
        lp.alignWithParent = true;
        addView(mToolImg, lp);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.625, dp(12) is 31.5 plus 0.5, which is cast to
        // 32.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 0: transparent bar over a picture (login, user centre); any other value: the brand colour.
     */
    public void setStatus(int status) {
        if (status == 0) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            setBackgroundResource(R.color.title_red);
        }
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    public void setTitle(int resId) {
        mTitleText.setText(resId);
    }

    public void setMidleText(String text) {
        // Writes the same text view as setTitle.
        mTitleText.setText(text);
    }

    public void setMidleImgVisible(boolean visible) {
        mMidleImg.setVisibility(visible ? VISIBLE : GONE);
        // The logo and the title text replace each other; showing one hides the other.
        mTitleText.setVisibility(visible ? GONE : VISIBLE);
    }

    public void setMidleDrawable(int resId) {
        mMidleImg.setImageResource(resId);
    }

    public void setTitleLeftDrawable(int resId) {
        mLeftButton.setImageResource(resId);
    }

    public void setLeftButtonVisibility(int visibility) {
        mLeftButton.setVisibility(visibility);
    }

    public void setLeftButtonOnClickListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    /**
     * Setting the right text also shows it.
     */
    public void setTitleRightText(String text) {
        mRightText.setText(text);
        mRightText.setVisibility(VISIBLE);
    }

    public void setTitleRightText(int resId) {
        // Resolved to a string first, so that the String overload also shows the text.
        setTitleRightText(getContext().getString(resId));
    }

    public String getTitleRightText() {
        // Returns the current text even while it is hidden.
        return mRightText.getText().toString();
    }

    public void setRightTextVisibility(int visibility) {
        mRightText.setVisibility(visibility);
    }

    public void setRightTextOnClickListener(OnClickListener listener) {
        mRightText.setOnClickListener(listener);
    }

    /**
     * Setting the right image also shows it.
     */
    public void setRightImg(int resId) {
        mRightImg.setImageResource(resId);
        mRightImg.setVisibility(VISIBLE);
    }

    public void setRightImgVisibility(int visibility) {
        mRightImg.setVisibility(visibility);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        mRightImg.setOnClickListener(listener);
    }

    public void setToolImg(int resId) {
        mToolImg.setImageResource(resId);
    }

    public void setToolImgVisible(boolean visible) {
        // Unlike the right image, setting the tool image does not show it; this must be called as
        // well.
        mToolImg.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setToolImgOnClickListener(OnClickListener listener) {
        mToolImg.setOnClickListener(listener);
    }
}
