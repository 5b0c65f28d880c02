/*
 * Configures the shared edit layout as a fixed-width, dimmed dialog, fills in its title and hint
 * itself, and exposes only the confirm listener and the typed name. Cancel dismisses; apart from
 * that only back closes it.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.SizeUtils;

/**
 * Asks for the name of a new face library on an NVR; cancel closes it, the host handles OK.
 */
public class NvrAiFacePopup extends BaseCustomPopup {

    private Context context;
    private EditText name;
    private TextView sure;

    public NvrAiFacePopup(Context context) {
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
        TextView title = getView(R.id.pop_title);
        // Title and hint are fixed here, so no setter exists for them.
        title.setText(R.string.face_storage);
        name = getView(R.id.pop_edit);
        name.setHint(R.string.popups_face_name_hint);
        sure = getView(R.id.sure);
        // No setter replaces this listener, so cancel always just dismisses.
        getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setSureTextOnClickListener(View.OnClickListener listener) {
        // Returns void, so it cannot be chained; sure exists only after createPopup.
        sure.setOnClickListener(listener);
    }

    /**
     * The typed name without surrounding spaces; "" when nothing was typed.
     */
    public String getAiFaceName() {
        return name.getText().toString().trim();
    }
}
