/*
 * Covers push under Robolectric with a signed-in user and a fresh cloud stub: the Settings push
 * switch and the FCM messages handled by MyFCMMessagingService. The test object subscribes to
 * Result events on the default EventBus, so every command answer posted there is collected in
 * results. Those results are later searched by command number and exit code. The switch test
 * toggles push on and off and checks JPushAction's stored state, firebase-messaging's queued topic
 * operation and the stored topic. The message tests hand RemoteMessages built from Bundles to the
 * service and read the shadow NotificationManager.
 */
package com.fenlenia.lsplat.third;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.EventDetailActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.SettingActivity;
import com.fenlenia.lsplat.bitdog.widget.switchbutton.SwitchButton;
import com.fenlenia.lsplat.third.fcm.MyFCMMessagingService;
import com.fenlenia.lsplat.third.jpush.JPushAction;
import com.fenlenia.lsplat.work.mode.event.EventMsgEvent;
import com.google.firebase.messaging.RemoteMessage;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.follow;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.signIn;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the Settings switch through PushWork and FCMHandler (Play services are missing here, as
 * on a phone without them), and FCM messages shown as notifications that open the event.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private CloudServer cloud;
    /**
     * A CopyOnWriteArrayList lets EventBus add results from the posting thread while the test
     * streams over the list inside waitFor.
     */
    private final List<Result> results = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onResult(Result result) {
        results.add(result);
    }

    @Before
    public void logIn() throws Exception {
        cloud = AppStart.startCloud();
        signIn("demo@example.com", "demo1234");
        // Registered after sign-in, so answers from the sign-in itself are not collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() throws Exception {
        closeAll();
        cloud.stop();
    }

    @Test
    public void pushOnAndOffInSettingsChangeTheStoredStateAndTheSubscription() throws Exception {
        // Stores push as closed first so the switch always starts unchecked.
        JPushAction.openClose(false);
        Activity setting = open(SettingActivity.class);
        SwitchButton push = setting.findViewById(R.id.motion_switch);
        assertFalse(push.isChecked());

        // on: stored open, and firebase-messaging queues the subscription of the user's topic (Play
        // services never answer it here, so the topic is not stored as subscribed)
        push.performClick();
        assertTrue(waitFor(JPushAction::isOpen));
        // firebase-messaging keeps its pending topic operations in this shared preferences file;
        // the wait ends once an entry for the user's topic 10001 is queued.
        SharedPreferences queue = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0);
        assertTrue(waitFor(() -> queue.getString("topic_operation_queue", "").contains("S!10001")));
        // off: stored closed, and with no topic subscribed the close succeeds at once
        push.performClick();
        // Waits for both the stored closed state and an answer to command 2009 with exit code 0
        // among the collected results.
        assertTrue(waitFor(() -> JPushAction.isClose() && results.stream().anyMatch(r -> r.getCmd() == 2009 && r.getExecResult() == 0)));
        assertEquals("", StringCache.getInstance().queryCache("fcm_topic_key", ""));
        // the push commands answer only what FCMHandler found, never a params error for the user id
        assertTrue(results.stream().noneMatch(r -> r.getCmd() >= 2006 && r.getCmd() <= 2009 && r.getExecResult() == 10004));
    }

    @Test
    public void aMessageForTheUserShowsANotificationThatOpensTheEventOneForAnotherShowsNone() throws Exception {
        // Asks command 3002 for device 1000000101's events since one hour ago (current seconds
        // minus 3600), giving the test an am_id the stub knows.
        EventMsgEvent events = (EventMsgEvent) BitdogInterface.getInstance().exec(3002, "{\"device_id\":\"1000000101\",\"timeStamp\":\""
                + (System.currentTimeMillis() / 1000 - 3600) + "\",\"am_id\":\"0\"}", 2);
        String amId = events.getEventMsgs().get(0).getAm_id();
        // The service is created directly, so messages reach it without Play services delivering
        // them.
        MyFCMMessagingService service = Robolectric.buildService(MyFCMMessagingService.class).create().get();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A message from topic 10002, not the signed-in user's 10001, must post no notification.
        service.onMessageReceived(message("/topics/10002", amId));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        service.onMessageReceived(message("/topics/10001", amId));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification text is the message body.
        assertEquals("Motion at Front door", shadowOf(shown.get(0)).getContentText());
        // Sending the content intent only records the activity start on the application shadow;
        // follow is what opens it.
        shown.get(0).contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(amId, tap.getStringExtra("am_id"));
        // The tap intent is resolved through the package manager to find the activity that handles
        // it, and follow then opens that class.
        String screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0).activityInfo.name;
        Activity detail = follow(tap.setClassName(RuntimeEnvironment.getApplication(), screen));
        assertEquals(EventDetailActivity.class, detail.getClass());
        assertTrue(waitFor(() -> texts(detail.getWindow().getDecorView()).contains("Front door")));
    }

    @Test
    public void aMessageWithoutANotificationShowsNone() throws Exception {
        MyFCMMessagingService service = Robolectric.buildService(MyFCMMessagingService.class).create().get();
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/10001");
        bundle.putString("am_id", "1");
        // Without the gcm.n keys there is no notification part, so nothing is shown.
        service.onMessageReceived(new RemoteMessage(bundle));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * Builds a message the way FCM delivers one: the gcm.n keys form the notification part with
     * its title and body, and am_id travels alongside as data.
     */
    private static RemoteMessage message(String from, String amId) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Alarm");
        bundle.putString("gcm.n.body", "Motion at Front door");
        bundle.putString("am_id", amId);
        return new RemoteMessage(bundle);
    }
}
