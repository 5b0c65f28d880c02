/*
 * Builds an undimmed, content-sized popup with an image, a time and a tip that the caller updates
 * while it is shown. It never takes focus or touches, so they stay with the views beneath it.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;

/**
 * Status shown over the video while the talk button is held: microphone image, elapsed time and a
 * hint. It takes neither focus nor touches, so the held button keeps getting the finger's events
 * and its release closes the talk.
 */
public class TalkPopup extends BaseCustomPopup {

    private ImageView talkImage;
    private TextView talkTime;
    private TextView talkTip;

    public TalkPopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_talk, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setBackgroundDimEnable(false);
    }

    @Override
    protected void initViews(View view) {
        talkImage = getView(R.id.talk_img);
        talkTime = getView(R.id.talk_time);
        talkTip = getView(R.id.talk_tip);
        getPopupWindow().setFocusable(false);
        // These must stay in initViews: createPopup calls setFocusable(true) after initAttributes,
        // so setting them there would be overwritten.
        getPopupWindow().setTouchable(false);
    }

    public void setTalkImage(int resId) {
        // The views are found in initViews, so these setters need createPopup first.
        talkImage.setImageResource(resId);
    }

    public void setTalkTime(String time) {
        talkTime.setText(time);
    }

    public void setTalkTip(String tip) {
        talkTip.setText(tip);
    }
}
