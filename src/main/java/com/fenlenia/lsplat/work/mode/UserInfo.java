/*
 * Mirrors the whole reply of the profile request: cmd and execResultCode describe the call, obj
 * carries its error text on failure, and the remaining strings are the profile. obj is typed
 * Object, so a reader must check its type before treating it as text. The profile fields are
 * meaningful only when execResultCode is 0.
 */
package com.fenlenia.lsplat.work.mode;

/**
 * The logged-in user's profile (reply of command 2005); kept under the "userInfo" data key.
 */
public class UserInfo {
    /**
     * Number of the command this reply answers, for example 2005 for the profile.
     */
    private int cmd;
    /** 0 = ok. */
    private int execResultCode;
    /** The error message when the request failed. */
    private Object obj;
    private String userId;
    private String email;
    /** Nickname. */
    private String subName;
    private String realName;
    /** Address of the avatar. */
    private String userIconPath;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getExecResultCode() {
        return execResultCode;
    }

    public void setExecResultCode(int execResultCode) {
        this.execResultCode = execResultCode;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserIconPath() {
        return userIconPath;
    }

    public void setUserIconPath(String userIconPath) {
        this.userIconPath = userIconPath;
    }
}
