/*
 * Wraps the command's outcome in Result and adds the list of devices that have alarms. The list is
 * kept by reference and stays null until set, so a reader must check it even when the result
 * reports success.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.AlarmDeviceInfo;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.List;

/**
 * Reply of command 3001: the devices that have alarm events.
 */
public class AlarmDeviceList extends Result {
    private List<AlarmDeviceInfo> alarmDeviceLists;

    public AlarmDeviceList(int cmd, int execResult) {
        super(cmd, execResult);
    }

    public List<AlarmDeviceInfo> getAlarmDeviceLists() {
        return alarmDeviceLists;
    }

    public void setAlarmDeviceLists(List<AlarmDeviceInfo> alarmDeviceLists) {
        this.alarmDeviceLists = alarmDeviceLists;
    }
}
