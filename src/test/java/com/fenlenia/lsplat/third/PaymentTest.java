/*
 * Walks a signed-in user from the cloud service screen to the first device's plan screen, picks a
 * plan on the motion tab and follows the payment screen that the tap starts. openPlans does the
 * shared walk and leaves plans and tab set for every test, which then use buy and assertUnpaid.
 * The PayPal test hands a cancelled result back to PayActivity, and the WeChat test picks WeChat
 * before buying. Both end with the payment screen finishing and the stub's first order still
 * unpaid, under M30U for PayPal and M30C for WeChat.
 */
package com.fenlenia.lsplat.third;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlenia.lsplat.bitdog.AppStart;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudServiceActivity;
import com.fenlenia.lsplat.bitdog.ui.fragment.AlertPushFragment;
import com.fenlenia.lsplat.third.jpay.PayActivity;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;

import static com.fenlenia.lsplat.bitdog.AppStart.closeAll;
import static com.fenlenia.lsplat.bitdog.AppStart.follow;
import static com.fenlenia.lsplat.bitdog.AppStart.open;
import static com.fenlenia.lsplat.bitdog.AppStart.signIn;
import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a cloud plan from the plan screen: the worker opens an order and PayActivity pays it
 * with PayPal (USD) or WeChat Pay (CNY). No payment completes here, so every order stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private CloudServer cloud;
    private Application app;
    /**
     * The plan screen reached from the first device; set once in openPlans.
     */
    private FragmentActivity plans;
    /**
     * Root view of the AlertPushFragment on the plan screen, which holds the plan list and the pay
     * buttons.
     */
    private View tab;

    @Before
    public void openPlans() throws Exception {
        cloud = AppStart.startCloud();
        app = RuntimeEnvironment.getApplication();
        signIn("demo@example.com", "demo1234");
        Activity service = open(CloudServiceActivity.class);
        ViewGroup devices = service.findViewById(R.id.cloud_service_recycle);
        // The device list is polled until it has a row, because the rows can appear after the
        // screen opens.
        assertTrue(waitFor(() -> devices.getChildCount() > 0));
        devices.getChildAt(0).performClick();
        // follow turns the started intent into a live activity so its fragments can be inspected.
        plans = (FragmentActivity) follow(shadowOf(service).getNextStartedActivity());
        // The assignment inside the lambda stores the tab as soon as motionTab returns a non-null
        // view, which ends the polling.
        assertTrue(waitFor(() -> (tab = motionTab()) != null));
    }

    @After
    public void stop() throws Exception {
        closeAll();
        cloud.stop();
    }

    @Test
    public void aPayPalPaymentTheUserLeavesEndsUnpaidWithTheCancelledMessage() throws Exception {
        Activity pay = buy("30 days motion recording");
        Intent paypal = shadowOf(pay).getNextStartedActivity();
        // Only the intent to the PayPal SDK's PaymentActivity is checked; that SDK screen is never
        // run.
        assertEquals(PaymentActivity.class.getName(), paypal.getComponent().getClassName());

        // the user leaves the PayPal screen without paying
        shadowOf(pay).receiveResult(paypal, Activity.RESULT_CANCELED, null);
        assertTrue(waitFor(() -> "Payment cancelled".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(pay.isFinishing());
        assertUnpaid("M30U");
    }

    @Test
    public void aWeChatPaymentIsRefusedAndTheOrderStaysUnpaid() throws Exception {
        // WeChat is chosen before buy; the PayPal test leaves the screen's default choice.
        tab.findViewById(R.id.pay_wechat).performClick();
        Activity pay = buy("30 days motion recording");
        assertTrue(waitFor(() -> "WeChat Pay is not available on this phone".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(pay.isFinishing());
        assertUnpaid("M30C");
    }

    /** Chooses the plan, taps Buy and opens the payment screen the worker starts. */
    private Activity buy(String plan) throws Exception {
        // settle first so the plan rows are laid out before they are searched by name.
        AppStart.settle();
        ViewGroup list = tab.findViewById(R.id.plan_recycle);
        // Every row whose name matches is clicked; if none matches, nothing is clicked and the
        // method still goes on to tap pay.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (plan.equals(((TextView) list.getChildAt(i).findViewById(R.id.plan_name)).getText().toString()))
                list.getChildAt(i).performClick();
        }
        tab.findViewById(R.id.plan_pay).performClick();
        // The payment screen is started from the application context, so the application's shadow
        // is polled, not the plan activity's.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        return open(started);
    }

    /**
     * Returns the view of the first AlertPushFragment that has one, or null while none is
     * attached; openPlans polls this.
     */
    private View motionTab() {
        for (Fragment f : plans.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertPushFragment && f.getView() != null)
                return f.getView();
        }
        return null;
    }

    private void assertUnpaid(String plan) throws Exception {
        // Only the first order is checked; the stub is new for each test, so it holds the order
        // this test made.
        JSONObject order = cloud.orders().getJSONObject(0);
        assertEquals(plan, order.getString("pfe_id"));
        assertEquals("unpaid", order.getString("status"));
    }
}
