package com.fenlenia.lsplat.bitdog.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Shares a saved picture or video with another app chosen by the user.
 */
public class ShareUtil {

    private static void share(Context context, File file, String title, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, MediaUtils.getImgUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        // NEW_TASK lets the context be a non-activity one; starting an activity from such a
        // context without it throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void shareImage(Context context, File file, String title) {
        share(context, file, title, "image/*");
    }

    public static void shareVideo(Context context, File file, String title) {
        share(context, file, title, "video/*");
    }
}
