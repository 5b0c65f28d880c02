/*
 * Shows a small drop-up list of radio buttons for choosing a multiple, with three positive and
 * three negative choices, and it does not dim the background. The constructor stores the current
 * multiple and optional layout parameters. initViews then checks the button matching that multiple
 * and, if parameters were given, gives all six buttons the same 50 by 40 dp size. Each choice has
 * its own chained listener setter. Those setters need initViews to have run first, because the
 * buttons are only assigned there.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.SizeUtils;

public class ChangeMultiplePopup extends BaseCustomPopup {

    private RadioButton oneMul;
    private RadioButton twoMul;
    private RadioButton oneFiveMul;
    private RadioButton nOneMul;
    private RadioButton nOneFiveMul;
    private RadioButton nTwoMul;
    /**
     * The caller's current multiple. Only 1, 2, -1 and -2 preselect a button.
     */
    private int mMultiple;
    private Context context;
    /**
     * Template for the buttons' layout parameters. Null keeps the sizes from the layout file.
     */
    private ViewGroup.LayoutParams lp;

    public ChangeMultiplePopup(Context context, ViewGroup.LayoutParams lp, int multiple) {
        super(context);
        this.context = context;
        this.lp = lp;
        this.mMultiple = multiple;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_multiple, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_expand_anim_up)
                .setOutsideTouchable(true)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(false);
    }

    @Override
    protected void initViews(View view) {
        oneMul = getView(R.id.one_multiple);
        oneFiveMul = getView(R.id.one_five_multiple);
        twoMul = getView(R.id.two_multiple);
        nOneMul = getView(R.id.negative_one_multiple);
        nOneFiveMul = getView(R.id.negative_one_five_multiple);
        nTwoMul = getView(R.id.negative_two_multiple);
        // Any other value leaves all six buttons unchecked. The two 1.5 buttons are never checked
        // by this chain.
        if (mMultiple == 1) {
            oneMul.setChecked(true);
        } else if (mMultiple == 2) {
            twoMul.setChecked(true);
        } else if (mMultiple == -1) {
            nOneMul.setChecked(true);
        } else if (mMultiple == -2) {
            nTwoMul.setChecked(true);
        }
        if (lp != null) {
            // One LinearLayout.LayoutParams object is built from lp and shared by all six buttons.
            // The copied width and height are replaced by 50 dp and 40 dp, converted to pixels by
            // SizeUtils.dp2px for this context.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(lp);
            layoutParams.width = SizeUtils.dp2px(50, context);
            layoutParams.height = SizeUtils.dp2px(40, context);
            oneMul.setLayoutParams(layoutParams);
            oneFiveMul.setLayoutParams(layoutParams);
            twoMul.setLayoutParams(layoutParams);

            nOneMul.setLayoutParams(layoutParams);
            nOneFiveMul.setLayoutParams(layoutParams);
            nTwoMul.setLayoutParams(layoutParams);
        }
    }

    /**
     * A null listener is skipped, so any handler set before stays in place. The five setters below
     * follow the same rule and also return this.
     */
    public ChangeMultiplePopup oneTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            oneMul.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeMultiplePopup oneFiveTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            oneFiveMul.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeMultiplePopup twoTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            twoMul.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeMultiplePopup nOneTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            nOneMul.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeMultiplePopup nOneFiveTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            nOneFiveMul.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeMultiplePopup nTwoTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            nTwoMul.setOnClickListener(listener);
        }
        return this;
    }
}
