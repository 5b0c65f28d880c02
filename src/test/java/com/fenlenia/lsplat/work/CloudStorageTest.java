/*
 * Exercises the cloud-storage screens of the seeded account against a local cloud stub. Every test
 * starts on the cloud service list, already loaded with its two devices, and opens a camera's or a
 * recorder channel's plan screen from there. Checks go by the visible texts, and for the free plan
 * also by calling command 3007 directly, so the result can be seen in the cloud's own state and
 * not only on screen. One test bypasses the network and posts a plan reply on the event bus to
 * drive the screen with plans the stub does not seed.
 */
package com.fenlenia.lsplat.work;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudServiceActivity;
import com.fenlenia.lsplat.work.mode.CouldTypeBean;
import com.fenlenia.lsplat.work.mode.OrderItem;
import com.fenlenia.lsplat.work.mode.event.OrderItemEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.click;
import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.next;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.passes;
import static com.fenlenia.lsplat.bitdog.AppStart.texts;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Cloud storage of the seeded account: its devices, a channel's plans and the free plan, once per
 * channel (paying is PaymentTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
    private CloudServer cloud;
    private Activity devices;

    @Before
    public void openCloudService() throws Exception {
        cloud = AppStart.startCloud();
        AppStart.signIn("demo@example.com", "demo1234");
        devices = open(CloudServiceActivity.class);
        RecyclerView list = devices.findViewById(R.id.cloud_service_recycle);
        // Two rows, the front door and the shop recorder, must be loaded before any test clicks a
        // device.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
    }

    @After
    public void signOut() throws Exception {
        closeAll();
        cloud.stop();
    }

    private static List<String> shown(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The front door's plans, on the tab of the all-day plans. */
    private CloudDeviceActivity frontDoorAllDay() throws Exception {
        // Each row's text is the device name and its model on two lines, so a click must match
        // both lines.
        click("Front door\nIPC_1");
        CloudDeviceActivity plans = next(devices);
        // "USD 5.99" is waited for so the plans are loaded before the tab is switched.
        assertTrue(waitFor(() -> shown(plans).contains("USD 5.99")));
        click("Continuous recording");
        // Gives the tab switch time to run before the plan screen is returned.
        passes(1000);
        return plans;
    }

    @Test
    public void aCameraShowsItsPlans() throws Exception {
        assertTrue(shown(devices).contains("Shop recorder\nNVR_4"));
        click("Front door\nIPC_1");
        CloudDeviceActivity plans = next(devices);
        assertTrue(waitFor(() -> shown(plans).contains("30 days motion recording")));
        List<String> texts = shown(plans);
        // A camera without a plan shows "not active", its motion plan at USD 2.99, and the
        // seven-day trial priced as Free.
        assertTrue(texts.toString(), texts.contains("Cloud storage not active") && texts.contains("USD 2.99")
                && texts.contains("7-day free trial") && texts.contains("Free"));
    }

    @Test
    public void aRecorderOpensOnItsChannelsAndAChannelOnItsPlans() throws Exception {
        // On a recorder the row expands in place to its four channels; only a channel click opens
        // the plan screen.
        click("Shop recorder\nNVR_4");
        assertTrue(shown(devices).containsAll(List.of("Channel 1", "Channel 2", "Channel 3", "Channel 4")));
        click("Channel 2");
        CloudDeviceActivity plans = next(devices);
        assertTrue(waitFor(() -> shown(plans).contains("USD 2.99")));
        assertTrue(shown(plans).contains("Shop recorder Channel 2"));
    }

    @Test
    public void theFreePlanActivatesOncePerChannel() throws Exception {
        CloudDeviceActivity plans = frontDoorAllDay();
        click("7-day free trial");
        click("Buy now");
        click("OK");
        assertTrue(waitFor(() -> "Free plan claimed".equals(ShadowToast.getTextOfLatestToast())));
        // After the claim the trial leaves the list and the screen offers Renew together with an
        // expiry date.
        assertTrue(waitFor(() -> shown(plans).contains("Renew") && !shown(plans).contains("7-day free trial")));
        assertTrue(shown(plans).stream().anyMatch(t -> t.startsWith("Valid until ")));
        // the channel's free plan is spent; another channel still has its own
        assertEquals(20010, BitdogInterface.getInstance().exec(3007,
                "{\"device_id\":\"1000000101\",\"pfe_id\":\"F7\",\"channel\":\"1\"}", 2).getExecResult());
        assertEquals(0, BitdogInterface.getInstance().exec(3007,
                "{\"device_id\":\"2000000201\",\"pfe_id\":\"F7\",\"channel\":\"3\"}", 2).getExecResult());
    }

    @Test
    public void aCameraOfferingOnlyMotionPlansShowsThem() throws Exception {
        click("Front door\nIPC_1");
        CloudDeviceActivity plans = next(devices);
        assertTrue(waitFor(() -> shown(plans).contains("USD 2.99")));
        // A single motion plan in USD, with the CNY list left empty, is enough for the screen to
        // draw one plan.
        CouldTypeBean plan = new CouldTypeBean();
        plan.setPfeId("M90U");
        plan.setName("90 days motion recording");
        plan.setPrice("7.99");
        plan.setCurrency("USD");
        OrderItem motion = new OrderItem();
        motion.setType("2");
        motion.setCouldTypeCNYList(List.of());
        motion.setCouldTypeUSDList(List.of(plan));
        // Built as a reply to 3006 with result 0 and a time info of "0", the shape the plan screen
        // takes from the cloud.
        OrderItemEvent reply = new OrderItemEvent(3006, 0);
        reply.setOrderItems(List.of(motion));
        reply.setmTimeInfo("0");
        // Posted on the default EventBus, the reply reaches the open plan screen as if it had come
        // from the cloud, and the screen redraws with the 90-day plan.
        EventBus.getDefault().post(reply);
        assertTrue(waitFor(() -> shown(plans).containsAll(List.of("90 days motion recording", "USD 7.99"))));
    }
}
