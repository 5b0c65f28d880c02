/*
 * Adds one page of EventMsg records to a Result reply; a reader must check the list for null
 * before use, since nothing here fills it.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.EventMsg;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.List;

/**
 * Reply of command 3002: a page of alarm events of a device.
 */
public class EventMsgEvent extends Result {
    private List<EventMsg> eventMsgs;

    public EventMsgEvent(int cmd, int execResult) {
        super(cmd, execResult);
    }

    public List<EventMsg> getEventMsgs() {
        return eventMsgs;
    }

    public void setEventMsgs(List<EventMsg> eventMsgs) {
        this.eventMsgs = eventMsgs;
    }
}
