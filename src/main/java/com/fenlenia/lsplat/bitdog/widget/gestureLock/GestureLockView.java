/*
 * Turns a finger path over a square 3x3 grid into a pattern string and shows the verdict on it.
 * onSizeChanged fixes the geometry, onTouchEvent collects indices 0 to 8 into selected as the
 * finger enters their circles, and on lift finish() passes the digits and a Result to the
 * callback. While that Result is set, touches are ignored and onDraw paints the pattern green or
 * red, until clear, posted 600 ms later, empties the grid.
 */
package com.fenlenia.lsplat.bitdog.widget.gestureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of points on which the user draws a pattern. When the finger lifts, the pattern is
 * reported as the digits of the points in drawing order ("1" top left to "9" bottom right); the
 * callback marks it right or wrong, which shows in green or red for a moment before the grid
 * clears.
 */
public class GestureLockView extends View {

    private static final int COLOR_NORMAL = 0xffb0b0b0;
    private static final int COLOR_SELECTED = 0xff4a90e2;
    private static final int COLOR_RIGHT = 0xff2eb82e;
    private static final int COLOR_WRONG = 0xffe60012;
    private static final long SHOW_RESULT_MS = 600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Indices 0 to 8 in the order reached; the contains check before each add keeps every index at
     * most once.
     */
    private final List<Integer> selected = new ArrayList<>();
    private GestureLockCallback callback;
    /**
     * Centre of point 0 and the distance between points, from the view size.
     */
    private float startX, startY, gap, radius;
    private float fingerX, fingerY;
    private boolean drawing;
    /**
     * The result being shown, null while drawing or idle.
     */
    private Result shownResult;

    /**
     * Clearing shownResult is what lets onTouchEvent accept touches again.
     */
    private final Runnable clear = new Runnable() {
        @Override
        public void run() {
            selected.clear();
            shownResult = null;
            invalidate();
        }
    };

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setCallback(GestureLockCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The grid is the largest square that fits, centred on the longer axis. Example: 300 x 600
        // gives gap 100, radius 25, startX 0 + 50 = 50 and startY 150 + 50 = 200.
        int size = Math.min(w, h);
        gap = size / 3f;
        radius = gap / 4f;
        startX = (w - size) / 2f + gap / 2f;
        startY = (h - size) / 2f + gap / 2f;
    }

    private float pointX(int index) {
        // Index 5 sits in column 5 % 3 = 2 and row 5 / 3 = 1, so at gap 100 its centre is 200
        // right of and 100 below point 0.
        return startX + index % 3 * gap;
    }

    private float pointY(int index) {
        return startY + index / 3 * gap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches during the result display are consumed but change nothing, so the shown pattern
        // stays fixed until clear runs.
        if (shownResult != null) {
            return true;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                drawing = true;
                // Circles of a quarter gap never overlap, so one event adds at most one point; a
                // point counts only if a touch sample lands inside its circle.
                for (int i = 0; i < 9; i++) {
                    if (!selected.contains(i) && Math.hypot(fingerX - pointX(i), fingerY - pointY(i)) < radius) {
                        selected.add(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // Lifting without reaching any point reports nothing and leaves the grid idle.
                if (!selected.isEmpty()) {
                    finish();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                selected.clear();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true for the down keeps the move and up events of the gesture coming to this
        // view.
        return true;
    }

    private void finish() {
        StringBuilder password = new StringBuilder();
        for (int index : selected) {
            // Index + 1 gives digits 1 to 9; the path through indices 0, 4, 8 becomes "159".
            password.append(index + 1);
        }
        // Created before the call so the callback can mark it; whatever it has set when it returns
        // is drawn by the invalidate after finish(), and with no callback the pattern shows as
        // right.
        shownResult = new Result();
        if (callback != null) {
            callback.onFinish(password.toString(), shownResult);
        }
        postDelayed(clear, SHOW_RESULT_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = shownResult == null ? COLOR_SELECTED : shownResult.right ? COLOR_RIGHT : COLOR_WRONG;
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            paint.setColor(on ? color : COLOR_NORMAL);
            // Reset for every ring because the previous ring may have left the paint on fill for
            // its centre dot.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(pointX(i), pointY(i), radius, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(pointX(i), pointY(i), radius / 3f, paint);
            }
        }
        paint.setColor(color);
        for (int i = 1; i < selected.size(); i++) {
            int from = selected.get(i - 1);
            int to = selected.get(i);
            canvas.drawLine(pointX(from), pointY(from), pointX(to), pointY(to), paint);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(pointX(last), pointY(last), fingerX, fingerY, paint);
        }
    }

    public interface GestureLockCallback {
        /**
         * @param password the points drawn, in order
         * @param result   to be marked right or wrong by the callee
         */
        void onFinish(String password, Result result);
    }

    /**
     * What the callee decided about a drawn pattern; right unless set otherwise.
     */
    public static class Result {
        private boolean right = true;

        public void setRight(boolean right) {
            this.right = right;
        }
    }
}
