/*
 * Ties a group's id and name to its device list. The setter stores the list by reference, so
 * changes made through getDevices() are seen by every holder, and the list stays null until set.
 */
package com.fenlenia.lsplat.work.mode;

import java.util.List;

/**
 * A device group (category) of the account and its devices.
 */
public class Group {
    private String groupId;
    private String groupName;
    private List<EqupInfo> devices;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<EqupInfo> getDevices() {
        return devices;
    }

    public void setDevices(List<EqupInfo> devices) {
        this.devices = devices;
    }
}
