/*
 * Forces the grid to measure its full height, so the parent, not the grid, handles scrolling.
 */
package com.fenlenia.lsplat.bitdog.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that does not scroll: it measures tall enough for all its rows, so it can sit inside a
 * list row.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry makes the grid lay out every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The grid measures against a height bound far above any real content; MeasureSpec keeps
        // its mode in the top two bits, so shifting MAX_VALUE right by two keeps the size clear of
        // them, and the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
