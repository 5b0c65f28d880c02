/*
 * Callback contract for a scan: onSuccess receives a type and a ZXing Result, and onFail receives
 * a type and a message.
 */
package com.fenlenia.lsplat.bitdog.interfaces;

import com.google.zxing.Result;

/**
 * 扫码结果的回调
 */
public interface OnScanerListener {

    void onSuccess(String type, Result result);

    void onFail(String mType, String message);
}
