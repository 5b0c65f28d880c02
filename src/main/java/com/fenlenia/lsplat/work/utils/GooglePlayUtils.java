/*
 * Two stateless helpers keyed on the Play Store package name: one reports which installer put the
 * app on the device, the other opens the app's store listing and falls back to the web listing
 * when the store app cannot take the intent.
 */
package com.fenlenia.lsplat.work.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Where the app was installed from, and opening its page in Google Play.
 */
public class GooglePlayUtils {
    private static final String PLAY_STORE = "com.android.vending";

    /** "googleplay" when Google Play installed the app, otherwise "defaultservice" (own updates). */
    public static String getPublicChannel(Context context) {
        // The installer name is null for an app installed outside any store, and that case falls
        // through to "defaultservice".
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return PLAY_STORE.equals(installer) ? "googleplay" : "defaultservice";
    }

    /** Opens the app's page in Google Play, or in the browser when the store is missing. */
    public static void openAppRating(Context context) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Pinning the intent to the store package makes startActivity throw
        // ActivityNotFoundException when the store app is absent, which is what triggers the
        // browser fallback.
        intent.setPackage(PLAY_STORE);
        // Needed so startActivity also works when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }
}
