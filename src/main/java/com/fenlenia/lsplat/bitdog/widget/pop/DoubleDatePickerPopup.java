/*
 * Lets the user pick a start time and an end time of day in two pickers inside a centred, dimmed
 * popup. Both times arrive as "HH:mm" strings. They are parsed to millis to position the pickers
 * and shown in the start and end labels. Each picker reports changes to onSelected, which formats
 * the millis back to "HH:mm", updates its label and stores the result. getStartTimeText and
 * getEndTimeText return that stored value, or the original string if that picker never reported a
 * change. Cancel only dismisses, while the confirm handler comes from the caller.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.widget.timePicker.PickTimeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DoubleDatePickerPopup extends BaseCustomPopup implements PickTimeView.onSelectedChangeListener {

    private PickTimeView startTimeView;
    private PickTimeView endTimeView;
    /**
     * Times picked by the user. Each is null until its picker reports a change.
     */
    private String timeStart, timeEnd;
    private TextView cancel;
    private TextView start;
    private TextView end;
    private TextView sure;
    private Context mContext;
    private String startTime;
    private String endTime;
    /**
     * Created in initViews, so getLongTime and onSelected depend on initViews having run.
     */
    private SimpleDateFormat sdfTime;

    public DoubleDatePickerPopup(Context context, String starTime, String endTime) {
        super(context);
        this.mContext = context;
        this.startTime = starTime;
        this.endTime = endTime;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.double_datepicker_popup_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        startTimeView = getView(R.id.start_time);
        endTimeView = getView(R.id.end_time);
        start = getView(R.id.start_tv);
        end = getView(R.id.end_tv);
        sure = getView(R.id.sure);
        cancel = getView(R.id.cancel);
        startTimeView.setViewType(2);
        endTimeView.setViewType(2);
        // The pattern has no date part. Parsing "08:30" gives 08:30 on the epoch day in the
        // default time zone, and formatting uses the same zone, so the hour and minute come back
        // unchanged.
        sdfTime = new SimpleDateFormat("HH:mm");
        long startTimeMillis = getLongTime(startTime);
        startTimeView.setTimeMillis(startTimeMillis);
        long endTimeMillis = getLongTime(endTime);
        endTimeView.setTimeMillis(endTimeMillis);
        // R.string.start is used as a format pattern, with the time string as its argument.
        start.setText(String.format(mContext.getString(R.string.start), startTime));
        end.setText(String.format(mContext.getString(R.string.end), endTime));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        startTimeView.setOnSelectedChangeListener(this);
        endTimeView.setOnSelectedChangeListener(this);
    }

    /**
     * Text that does not parse as "HH:mm" prints the ParseException and returns 0. That 0 is what
     * the picker is then set to.
     */
    private long getLongTime(String sdfStartTime) {
        long mTime = 0;
        try {
            mTime = sdfTime.parse(sdfStartTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mTime;
    }

    @Override
    public void onSelected(PickTimeView view, long time) {
        // Both pickers share this listener, so an identity comparison decides which label and
        // field to update.
        if (view == startTimeView){
            timeStart = sdfTime.format(time);
            start.setText(String.format(mContext.getString(R.string.start), timeStart));
        }else if (view == endTimeView){
            timeEnd = sdfTime.format(time);
            end.setText(String.format(mContext.getString(R.string.end), timeEnd));
        }
    }

    public DoubleDatePickerPopup sureTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            sure.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Falls back to the constructor's start time when the picker was never changed.
     */
    public String getStartTimeText(){
        if (!TextUtils.isEmpty(timeStart)){
            return timeStart;
        }
        return startTime;
    }

    public String getEndTimeText(){
        if (!TextUtils.isEmpty(timeEnd)){
            return timeEnd;
        }
        return endTime;
    }
}
