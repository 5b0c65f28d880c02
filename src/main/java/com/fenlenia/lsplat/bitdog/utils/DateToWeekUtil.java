/*
 * Two unrelated helpers: a weekday index from the default calendar and a byte-count formatter.
 */
package com.fenlenia.lsplat.bitdog.utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Today's weekday as the devices count it, and readable byte sizes.
 */
public class DateToWeekUtil {

    /**
     * Today's weekday: 0 = Sunday ... 6 = Saturday (the order of week_array and of the devices'
     * weekly schedules).
     */
    public static int DataToWeek() {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives 0 to 6.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * A size in bytes as "512B", "1.50KB", "12.00MB", "1.82GB" or "2.00TB".
     */
    public static String getPrintSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        if (size < 1024) {
            return size + units[0];
        }
        double value = size;
        int unit = 0;
        // Divides until the value is under 1024 or the unit is TB, so 1572864 gives 1.5 and
        // "1.50MB", and anything past TB stays in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
