package com.fenlenia.lsplat.work.utils;

import android.content.Context;

import com.fenlenia.lsplat.work.R;

/**
 * Mobile-data reminder limits, in megabytes, as the settings spinner shows them. The spinner
 * keeps its first entry, so that entry is the limit in force.
 */
public class TrafficLimitValue {
    public static int array_2 = R.array.traffic_limit_values;

    /** The limit in force, in bytes. */
    public static long getMaxBytes(Context context) {
        String first = context.getResources().getStringArray(array_2)[0];
        return Long.parseLong(first.replaceAll("[^0-9]", "")) * 1024 * 1024;
    }
}
