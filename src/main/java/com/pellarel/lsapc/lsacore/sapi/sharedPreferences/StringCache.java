/*
 * Looks up the preferences file on every call through BitdogInterface's application context, so it
 * can be used only after BitdogInterface.init has stored that context.
 */
package com.pellarel.lsapc.lsacore.sapi.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellarel.lsapc.lsacore.BitdogInterface;

/**
 * Persistent key/value strings of the app, kept in SharedPreferences.
 */
public class StringCache {
    private static final String PREFS_NAME = "string_cache";
    private static final StringCache INSTANCE = new StringCache();

    public static StringCache getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return BitdogInterface.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void addCache(String key, String value) {
        // apply writes to disk asynchronously, but the new value is visible to queryCache at once.
        prefs().edit().putString(key, value).apply();
    }

    public String queryCache(String key, String def) {
        return prefs().getString(key, def);
    }
}
