// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which is not served: the handle on the
// WeChat client app, with only the member the app calls.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
    /**
     * Hands the request to the WeChat client; false when it could not be handed over.
     */
    boolean sendReq(PayReq req);
}
