/*
 * Switches the app's language by an index into a fixed locale table, and also gives version
 * lookups and a thread-pool factory. setLanguage sets the JVM default locale and the configuration
 * of both the given context's and the application's resources. When either changed, it posts a
 * refresh event on EventBus. The pull-to-refresh texts are static fields of the refresh library,
 * so setString must run again after a switch to reload them in the new language.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.fenlenia.lsplat.bitdog.R;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * App version, the app's language and small helpers.
 */
public class MyUtils {
    /**
     * The languages of R.array.language_arrays, by index; index 0 ("auto") and -1 (never chosen)
     * follow the phone's language.
     */
    private static final Locale[] LANGUAGES = {
            null,
            Locale.SIMPLIFIED_CHINESE,
            Locale.TRADITIONAL_CHINESE,
            Locale.ENGLISH
    };

    /** the phone's language when the app started */
    private static Locale defaultLocale = Locale.getDefault();

    /**
     * Replaces the locale that index 0 or -1 falls back to, for later setLanguage calls; resources
     * already set keep theirs.
     */
    public static void setDefaultLocale(Locale locale) {
        defaultLocale = locale;
    }

    /**
     * Shows the app in the language at index of language_arrays (0 or -1: the phone's language),
     * for this context and the whole app. When either was in another language, the screens are
     * told with the EventBus string "event_refresh_language" to write their texts again.
     */
    public static void setLanguage(Context context, int index) {
        // 2 gives TRADITIONAL_CHINESE. 0, -1 and any index of 4 or more give defaultLocale. The
        // test index > 0 keeps the null at slot 0 from being used.
        Locale locale = index > 0 && index < LANGUAGES.length ? LANGUAGES[index] : defaultLocale;
        // This also changes Locale.getDefault(), which TimeUtils formats with, so dates follow the
        // chosen language.
        Locale.setDefault(locale);
        boolean changed = applyLocale(context.getResources(), locale);
        // The non-short-circuit |= makes sure the application's resources are updated even when
        // the context's resources already changed.
        changed |= applyLocale(context.getApplicationContext().getResources(), locale);
        if (changed) {
            EventBus.getDefault().post("event_refresh_language");
        }
    }

    /**
     * Sets the locale on the resources; true when it was another one before.
     */
    private static boolean applyLocale(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        // Compares with equals, so zh_CN and plain zh count as different and trigger an update.
        if (locale.equals(config.locale)) {
            return false;
        }
        config.setLocale(locale);
        // setLocale only changes the configuration object; updateConfiguration makes the resources
        // use it for later lookups.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return true;
    }

    /**
     * Puts the pull-to-refresh texts in the current language.
     */
    public static void setString(Context context) {
        // These are static, app-wide fields. The header and footer share the strings refreshing
        // and loading.
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = context.getString(R.string.pull_down_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = context.getString(R.string.refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = context.getString(R.string.loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = context.getString(R.string.release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_FINISH = context.getString(R.string.refresh_complete);
        ClassicsHeader.REFRESH_HEADER_FAILED = context.getString(R.string.refresh_failed);
        ClassicsHeader.REFRESH_HEADER_LASTTIME = context.getString(R.string.last_update);
        ClassicsFooter.REFRESH_FOOTER_PULLUP = context.getString(R.string.pull_up_load);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = context.getString(R.string.realse_load);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = context.getString(R.string.refreshing);
        ClassicsFooter.REFRESH_FOOTER_LOADING = context.getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = context.getString(R.string.load_complete);
        ClassicsFooter.REFRESH_FOOTER_FAILED = context.getString(R.string.load_failed);
        ClassicsFooter.REFRESH_FOOTER_ALLLOADED = context.getString(R.string.load_all);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // The app's own package is looked up, and the checked NameNotFoundException becomes an
            // unchecked IllegalStateException so callers need no try.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's version name, e.g. "1.2.0".
     */
    public static String getversion(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getversionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    /**
     * A new pool running at most max tasks at once, the others waiting; idle threads end after a
     * minute.
     */
    public static ExecutorService newCachedThreadPool(int max) {
        // Core and maximum are both max, so at most max threads run and further tasks wait in the
        // unbounded queue. allowCoreThreadTimeOut lets even those threads end after 60 s idle. A
        // max below 1 throws IllegalArgumentException.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(max, max, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
