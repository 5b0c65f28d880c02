/*
 * Two static helpers: a minutes-and-seconds formatter and a recursive byte counter for a folder
 * tree.
 */
package com.pellarel.player.utils;

import java.io.File;
import java.util.Locale;

/**
 * File and time helpers of the player.
 */
public class FileUtil {

    /**
     * Formats a duration in milliseconds as minutes and seconds, for example 62000 as "01:02".
     */
    public static String formatTime(long time) {
        // Integer division drops the milliseconds, and minutes are not split into hours. For
        // example, 3723000 ms is 3723 s, shown as "62:03".
        long seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Total size in bytes of the files under the folder, 0 when it does not exist.
     */
    public static long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for a path that does not exist or cannot be listed, which is why
        // such a path counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
