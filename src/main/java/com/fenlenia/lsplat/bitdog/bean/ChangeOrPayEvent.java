/*
 * Carries one choice from a cloud plan page to its subscribers: the three values are fixed in the
 * constructor and only read back through the getters, so a posted instance cannot change while
 * subscribers handle it.
 */
package com.fenlenia.lsplat.bitdog.bean;

import com.fenlenia.lsplat.work.mode.CouldTypeBean;

/**
 * Posted by a cloud plan page: the user switched the pay method or confirmed a plan.
 */
public class ChangeOrPayEvent {
    /** "wechatpay", "paypalpay", "freegiftorder" or "confirmpay". */
    private final String mFunction;
    /** Order (plan) id the event is about. */
    private final String mOrderID;
    /** The plan to pay, for "confirmpay". */
    private final CouldTypeBean mTypeBean;

    public ChangeOrPayEvent(String mFunction, String mOrderID, CouldTypeBean mTypeBean) {
        this.mFunction = mFunction;
        this.mOrderID = mOrderID;
        this.mTypeBean = mTypeBean;
    }

    public String getmFunction() {
        return mFunction;
    }

    public String getmOrderID() {
        return mOrderID;
    }

    public CouldTypeBean getmTypeBean() {
        return mTypeBean;
    }
}
