/*
 * Holds the picked moment in one Calendar: showTime copies it onto the five wheels, and
 * onValueChange reads all wheels back into it, fits the day to the month, shows it again and
 * reports it. It starts at the current time, and setTimeMillis replaces it. Hiding the date wheels
 * with setViewType leaves the date in the Calendar, so the reported time still carries it.
 */
package com.fenlenia.lsplat.bitdog.widget.timePicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Wheels for a date and time (year, month, day, hour, minute); type 2 shows only hour and minute.
 * Each turn of a wheel reports the picked time in milliseconds.
 */
public class PickTimeView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    /**
     * Type showing hour and minute only.
     */
    private static final int TYPE_TIME = 2;

    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker year, month, day, hour, minute;
    private onSelectedChangeListener listener;

    public PickTimeView(Context context) {
        this(context, null);
    }

    public PickTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The year wheel covers 1970 to 2100; the day wheel starts at 31 and showTime trims it to
        // the month.
        year = addPicker(1970, 2100);
        month = addPicker(1, 12);
        day = addPicker(1, 31);
        hour = addPicker(0, 23);
        minute = addPicker(0, 59);
        showTime();
    }

    private NumberPicker addPicker(int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(this);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Zero-pads every wheel, so 5 shows as 05.
                return String.format("%02d", value);
            }
        });
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return picker;
    }

    public void setViewType(int type) {
        int dateVisibility = type == TYPE_TIME ? View.GONE : View.VISIBLE;
        year.setVisibility(dateVisibility);
        month.setVisibility(dateVisibility);
        day.setVisibility(dateVisibility);
    }

    public void setTimeMillis(long timeMillis) {
        calendar.setTimeInMillis(timeMillis);
        showTime();
    }

    public void setOnSelectedChangeListener(onSelectedChangeListener listener) {
        this.listener = listener;
    }

    private void showTime() {
        year.setValue(calendar.get(Calendar.YEAR));
        // Calendar months are 0-based, while the wheel shows 1 to 12.
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        // The maximum is set before the value so a day past the month's end cannot be shown.
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minute.setValue(calendar.get(Calendar.MINUTE));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The day is set last, once the month's length is known.
        calendar.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue());
        // Example: 31 January 2023 with the month turned to 2 sets 1 February, whose maximum is
        // 28, so the day becomes 28 rather than rolling into March. Setting year to minute leaves
        // seconds and milliseconds as they were, so they stay in the reported time.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        showTime();
        if (listener != null) {
            listener.onSelected(this, calendar.getTimeInMillis());
        }
    }

    public interface onSelectedChangeListener {
        void onSelected(PickTimeView view, long time);
    }
}
