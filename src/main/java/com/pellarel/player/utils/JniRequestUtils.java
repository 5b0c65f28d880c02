/*
 * Turns a key-value map into JSON object text, one key per map entry, for requests to the native
 * player.
 */
package com.pellarel.player.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the JSON text the native player takes as a request.
 */
public class JniRequestUtils {

    public static String getRequestToJni(Map<String, Object> params) {
        return new JSONObject(params).toString();
    }
}
