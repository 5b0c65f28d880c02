/*
 * Turns two-finger gestures on one player screen into a zoom factor and a pan distance, and
 * reports both, with the view size and the zoomed size, to a single DoubleScrollEventListener.
 * onTouchEvent feeds multi-pointer events to a ScaleGestureDetector, whose onScale clamps scale.
 * Both the scale path and the pan path then go through changed(), which refreshes the mComputeLess
 * fields and calls the listener. Single-pointer events go to FrameLayout unchanged.
 * requestSwitchPage and clearScroll let the paging code refuse page turns while zoomed and reset
 * the zoom.
 */
package com.pellarel.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * The frame of one player screen. When zooming is allowed (single screen), two fingers pinch the
 * picture up to MAX_SCALE times its size and move it; each change goes to the
 * DoubleScrollEventListener with the view size and the zoomed picture size. While zoomed in, a
 * one-finger drag pans the picture instead of turning the page.
 */
public class VideoLayoutFrameLayout extends FrameLayout {

    public interface DoubleScrollEventListener {
        /**
         * distanceX and distanceY are the shift of the two-finger midpoint since the last event,
         * and both are 0 on a pure scale step. screenWidth and screenHeight are the view size
         * times the scale, cut to int.
         */
        void doubleScroll(float distanceX, float distanceY, int vWidth, int vHeight, int screenWidth, int screenHeight);
    }

    private static final float MAX_SCALE = 4f;
    private DoubleScrollEventListener doubleScrollEventListener;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Off by default, so a new frame ignores pinches until zooming is switched on.
     */
    private boolean scrollSmallBig = false;
    private int screenPosition;
    /**
     * Kept within [1, MAX_SCALE] by onScale and reset to 1 by clearScroll; 1 means not zoomed.
     */
    private float scale = 1f;
    /**
     * Midpoint of the first two pointers on the previous multi-pointer event, used as the base for
     * the next move's distance.
     */
    private float lastX;
    private float lastY;
    private int mComputeLessWidth;
    private int mComputeLessHeight;

    public VideoLayoutFrameLayout(Context context) {
        this(context, null);
    }

    public VideoLayoutFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies by this step's factor and then clamps. For example, 3.5 × 1.5 = 5.25
                // becomes 4, and 1 × 0.8 stays 1, so the picture can never shrink below the view
                // size.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                changed(0, 0);
                return true;
            }
        });
    }

    public void setDoubleScrollEventListener(DoubleScrollEventListener doubleScrollEventListener) {
        this.doubleScrollEventListener = doubleScrollEventListener;
    }

    /**
     * Whether pinching zooms the picture of this screen.
     */
    public void setScrollSmallBig(boolean scrollSmallBig) {
        this.scrollSmallBig = scrollSmallBig;
        // Turning zoom off also resets scale and notifies the listener, so the picture never stays
        // zoomed while gestures are disabled.
        if (!scrollSmallBig) {
            clearScroll();
        }
    }

    public void setScreenPosition(int screenPosition) {
        this.screenPosition = screenPosition;
    }

    /**
     * Back to the unzoomed picture.
     */
    public void clearScroll() {
        scale = 1f;
        changed(0, 0);
    }

    /**
     * Paging is allowed only while the picture is not zoomed in.
     */
    public boolean requestSwitchPage() {
        // Because scale never drops below 1, this is true only when scale is exactly 1.
        return scale <= 1f;
    }

    /**
     * How much wider the zoomed picture is than the view.
     */
    public int getmComputeLessWidth() {
        return mComputeLessWidth;
    }

    public int getmComputeLessHeight() {
        return mComputeLessHeight;
    }

    private void changed(float distanceX, float distanceY) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // For example, a width of 1080 at scale 1.5 gives 1620 - 1080 = 540. Before layout the
        // measured size is 0, so both values are 0.
        mComputeLessWidth = (int) (w * scale) - w;
        mComputeLessHeight = (int) (h * scale) - h;
        // The two fields above are updated even when no listener is set or the view is not
        // measured yet; only the callback is skipped.
        if (doubleScrollEventListener != null && w > 0 && h > 0) {
            doubleScrollEventListener.doubleScroll(distanceX, distanceY, w, h, (int) (w * scale), (int) (h * scale));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollSmallBig && event.getPointerCount() > 1) {
            // A single move can reach the listener twice: once from onScale with zero distance,
            // and then below with the midpoint shift.
            scaleDetector.onTouchEvent(event);
            float x = (event.getX(0) + event.getX(1)) / 2;
            float y = (event.getY(0) + event.getY(1)) / 2;
            // Only moves report a distance. When a second finger goes down, the midpoint is just
            // recorded, so the first move measures from there instead of from a stale point.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                changed(x - lastX, y - lastY);
            }
            lastX = x;
            lastY = y;
            // Returning true marks the pinch as handled, so it does not go on to the parent's
            // onTouchEvent.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public String toString() {
        return "VideoLayoutFrameLayout{screenPosition=" + screenPosition + ", scale=" + scale + '}';
    }
}
