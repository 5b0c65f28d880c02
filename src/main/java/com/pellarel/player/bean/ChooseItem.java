/*
 * Mutable holder that pairs an EqupInfo with the channel to show on a screen and the
 * private-server connection data for that screen. Every setter stores its value as given, without
 * checks, so a screen is emptied by setting NULLChoose rather than by clearing info.
 */
package com.pellarel.player.bean;

/**
 * A device channel chosen for a screen of the multi-screen player view.
 */
public class ChooseItem {
    private EqupInfo info;
    /** Channel index; -1 for the whole device. */
    private int mode;
    /** The screen was emptied. */
    private boolean NULLChoose;
    private boolean localePlayer;
    private String privateServer;
    private int port;
    private String privateName;
    private String privatePwd;
    private int deviceStreams;

    public EqupInfo getInfo() {
        return info;
    }

    public void setInfo(EqupInfo info) {
        this.info = info;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isNULLChoose() {
        return NULLChoose;
    }

    public void setNULLChoose(boolean NULLChoose) {
        this.NULLChoose = NULLChoose;
    }

    public void setLocalePlayer(boolean localePlayer) {
        this.localePlayer = localePlayer;
    }

    public String getPrivateServer() {
        return privateServer;
    }

    public void setPrivateServer(String privateServer) {
        this.privateServer = privateServer;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPrivateName() {
        return privateName;
    }

    public String getPrivatePwd() {
        return privatePwd;
    }

    public void setDeviceStreams(int deviceStreams) {
        this.deviceStreams = deviceStreams;
    }
}
