/*
 * Pairs the command code and execution result with the LoginRecord list passed in at construction;
 * getLoginRecordList returns that same reference without copying it, and may return null.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.LoginRecord;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.List;

/**
 * Reply of command 2028: the saved logins.
 */
public class LoginHistoryEvent extends Result {
    private List<LoginRecord> loginRecordList;

    public LoginHistoryEvent(int cmd, int execResult, List<LoginRecord> loginRecordList) {
        super(cmd, execResult);
        this.loginRecordList = loginRecordList;
    }

    public List<LoginRecord> getLoginRecordList() {
        return loginRecordList;
    }
}
