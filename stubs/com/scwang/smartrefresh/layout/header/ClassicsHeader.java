// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which is not served: the
// header above the list that tells the pull-to-refresh state and the time of the last refresh.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.text.DateFormat;
import java.util.Date;

/**
 * Holds only a title and a time line, while the library's header also shows an arrow and a
 * progress image.
 */
public class ClassicsHeader extends LinearLayout {
    public static String REFRESH_HEADER_PULLDOWN = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_LOADING = "Loading...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refresh finished";
    public static String REFRESH_HEADER_FAILED = "Refresh failed";
    public static String REFRESH_HEADER_LASTTIME = "'Last update' M-d HH:mm";

    private final TextView titleText;
    private final TextView lastUpdateText;
    /**
     * Starts as null, so no time shows until setTimeFormat is called, unlike the library's header,
     * which starts with a format built from REFRESH_HEADER_LASTTIME.
     */
    private DateFormat timeFormat;
    private Date lastTime;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(DensityUtil.dp2px(60));
        titleText = new TextView(context);
        lastUpdateText = new TextView(context);
        lastUpdateText.setVisibility(View.GONE);
        addView(titleText);
        addView(lastUpdateText);
        titleText.setText(REFRESH_HEADER_PULLDOWN);
    }

    /**
     * Format of the "last update" line, e.g. a SimpleDateFormat with quoted text.
     */
    public void setTimeFormat(DateFormat format) {
        timeFormat = format;
        showLastTime();
    }

    /**
     * Shows the text of the layout's state (one of the REFRESH_HEADER_* texts).
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * A refresh succeeded now.
     */
    public void refreshed() {
        lastTime = new Date();
        showLastTime();
    }

    private void showLastTime() {
        if (lastTime != null && timeFormat != null) {
            lastUpdateText.setText(timeFormat.format(lastTime));
            lastUpdateText.setVisibility(View.VISIBLE);
        }
    }
}
