/*
 * Plain holder for one device row of the alarm list. Every field is a String exactly as received,
 * including the time and the day count, so callers parse the numbers themselves; the accessors do
 * no checks.
 */
package com.fenlenia.lsplat.work.mode;

/**
 * A device that has alarm events on the cloud, as listed by command 3001.
 */
public class AlarmDeviceInfo {
    private String device_id;
    private String device_name;
    /** Time of the latest alarm, in seconds since the epoch. */
    private String last_time;
    /** How many days of events the device keeps. */
    private String limit_days;
    /** Address of the latest alarm picture. */
    private String pic;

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

    /**
     * Returns the seconds as unparsed text; multiply by 1000 for milliseconds, e.g. "1700000000"
     * becomes 1700000000000.
     */
    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getLimit_days() {
        return limit_days;
    }

    public void setLimit_days(String limit_days) {
        this.limit_days = limit_days;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
