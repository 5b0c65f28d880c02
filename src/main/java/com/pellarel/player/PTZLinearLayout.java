/*
 * Makes a LinearLayout draggable by touch inside its parent. A down event stores the finger
 * position, and each move turns the change into new edge positions, then posts a margin update to
 * the parent. The update is applied only when all four new edges stay inside the parent's measured
 * size. While a parent exists, move events are consumed here; every other event goes through
 * normal dispatch.
 */
package com.pellarel.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class PTZLinearLayout extends LinearLayout {

    /**
     * Set only on ACTION_DOWN and in this view's own coordinates. Because the view follows the
     * finger, the offset from this fixed point stays the step since the last move: down at x=50,
     * finger 10px right gives offset 10, the view shifts 10, and the next event at that screen
     * spot reads x=50 again, offset 0.
     */
    private float lastX = 0;
    private float lastY = 0;

    public PTZLinearLayout(Context context) {
        super(context);
    }

    public PTZLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            // 在EVENT_DOWN中记录手指位置
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算距离
                int offsetX = (int) (x - lastX);
                int offsetY = (int) (y - lastY);
                // New edges are the current layout edges shifted by the offset.
                final int left = getLeft() + offsetX;
                final int top = getTop() + offsetY;
                final int right = getRight() + offsetX;
                final int bottom = getBottom() + offsetY;
                final View parent = (View) getParent();
                if (parent != null) {
                    // The change runs later on the parent's message queue, and the bounds check
                    // reads the parent's measured size at that time.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            // Out-of-bounds moves are dropped, not clamped; a left edge of -3
                            // leaves the view where it is.
                            if (left >= 0 && top >= 0) {
                                if (right <= parent.getMeasuredWidth() && bottom <= parent.getMeasuredHeight()) {
                                    // The cast needs the layout params to be MarginLayoutParams;
                                    // right and bottom margins become the gaps to the parent's
                                    // edges.
                                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) PTZLinearLayout.this.getLayoutParams();
                                    // 重新设置按钮距离左边以及上边的距离
                                    layoutParams.setMargins(left, top, parent.getMeasuredWidth() - right, parent.getMeasuredHeight() - bottom);
                                    // 重新加载按钮
                                    setLayoutParams(layoutParams);
                                }
                            }
                        }
                    });

                    // Move events stop here without reaching children.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
