/*
 * Keeps one process-wide WeChat OpenSDK handle and turns a prepaid order's fields into a PayReq
 * sent to the WeChat client. getInstance creates the handle on first use. startWXPay fills the
 * request, logs whether it was sent, and tells the listener only about a send that failed.
 */
package com.fenlenia.lsplat.third;

import android.app.Activity;
import android.content.Context;

import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands a WeChat Pay order to the WeChat client. When the client does not take it, the payment
 * fails at once (code 1) and the order stays unpaid.
 */
public class WeiXinPay {
    private static WeiXinPay instance;

    private final Context context;
    private final IWXAPI api;

    private WeiXinPay(Activity activity) {
        // Holds the application context rather than the activity, so the singleton does not keep a
        // finished activity alive.
        context = activity.getApplicationContext();
        api = WXAPIFactory.createWXAPI(context, null);
    }

    /**
     * Synchronized so that two first calls cannot create two instances; activities passed in on
     * later calls are ignored.
     */
    public static synchronized WeiXinPay getInstance(Activity activity) {
        if (instance == null) {
            instance = new WeiXinPay(activity);
        }
        return instance;
    }

    public void startWXPay(String packageValue, String partnerId, String prepayId, String nonceStr,
                           String timeStamp, String sign, JPay.JPayListener listener) {
        PayReq req = new PayReq();
        req.packageValue = packageValue;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        // The boolean only says whether the request reached the WeChat client; the payment's
        // outcome is not handled here.
        boolean sent = api.sendReq(req);
        KLog.getInstance().d("WeiXinPay prepay %s sent %s", prepayId, sent).print();
        if (!sent && listener != null) {
            listener.onPayError(1, context.getString(R.string.wechat_pay_unavailable));
        }
    }
}
