/*
 * Carries only the command code and the execution result; with no payload, callers judge the
 * outcome from getExecResult alone.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.pellarel.lsapc.lsacore.mode.Result;

/**
 * Reply of command 2039: the credentials of a serial-number device were saved.
 */
public class SerialNumberDeviceInfoEvent extends Result {
    public SerialNumberDeviceInfoEvent(int cmd, int execResult) {
        super(cmd, execResult);
    }
}
