/*
 * Prompts the user, through AppSettingPopup instances centered on popView, to allow notifications
 * or to exempt the app from background restrictions. whiteListMatters checks notifications first;
 * if they are off, it shows only that prompt and returns. Otherwise it walks the
 * ThirdIntentWrapper list and shows one popup per wrapper whose target activity exists and whose
 * type maps to a title and content, so several popups can stack. The OK button of each popup opens
 * that wrapper's screen. If none is shown, a generic popup opens the app's details settings,
 * falling back to the main Settings screen.
 */
package com.fenlenia.lsplat.bitdog.ui.dialog;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.widget.pop.AppSettingPopup;
import com.fenlenia.lsplat.third.ThirdIntentWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WhiteListDialog {

    public static void whiteListMatters(final Activity activity, View popView){
        // Without an activity or an anchor view, nothing is shown.
        if(activity == null || popView == null ) return;
        //检测未打开通知
        if(!isNotificationEnabled(activity)){
            AppSettingPopup notificationSettingPopup = (AppSettingPopup) new AppSettingPopup(activity).createPopup();
            notificationSettingPopup.setTitleText(R.string.notification_tips);
            notificationSettingPopup.setContentText(R.string.notification_content);
            notificationSettingPopup.setSureText(R.string.ok_window);
            notificationSettingPopup.sureTextOnClickListener(v -> {
                goToNotificationSetting(activity);
                notificationSettingPopup.dismiss();
            });
            notificationSettingPopup.showAtLocation(popView, Gravity.CENTER, 0, 0);
            return;
        }
        final List<ThirdIntentWrapper> intentWrapperList = ThirdIntentWrapper.getIntentWrapperList();
        boolean isShow = false;
        // There is no break, so every wrapper that qualifies gets its own popup.
        for (final ThirdIntentWrapper wrapper : intentWrapperList) {
            //下面检测是否存在activity，存在就表示是这个系统，弹框提示可能需要加入白名单
            if(!wrapper.doesActivityExists()){
                continue;
            }
            // Zero means no string was chosen. A type missing from the switch, or the type 98 case
            // when already exempt or below API N, keeps zero and is skipped, and the popup built
            // below is then never shown.
            int tips = 0;
            int content = 0;
            final AppSettingPopup whiteSettingPopup = (AppSettingPopup) new AppSettingPopup(activity).createPopup();
            switch (wrapper.getType()){
                case 98:
                    // Below API N this case is skipped. Otherwise it prompts only while the app is
                    // not yet ignoring battery optimizations.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        break;
                    }
                    PowerManager pManager = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE));
                    if (!pManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                        tips = R.string.white_list_title_doze;
                        content =  R.string.white_list_content_doze;
                    }
                    break;
                case 99:
                    tips = R.string.white_list_title_huawei;
                    content =  R.string.white_list_content_huawei;
                    break;
                // Several type codes share one set of strings.
                case 100:
                case 117:
                    tips = R.string.white_list_title_god;
                    content =  R.string.white_list_content_god;
                    break;
                case 101:
                case 106:
                case 108:
                case 111:
                case 116:
                    tips = R.string.white_list_title_oppo;
                    content =  R.string.white_list_content_oppo;
                    break;
                case 102:
                    tips = R.string.white_list_title_xiaomi_god;
                    content =  R.string.white_list_content_xiaomi_god;
                    break;
                case 103:
                    tips = R.string.white_list_title_samsung_l;
                    content =  R.string.white_list_content_samsung_l;
                    break;
                case 104:
                    tips = R.string.white_list_title_meizu;
                    content =  R.string.white_list_content_meizu;
                    break;
                case 105:
                    tips = R.string.white_list_title_meizu_god;
                    content =  R.string.white_list_content_meizu_god;
                    break;
                case 107:
                    tips = R.string.white_list_title_samsung_m;
                    content =  R.string.white_list_content_samsung_m;
                    break;
                case 109:
                    tips = R.string.white_list_title_vivo_god;
                    content =  R.string.white_list_content_vivo_god;
                    break;
                case 110:
                    tips = R.string.white_list_title_gionee;
                    content =  R.string.white_list_content_gionee;
                    break;
                case 112:
                    tips = R.string.white_list_title_letv;
                    content =  R.string.white_list_content_letv;
                    break;
                case 113:
                    tips = R.string.white_list_title_coolpad;
                    content =  R.string.white_list_content_coolpad;
                    break;
                case 114:
                    tips = R.string.white_list_title_lenovo;
                    content =  R.string.white_list_content_lenovo;
                    break;
                case 115:
                    tips = R.string.white_list_title_lenovo_god;
                    content =  R.string.white_list_content_lenovo_god;
                    break;
                case 118:
                    tips = R.string.white_list_title_samsung_m2;
                    content =  R.string.white_list_content_samsung_m2;
                    break;
                case 119:
                    tips = R.string.white_list_title_define;
                    content =  R.string.white_list_content_define;
                    break;
                default:
                    break;
            }
            if(tips == 0 || content == 0) {
                continue;
            }
            // Records that at least one wrapper popup was shown, which suppresses the generic
            // fallback.
            isShow = true;
            whiteSettingPopup.setTitleText(tips);
            whiteSettingPopup.setContentText(content);
            whiteSettingPopup.setSureText(R.string.ok_window);
            whiteSettingPopup.sureTextOnClickListener(v -> {
                wrapper.startActivitySafely(activity);
                whiteSettingPopup.dismiss();
            });
            whiteSettingPopup.clearBackgroundDim();
            whiteSettingPopup.showAtLocation(popView, Gravity.CENTER, 0, 0);
        }
        // Used only when no wrapper qualified, which includes the case of an empty wrapper list.
        if(!isShow){
            AppSettingPopup whiteSettingPopupDefine = (AppSettingPopup) new AppSettingPopup(activity).createPopup();
            whiteSettingPopupDefine.setTitleText(R.string.white_list_title_define);
            whiteSettingPopupDefine.setContentText(R.string.white_list_content_define);
            whiteSettingPopupDefine.setSureText(R.string.ok_window);
            whiteSettingPopupDefine.sureTextOnClickListener(v -> {
                Intent intent = new Intent();
                try {
                    //跳转到应用详情
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                    }
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    //找不到进入默认本地设置界面
                    Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
                    try {
                        activity.startActivity(intent1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                whiteSettingPopupDefine.dismiss();
            });
            whiteSettingPopupDefine.showAtLocation(popView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 检测通知是否开启
     */
    private static boolean isNotificationEnabled(Context context) {

        try {
            // From API 19 NotificationManagerCompat answers directly. An exception there falls
            // through to the reflection path below.
            if (Build.VERSION.SDK_INT >= 19) {
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Reads the hidden OP_POST_NOTIFICATION constant by reflection and calls checkOpNoThrow
        // with the app's uid and package; MODE_ALLOWED means notifications are on. Any reflection
        // failure returns false, so the notification prompt is shown.
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class<?> appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the argument passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 跳转到通知设置界面
     */
    private static void goToNotificationSetting(Context context) {
        Intent localIntent = new Intent();
        // API 26 and above uses EXTRA_APP_PACKAGE. API 21 to 25 passes "app_package" and "app_uid"
        // extras, and older levels open the app details page.
        if (Build.VERSION.SDK_INT >= 26) {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= 21) {
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra("app_package", context.getPackageName());
            localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK lets the intent start from a context that is not an Activity.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(localIntent);
    }

}
