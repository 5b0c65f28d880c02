/*
 * Result of the plan query, filled through setters after construction. orderItems, mTimeInfo and
 * mIsActive all stay null until the reply is parsed into them, so a failed command leaves every
 * one of them null.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.OrderItem;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.List;

/**
 * Reply of command 3006: the cloud plans of a device channel and its current service.
 */
public class OrderItemEvent extends Result {
    /** Two groups, one per plan type. */
    private List<OrderItem> orderItems;
    /** End of the current service. */
    private String mTimeInfo;
    /** "1" when the service is active. */
    private String mIsActive;

    public OrderItemEvent(int cmd, int execResult) {
        super(cmd, execResult);
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public String getmTimeInfo() {
        return mTimeInfo;
    }

    public void setmTimeInfo(String mTimeInfo) {
        this.mTimeInfo = mTimeInfo;
    }

    public String getmIsActive() {
        return mIsActive;
    }

    public void setmIsActive(String mIsActive) {
        this.mIsActive = mIsActive;
    }
}
