/*
 * Shows a centred popup with a dimmed black background where the user types an account and a
 * password under a title line. initAttributes picks the layout and window behaviour, and initViews
 * looks up the views, wires cancel to dismiss and masks the password field. The caller then fills
 * text and the confirm handler through chained setters, and reads the typed values back with
 * getAccount and getPassword. Every setter and getter here uses fields that are only assigned in
 * initViews, so they need it to have run first.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;

public class AccountPopup extends BaseCustomPopup {
    private TextView cancel;
    private EditText account;
    private EditText pwd;
    private TextView sure;
    private TextView serial;

    public AccountPopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        // Outside touch and focus are turned off for this popup, and the background is dimmed to
        // half strength in black.
        setContentView(R.layout.account_pop_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        serial = getView(R.id.serial_number);
        account = getView(R.id.account);
        pwd = getView(R.id.password);
        sure = getView(R.id.sure);
        cancel = getView(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Typed characters are masked by the password transformation and drawn in the default
        // typeface.
        pwd.setTypeface(Typeface.DEFAULT);
        pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * A null listener is ignored, so a handler set earlier stays attached; returns this so calls
     * can be chained.
     */
    public AccountPopup sureTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            sure.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * A null or empty title leaves the text from the layout unchanged.
     */
    public AccountPopup setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
            serial.setText(title);
        }
        return this;
    }

    /**
     * Null becomes "", so a null argument clears the field. The null check on account turns the
     * call into a no-op if initViews has not assigned it yet.
     */
    public AccountPopup setAccount(String title) {
        if (title == null) {
            title = "";
        }
        if (null != account) {
            account.setText(title);
        }
        return this;
    }

    /**
     * Unlike setAccount, this has no null check on account, so it needs initViews to have run.
     */
    public AccountPopup setAccountEnable(boolean isEnabled) {
        if (isEnabled) {
            account.setEnabled(true);
        } else {
            account.setEnabled(false);
        }
        return this;
    }

    /**
     * Never returns null: the field's text, or "" when it is empty.
     */
    public String getAccount() {
        String title = account.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return "";
    }

    public String getPassword() {
        String title = pwd.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return "";
    }
}
