/*
 * Pairs a command code and execution result with the LoginAccountInfo list given to the
 * constructor. There is no setter, so getLoginAccountInfos returns that same list reference, null
 * included, for the life of the object.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.LoginAccountInfo;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.List;

/**
 * Reply of command 2068: the accounts logged in on this phone.
 */
public class LoginAccountInfoEvent extends Result {
    private List<LoginAccountInfo> loginAccountInfos;

    public LoginAccountInfoEvent(int cmd, int execResult, List<LoginAccountInfo> loginAccountInfos) {
        super(cmd, execResult);
        this.loginAccountInfos = loginAccountInfos;
    }

    public List<LoginAccountInfo> getLoginAccountInfos() {
        return loginAccountInfos;
    }
}
