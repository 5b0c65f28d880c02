/*
 * Handles navigation between the app's screens: each static method builds an explicit Intent for
 * one activity class, puts the caller's arguments into extras under fixed string keys, and starts
 * that activity at once from the given Context. No state is kept and nothing is returned, so the
 * methods can be called in any order. Every launch uses startActivity, never
 * startActivityForResult, so no result comes back to the caller. The extra keys and value types
 * are the contract with the receiving activities, which read them back by the same strings, so
 * changing a key or a type here needs the matching change where it is read. Some keys are shared,
 * such as "equpInfo" for an EqupInfo and "startMode" for an int mode.
 */
package com.fenlenia.lsplat.bitdog.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenlenia.lsplat.bitdog.ui.activity.AccountSwitchActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AddAccountActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AddDeviceByWifiActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AddDeviceSettingActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AiFaceAttrToDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AiFaceAttrToNvrDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AiFaceGalleryActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AiPlayerActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.AlarmAreaActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.ChangePswActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.CheckVersionActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudServiceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudVideoActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DemoPlayActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceGroupEditActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceManagerActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceShareMemberActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DirectAddDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DownloadActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.EventDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.EventGroupActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.FeedBackActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.FindPswLastActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.ForgetPswActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.GestureLockActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.ImageActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.ImageBrowseActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.LanguageActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.LoginActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.QRActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.RegisterActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SearchLocalDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SerialBindDeivceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SettingActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.ShakeActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SnLoginActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.UnBindActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.UnbindApplyActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.UserMessageActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.UserMsg_SettingActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.VideoBackupActivity;
import com.fenlenia.lsplat.work.mode.DeviceNativeInfo;
import com.fenlenia.lsplat.work.mode.DirectInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.fenlenia.lsplat.work.mode.NvrChannelInfo;
import com.pellarel.player.bean.TVideoFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static launch helpers, used as Action.startXxx(context, ...); the class is
 * final, so it cannot be subclassed.
 */
public final class Action {

    public static void startDeviceManagerActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DeviceManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes three extras: the int check_type, the group name under "group_name" and the device id
     * under "equip_id". A null string is stored as a null extra and only shows up when the
     * receiver reads it.
     */
    public static void startDeviceGroupEditActivity(Context context, int check_type, String name, String equipId) {
        Intent intent = new Intent();
        intent.setClass(context, DeviceGroupEditActivity.class);
        intent.putExtra("check_type", check_type);
        intent.putExtra("group_name", name);
        intent.putExtra("equip_id", equipId);
        context.startActivity(intent);
    }


    /**
     * intentFlag is not an Intent flag. It is stored as the int extra "startMode", the same key
     * used by startSerialBindDeivceActivity and startAddDeviceByWifiActivity.
     */
    public static void startQRActivity(Context context, int intentFlag) {
        Intent intent = new Intent();
        intent.setClass(context, QRActivity.class);
        intent.putExtra("startMode", intentFlag);
        context.startActivity(intent);
    }

    public static void startSerialBindDeivceActivity(Context context, String defStr, int intentFlag, String localIp, int port) {
        // A null defStr becomes an empty string, so the "defText" extra is never null. localIp
        // gets no such guard and can arrive as null.
        defStr = defStr == null ? "" : defStr;
        Intent intent = new Intent();
        intent.setClass(context, SerialBindDeivceActivity.class);
        intent.putExtra("defText", defStr);
        intent.putExtra("startMode", intentFlag);
        intent.putExtra("localIp", localIp);
        intent.putExtra("devicePort", port);
        context.startActivity(intent);
    }

    /**
     * The int clear is passed through unchanged under the key "clear"; this class does not
     * interpret it.
     */
    public static void startLoginActivity(Context context, int clear) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        intent.putExtra("clear", clear);
        // FLAG_ACTIVITY_NEW_TASK lets this method be called with a non-Activity Context, such as
        // the application context. Without it, Android rejects startActivity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startRegisterActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    public static void startForgetPswActivity(Context context) {
        // The Intent(Context, Class) constructor has the same effect as calling setClass on an
        // empty Intent, as the methods above do.
        Intent intent = new Intent(context, ForgetPswActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only the email string is carried forward, under the key "email".
     */
    public static void startFindPswLastActivity(Context context, String email) {
        Intent intent = new Intent(context, FindPswLastActivity.class);
        intent.putExtra("email", email);
        context.startActivity(intent);
    }

    public static void startDirectAddDeviceActivity(Context context, int type, DirectInfo info, String url) {
        Intent intent = new Intent(context, DirectAddDeviceActivity.class);
        intent.putExtra("type", type);
        // The DirectInfo goes under "content". This compiles only because DirectInfo matches a
        // Parcelable or Serializable overload of putExtra, and the receiver must read it back with
        // the matching getter.
        intent.putExtra("content", info);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startDeviceShareMemberActivity(Context context, EqupInfo equipmentInfo) {
        Intent intent = new Intent(context, DeviceShareMemberActivity.class);
        // The key "equpInfo" is shared with startCloudDeviceActivity and both AI face methods, so
        // all their receivers read the device object under one name.
        intent.putExtra("equpInfo", equipmentInfo);

        context.startActivity(intent);
    }

    public static void startCloudDeviceActivity(Context context, EqupInfo equipmentInfo, int channelID) {
        Intent intent = new Intent(context, CloudDeviceActivity.class);
        intent.putExtra("equpInfo", equipmentInfo);
        // channelID is stored as an int here, while startCloudVideoActivity stores a String under
        // the same key name. Each receiver must use getIntExtra or getStringExtra to match, or it
        // gets the default.
        intent.putExtra("channelID", channelID);
        context.startActivity(intent);
    }

    public static void startSettingActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);

        context.startActivity(intent);
    }

    /**
     * No flags are added, so with an Activity context MainActivity is pushed on top of the
     * caller's task without clearing the screens beneath it, unless its manifest launch mode says
     * otherwise.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void startAlarmAreaActivity(Context context, DeviceNativeInfo deviceNativeInfo, NvrChannelInfo nvrChannelInfo,EqupInfo equipmentInfo) {
        Intent intent = new Intent(context, AlarmAreaActivity.class);
        intent.putExtra("deviceNativeInfo", deviceNativeInfo);
        intent.putExtra("nvrChannelInfo", nvrChannelInfo);
        // Here the EqupInfo uses the key "equipment_key", not "equpInfo" as in the other methods
        // that pass an EqupInfo.
        intent.putExtra("equipment_key", equipmentInfo);

        context.startActivity(intent);
    }

    public static void startSnLoginActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SnLoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts AiPlayerActivity with no extras.
     */
    public static void startAiManagerActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AiPlayerActivity.class);
        context.startActivity(intent);
    }

    public static void startEventDeviceActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, EventDeviceActivity.class);
        context.startActivity(intent);
    }

    public static void startFeedBackActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    public static void startLanguageActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LanguageActivity.class);
        context.startActivity(intent);
    }

    public static void startCloudServiceActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    public static void startChangePswActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChangePswActivity.class);
        context.startActivity(intent);
    }

    public static void startAddDeviceByWifiActivity(Context context, int mode) {
        Intent intent = new Intent();
        intent.setClass(context, AddDeviceByWifiActivity.class);
        // mode is stored under "startMode", like the flag in startQRActivity.
        intent.putExtra("startMode", mode);
        context.startActivity(intent);
    }

    public static void startCheckVersionActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CheckVersionActivity.class);
        context.startActivity(intent);
    }

    public static void startSearchLocalDeviceActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchLocalDeviceActivity.class);
        context.startActivity(intent);
    }

    public static void startImageActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ImageActivity.class);
        context.startActivity(intent);
    }


    /**
     * This overload is chosen when the last argument is a boolean. It passes the image list, the
     * start position and canSave, but no "gridItems". It takes an Activity rather than a Context,
     * so no NEW_TASK flag is needed, and position is not checked against the size of imgList.
     */
    public static void startImageBrowseActivity(Activity activity, ArrayList<String> imgList, int position, boolean canSave) {
        Intent intent = new Intent(activity, ImageBrowseActivity.class);
        intent.putStringArrayListExtra("images", imgList);
        intent.putExtra("position", position);
        intent.putExtra("canSave", canSave);
        activity.startActivity(intent);
    }

    /**
     * This overload is chosen when the last argument is a List of ImageInfo. It passes the images,
     * the position and "gridItems", but no "canSave", so the receiver gets that key's default.
     */
    public static void startImageBrowseActivity(Activity activity, ArrayList<String> imgList, int position, List<ImageInfo> gridDataList) {
        Intent intent = new Intent(activity, ImageBrowseActivity.class);
        intent.putStringArrayListExtra("images", imgList);
        // The cast selects the Serializable overload of putExtra, because List itself is not
        // Serializable. It throws ClassCastException if the list's class does not implement
        // Serializable (ArrayList does), and each ImageInfo must be serializable when the intent
        // is written.
        intent.putExtra("gridItems", (Serializable) gridDataList);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /**
     * The device string is forwarded unchanged, with isVR as a boolean extra.
     */
    public static void startDemoPlayActivity(Context context, String deviceString, boolean isVR) {
        Intent intent = new Intent(context, DemoPlayActivity.class);
        intent.putExtra("deviceString", deviceString);
        intent.putExtra("isVR", isVR);
        context.startActivity(intent);
    }

    public static void startShakeActivity(Context context) {
        Intent intent = new Intent(context, ShakeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Both ids travel as Strings, under "deviceId" and "channelID".
     */
    public static void startCloudVideoActivity(Context context, String deviceID, String channelID) {
        Intent intent = new Intent(context, CloudVideoActivity.class);
        intent.putExtra("deviceId", deviceID);
        intent.putExtra("channelID", channelID);
        context.startActivity(intent);
    }

    public static void startDownloadActivity(Context context) {
        Intent bakIntent = new Intent(context, DownloadActivity.class);
        context.startActivity(bakIntent);
    }

    public static void startUnBindActivity(Context context) {
        Intent bakIntent = new Intent(context, UnBindActivity.class);
        context.startActivity(bakIntent);
    }

    public static void startUnbindApplyActivity(Context context) {
        Intent bakIntent = new Intent(context, UnbindApplyActivity.class);
        context.startActivity(bakIntent);
    }

    /**
     * Passes four String extras. time_stamp is stored under "timeStamp", while limit_days and
     * am_id keep their own names as keys.
     */
    public static void startEventGroupActivity(Context context, String deviceId, String time_stamp, String limit_days, String am_id) {
        Intent intent = new Intent(context, EventGroupActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("timeStamp", time_stamp);
        intent.putExtra("limit_days", limit_days);
        intent.putExtra("am_id", am_id);
        context.startActivity(intent);
    }

    /**
     * Starts AddDeviceSettingActivity at once, like the start methods. The int type is stored
     * under the key "tag", not "type".
     */
    public static void AddDeviceSettingActivity(Context context, String deviceId, int type) {
        Intent intent = new Intent(context, AddDeviceSettingActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("tag", type);
        context.startActivity(intent);
    }

    public static void startUserMessageActivity(Context context) {
        Intent bakIntent = new Intent(context, UserMessageActivity.class);
        context.startActivity(bakIntent);
    }

    public static void startUserMsg_SettingActivity(Context context, int type, String user) {
        Intent bakIntent = new Intent(context, UserMsg_SettingActivity.class);
        // type and user go under the plain keys "type" and "user"; the intent is named bakIntent
        // like the other copies of this pattern.
        bakIntent.putExtra("type", type);
        bakIntent.putExtra("user", user);
        context.startActivity(bakIntent);
    }

    public static void startAccountSwitchActivity(Context context) {
        Intent bakIntent = new Intent(context, AccountSwitchActivity.class);
        context.startActivity(bakIntent);
    }

    public static void startAddAccountActivity(Context context) {
        Intent bakIntent = new Intent(context, AddAccountActivity.class);
        context.startActivity(bakIntent);
    }

    public static void startGestureLockActivity(Context context, int type, boolean to_main) {
        Intent intent = new Intent(context, GestureLockActivity.class);
        // type is stored as "lock_type" and the boolean to_main as "to_main", so the receiver must
        // read those exact keys.
        intent.putExtra("lock_type", type);
        intent.putExtra("to_main", to_main);
        context.startActivity(intent);
    }

    public static void startVideoBackupActivity(Context context, List<TVideoFile> videoFiles) {
        Intent intent = new Intent(context, VideoBackupActivity.class);
        // The same cast as in the grid overload of startImageBrowseActivity. It selects the
        // Serializable putExtra and needs the list's class and each TVideoFile to be serializable.
        // The whole list is copied into the intent, and Android limits how large an intent's data
        // may be.
        intent.putExtra("video_file_data_key", (Serializable) videoFiles);
        context.startActivity(intent);
    }

    public static void startAiFaceAttrToDeviceActivity(Context context,EqupInfo equipmentInfo){
        Intent intent = new Intent(context, AiFaceAttrToDeviceActivity.class);
        intent.putExtra("equpInfo", equipmentInfo);
        context.startActivity(intent);
    }

    public static void startNvrAiFaceStorageActivity(Context context,EqupInfo equipmentInfo,DeviceNativeInfo deviceNativeInfo){
        // Starts AiFaceAttrToNvrDeviceActivity and passes both the EqupInfo and the
        // DeviceNativeInfo. "deviceNativeInfo" is the same key that startAlarmAreaActivity uses.
        Intent intent = new Intent(context, AiFaceAttrToNvrDeviceActivity.class);
        intent.putExtra("equpInfo", equipmentInfo);
        intent.putExtra("deviceNativeInfo",deviceNativeInfo);
        context.startActivity(intent);
    }
    /**
     * Starts AiFaceGalleryActivity with no extras. Any state it needs must come from somewhere
     * other than this intent.
     */
    public static void startAiFaceGalleryActivity(Context context) {
        Intent intent = new Intent(context, AiFaceGalleryActivity.class);

        context.startActivity(intent);
    }
}
