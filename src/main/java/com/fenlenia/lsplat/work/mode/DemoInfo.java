/*
 * Holds one demo device's name, type text, watch count and VR flag; the count stays a String, and
 * the count and vr only have getters here.
 */
package com.fenlenia.lsplat.work.mode;

/**
 * A public demo device shown in the demo grid.
 */
public class DemoInfo {
    private String device_name;
    private String deviceType;
    /** How many times it was watched. */
    private String num;
    private boolean vr;

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getNum() {
        return num;
    }

    public boolean isVr() {
        return vr;
    }
}
