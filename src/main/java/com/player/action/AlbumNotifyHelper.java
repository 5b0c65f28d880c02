/*
 * Single static helper that writes one row for a finished video into the media store's external
 * video table, so that album apps can list it, and then logs the path.
 */
package com.player.action;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import java.io.File;

/**
 * Makes recorded videos known to the system album.
 */
public class AlbumNotifyHelper {

    /**
     * Adds the video file to the media store with its size, frame size and duration (ms).
     */
    public static void insertVideoToMediaStore(Context context, String filePath, long createTime, int width, int height, long duration) {
        File file = new File(filePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, filePath);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // The MIME type is always given as MP4, whatever the file's extension.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // File.length() reads 0 for a missing file, so the row is still inserted, with size 0.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // DATE_ADDED is in seconds, while createTime is given in milliseconds.
        values.put(MediaStore.MediaColumns.DATE_ADDED, createTime / 1000);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        KLog.getInstance().d("AlbumNotifyHelper inserted %s", filePath).print();
    }
}
