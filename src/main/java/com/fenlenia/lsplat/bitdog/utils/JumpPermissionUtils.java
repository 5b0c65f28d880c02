/*
 * Opens this app's details page in the system settings. When no activity can take that intent, it
 * opens the general settings screen instead.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings page of this app, where the user grants the permissions refused with
 * "don't ask again".
 */
public class JumpPermissionUtils {

    public static void GoToSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // This second start is not guarded, so a failure here reaches the caller.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
