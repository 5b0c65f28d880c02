/*
 * Turns the spinner position saved in StringCache into a byte count by reading the matching entry
 * of the traffic_limit_values string array.
 */
package com.fenlenia.lsplat.work.utils;

import android.content.Context;

import com.fenlenia.lsplat.work.R;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

/**
 * Mobile-data reminder limits, in megabytes, as the settings spinner shows them. The entry chosen
 * there (its position kept under flow_tips_value_key) is the limit in force.
 */
public class TrafficLimitValue {
    public static int array_2 = R.array.traffic_limit_values;

    /** The limit in force, in bytes. */
    public static long getMaxBytes(Context context) {
        int chosen = Integer.parseInt(StringCache.getInstance().queryCache("flow_tips_value_key", "0"));
        String limit = context.getResources().getStringArray(array_2)[chosen];
        // Every non-digit character is stripped before parsing, so an entry such as "50MB" gives
        // 50 * 1024 * 1024 = 52428800 bytes. The stored position must be a valid index into the
        // array, and the entry must contain a digit, or parsing throws.
        return Long.parseLong(limit.replaceAll("[^0-9]", "")) * 1024 * 1024;
    }
}
