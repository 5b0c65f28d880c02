/*
 * Maps time to x around a centre cursor: currentTime always sits at the view's middle and span
 * milliseconds fill its width, so dragging changes currentTime, zooming changes span, and every
 * draw is recomputed from those two values plus the startTime to endTime range.
 * initTimebarLengthAndPosition sets the range from outside, while touch drags and the scale
 * detector change the cursor and span from inside. Both paths clamp currentTime into the range
 * before notifying the listeners, and the finish callbacks fire once per gesture, after the last
 * move or scale report.
 */
package com.fenlenia.lsplat.bitdog.widget.scaletimebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Playback timeline: a time ruler with the recorded segments under it and a fixed cursor in the
 * middle. Dragging moves the time under the cursor, pinching or the zoom buttons change how much
 * time the view spans; the listeners get the bar's range and the cursor time.
 */
public class ScalableTimebarView extends View {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /**
     * Zoom limits: setSpan clamps every pinch and button step into 10 minutes to 24 hours.
     */
    private static final long MIN_SPAN = 10 * MINUTE;
    private static final long MAX_SPAN = 24 * HOUR;
    /**
     * Ruler steps, the smallest one giving at most 8 labels across the view is used.
     */
    private static final long[] STEPS = {MINUTE, 5 * MINUTE, 10 * MINUTE, 30 * MINUTE, HOUR, 2 * HOUR, 4 * HOUR};
    private static final int COLOR_RULER = 0xff666666;
    private static final int COLOR_BAND = 0x22000000;
    private static final int COLOR_RECORD = 0xff4a90e2;
    private static final int COLOR_EVENT_RECORD = 0xffff9800;
    private static final int COLOR_CURSOR = 0xffe60012;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat labelFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final ScaleGestureDetector scaleDetector;
    /**
     * Never null: setRecordDataExistTimeClipsList swaps a null list for an empty one, so onDraw
     * can always iterate.
     */
    private List<RecordDataExistTimeSegment> segments = new ArrayList<>();
    private OnBarMoveListener moveListener;
    private OnBarScaledListener scaledListener;
    private long startTime;
    private long endTime;
    private long currentTime;
    /**
     * The time the view's width shows.
     */
    private long span = 2 * HOUR;
    /**
     * lastX is the x of the driving finger at the previous event; touching blocks outside cursor
     * updates during a gesture, and moved records whether a drag happened, so a plain tap sends no
     * finish callback.
     */
    private float lastX;
    private boolean touching;
    private boolean moved;

    public ScalableTimebarView(Context context) {
        this(context, null);
    }

    public ScalableTimebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A factor above 1 (fingers spreading) shrinks the span and zooms in; currentTime
                // is not touched, so zoom centres on the cursor. Example: span 2 h and factor 1.2
                // gives 100 minutes.
                setSpan((long) (span / detector.getScaleFactor()));
                if (scaledListener != null) {
                    scaledListener.onBarScaled(startTime, endTime, currentTime);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaledListener != null) {
                    scaledListener.onBarScaleFinish(startTime, endTime, currentTime);
                }
            }
        });
    }

    public void setOnBarMoveListener(OnBarMoveListener listener) {
        this.moveListener = listener;
    }

    public void setOnBarScaledListener(OnBarScaledListener listener) {
        this.scaledListener = listener;
    }

    /**
     * Sets the whole bar's range and the cursor time, reporting the time now under the cursor;
     * while a finger is on the bar the cursor stays where the user holds it.
     */
    public void initTimebarLengthAndPosition(long startTimeInMillis, long endTimeInMillis, long currentTimeInMillis) {
        startTime = startTimeInMillis;
        endTime = endTimeInMillis;
        if (!touching) {
            // Clamped into the new range: with a range of 10:00 to 12:00, a requested 12:30 puts
            // the cursor at 12:00.
            currentTime = Math.max(startTime, Math.min(currentTimeInMillis, endTime));
            if (moveListener != null) {
                moveListener.onBarMove(startTime, endTime, currentTime);
            }
        }
        invalidate();
    }

    public void setRecordDataExistTimeClipsList(List<RecordDataExistTimeSegment> list) {
        segments = list == null ? new ArrayList<RecordDataExistTimeSegment>() : list;
        invalidate();
    }

    /**
     * Zooms in (halves the time shown) or out (doubles it).
     */
    public void scaleByPressingButton(boolean zoomIn) {
        // Example: 2 h zooms in to 1 h, but 10 minutes zooming in stays 10 minutes after setSpan's
        // clamp. Both callbacks go out together because a button press has no separate gesture
        // end.
        setSpan(zoomIn ? span / 2 : span * 2);
        if (scaledListener != null) {
            scaledListener.onBarScaled(startTime, endTime, currentTime);
            scaledListener.onBarScaleFinish(startTime, endTime, currentTime);
        }
    }

    private void setSpan(long newSpan) {
        span = Math.max(MIN_SPAN, Math.min(newSpan, MAX_SPAN));
        invalidate();
    }

    private float msPerPx() {
        // Milliseconds per pixel; the width is floored at 1 so a view not yet laid out does not
        // divide by zero. Example: span 2 h over 720 px gives 10,000 ms per px.
        return (float) span / Math.max(getWidth(), 1);
    }

    private float timeToX(long time) {
        // The cursor time maps to the horizontal centre; at 10,000 ms per px on a 720 px view, a
        // time 10 minutes after currentTime lands at 360 + 60 = 420 px.
        return getWidth() / 2f + (time - currentTime) / msPerPx();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so it tracks pinches on the same stream the
        // drag code reads.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                moved = false;
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are ignored during a pinch or with more than one finger, but lastX is
                // still updated below so the next single-finger move does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && event.getX() != lastX) {
                    // Content follows the finger: moving right by 30 px at 10,000 ms per px moves
                    // the cursor 5 minutes earlier.
                    long time = currentTime - (long) ((event.getX() - lastX) * msPerPx());
                    currentTime = Math.max(startTime, Math.min(time, endTime));
                    moved = true;
                    invalidate();
                    if (moveListener != null) {
                        moveListener.onBarMove(startTime, endTime, currentTime);
                    }
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from the finger that stays.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (moved && moveListener != null) {
                    moveListener.OnBarMoveFinish(startTime, endTime, currentTime);
                }
                break;
            default:
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float bandTop = height * 0.6f;
        float bandBottom = height * 0.9f;
        paint.setColor(COLOR_BAND);
        // The band marks the whole range clipped to the view's edges; the segments are painted
        // over it.
        canvas.drawRect(Math.max(timeToX(startTime), 0), bandTop, Math.min(timeToX(endTime), width), bandBottom, paint);

        // Type 1 is a continuous recording, other types were recorded on an event.
        for (RecordDataExistTimeSegment segment : segments) {
            float left = Math.max(timeToX(segment.startTimeInMillis), 0);
            float right = Math.min(timeToX(segment.endTimeInMillis), width);
            // Skips segments wholly off screen or whose end is not after their start.
            if (right > left) {
                paint.setColor(segment.fileType <= 1 ? COLOR_RECORD : COLOR_EVENT_RECORD);
                canvas.drawRect(left, bandTop, right, bandBottom, paint);
            }
        }

        // Step choice example: a 2 h span gives 120, 24 and 12 labels for 1, 5 and 10 minutes,
        // then 4 for 30 minutes, so 30 minutes is used; at 24 h only the 4 h step qualifies,
        // giving 6.
        long step = STEPS[STEPS.length - 1];
        for (long s : STEPS) {
            if (span / s <= 8) {
                step = s;
                break;
            }
        }
        long visibleStart = currentTime - (long) (width / 2f * msPerPx());
        // Ticks are aligned to multiples of step counted from startTime, not to the clock: the
        // first is the earliest at or after the left edge, or startTime if the edge lies before
        // it. Example: startTime 00:00, left edge 01:05 and step 30 minutes give 01:30.
        long first = startTime + Math.max(0, (visibleStart - startTime + step - 1) / step) * step;
        paint.setColor(COLOR_RULER);
        paint.setStrokeWidth(1);
        // Stops at endTime or once a tick passes the right edge, whichever comes first.
        for (long t = first; t <= endTime; t += step) {
            float x = timeToX(t);
            if (x > width) {
                break;
            }
            canvas.drawLine(x, 0, x, height * 0.25f, paint);
            // Labels are HH:mm in the default time zone.
            canvas.drawText(labelFormat.format(new Date(t)), x, height * 0.5f, paint);
        }

        paint.setColor(COLOR_CURSOR);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // The cursor is drawn last so it stays on top of the band, segments and ruler.
        canvas.drawLine(width / 2f, 0, width / 2f, height, paint);
    }

    public interface OnBarMoveListener {
        void onBarMove(long startTimeInMillis, long endTimeInMillis, long currentTimeInMillis);

        void OnBarMoveFinish(long startTimeInMillis, long endTimeInMillis, long currentTimeInMillis);
    }

    public interface OnBarScaledListener {
        void onBarScaled(long startTimeInMillis, long endTimeInMillis, long currentTimeInMillis);

        void onBarScaleFinish(long startTimeInMillis, long endTimeInMillis, long currentTimeInMillis);
    }
}
