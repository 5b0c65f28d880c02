/*
 * Application start-up that registers five worker classes with BitdogInterface, then initialises
 * it with an SQLite helper and sets up the native media player. It then clears the cached login
 * user id, applies the stored language index, creates the file directories and fills the refresh
 * header and footer texts from string resources. It also keeps a list of soft references to
 * activities: addActivity adds an activity or moves it to the end, destoryActivity removes one,
 * hasMain looks for MainActivity, and exit finishes them all. Soft references may be cleared at
 * any time, so each method skips entries whose activity is gone.
 */
package com.fenlenia.lsplat.bitdog.base;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.third.jpush.PushWork;
import com.fenlenia.lsplat.work.WebDeviceDetailWork;
import com.fenlenia.lsplat.work.WebDeviceWork;
import com.fenlenia.lsplat.work.Work;
import com.fenlenia.lsplat.work.db.SQLiteHelper;
import com.fenlenia.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.DeviceWorker;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MyApplication extends MultiDexApplication{
    private final static String TAG = "MyApplication";
    /**
     * Order matters: addActivity keeps the most recently added or re-added activity last. Only
     * addActivity prunes cleared entries.
     */
    private List<SoftReference<Activity>> activitys = new ArrayList<SoftReference<Activity>>();

    @Override
    public void onCreate() {
        super.onCreate();
        MyUtils.setDefaultLocale(Locale.getDefault());//获取系统语言;
        KLog.getInstance().d("onCreate running.").tag(TAG).print();
        BitdogInterface.getInstance().registeredWorker(Work.class);
        BitdogInterface.getInstance().registeredWorker(WebDeviceWork.class);
        BitdogInterface.getInstance().registeredWorker(DeviceWorker.class);
        BitdogInterface.getInstance().registeredWorker(WebDeviceDetailWork.class);
        BitdogInterface.getInstance().registeredWorker(PushWork.class);
        BitdogInterface.getInstance().init(this, new SQLiteHelper(this));
        NativeMediaPlayer.JniInitClassToJni();
        NativeMediaPlayer.JniEnableDebugLog(1);
        // Overwrites any cached login user id at every process start.
        StringCache.getInstance().addCache("login_user_id", "");
        setlanguage();
        FileManager.initDir();
        setString();
    }

    /**
     * 设置语言
     */
    private void setlanguage(){
        try{
            // With nothing stored, "-1" is parsed and written back, so the key exists afterwards.
            // Example: no key leads to setLanguage(this, -1). A non-numeric value throws, is
            // caught, and both the write and setLanguage are skipped.
            int index = Integer.parseInt(StringCache.getInstance().queryCache("language_key", "-1"));
            StringCache.getInstance().addCache("language_key", String.valueOf(index));
            MyUtils.setLanguage(this, index);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setString(){
        // These static fields are shared by every ClassicsHeader and ClassicsFooter. They are read
        // from resources only once, here at start-up; onConfigurationChanged below only logs and
        // does not refresh them.
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.pull_down_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_complete);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.refresh_failed);
        ClassicsHeader.REFRESH_HEADER_LASTTIME = getString(R.string.last_update);
        ClassicsFooter.REFRESH_FOOTER_PULLUP = getString(R.string.pull_up_load);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.realse_load);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.refreshing);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.load_complete);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.load_failed);
        ClassicsFooter.REFRESH_FOOTER_ALLLOADED = getString(R.string.load_all);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KLog.getInstance().d("onConfigurationChanged running.").tag(TAG).print();
    }

    /**
     * Walks the list and drops cleared references, decrementing i and size so the next entry is
     * not skipped. If a is already present it is swapped with the last entry and the method
     * returns; otherwise a is appended. Example: [A, B, C] with addActivity(A) becomes [C, B, A].
     */
    public void addActivity(Activity a) {
        int size = activitys.size();
        for (int i = 0; i < size; i++) {
            SoftReference<Activity> temp = activitys.get(i);
            Activity t = temp.get();
            if (t == null) {
                // SoftReference does not override equals, so this removes exactly this entry.
                activitys.remove(temp);
                i -= 1;
                size -= 1;
            } else if (t == a) {
                if (i != (size - 1)) {
                    int right = size - 1;
                    Collections.swap(activitys, i, right);
                }
                return;
            }
        }
        activitys.add(new SoftReference<Activity>(a));
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers alter the tracking.
     */
    public List<SoftReference<Activity>> queryActivity() {
        return activitys;
    }

    /**
     * Removes only the first entry holding a and leaves cleared entries in place.
     */
    public void destoryActivity(Activity a) {
        int size = activitys.size();
        for (int i = 0; i < size; i++) {
            SoftReference<Activity> temp = activitys.get(i);
            Activity t = temp.get();
            if (t != null && t == a) {
                activitys.remove(temp);
                return;
            }
        }
    }

    public boolean hasMain() {
        int size = activitys.size();
        for (int i = 0; i < size; i++) {
            SoftReference<Activity> temp = activitys.get(i);
            Activity t = temp.get();
            // The class must match exactly, so a subclass of MainActivity does not count.
            if (t != null && t.getClass() == MainActivity.class) {
                return true;
            }
        }
        return false;
    }

    public void exit() {
        // Finishes every activity still reachable but does not clear the list.
        for (SoftReference<Activity> temp : activitys) {
            Activity t = temp.get();
            if (t != null) {
                t.finish();
            }
        }
    }
}
