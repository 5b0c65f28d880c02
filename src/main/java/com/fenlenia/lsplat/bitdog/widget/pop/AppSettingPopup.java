/*
 * Configures the shared confirm layout as a fixed-width, dimmed dialog that only back and its
 * buttons close, and gives callers chained setters for title, content and buttons. Every setter
 * works on views looked up in initViews, so createPopup() must have run before any of them.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.SizeUtils;

/**
 * Centred, dimmed confirm dialog. Untouched it asks the user to grant a permission in the app
 * settings; callers retitle it for announcements, updates, whitelist hints and confirmations, and
 * agreement() turns it into the user-agreement prompt. Cancel closes it unless the caller says
 * otherwise.
 */
public class AppSettingPopup extends BaseCustomPopup {

    /**
     * Kept because the base's context is private; initAttributes only runs from createPopup, after
     * the constructor has set this.
     */
    private Context context;
    private TextView title;
    private TextView content;
    private TextView cancel;
    private TextView sure;
    private View buttonLine;
    private boolean isAgreement = false;
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private boolean isClick = false;

    public AppSettingPopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void initAttributes() {
        // 280 dp wide, content high; with outside touches blocked, only back or a button can close
        // it.
        setContentView(R.layout.pop_confirm, SizeUtils.dp2px(280, context), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        title = getView(R.id.pop_title);
        content = getView(R.id.pop_content);
        cancel = getView(R.id.cancel);
        sure = getView(R.id.sure);
        buttonLine = getView(R.id.pop_button_line);
        title.setText(R.string.need_permission);
        sure.setText(R.string.ok_window);
        // Default close action; cancelTextOnClickListener replaces it, so a listener given there
        // must call dismiss itself if the dialog should close.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Agreement form: the agreement title, tappable links in the content, and setPermissText
     * names the refuse button.
     */
    public void agreement() {
        isAgreement = true;
        title.setText(R.string.popups_agreement_title);
        // Without this movement method, link spans in the content text would not react to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Permission form: the prompt under the title; agreement form: the refuse button's label.
     */
    public void setPermissText(String text) {
        // isAgreement is read at call time, so the same text lands on a different view depending
        // on whether agreement() ran before this call.
        if (isAgreement) {
            cancel.setText(text);
        } else {
            content.setText(text);
        }
    }

    /**
     * Flag the caller keeps to tell a button dismissal from any other.
     */
    public void setClick(boolean click) {
        isClick = click;
    }

    public boolean isClick() {
        return isClick;
    }

    /**
     * Shows the popup without darkening the screen behind it.
     */
    public void clearBackgroundDim() {
        // Only a flag that applyDim reads when the popup is shown, so it must be called before
        // showing; a dim already on screen stays.
        setBackgroundDimEnable(false);
    }

    public TextView getContentTextView() {
        return content;
    }

    public AppSettingPopup noTitle() {
        title.setVisibility(View.GONE);
        return this;
    }

    public AppSettingPopup setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public AppSettingPopup setTitleText(int resId) {
        title.setText(resId);
        return this;
    }

    public AppSettingPopup setContentText(String text) {
        content.setText(text);
        return this;
    }

    public AppSettingPopup setContentText(int resId) {
        content.setText(resId);
        return this;
    }

    public AppSettingPopup setSureText(String text) {
        sure.setText(text);
        return this;
    }

    public AppSettingPopup setSureText(int resId) {
        sure.setText(resId);
        return this;
    }

    /**
     * true leaves only the confirm button, so the user cannot decline.
     */
    public AppSettingPopup setOneButton(boolean oneButton) {
        cancel.setVisibility(oneButton ? View.GONE : View.VISIBLE);
        // The divider between the two buttons is hidden together with the cancel button.
        buttonLine.setVisibility(oneButton ? View.GONE : View.VISIBLE);
        return this;
    }

    public AppSettingPopup sureTextOnClickListener(View.OnClickListener listener) {
        // The confirm button gets no listener in initViews, so tapping it does nothing until one
        // is set here.
        sure.setOnClickListener(listener);
        return this;
    }

    public AppSettingPopup cancelTextOnClickListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }
}
