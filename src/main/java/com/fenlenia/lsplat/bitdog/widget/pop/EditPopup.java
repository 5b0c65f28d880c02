/*
 * Configures the shared edit layout as a fixed-width, dimmed dialog that only back and its buttons
 * close, with chained setters for title, prefilled name and hint. Neither button gets a default
 * listener, so until the host sets them only back closes it.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.SizeUtils;

/**
 * Centred dialog for typing a name (nickname, device, channel or group name). Its buttons are
 * R.id.sure and R.id.cancel, so a host can pass itself as the listener of both and read the name
 * with getEditText().
 */
public class EditPopup extends BaseCustomPopup {

    /**
     * Kept for dp2px in initAttributes, which runs from createPopup after the constructor has set
     * this.
     */
    private Context context;
    private TextView title;
    private EditText edit;
    private TextView cancel;
    private TextView sure;

    public EditPopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_edit, SizeUtils.dp2px(280, context), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        title = getView(R.id.pop_title);
        edit = getView(R.id.pop_edit);
        cancel = getView(R.id.cancel);
        sure = getView(R.id.sure);
    }

    public EditPopup setTitleText(String text) {
        title.setText(text);
        return this;
    }

    /**
     * Fills the input with the current name, cursor at its end.
     */
    public EditPopup setNameEdit(String name) {
        edit.setText(name);
        edit.setSelection(edit.length());
        return this;
    }

    public EditPopup setEditHint(String hint) {
        edit.setHint(hint);
        return this;
    }

    /**
     * Caps the input at length characters.
     */
    public void setNameLength(int length) {
        // Replaces the field's whole filter array instead of adding to it, and returns void, so it
        // ends a chain.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * The typed name without surrounding spaces; "" when nothing was typed.
     */
    public String getEditText() {
        // trim drops leading and trailing whitespace, so an input of only spaces also gives "".
        return edit.getText().toString().trim();
    }

    public EditPopup sureTextOnClickListener(View.OnClickListener listener) {
        // sure and cancel are found in initViews, so these setters need createPopup to have run.
        sure.setOnClickListener(listener);
        return this;
    }

    public EditPopup cancelTextOnClickListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }
}
