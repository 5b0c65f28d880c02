/*
 * Pairs an account with its password as plain strings; a caller tells a remembered login from one
 * without a saved password by checking for an empty password.
 */
package com.fenlenia.lsplat.work.mode;

/**
 * A saved login (account and, when remembered, password) offered on the login screen.
 */
public class LoginRecord {
    private String account;
    /** Empty when the password was not saved. */
    private String password;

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
