/*
 * Plain value holder: cmd and execResult are fixed at construction, obj is optional, and errMsg is
 * the only field that can change afterwards.
 */
package com.pellarel.lsapc.lsacore.mode;

/**
 * The outcome of a command: its code, the execution result (0 = ok) and an optional payload.
 * Returned by BitdogInterface.exec and posted on EventBus; reply events extend it.
 */
public class Result {
    private int cmd;
    private int execResult;
    private Object obj;
    private String errMsg;

    public Result(int cmd, int execResult) {
        this(cmd, execResult, null);
    }

    public Result(int cmd, int execResult, Object obj) {
        this.cmd = cmd;
        this.execResult = execResult;
        this.obj = obj;
    }

    /**
     * The parameter order is execResult first and cmd second, the reverse of the constructors.
     */
    public static Result getFastResult(int execResult, int cmd) {
        return new Result(cmd, execResult);
    }

    public int getCmd() {
        return cmd;
    }

    public int getExecResult() {
        return execResult;
    }

    /**
     * Returns the same value as getExecResult under another name.
     */
    public int getResultCode() {
        return execResult;
    }

    public Object getObj() {
        return obj;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        // obj is printed through its own toString, and as "null" when absent.
        return "Result{cmd=" + cmd + ", execResult=" + execResult + ", obj=" + obj + ", errMsg=" + errMsg + "}";
    }
}
