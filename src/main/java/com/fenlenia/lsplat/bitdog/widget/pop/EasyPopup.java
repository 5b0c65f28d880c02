/*
 * Lets a caller set up a popup entirely from outside: both hooks do nothing, and the setters are
 * narrowed to return EasyPopup so a chain ending in createPopup() keeps its type. Each cast holds
 * because every base setter returns this.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.view.View;

/**
 * A popup set up entirely by its caller: the chained setters answer EasyPopup, so
 * {@code new EasyPopup(ctx).setContentView(..)...createPopup()} needs no cast.
 */
public class EasyPopup extends BaseCustomPopup {

    public EasyPopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        // The caller chains the attributes before createPopup().
    }

    @Override
    protected void initViews(View view) {
        // The caller looks its views up with getView().
    }

    /**
     * setOutsideTouchable and setOnDismissListener are not narrowed and answer BaseCustomPopup, so
     * in a chain they need a cast or must follow createPopup.
     */
    @Override
    public EasyPopup setContentView(int layoutId, int width, int height) {
        return (EasyPopup) super.setContentView(layoutId, width, height);
    }

    @Override
    public EasyPopup setAnimationStyle(int animationStyle) {
        return (EasyPopup) super.setAnimationStyle(animationStyle);
    }

    @Override
    public EasyPopup setFocusAndOutsideEnable(boolean focusAndOutsideEnable) {
        return (EasyPopup) super.setFocusAndOutsideEnable(focusAndOutsideEnable);
    }

    @Override
    public EasyPopup setBackgroundDimEnable(boolean backgroundDimEnable) {
        return (EasyPopup) super.setBackgroundDimEnable(backgroundDimEnable);
    }

    @Override
    public EasyPopup setDimValue(float dimValue) {
        return (EasyPopup) super.setDimValue(dimValue);
    }

    @Override
    public EasyPopup setDimColor(int dimColor) {
        return (EasyPopup) super.setDimColor(dimColor);
    }

    @Override
    public EasyPopup createPopup() {
        return (EasyPopup) super.createPopup();
    }
}
