/*
 * Keeps the device subscribed to at most one Firebase Cloud Messaging topic and reports each step
 * on the EventBus. The topic is written to StringCache under SAVE_TAG, and copied into cacheTag,
 * only after a subscribe succeeds. addTag replaces any older topic, closePush unsubscribes and
 * turns auto-init off, and checkPush subscribes again to the remembered topic. Outcomes are posted
 * as Result.getFastResult with 0 for success or 10001 for failure, paired with 2008 in addTag,
 * 2009 in closePush and 2006 in checkPush. isAdding marks an add or close still waiting on
 * Firebase.
 */
package com.fenlenia.lsplat.third.fcm;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlenia.lsplat.third.jpush.JPushAction;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;

public class FCMHandler {
    /**
     * StringCache key for the last topic that was subscribed successfully; "" means none.
     */
    private static final String SAVE_TAG = "fcm_topic_key";
    /**
     * In-memory copy of the subscribed topic, read by checkPush. It starts empty in each process,
     * so checkPush fails until addTag or a later subscribe succeeds.
     */
    private static String cacheTag = "";
    /**
     * True while addTag or closePush waits for a Firebase callback; checkPush refuses to run
     * during that time.
     */
    private static boolean isAdding;
    public static void addTag(final String tag) {
        isAdding = true;
        //检测添加时服务是否开启，没开启的话，添加前手动开启
        FCMHandler.enableFCM();
        final String sTag = StringCache.getInstance().queryCache(SAVE_TAG,"");
        // Only a stored topic that is non-empty and different is dropped first; re-adding the same
        // tag goes straight to subscribe.
        if(!TextUtils.isEmpty(sTag) && !sTag.equals(tag)) {
            FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic(sTag)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()) {
                                // The stored key is cleared before subscribing, so a failed
                                // subscribe leaves no old topic recorded.
                                StringCache.getInstance().addCache(SAVE_TAG,"");
                                FirebaseMessaging.getInstance()
                                        .subscribeToTopic(tag)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                isAdding = false;
                                                JPushAction.isRunning = false;
                                                if (!task.isSuccessful()) {
                                                    EventBus.getDefault().post(Result.getFastResult(10001, 2008));
                                                } else {
                                                    // cacheTag and the stored key change only after
                                                    // Firebase confirms the subscribe.
                                                    cacheTag = tag;
                                                    EventBus.getDefault().post(Result.getFastResult(0, 2008));
                                                    StringCache.getInstance().addCache(SAVE_TAG,tag);
                                                }
                                            }
                                        });
                            }else {
                                isAdding = false;
                                JPushAction.isRunning = false;
                                // The old topic is still stored, so closePush tries its
                                // unsubscribe again and then disables auto-init.
                                closePush();
                                EventBus.getDefault().post(Result.getFastResult(10001, 2008));
                            }
                        }
                    });
        }else {
            FirebaseMessaging.getInstance()
                    .subscribeToTopic(tag)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            isAdding = false;
                            JPushAction.isRunning = false;
                            if (!task.isSuccessful()) {
                                // This failure posts no 2008 result. closePush posts a 2009
                                // outcome instead, which is an immediate success when nothing is
                                // stored.
                                closePush();
                            } else {
                                cacheTag = tag;
                                EventBus.getDefault().post(Result.getFastResult(0, 2008));
                                StringCache.getInstance().addCache(SAVE_TAG,tag);

                            }
                        }
                    });
        }
    }

    public static void closePush() {
        String tag = StringCache.getInstance().queryCache(SAVE_TAG,"");
        if(TextUtils.isEmpty(tag)) {
            EventBus.getDefault().post(Result.getFastResult(0, 2009));
            return;//tag 为空，直接返回成功
        }
        isAdding = true;
        // Cleared before the async call, so a checkPush arriving now finds no topic.
        cacheTag = "";
        FirebaseMessaging.getInstance().unsubscribeFromTopic(tag).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                isAdding = false;
                // Auto-init is turned off whether or not the unsubscribe succeeded; the stored key
                // is cleared only on success.
                FCMHandler.disableFCM();
                if (task.isSuccessful()) {
                    StringCache.getInstance().addCache(SAVE_TAG,"");
                    EventBus.getDefault().post(Result.getFastResult(0, 2009));
                } else {
                    EventBus.getDefault().post(Result.getFastResult(10001, 2009));
                }
            }
        });
    }

    public static void checkPush() {
        // With auto-init off, as closePush leaves it, the check fails without contacting Firebase.
        if (!FirebaseMessaging.getInstance().isAutoInitEnabled()) {
            JPushAction.isRunning = false;
            EventBus.getDefault().post(Result.getFastResult(10001, 2006));
            return;
        }
        if(isAdding) {
            EventBus.getDefault().post(Result.getFastResult(10001, 2006));
            return;
        }
        if (TextUtils.isEmpty(cacheTag)) {
            JPushAction.isRunning = false;
            EventBus.getDefault().post(Result.getFastResult(10001, 2006));
            return;
        }
        // Subscribing again to the remembered topic serves as the check; on success the topic is
        // also written back to the store.
        FirebaseMessaging.getInstance()
                .subscribeToTopic(cacheTag)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        JPushAction.isRunning = false;
                        if (!task.isSuccessful()) {
                            EventBus.getDefault().post(Result.getFastResult(10001, 2006));
                        } else {
                            StringCache.getInstance().addCache(SAVE_TAG,cacheTag);
                            EventBus.getDefault().post(Result.getFastResult(0, 2006));
                        }
                    }
                });
    }


    public static void enableFCM() {
        if(!FirebaseMessaging.getInstance().isAutoInitEnabled()) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }
    }

    public static void disableFCM() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
    }

    /**
     * Returns true only when Play services report ConnectionResult.SUCCESS. Any other code,
     * resolvable or not, gives false.
     */
    public static boolean checkPlayService() {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BitdogInterface.getInstance().getApplicationContext());
        final boolean isResolvableError = GoogleApiAvailability.getInstance().isUserResolvableError(code);
        return code == ConnectionResult.SUCCESS;
    }

    public static void checkToken() {
    }
}
