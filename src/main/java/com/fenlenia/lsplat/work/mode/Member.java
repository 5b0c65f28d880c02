/*
 * Holds the public profile of one user a device is shared with, all as strings with no checks.
 * userId identifies the member; nickName and realName are separate values, and either may be null
 * until set.
 */
package com.fenlenia.lsplat.work.mode;

/**
 * A user a device is shared with.
 */
public class Member {
    private String userId;
    private String nickName;
    private String realName;
    /** Address of the avatar. */
    private String userImg;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }
}
