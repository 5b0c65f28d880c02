/*
 * Pairs an action name with an optional value in an immutable event. The one-argument constructor
 * delegates with a null value, so getObject() returns null for actions that carry none.
 */
package com.fenlenia.lsplat.bitdog.bean;

/**
 * A request between screens sent on EventBus: an action name and an optional value.
 */
public class EventClientRequestManager {
    /** e.g. "orientation_portrait" or "select_time_playback". */
    private final String action;
    /** The value of the action, e.g. the chosen playback day (Calendar). */
    private final Object object;

    public EventClientRequestManager(String action) {
        this(action, null);
    }

    public EventClientRequestManager(String action, Object object) {
        this.action = action;
        this.object = object;
    }

    public String getAction() {
        return action;
    }

    public Object getObject() {
        return object;
    }
}
