/*
 * A RecyclerView that reroutes its touch input to a single optional callback, so the owner decides
 * what each gesture does.
 */
package com.fenlenia.lsplat.bitdog.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class SelectRecycleView extends RecyclerView {

    public SelectRecycleView(Context context) {
        // Chains to the three-argument constructor with no attributes and default style 0.
        this(context, null);
    }

    public SelectRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnDispatchTouchListener mOnDispatchTouchListener;

    /**
     * Passing null stops forwarding, but touches are still swallowed.
     */
    public void setmOnDispatchTouchListener(OnDispatchTouchListener mOnDispatchTouchListener) {
        this.mOnDispatchTouchListener = mOnDispatchTouchListener;
    }

    // Every touch goes only to the listener and is consumed here;
    // the RecyclerView itself and its children never receive it.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnDispatchTouchListener != null) {
            mOnDispatchTouchListener.onDispatchTouch(ev);
        }

        // Returning true even with no listener tells the parent the event was handled, so later
        // events of the same gesture keep arriving here.
        return true;
    }

    public interface OnDispatchTouchListener {
        void onDispatchTouch(MotionEvent ev);
    }
}
