/*
 * Holds one cloud recording as four Strings taken as given: its id, owning device, creation time
 * and video address. It is Serializable so it can be written with Java serialization as a whole.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;

/**
 * One cloud recording of a device channel (commands 3004 and 3005).
 */
public class CloudVideoBean implements Serializable {
    private String vl_id;
    private String device_id;
    private String create_time;
    private String video_url;

    public String getVl_id() {
        return vl_id;
    }

    public void setVl_id(String vl_id) {
        this.vl_id = vl_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
