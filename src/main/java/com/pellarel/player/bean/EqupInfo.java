/*
 * Mutable description of one device for the player: its identity, model and type, LAN login and
 * address, a connect URL, a private-server address, its stream count and mode flags, and its
 * channel names. Every member is a plain getter or setter except getChannelOrderNamePlay. That
 * method turns a 1-based channel order into a display name and never returns null. equoModle has
 * no setter here, and channelNames is written through its setter but read only through
 * getChannelOrderNamePlay.
 */
package com.pellarel.player.bean;

import java.util.List;

/**
 * A device as the vendor player view knows it (separate from the app's device model).
 */
public class EqupInfo {
    private String equpId;
    private String deviceName;
    /** Model number as text; 2000 and up are recorders. */
    private String equoModle;
    private String deviceType;
    /** Channel names in channel order. */
    private List<String> channelNames;
    private String localUser;
    private String localPwd;
    private String localeDeviceIp;
    private int localeDevicePort;
    /** URL of a direct device. */
    private String deviceConnectServer;
    private String privateServer;
    private int port;
    /** Number of streams. */
    private int deviceStreams;
    private boolean direct;
    private boolean remotePlay;
    private boolean localePlayer;

    public String getEqupId() {
        return equpId;
    }

    public void setEqupId(String equpId) {
        this.equpId = equpId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getEquoModle() {
        return equoModle;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setChannelNames(List<String> channelNames) {
        this.channelNames = channelNames;
    }

    public String getLocalUser() {
        return localUser;
    }

    public void setLocalUser(String localUser) {
        this.localUser = localUser;
    }

    public String getLocalPwd() {
        return localPwd;
    }

    public void setLocalPwd(String localPwd) {
        this.localPwd = localPwd;
    }

    public String getLocaleDeviceIp() {
        return localeDeviceIp;
    }

    public void setLocaleDeviceIp(String localeDeviceIp) {
        this.localeDeviceIp = localeDeviceIp;
    }

    public int getLocaleDevicePort() {
        return localeDevicePort;
    }

    public void setLocaleDevicePort(int localeDevicePort) {
        this.localeDevicePort = localeDevicePort;
    }

    public String getDeviceConnectServer() {
        return deviceConnectServer;
    }

    public void setDeviceConnectServer(String deviceConnectServer) {
        this.deviceConnectServer = deviceConnectServer;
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

    public int getDeviceStreams() {
        return deviceStreams;
    }

    public void setDeviceStreams(int deviceStreams) {
        this.deviceStreams = deviceStreams;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public boolean isRemotePlay() {
        return remotePlay;
    }

    public void setRemotePlay(boolean remotePlay) {
        this.remotePlay = remotePlay;
    }

    public boolean isLocalePlayer() {
        return localePlayer;
    }

    public void setLocalePlayer(boolean localePlayer) {
        this.localePlayer = localePlayer;
    }

    /**
     * The name of channel order (from 1): the saved name, or "CH" and the number.
     */
    public String getChannelOrderNamePlay(int order) {
        // Order is 1-based, so order 1 reads index 0. With two names stored, order 3 and order 0
        // both fall outside the list and yield "CH3" and "CH0".
        if (channelNames != null && order >= 1 && order <= channelNames.size()) {
            String name = channelNames.get(order - 1);
            // A null or empty saved name also falls back, so a blank name in the second position
            // shows as "CH2".
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        return "CH" + order;
    }
}
