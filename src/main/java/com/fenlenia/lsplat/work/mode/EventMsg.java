/*
 * Holds one alarm event as plain string fields with getters and setters and no logic. Every value,
 * including the time and the kind, stays text, so callers must parse create_time to a number and
 * compare type against strings. Being Serializable, all its fields travel together when it is
 * written out.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;

/**
 * One alarm event of a device (commands 3002 and 4005).
 */
public class EventMsg implements Serializable {
    /**
     * Identifier of the alarm event itself, separate from device_id; nothing here checks it for
     * null or empty.
     */
    private String am_id;
    private String device_id;
    private String device_name;
    /** Time of the alarm, in milliseconds since the epoch. */
    private String create_time;
    /** Alarm kind: "2" infrared, "3" smoke, others a plain alarm. */
    private String type;
    /** Address of the alarm picture. */
    private String pic;

    public String getAm_id() {
        return am_id;
    }

    public void setAm_id(String am_id) {
        this.am_id = am_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
