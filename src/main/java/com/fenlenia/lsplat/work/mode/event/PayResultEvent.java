/*
 * Shared reply object of three purchase commands; getCmd tells which one produced it. mTimeInfo
 * and mUseCloud are set afterwards and stay null when the reply carries neither.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.pellarel.lsapc.lsacore.mode.Result;

/**
 * Reply of the cloud plan commands 3007, 3010 and 3011.
 */
public class PayResultEvent extends Result {
    /** End of the service after the purchase. */
    private String mTimeInfo;
    /** "1" when cloud storage is now in use. */
    private String mUseCloud;

    public PayResultEvent(int cmd, int execResult) {
        super(cmd, execResult);
    }

    public String getmTimeInfo() {
        return mTimeInfo;
    }

    public void setmTimeInfo(String mTimeInfo) {
        this.mTimeInfo = mTimeInfo;
    }

    public String getmUseCloud() {
        return mUseCloud;
    }

    public void setmUseCloud(String mUseCloud) {
        this.mUseCloud = mUseCloud;
    }
}
