// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which is not served: the pay request
// the app hands to the WeChat client, with only the fields the app fills.
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
