/*
 * Works out which of the asked permissions are still missing. Then it either reports that all are
 * granted, requests only the missing ones, or sorts them into "may ask again" and "refused for
 * good". The sorting joins the system's rationale flag with a per-permission marker in StringCache
 * that the screens write once they have asked. Every method that requests or checks the rationale
 * casts the context to Activity. The dialog's answer comes back to onRequestPermissionsResult,
 * where isPermissionRequestSuccess reads it.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests. The screens record each permission they have asked for
 * in StringCache under its own name, which tells "never asked" from "refused with don't ask again"
 * (the system answers both the same way).
 */
public class MyPermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the input order and any duplicates; an empty input gives an empty array.
     */
    private static String[] denied(Context context, String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                list.add(permission);
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Asks the user for the permissions; the answer comes to the activity's
     * onRequestPermissionsResult with requestCode. The context must be an Activity.
     */
    public static void requestMorePermissions(Context context, String[] permissions, int requestCode) {
        // Throws ClassCastException when the context is not an Activity.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    /**
     * Calls back at once when all are granted, otherwise asks for the missing ones.
     */
    public static void checkAndRequestMorePermissions(Context context, String[] permissions, int requestCode,
                                                      PermissionRequestSuccessCallBack callBack) {
        // Only the missing ones are requested: with CAMERA granted and storage not, the dialog
        // asks for storage alone.
        String[] denied = denied(context, permissions);
        if (denied.length == 0) {
            // Runs synchronously on the caller's thread. After a request, the callback is not
            // called; the caller learns the outcome in onRequestPermissionsResult.
            callBack.onHasPermission();
        } else {
            requestMorePermissions(context, denied, requestCode);
        }
    }

    /**
     * Tells whether all are granted, some were refused but may be asked again (or were never asked),
     * or some were refused for good.
     */
    public static void checkMorePermissions(Context context, String[] permissions, PermissionCheckCallBack callBack) {
        String[] denied = denied(context, permissions);
        if (denied.length == 0) {
            callBack.onHasPermission();
            return;
        }
        // The first missing permission that was never asked, or that the system would ask about
        // again, decides the result. Only when every missing one was asked before and has no
        // rationale is it "don't ask again". For example, camera refused for good plus storage
        // never asked gives onUserHasAlreadyTurnedDown.
        for (String permission : denied) {
            // Any non-empty cached value counts as "asked before"; an empty one counts as never
            // asked.
            boolean neverAsked = StringCache.getInstance().queryCache(permission, "").isEmpty();
            if (neverAsked || ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                // Both callbacks get the whole missing array, not just the permission that
                // decided.
                callBack.onUserHasAlreadyTurnedDown(denied);
                return;
            }
        }
        callBack.onUserHasAlreadyTurnedDownAndDontAsk(denied);
    }

    /**
     * True when the request answered with every permission granted.
     */
    public static boolean isPermissionRequestSuccess(int[] grantResults) {
        // A null or empty array counts as failure; the system gives an empty one when the request
        // is cancelled.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface PermissionCheckCallBack {
        void onHasPermission();

        /** refused before (or never asked): the caller asks again */
        void onUserHasAlreadyTurnedDown(String... permission);

        /** refused with "don't ask again": only the settings page can grant them */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();
    }
}
