/*
 * Immutable login event carrying one int. login() builds the success case, 0, and any other value
 * given to the constructor means the login did not succeed.
 */
package com.pellarel.player.bean;

/**
 * Posted when the account login changes, so the players reload (or drop) their devices.
 */
public class LoginResult {
    /** 0 when logged in. */
    private final int loginOk;

    public LoginResult(int loginOk) {
        this.loginOk = loginOk;
    }

    /**
     * The event of a successful login.
     */
    public static LoginResult login() {
        return new LoginResult(0);
    }

    public int getLoginOk() {
        return loginOk;
    }
}
