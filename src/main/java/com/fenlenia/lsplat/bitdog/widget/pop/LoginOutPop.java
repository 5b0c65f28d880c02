/*
 * Configures the shared confirm layout as a 280 dp, dimmed dialog that only back and its buttons
 * close, exposing the content text and both button listeners. The title view is left as the layout
 * has it.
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
 * Centred yes/no question (log out, delete a device or group, claim a free plan). Its buttons are
 * R.id.sure and R.id.cancel, so a host can pass itself as the listener of both.
 */
public class LoginOutPop extends BaseCustomPopup {

    private Context context;
    private TextView content;
    private TextView cancel;
    private TextView sure;

    public LoginOutPop(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void initAttributes() {
        // Same layout and window settings as AppSettingPopup, but only content and buttons are
        // looked up here.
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
        // No default listeners: until the host sets them, taps on either button do nothing, so a
        // host that sets none leaves back as the only way out.
        sure = getView(R.id.sure);
    }

    public LoginOutPop setContentText(String text) {
        // content is found in initViews, so these setters need createPopup first.
        content.setText(text);
        return this;
    }

    public LoginOutPop sureTextOnClickListener(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
        return this;
    }

    public LoginOutPop cancelTextOnClickListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }
}
