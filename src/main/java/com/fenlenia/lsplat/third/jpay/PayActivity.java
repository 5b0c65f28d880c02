/*
 * Runs one payment for an order described by the launching Intent and then closes itself. onCreate
 * parses the "jsondata" extra and, by the "cmd" extra, hands the order either to PayPalAction or
 * to JPay. The PayPal result comes back through onActivityResult, and the WeChat result comes back
 * through a listener. Each of their callbacks ends in settle, which passes the order id back
 * through BitdogInterface under the same cmd, or in answer, which posts a PayResultEvent with a
 * result code. Both of those then finish the activity.
 */
package com.fenlenia.lsplat.third.jpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlenia.lsplat.third.JPay;
import com.fenlenia.lsplat.work.mode.CouldTypeBean;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.math.BigDecimal;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 支付
 */
public class PayActivity extends Activity {

    private PayResultEvent payResultEvent;
    private int channelID;
    private String userId, mOid;
    private String mBaseApi, mOrderId, mPfcId;
    private JSONObject jsonObject;
    private boolean isIot = false;
    private CouldTypeBean mCouldTypeBean;

    private String mDeviceId;

    private String paypalUrl;
    private String iotId;

    /**
     * Raw JSON request whose price, currency, user_id, device_id, channel and wx_pay fields feed
     * the payment.
     */
    private String mJsonData;
    /**
     * Request command, reused as the cmd of the settle call and of every PayResultEvent; it is -1
     * when the extra is absent.
     */
    private int mCmd;

    /**
     * Reads the payment request extras and pays the order they name; when "jsondata" is absent it
     * returns early, leaving cmd at -1 and isIot false unless the caller set them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mJsonData = intent.getStringExtra("jsondata");
        mCmd = intent.getIntExtra("cmd", -1);
        // Order id echoed back by settle; if the extra is absent it stays null and settle sends
        // the text null inside the quotes.
        mOid = intent.getStringExtra("oId");
        if (intent.hasExtra("isIot")) {
            isIot = intent.getBooleanExtra("isIot", false);
        }
        if (mJsonData == null) {
            return;
        }
        try {
            jsonObject = new JSONObject(mJsonData);
        } catch (JSONException e) {
            // Unparseable JSON is reported as 10004, the code HandleErrorCode maps to a parameter
            // error, and the activity ends.
            answer(10004, null);
            return;
        }
        // 3010 pays the order through PayPal, 3011 through WeChat Pay.
        if (mCmd == 3010) {
            // The PayPal service receives the configuration before the payment screen opens;
            // onDestroy stops it again.
            PayPalAction.getInstance().startPayPalService(this);
            // price must be a decimal string, because BigDecimal throws on an empty or non-numeric
            // value; device_id is placed in the custom JSON without quotes.
            PayPalAction.getInstance().doPayPalPay(this, new BigDecimal(jsonObject.optString("price")), jsonObject.optString("currency"),
                    jsonObject.optString("user_id"), jsonObject.optString("device_id"), jsonObject.optInt("channel"));
            // The PayPal outcome arrives later in onActivityResult, so the WeChat path below must
            // not run for this command.
            return;
        }
        // Any cmd other than 3010 reaches this call, and wx_pay is handed to JPay as one string.
        // The listener maps success to settle, an error to 30006 with its message, and a cancel to
        // 30004.
        JPay.getIntance(this).toPay(jsonObject.optString("wx_pay"), new JPay.JPayListener() {
            @Override
            public void onPaySuccess() {
                settle();
            }

            @Override
            public void onPayError(int code, String msg) {
                answer(30006, msg);
            }

            @Override
            public void onPayCancel() {
                answer(30004, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps PayPal outcomes to the same codes as the WeChat listener, plus 30005 for an invalid
        // configuration. The PayPal id given to confirmSuccess is dropped, and settle sends mOid
        // instead.
        PayPalAction.getInstance().confirmPayResult(this, requestCode, resultCode, data, new PayPalAction.DoResult() {
            @Override
            public void confirmSuccess(String orderNo) {
                settle();
            }

            @Override
            public void confirmNetWorkError() {
                answer(30006, null);
            }

            @Override
            public void customerCanceled() {
                answer(30004, null);
            }

            @Override
            public void invalidPaymentConfiguration() {
                answer(30005, null);
            }
        });
    }

    /** A payment made: the order goes back to the worker, which has the cloud web service settle it. */
    private void settle() {
        // The JSON is built by concatenation, so mOid "A1" gives {"order_id":"A1"}.
        BitdogInterface.getInstance().exec(mCmd, "{\"order_id\":\"" + mOid + "\"}", 1);
        finish();
    }

    /** No payment made: the order stays unpaid and the payment screen hears why. */
    private void answer(int code, String msg) {
        // The event carries the request cmd so a receiver can match it to its request; msg is null
        // except for WeChat errors.
        payResultEvent = new PayResultEvent(mCmd, code);
        payResultEvent.setErrMsg(msg);
        EventBus.getDefault().post(payResultEvent);
        finish();
    }

    private static String getAppLanguage() {
        // With nothing stored the default "-1" falls to the default branch, which, like "0", takes
        // the device locale language.
        String type = StringCache.getInstance().queryCache("language_key", String.valueOf(-1));
        String lang = "cn";
        switch (type) {
            case "0":
                Locale locale = Locale.getDefault();
                lang = locale.getLanguage();
                break;
            case "1":
            case "2":
                lang = "cn";
                break;
            case "3":
                lang = "en";
                break;
            case "4":
                lang = "hu";
                break;
            case "5":
                lang = "vi";
                break;
            case "6":
                lang = "it";
                break;
            case "7":
                lang = "ru";
                break;
            case "8":
                lang = "fr";
                break;
            case "9":
                lang = "por";
                break;
            case "10":
                lang = "de";
                break;
            case "11":
                lang = "lt";
                break;
            case "12":
                lang = "pl";
                break;
            case "13":
                lang = "es";
                break;
            case "14":
                lang = "ko";
                break;
            case "15":
                lang = "iw";
                break;
            case "16":
                lang = "ar";
                break;
            default:
                lang = Locale.getDefault().getLanguage();
                break;
        }
        return lang;
    }

    @Override
    protected void onDestroy() {
        // Runs on both payment paths; stopping a service that was never started has no effect.
        PayPalAction.getInstance().stopPayPalService(this);
        super.onDestroy();
    }

}
