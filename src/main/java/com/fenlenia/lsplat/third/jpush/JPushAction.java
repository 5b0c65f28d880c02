/*
 * Keeps the user's push on/off choice in StringCache and forwards tagging, checking and closing of
 * push to FCMHandler. The stored status is treated as open until openClose(false) writes the
 * closed value. The static isRunning flag is set once a check, or a start with a non-empty id, has
 * run.
 */
package com.fenlenia.lsplat.third.jpush;

import android.text.TextUtils;

import com.fenlenia.lsplat.third.fcm.FCMHandler;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;

public class JPushAction {

    private static final String TAG = "JPushAction";

    /**
     * Static, so init sets it once per process however many instances exist.
     */
    private static volatile boolean isInit = false;
    public static volatile boolean isRunning = false;
    private static final String JPUSH_STATUS_KEY = "JPush_status_key_v";
    private static final String OPEN = "open_status";
    private static final String CLOSE = "close_status";

    public static final int SET_TAG_SEQUENCE = 340;
    public static final int CLEAN_TAG_SEQUENCE = 341;
    public static final int QUERY_TAG_SEQUENCE = 342;

    public JPushAction() {

    }

    public void init() {
        if (isInit)
            return;
        isInit = true;
    }

    /**
     * With nothing stored, the query default is OPEN, so isOpen returns true and isClose returns
     * false.
     */
    public static boolean isOpen() {
        String status = StringCache.getInstance().queryCache(JPUSH_STATUS_KEY, OPEN);
        return OPEN.equals(status);
    }

    public static boolean isClose() {
        String status = StringCache.getInstance().queryCache(JPUSH_STATUS_KEY, OPEN);
        return CLOSE.equals(status);
    }

    public static void openClose(boolean isOpen) {
        if (isOpen)
            StringCache.getInstance().addCache(JPUSH_STATUS_KEY, OPEN);
        else
            StringCache.getInstance().addCache(JPUSH_STATUS_KEY, CLOSE);
    }

    public void checkJpushTag() {
        FCMHandler.checkPush();
        if (isRunning)
            return;
        isRunning = true;
    }

    public void startJPush(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            // An empty or null id is reported on the EventBus with code 10004, and FCMHandler is
            // not called.
            EventBus.getDefault().post(Result.getFastResult(10004, 2008));  // 空参数
            return;
        }
        // The tag is added on every valid call; isRunning only guards the setting of the flag
        // itself.
        FCMHandler.addTag(uniqueId);
        if (isRunning)
            return;
        isRunning = true;
    }

    public void stopJPush() {
        FCMHandler.closePush();
    }

    private void unUseJPush() {
    }

}
