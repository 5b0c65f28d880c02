/*
 * Receives Firebase Cloud Messaging messages and turns those meant for the logged-in user into
 * system notifications. onMessageReceived keeps a message only if its sender contains the user id
 * stored in StringCache. sendNotification then copies the message data into an Intent for the
 * app's EventDetailActivity action, wraps it in a PendingIntent and posts a high-priority
 * notification. On Android O and later a new channel is created for each notification; if that
 * throws, an existing channel is used instead. The remaining overrides only call the superclass.
 */
package com.fenlenia.lsplat.third.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyFCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFCMMessagingService";
    /**
     * Display name given to every channel this service creates.
     */
    private static final String CHANNEL_NAME = "DVSXvision";

    @Override
    public void onCreate() {
        super.onCreate();
        KLog.getInstance()
                .d("消息服务已开启")
                .tag(TAG)
                .print();
    }

    private static final int NOTIFICATION_ID = 718;
    private static final String SAVE_FCM_TOKEN = "fcm_token_save_key";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages with no notification payload log a null body here.
        KLog.getInstance()
                .d("body Google onMessageReceived remoteMessage : %s", remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null)
                .tag(TAG)
                .print();
        try {
            String userId = StringCache.getInstance().queryCache("login_user_id","");
            String from = remoteMessage.getFrom();
            // The check is a substring match on the sender. With user id "42", a message from
            // "/topics/user42" passes and one from "/topics/user7" is dropped. With no logged-in
            // user, every message is dropped.
            if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(from) || !from.contains(userId)) {
                return;//用户不存在、或者非主题是自己的，不发送推送
            }
            // getNotification returns null for data-only messages, so those throw here and are
            // discarded by the catch below.
            sendNotification(getApplicationContext(),remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody(),remoteMessage.getData());
        }catch (Exception e) {
            return;
        }


    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    private void sendNotification(Context context,String title, String message,Map<String,String> data) {

        String chanName = "";
        String CHANNEL_ID = "";
        // Implicit intent built from the package name, so it opens whichever activity declares
        // this action.
        Intent intent = new Intent(context.getPackageName() + ".EventDetailActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(data != null) {
            Set<Map.Entry<String, String>> sets = data.entrySet();
            for (Map.Entry<String, String> entry : sets) {
                // Each data entry becomes a string extra under the same key for the opened screen.
                intent.putExtra(entry.getKey(),entry.getValue());
            }
        }
        // Marks the launch as coming from a push notification.
        intent.putExtra("bt_from_mob_push", "bt_from_mp");
        // A time-based request code gives each notification its own PendingIntent and extras.
        // FLAG_IMMUTABLE: from Android 12 an app targeting it must say, or getActivity throws.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                intent,PendingIntent. FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Using the current time as the channel id gives each notification a fresh channel.
        CHANNEL_ID = String.valueOf(System.currentTimeMillis());

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int iconId = 0;
        try{
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // The app icon serves as the small icon; if reading it fails, iconId stays 0.
            iconId = applicationInfo.icon;
            int labelRes = applicationInfo.labelRes;
            // labelRes 0 means the label is not a string resource, so it is read through
            // PackageManager instead.
            if (labelRes == 0) {
                PackageManager packageManager = context.getPackageManager();
                chanName =   packageManager.getApplicationLabel(applicationInfo).toString();
            } else {
                chanName = context.getString(labelRes);
            }
            if (TextUtils.isEmpty(CHANNEL_ID)) {
                chanName = "Message";
            }
        }catch (Exception e){

        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setTicker(chanName)
                        .setSmallIcon(iconId)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setContentIntent(pendingIntent);
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // If creating the channel throws, the catch moves the builder onto the first
                // non-null existing channel.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
                e.printStackTrace();
                List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
                if (notificationChannels != null && notificationChannels.size() > 0) {
                    // fall back to the first existing channel
                    for (NotificationChannel notificationChannel : notificationChannels) {
                        if (notificationChannel != null) {
                            String channelId = notificationChannel.getId();
                            notificationBuilder.setChannelId(channelId);
                            break;
                        }
                    }
                }
            }
        }

        // The id is the time in whole seconds, so a notification replaces one posted earlier in
        // the same second, while later ones appear as separate entries.
        notificationManager.notify((int)(System.currentTimeMillis() / 1000) , notificationBuilder.build());
    }
}
