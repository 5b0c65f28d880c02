// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which is not served. WeChat Pay is a
// billing service that is not rebuilt: there is no WeChat client here, so every pay request is
// refused and the order stays unpaid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    /**
     * Ignores context and appId, unlike the WeChat SDK, whose handle keeps the appId for its
     * requests.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
