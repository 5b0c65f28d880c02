/*
 * Holds the fields of the direct-add form as Strings, port and channel count included, so whoever
 * reads them parses the numbers. EqupInfo.createDirectInfo fills one from an existing device.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;

/**
 * Connection details of a device added directly by IP address, as text fields of the form.
 */
public class DirectInfo implements Serializable {
    private String deviceType;
    private String deviceName;
    private String ip;
    private String port;
    private String channelNumber;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Text form of the port; createDirectInfo writes it with String.valueOf, e.g. 8000 becomes
     * "8000".
     */
    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }
}
