/*
 * Turns epoch stamps into text and a day into seconds, with a new SimpleDateFormat on every call,
 * since that class is not thread-safe. Methods that take seconds multiply by 1000; those that take
 * milliseconds use the value as is. Non-numeric text throws NumberFormatException.
 */
package com.fenlenia.lsplat.bitdog.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps to text and back, in the phone's time zone. The cloud service counts in seconds
 * since the epoch, the app's own files in milliseconds.
 */
public class TimeUtils {

    private static String format(long millis, String pattern) {
        // The default locale is what MyUtils.setLanguage sets, so month and day names in a pattern
        // follow the chosen language. The time zone is the phone's default.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds as text in the pattern.
     */
    public static String getDateToString(long millis, String pattern) {
        return format(millis, pattern);
    }

    /**
     * Milliseconds (as text) to the day, "yyyy-MM-dd".
     */
    public static String getStringToDate(String millis) {
        // The one-argument form takes milliseconds; the two-argument overload takes seconds.
        return format(Long.parseLong(millis), "yyyy-MM-dd");
    }

    /**
     * Seconds (as text, as the cloud service sends them) in the pattern.
     */
    public static String getStringToDate(String seconds, String pattern) {
        // "1700000000" seconds become 1700000000000 ms before formatting.
        return format(Long.parseLong(seconds) * 1000L, pattern);
    }

    /**
     * A day "yyyy-MM-dd" to the seconds of its start, as text.
     */
    public static String getTime(String date) {
        try {
            // The day is read at local midnight in the default time zone, and the integer division
            // drops the milliseconds. Unparseable text becomes an IllegalArgumentException
            // carrying the text.
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime() / 1000L);
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    /**
     * Seconds (as text) to "yyyy-MM-dd HH:mm:ss".
     */
    public static String timedate(String seconds) {
        return format(Long.parseLong(seconds) * 1000L, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Milliseconds (as text) to "yyyy-MM-dd HH:mm:ss".
     */
    public static String timeMillisecond(String millis) {
        return format(Long.parseLong(millis), "yyyy-MM-dd HH:mm:ss");
    }
}
