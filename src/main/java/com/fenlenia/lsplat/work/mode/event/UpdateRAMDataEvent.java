/*
 * Built with a device id and a notify flag, then given through setters only the values that
 * changed, and finally applied to a list of EqupInfo with changeEqupInfo. needNotify tells the
 * receiver whether to alert play-cache listeners afterwards. Unlike the reply events, it is not a
 * Result and carries no command code.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.List;

/**
 * Tells the players that a device changed on the cloud (name or device credentials), so the
 * entries they keep in memory are updated. Values left null are not changed.
 */
public class UpdateRAMDataEvent {
    private final String deviceId;
    private final boolean notify;
    private String deviceName;
    private String localUser;
    private String localPwd;

    /**
     * @param notify whether listeners of the play cache should be told after the update
     */
    public UpdateRAMDataEvent(String deviceId, boolean notify) {
        this.deviceId = deviceId;
        this.notify = notify;
    }

    /**
     * Applies the event to every entry (each channel) of its device in devices.
     */
    public static void changeEqupInfo(List<EqupInfo> devices, UpdateRAMDataEvent event) {
        // A null list or a null device id makes the call a no-op; the event argument itself must
        // not be null.
        if (devices == null || event.deviceId == null) {
            return;
        }
        for (EqupInfo device : devices) {
            // Every matching entry is updated, not only the first, because a device with several
            // channels has one entry per channel: a list with two entries for one device and one
            // for another changes two entries. Null entries are skipped.
            if (device == null || !event.deviceId.equals(device.getEqupId())) {
                continue;
            }
            if (event.deviceName != null) {
                device.setDeviceName(event.deviceName);
            }
            if (event.localUser != null) {
                device.setLocalUser(event.localUser);
            }
            if (event.localPwd != null) {
                device.setLocalPwd(event.localPwd);
            }
        }
    }

    public boolean needNotify() {
        return notify;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setLocalUser(String localUser) {
        this.localUser = localUser;
    }

    public void setLocalPwd(String localPwd) {
        this.localPwd = localPwd;
    }
}
