/*
 * Checks WeChat payment parameters and hands them to WeiXinPay.startWXPay, reporting bad input to
 * a JPayListener. A caller gets the shared instance from getIntance, then calls toPay or one of
 * the two toWxPay overloads. The JSON overload parses the string and then runs the same six-field
 * emptiness check as the overload that takes separate arguments. Any rejection calls onPayError
 * with code 2 and the params_error string, and nothing reaches WeiXinPay.
 */
package com.fenlenia.lsplat.third;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JPay {

	/**
	 * 支付进度
	 */
	public interface JPayListener {
		/**
		 * 支付成功
		 */
		void onPaySuccess();

		/**
		 * 支付失败
		 *
		 * @param code
		 *            支付失败code： 1，支付错误 2，参数错误
		 *
		 * @param msg
		 *            支付失败描述
		 */
		void onPayError(int code, String msg);

		/**
		 * 支付取消
		 */
		void onPayCancel();
	}

	/**
	 * Single shared instance, created on the first getIntance call.
	 */
	private static JPay mJPay;

	/**
	 * Activity used to read the error strings and passed on to WeiXinPay.
	 */
	private Activity mContext;

	private JPay(Activity context) {
		mContext = context;
	}

	/**
	 * The second null check inside the lock stops two threads from both building an instance. Once
	 * the instance exists, the context passed here is ignored and the first Activity stays in use.
	 */
	public static JPay getIntance(Activity context) {
		if (mJPay == null) {
			synchronized (JPay.class) {
				if (mJPay == null) {
					mJPay = new JPay(context);
				}
			}
		}
		return mJPay;
	}

	public void toPay(String payInfo, JPayListener listener) {
		// Always routes to the JSON form of toWxPay.
		toWxPay(payInfo, listener);
	}

	/**
	 * 微信支付，此方法主要接收json格式的数据，然后解析数据进行支付。
	 *
	 * @param payInfo
	 *            微信支付所需参数格式为json，格式如下：
	 *            {"package"
	 *            :"Sign=WXPay","partner_id":"YOUR_PARTNER_ID","prepay_id":
	 *            "YOUR_PREPAY_ID","nonce_str"
	 *            :"YOUR_NONCE_STR","timeStamp":
	 *            "YOUR_TIMESTAMP","sign":"YOUR_SIGN"}
	 * @param listener
	 *            支付进度回调
	 */
	public void toWxPay(String payInfo, JPayListener listener) {
		if (payInfo != null) {
			JSONObject json = null;
			try {
				// Malformed JSON ends here with error 2, before any field is read.
				json = new JSONObject(payInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onPayError(2, mContext.getString(R.string.params_error));
				}
				return;
			}

			// optString yields "" for a missing key, so an absent field and an empty one are
			// rejected alike. For example, a payload without "sign" fails here with code 2.
			if (TextUtils.isEmpty(json.optString("package")) || TextUtils.isEmpty(json.optString("partner_id"))
					|| TextUtils.isEmpty(json.optString("prepay_id")) || TextUtils.isEmpty(json.optString("nonce_str"))
					|| TextUtils.isEmpty(json.optString("timeStamp")) || TextUtils.isEmpty(json.optString("sign"))) {
				if (listener != null) {
					listener.onPayError(2, mContext.getString(R.string.params_error));
				}
				return;
			}
			WeiXinPay.getInstance(mContext).startWXPay(json.optString("package"), json.optString("partner_id"),
					json.optString("prepay_id"), json.optString("nonce_str"), json.optString("timeStamp"),
					json.optString("sign"), listener);

		} else {
			// A null payInfo is also reported as a parameter error; with a null listener every
			// failure is silent.
			if (listener != null) {
				listener.onPayError(2, mContext.getString(R.string.params_error));
			}
		}

	}

	/**
	 * 微信支付，此方法支付参数分开单独获取
	 *
	 * @param packageValue
	 *            对应微信公众平台文档编号里面的package（接下来文档为微信公众平台文档编号）3
	 *            package 为固定值package=Sign=WXPay
	 *            Sign=WXPay（原package和sign两个字段合并，因为这两个字段有依赖关系）
	 * @param partnerId
	 *            对应微信公众平台文档编号里面的partnerid 7 partnerid 微信支付分配的商户号
	 * @param prepayId
	 *            对应微信公众平台文档编号里面的prepayid 8 prepayid 预支付交易会话ID
	 * @param nonceStr
	 *            对应微信公众平台文档编号里面的noncestr 9
	 *            noncestr（原packageValue、appId、partnerId、prepayId、nonceStr、提sign） 随机字符串
	 * @param timeStamp
	 *            对应微信公众平台文档编号里面的（提sign）timestamp 提sign 时间戳（单位：秒）
	 * @param sign
	 *            对应微信公众平台文档编号里面的6 sign=WXPay（原package和sign两个字段合并，因为这两个字段有依赖关系）签名
	 * @param listener
	 *            支付进度
	 */
	public void toWxPay(String packageValue, String partnerId, String prepayId, String nonceStr, String timeStamp,
			String sign, JPayListener listener) {

		// Same checks as the JSON path; TextUtils.isEmpty treats null as empty.
		if (TextUtils.isEmpty(packageValue) || TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(prepayId)
				|| TextUtils.isEmpty(nonceStr) || TextUtils.isEmpty(timeStamp) || TextUtils.isEmpty(sign)) {
			if (listener != null) {
				listener.onPayError(2, mContext.getString(R.string.params_error));
			}
			return;
		}
		WeiXinPay.getInstance(mContext).startWXPay(packageValue, partnerId, prepayId, nonceStr, timeStamp, sign,
				listener);
	}
}
