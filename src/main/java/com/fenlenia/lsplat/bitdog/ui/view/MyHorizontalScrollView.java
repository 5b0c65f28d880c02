/*
 * Watches layout and scroll changes and turns them into edge events for a single listener,
 * reporting each state only when it differs from the last one seen. Layout decides whether the
 * first child is wider than the view, and scrolling compares the scroll offset with both ends. The
 * remembered edge flags and overflow flag keep the callbacks from firing on every frame.
 */
package com.fenlenia.lsplat.bitdog.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that tells a listener when it reaches or leaves either end, and whether its
 * content is wider than itself (so that the screens can show or hide their arrows).
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private IScrollStateListener listener;
    /**
     * Starts at the left end and not at the right, so the first callbacks fire only when a scroll
     * moves away from that state.
     */
    private boolean atLeft = true;
    private boolean atRight = false;
    /**
     * Whether the content overflows the view; null until the first layout.
     */
    private Boolean scrollable;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollStateListener(IScrollStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        boolean overflow = getChildCount() > 0 && getChildAt(0).getWidth() > getWidth();
        // Nothing is recorded while no listener is set, so a listener set after the first layout
        // is still told on the next layout.
        if (listener != null && (scrollable == null || scrollable != overflow)) {
            scrollable = overflow;
            if (overflow) {
                listener.onScrollDown();
            } else {
                listener.onScrollUp();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null || getChildCount() == 0) {
            return;
        }
        boolean left = l <= 0;
        // The right end is reached when the visible window covers the child's last pixel: with a
        // 1500-wide child in a 1000-wide view, scrolling to 500 gives 1500 >= 1500 and fires
        // onScrollMostRight.
        boolean right = l + getWidth() >= getChildAt(0).getWidth();
        if (left != atLeft) {
            atLeft = left;
            if (left) {
                listener.onScrollMostLeft();
            } else {
                listener.onScrollFromMostLeft();
            }
        }
        if (right != atRight) {
            atRight = right;
            if (right) {
                listener.onScrollMostRight();
            } else {
                listener.onScrollFromMostRight();
            }
        }
    }

    public interface IScrollStateListener {
        /**
         * Scrolled to the right end.
         */
        void onScrollMostRight();

        /**
         * Scrolled to the left end.
         */
        void onScrollMostLeft();

        /**
         * Left the left end.
         */
        void onScrollFromMostLeft();

        /**
         * Left the right end.
         */
        void onScrollFromMostRight();

        /**
         * The content became wider than the view, so it can scroll.
         */
        void onScrollDown();

        /**
         * The content now fits in the view, so there is nothing to scroll.
         */
        void onScrollUp();
    }
}
