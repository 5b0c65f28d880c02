/*
 * Groups the user id, account name and password of one past login as plain strings. The password
 * is held in memory as given, and nothing here checks that any field is set.
 */
package com.fenlenia.lsplat.work.mode;

/**
 * An account that was logged in on this phone (account switching).
 */
public class LoginAccountInfo {
    private String userId;
    private String account;
    private String password;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
