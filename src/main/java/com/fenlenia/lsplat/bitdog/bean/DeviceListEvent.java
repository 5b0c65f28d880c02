/*
 * Fixes the picked devices and two int tags in final fields at construction, and the getters only
 * read them back. The list is stored by reference, so later changes the sender makes to it show
 * through.
 */
package com.fenlenia.lsplat.bitdog.bean;

import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.List;

/**
 * Devices picked in the device list for a player screen.
 */
public class DeviceListEvent {
    /** Request code of the screen that opened the list. */
    private final int tag;
    /** 0 when the user confirmed the choice. */
    private final int tag2;
    private final List<EqupInfo> obj;

    public DeviceListEvent(int tag, int tag2, List<EqupInfo> obj) {
        this.tag = tag;
        this.tag2 = tag2;
        this.obj = obj;
    }

    public int getTag() {
        return tag;
    }

    public int getTag2() {
        return tag2;
    }

    public List<EqupInfo> getObj() {
        return obj;
    }
}
