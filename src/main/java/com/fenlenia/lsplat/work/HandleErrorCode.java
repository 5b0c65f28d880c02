/*
 * Translates a numeric result code into the string resource id of its message, shared through one
 * eagerly created instance. Several codes share a message, and codes without a case give 0.
 */
package com.fenlenia.lsplat.work;

public class HandleErrorCode {

    private HandleErrorCode() {
    }

    private static final HandleErrorCode ourInstance = new HandleErrorCode();

    public static HandleErrorCode getInstance() {
        return ourInstance;
    }


    public int error(int resultCode, int target) {
        int resId = 0;
        switch (resultCode) {
            // Success returns 0, the same value as an unmapped code, so the return value alone
            // cannot tell them apart.
            case 0:
                return 0;
            case 10001:
                resId = R.string.system_error;
                break;
            case 20003:
                resId = R.string.response_error;
                break;
            case 10004:
                resId = R.string.params_error;
                break;
            // 10005 and 10006 share the wifi-closed message, while 10009, 10010 and 10012 all map
            // to web_response_error.
            case 10005:
            case 10006:
                resId = R.string.wifi_closed;
                break;
            case 10007:
                resId = R.string.no_wifi;
                break;
            case 10008:
                resId = R.string.wifi_connect_fail_error;
                break;
            case 10009:
                resId = R.string.web_response_error;
                break;
            case 10010:
                resId = R.string.web_response_error;
                break;
            case 10011:
                resId = R.string.no_cookie_error;
                break;
            case 10012:
                resId = R.string.web_response_error;
                break;
            case 10013:
                resId = R.string.http_connect_error;
                break;
            case 20005:
                resId = R.string.direct_exists;
                break;
            case 20006:
                resId = R.string.no_permission_device;
                break;
        }

        // Codes without a case, such as 30004 to 30006 posted by PayActivity, leave resId at 0.
        return resId;
    }
}
