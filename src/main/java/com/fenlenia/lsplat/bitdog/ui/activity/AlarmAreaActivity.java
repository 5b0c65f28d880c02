/*
 * Edits and saves a camera's alarm area as a bit grid. onCreate reads the device settings and the
 * equipment from the intent and builds an AreaView over a copy of the row masks; the two buttons
 * fill or clear every cell, and the title's right text sends the rows with the equipment's local
 * credentials. The reply arrives as a Result event; only the area from it is copied into the held
 * settings, which are then posted on EventBus before the screen closes.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.DeviceNativeInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The motion detection area of a camera: a grid over the picture, one bit mask per row
 * (DeviceNativeInfo.getAreaAlarm, bit n is column n). Cells are toggled by touch and the grid
 * is saved with 1002 "areaAlarm".
 */
public class AlarmAreaActivity extends BaseActivity implements View.OnClickListener {
    /** Cells a row; with the 9 rows devices report, the cells of a 16:9 picture are square. */
    public static final int COLUMNS = 16;

    private TitleView mTitle;
    private AreaView mAreaView;
    private DeviceNativeInfo deviceNativeInfo;
    private EqupInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_area);
        deviceNativeInfo = (DeviceNativeInfo) getIntent().getSerializableExtra("deviceNativeInfo");
        info = (EqupInfo) getIntent().getSerializableExtra("equipment_key");
        // Without a non-empty row list there is nothing to measure or draw, and without the
        // equipment there are no credentials to send, so the screen closes; the return keeps the
        // views below from being set up.
        if (deviceNativeInfo == null || deviceNativeInfo.getAreaAlarm() == null
                || deviceNativeInfo.getAreaAlarm().isEmpty() || info == null) {
            finish();
            return;
        }
        mTitle = findViewById(R.id.alarm_area_title);
        mTitle.setTitle(getString(R.string.alarm_area));
        mTitle.setTitleRightText(getString(R.string.sure));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveArea();
            }
        });
        mAreaView = new AreaView(this, deviceNativeInfo.getAreaAlarm());
        ((FrameLayout) findViewById(R.id.alarm_area_container)).addView(mAreaView);
        findViewById(R.id.alarm_area_all).setOnClickListener(this);
        findViewById(R.id.alarm_area_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_area_all:
                mAreaView.fill(true);
                break;
            case R.id.alarm_area_clear:
                mAreaView.fill(false);
                break;
        }
    }

    private void saveArea() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", info.getLocalUser());
            jsonObject.put("device_id", info.getEqupId());
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", info.getLocalPwd());
            jsonObject.put("channel", 0);
            // The masks go out as a JSON array of integers, one per row from top to bottom, just
            // as the view holds them.
            jsonObject.put("areaAlarm", new JSONArray(mAreaView.getRows()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(1002, jsonObject.toString(), 1);
        // The progress dialog shows only when the command was accepted; getTheResult dismisses it
        // when the reply comes.
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * The saved area goes back to the detail screen as its new DeviceNativeInfo, then the screen
     * closes.
     */
    @Subscribe
    public void getTheResult(Result result) {
        // Every Result on the bus reaches this subscriber, so replies to other commands are
        // ignored.
        if (result.getCmd() != 1002) {
            return;
        }
        dismissProgressDialog();
        KLog.getInstance().d("AlarmAreaActivity 1002 result %d", result.getExecResult()).print();
        if (result.getExecResult() == 0 && result.getObj() != null) {
            // Only the area is taken from the reply; every other setting this screen received
            // stays as it was in the posted object.
            deviceNativeInfo.setAreaAlarm(((DeviceNativeInfo) result.getObj()).getAreaAlarm());
            EventBus.getDefault().post(deviceNativeInfo);
            // The toast and finish run as a posted task, after the updated settings have been sent
            // on the bus.
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.ToastMessage(AlarmAreaActivity.this, getString(R.string.set_success));
                    finish();
                }
            }, 3);
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }

    /**
     * The grid: a touch on a cell flips it, and a drag gives every cell it passes the state the
     * first cell took.
     */
    public static class AreaView extends View {
        /**
         * One mask per row, copied from the list passed in, so cell edits change nothing the
         * caller holds; getRows hands out this same list.
         */
        private final List<Integer> rows;
        private final Paint linePaint = new Paint();
        private final Paint cellPaint = new Paint();
        /**
         * State the first touched cell took on ACTION_DOWN; every move applies it, so one drag
         * only sets or only clears.
         */
        private boolean paintOn;

        public AreaView(Context context, List<Integer> rows) {
            super(context);
            this.rows = new ArrayList<>(rows);
            linePaint.setColor(Color.WHITE);
            linePaint.setStrokeWidth(1);
            cellPaint.setColor(Color.argb(0x80, 0xE6, 0x00, 0x12));
            setBackgroundColor(Color.DKGRAY);
        }

        public List<Integer> getRows() {
            return rows;
        }

        public void fill(boolean on) {
            for (int r = 0; r < rows.size(); r++) {
                // (1 << 16) - 1 is 65535, the low 16 bits set, one per column; clearing writes 0.
                rows.set(r, on ? (1 << COLUMNS) - 1 : 0);
            }
            invalidate();
        }

        private boolean isOn(int row, int column) {
            // Column c is bit c of the row's mask: a row value of 5 (binary 101) has columns 0 and
            // 2 on.
            return (rows.get(row) & (1 << column)) != 0;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height follows width so cells come out square: 1600 pixels wide with 9 rows gives
            // 1600 * 9 / 16 = 900 pixels high, cells 100 by 100.
            setMeasuredDimension(width, width * rows.size() / COLUMNS);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cw = getWidth() / (float) COLUMNS;
            float ch = getHeight() / (float) rows.size();
            for (int r = 0; r < rows.size(); r++) {
                for (int c = 0; c < COLUMNS; c++) {
                    if (isOn(r, c)) {
                        // Filled cells are drawn first and the grid lines after, so the lines stay
                        // visible over filled areas.
                        canvas.drawRect(c * cw, r * ch, (c + 1) * cw, (r + 1) * ch, cellPaint);
                    }
                }
            }
            for (int c = 1; c < COLUMNS; c++) {
                canvas.drawLine(c * cw, 0, c * cw, getHeight(), linePaint);
            }
            for (int r = 1; r < rows.size(); r++) {
                canvas.drawLine(0, r * ch, getWidth(), r * ch, linePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A touch maps to a cell by scaling: at 1600 pixels wide, x = 250 gives 250 * 16 /
            // 1600 = 2.5, truncated to column 2.
            int c = (int) (event.getX() * COLUMNS / getWidth());
            int r = (int) (event.getY() * rows.size() / getHeight());
            // A drag past an edge gives an index outside the grid; the event is still consumed so
            // the gesture keeps coming here, but nothing changes.
            if (c < 0 || c >= COLUMNS || r < 0 || r >= rows.size()) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The first cell flips, and the state it flips to is kept for the rest of the
                // gesture.
                paintOn = !isOn(r, c);
            } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                return true;
            }
            // Sets or clears bit c: with row value 5 and column 2, clearing gives 5 & ~4 = 1;
            // setting column 1 on a row of 1 gives 1 | 2 = 3.
            rows.set(r, paintOn ? rows.get(r) | (1 << c) : rows.get(r) & ~(1 << c));
            invalidate();
            return true;
        }
    }
}
