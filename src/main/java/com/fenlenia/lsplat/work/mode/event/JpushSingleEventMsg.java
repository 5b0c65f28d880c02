/*
 * Carries the outcome of command 4005 plus one EventMsg that is set after construction;
 * getEventMsgs returns null until setEventMsgs has run.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.EventMsg;
import com.pellarel.lsapc.lsacore.mode.Result;

/**
 * Reply of command 4005: one alarm event, opened from a push message.
 */
public class JpushSingleEventMsg extends Result {
    private EventMsg eventMsgs;

    public JpushSingleEventMsg(int cmd, int execResult) {
        super(cmd, execResult);
    }

    public EventMsg getEventMsgs() {
        return eventMsgs;
    }

    public void setEventMsgs(EventMsg eventMsgs) {
        this.eventMsgs = eventMsgs;
    }
}
