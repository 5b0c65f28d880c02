/*
 * Builds and shows a dialog of three NumberPicker wheels side by side: a day among the last DAYS
 * days, an hour and a minute, all opened on the current moment. showDateChooseDialog fills the day
 * labels and adds each wheel through addWheel. On the positive button it joins the three values
 * into one string and passes it to the DateChooseInterface given at construction. A title only
 * appears if setDateDialogTitle is called before showDateChooseDialog.
 */
package com.fenlenia.lsplat.bitdog.widget.wheel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.fenlenia.lsplat.bitdog.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog with wheels for a day (today and the days before it), an hour and a minute. On OK the
 * pick goes to the DateChooseInterface as "yyyy-MM-dd-HH-mm".
 */
public class DateChooseWheelViewDialog {

    /**
     * How many days, today included, the day wheel offers.
     */
    private static final int DAYS = 30;

    private final Context mContext;
    private final DateChooseInterface mDateChooseInterface;
    /**
     * Stays null until setDateDialogTitle is called, and is read only when the dialog is built, so
     * changing it later does not reach a dialog already on screen.
     */
    private String mTitle;

    public DateChooseWheelViewDialog(Context context, DateChooseInterface dateChooseInterface) {
        this.mContext = context;
        this.mDateChooseInterface = dateChooseInterface;
    }

    public void setDateDialogTitle(String title) {
        this.mTitle = title;
    }

    public void showDateChooseDialog() {
        final Calendar now = Calendar.getInstance();
        final String[] days = new String[DAYS];
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // A copy, so stepping back through the days leaves now unchanged for the hour and minute
        // wheels below.
        Calendar day = (Calendar) now.clone();
        // The last entry is today, so the wheel opens on it and turns back in time.
        for (int i = DAYS - 1; i >= 0; i--) {
            // With DAYS at 30, index 29 gets today, index 28 yesterday, and index 0 the day 29
            // days back.
            days[i] = dayFormat.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setGravity(Gravity.CENTER);
        // The wheel value is an index into days, from 0 to 29, and it starts on 29, which is
        // today.
        final NumberPicker dayWheel = addWheel(wheels, 0, DAYS - 1, DAYS - 1);
        dayWheel.setDisplayedValues(days);
        final NumberPicker hourWheel = addWheel(wheels, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minuteWheel = addWheel(wheels, 0, 59, now.get(Calendar.MINUTE));
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setView(wheels)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // %02d pads to two digits, so hour 7 and minute 5 append "-07-05" to the
                        // chosen day label.
                        String time = String.format(Locale.US, "%s-%02d-%02d", days[dayWheel.getValue()],
                                hourWheel.getValue(), minuteWheel.getValue());
                        // Always passes true, because the string carries the hour and minute.
                        mDateChooseInterface.getDateTime(time, true);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The range is set before the value because NumberPicker keeps its value within min and max,
     * so a value set first would be clamped to the old range.
     */
    private NumberPicker addWheel(LinearLayout parent, int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(mContext);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        parent.addView(wheel);
        return wheel;
    }

    public interface DateChooseInterface {
        /**
         * @param time        the pick as "yyyy-MM-dd-HH-mm"
         * @param longOrShort true when the time holds the hour and minute as well as the date
         */
        void getDateTime(String time, boolean longOrShort);
    }
}
