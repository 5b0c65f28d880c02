/*
 * Asks every ancestor to stop intercepting as soon as a gesture starts on the strip, then handles
 * the touch as a normal RecyclerView.
 */
package com.fenlenia.lsplat.bitdog.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView for the snapshot strips under the player: while a finger is on it, its parents do
 * not take the gesture, so the strip's own scrolling and item dragging keep working.
 */
public class MyRecycleView extends RecyclerView {

    public MyRecycleView(Context context) {
        super(context);
    }

    public MyRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A ViewGroup clears this request at the start and end of each gesture, so it is
            // renewed on every ACTION_DOWN and lasts until the finger lifts.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
