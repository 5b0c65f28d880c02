/*
 * Wraps the PayPal SDK for a single sale. One static configuration, built once when the class
 * loads, is given to both PayPalService and PaymentActivity. Callers start the service, call
 * doPayPalPay from an Activity, and pass the later activity result to confirmPayResult.
 * confirmPayResult then reports the outcome through a DoResult callback.
 */
package com.fenlenia.lsplat.third.jpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenlenia.lsplat.third.R;
import com.fenlenia.lsplat.work.WorkContext;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

import org.json.JSONObject;

public class PayPalAction {

    private static final String TAG = "PayPalAction";

    private static PayPalAction payPalAction;

    private static final String CONFIG_ENVIRONMENT = "live";
    private static String CONFIG_CLIENT_ID;

    private static PayPalConfiguration config;
    /**
     * Links the startActivityForResult call in doPayPalPay to the check in confirmPayResult;
     * results with any other request code are ignored.
     */
    public static final int REQUEST_CODE_PAYMENT = 409;

    static {
        // CONTEXT_APP is read only once, at class load, so changing it later does not swap the
        // client id.
        if (WorkContext.CONTEXT_APP == 2) {
            CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID_APP2";
        } else {
            CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
        }
        // Live environment with card payments allowed; this one object goes into both the service
        // Intent and the payment Intent.
        config = new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .clientId(CONFIG_CLIENT_ID)
                .acceptCreditCards(true);

    }


    private PayPalAction() {

    }

    /**
     * Created on first call; the object has no fields, so every caller shares the static
     * configuration.
     */
    public static PayPalAction getInstance() {
        if (payPalAction == null) {
            synchronized (PayPalAction.class) {
                payPalAction = new PayPalAction();
            }
        }
        return payPalAction;
    }

    public void startPayPalService(Context context) {
        Intent intent = new Intent(context, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        context.startService(intent);
    }

    public void stopPayPalService(Context context) {
        Intent intent = new Intent(context, PayPalService.class);
        context.stopService(intent);
    }

    public void doPayPalPay(Context context, BigDecimal price, String currency, String uid, String iotId, int channel) {
        // The cloud_service string serves as the item description, and PAYMENT_INTENT_SALE
        // requests an immediate sale.
        PayPalPayment payment = new PayPalPayment(price, currency, context.getString(R.string.cloud_service), PayPalPayment.PAYMENT_INTENT_SALE);
        // Example: uid "u1", iotId "42" and channel 3 give
        // {"user_id":"u1","device_id":42,"channel":3,"message":...}. iotId is not quoted, so it
        // must already be a JSON value such as a number.
        String custom = "{\"user_id\":\"" + uid + "\",\"device_id\":" + iotId + ",\"channel\":" + channel + ",\"message\":\"" + context.getString(R.string.cloud_service) + "\"}";
        payment.custom(custom);

        // context must be an Activity, because the payment screen is opened with
        // startActivityForResult; any other Context throws ClassCastException at the cast.
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    public void confirmPayResult(Context context, int requestCode, int resultCode, Intent data, DoResult doResult) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK, RESULT_CANCELED and RESULT_EXTRAS_INVALID lead to a callback.
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirmation = data
                        .getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirmation != null) {
                    JSONObject jsonObject = confirmation.toJSONObject();
                    if (jsonObject != null) {
                        //如果服务器端验证失败呢？--如果服务器没有结果返回，是否可以提示用户等后续结果？--如果有可能存在支付成功扣款用户未收到服务，如何处理？--交给用户处理
                        JSONObject response = jsonObject.optJSONObject("response");
                        if (response != null) {
                            // The id field of the response object is what confirmSuccess receives
                            // as orderNo.
                            String id = response.optString("id");
                            doResult.confirmSuccess(id);
                        }
                    } else {
                        doResult.confirmNetWorkError();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                doResult.customerCanceled();
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                doResult.invalidPaymentConfiguration();
            }
        }
    }

    /**
     * Has one method per outcome, and confirmPayResult calls at most one of them per activity
     * result.
     */
    public interface DoResult {

        void confirmSuccess(String orderNo);

        void confirmNetWorkError();

        void customerCanceled();

        void invalidPaymentConfiguration();
    }
}
