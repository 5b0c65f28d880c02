/*
 * Builds a fixed list of intents for settings screens that cover battery optimisation, auto-start
 * and background protection, each tagged with an int type code. Callers can check whether a screen
 * resolves on this phone and then open it. getIntentWrapperList creates every candidate whatever
 * the phone is, so callers filter with doesActivityExists before offering one and open it with
 * startActivitySafely. Most entries name an explicit component of a phone maker's settings app and
 * two are action intents. On API 23 and later the system request to ignore battery optimisation is
 * put first. The app's package name comes from BitdogInterface's application context.
 */
package com.fenlenia.lsplat.third;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * One settings screen where a phone maker lets the user keep an app running in the background
 * (battery optimisation, auto-start, protected apps). The type tells WhiteListDialog which hint to
 * show; only the screens that exist on this phone are offered.
 */
public class ThirdIntentWrapper {
    /**
     * Each type code is distinct and getType hands it out unchanged; the codes run consecutively
     * from 98.
     */
    private static final int DOZE = 98;
    private static final int HUAWEI = 99;
    private static final int HUAWEI_GOD = 100;
    private static final int XIAOMI = 101;
    private static final int XIAOMI_GOD = 102;
    private static final int SAMSUNG_L = 103;
    private static final int MEIZU = 104;
    private static final int MEIZU_GOD = 105;
    private static final int OPPO = 106;
    private static final int SAMSUNG_M = 107;
    private static final int OPPO_OLD = 108;
    private static final int VIVO_GOD = 109;
    private static final int GIONEE = 110;
    private static final int LETV = 111;
    private static final int LETV_GOD = 112;
    private static final int COOLPAD = 113;
    private static final int LENOVO = 114;
    private static final int LENOVO_GOD = 115;
    private static final int ZTE = 116;
    private static final int ZTE_GOD = 117;
    private static final int SAMSUNG_M2 = 118;

    private final Intent intent;
    private final int type;

    /**
     * Private, so instances come only from getIntentWrapperList, through component, action or the
     * doze branch.
     */
    private ThirdIntentWrapper(Intent intent, int type) {
        this.intent = intent;
        this.type = type;
    }

    /**
     * An explicit intent naming a package and an activity class, so it resolves only when that
     * exact activity is installed.
     */
    private static ThirdIntentWrapper component(String pkg, String cls, int type) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, cls));
        return new ThirdIntentWrapper(intent, type);
    }

    /**
     * An implicit intent. CATEGORY_DEFAULT is added because doesActivityExists queries with
     * MATCH_DEFAULT_ONLY, which matches only activities that declare the default category.
     */
    private static ThirdIntentWrapper action(String action, int type) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return new ThirdIntentWrapper(intent, type);
    }

    public static List<ThirdIntentWrapper> getIntentWrapperList() {
        String pkg = BitdogInterface.getInstance().getApplicationContext().getPackageName();
        List<ThirdIntentWrapper> list = new ArrayList<>();
        // ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS exists only from API 23 (M), so older phones
        // get no doze entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent doze = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package: data URI names this app as the one the system request is about.
            doze.setData(Uri.parse("package:" + pkg));
            list.add(new ThirdIntentWrapper(doze, DOZE));
        }
        list.add(component("com.huawei.systemmanager",
                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity", HUAWEI));
        list.add(component("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity", HUAWEI_GOD));
        list.add(action("miui.intent.action.OP_AUTO_START", XIAOMI));
        ThirdIntentWrapper xiaomiGod = component("com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsConfigActivity", XIAOMI_GOD);
        // Adds this app's package as the package_name extra. The intent field is final, but the
        // Intent it holds can still take extras after creation.
        xiaomiGod.intent.putExtra("package_name", pkg);
        list.add(xiaomiGod);
        list.add(component("com.samsung.android.sm",
                "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity", SAMSUNG_L));
        list.add(component("com.samsung.android.lool",
                "com.samsung.android.sm.ui.battery.BatteryActivity", SAMSUNG_M));
        // Two class names in the same package are both listed, and doesActivityExists keeps
        // whichever one the phone has.
        list.add(component("com.samsung.android.lool",
                "com.samsung.android.sm.battery.ui.BatteryActivity", SAMSUNG_M2));
        ThirdIntentWrapper meizu = action("com.meizu.safe.security.SHOW_APPSEC", MEIZU);
        // This action intent carries the package under the key packageName, which differs from the
        // package_name key used above.
        meizu.intent.putExtra("packageName", pkg);
        list.add(meizu);
        list.add(component("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity", MEIZU_GOD));
        list.add(component("com.coloros.safecenter",
                "com.coloros.safecenter.permission.startup.StartupAppListActivity", OPPO));
        list.add(component("com.color.safecenter",
                "com.color.safecenter.permission.startup.StartupAppListActivity", OPPO_OLD));
        list.add(component("com.vivo.abe",
                "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity", VIVO_GOD));
        list.add(component("com.gionee.softmanager", "com.gionee.softmanager.MainActivity", GIONEE));
        list.add(component("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity", LETV));
        list.add(component("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.BackgroundAppManageActivity", LETV_GOD));
        list.add(component("com.yulong.android.security", "com.yulong.android.seccenter.tabbarmain", COOLPAD));
        list.add(component("com.lenovo.security",
                "com.lenovo.security.purebackground.PureBackgroundActivity", LENOVO));
        list.add(component("com.lenovo.powersetting",
                "com.lenovo.powersetting.ui.Settings$HighPowerApplicationsActivity", LENOVO_GOD));
        list.add(component("com.zte.heartyservice", "com.zte.heartyservice.autorun.AppAutoRunManager", ZTE));
        list.add(component("com.zte.heartyservice",
                "com.zte.heartyservice.setting.ClearAppSettingsActivity", ZTE_GOD));
        // The list order is fixed, with doze first when present, and nothing here removes screens
        // the phone lacks.
        return list;
    }

    public int getType() {
        return type;
    }

    /**
     * Whether this phone has the screen.
     */
    public boolean doesActivityExists() {
        // An empty result from queryIntentActivities means no installed activity matches. The
        // check uses the application context, so it needs no Activity.
        Context context = BitdogInterface.getInstance().getApplicationContext();
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Opens the screen; a vendor screen that refuses to start is ignored.
     */
    public void startActivitySafely(Activity activity) {
        try {
            // Any exception from startActivity, such as a missing activity or a refused
            // permission, is printed and swallowed, so the caller gets no signal that nothing
            // opened.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
