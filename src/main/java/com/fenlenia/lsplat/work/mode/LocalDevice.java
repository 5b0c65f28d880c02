/*
 * Carries one LAN search result, built from a JSON entry by parse and moved between screens as a
 * Parcelable. The parcel constructor must read the four strings in the same order that
 * writeToParcel writes them: id, ip, port, type. Reordering one side swaps the values on arrival,
 * for example putting the port into the ip field.
 */
package com.fenlenia.lsplat.work.mode;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A device found on the LAN by the native search; handed to the result screen in a Bundle.
 */
public class LocalDevice implements Parcelable {
    private String deviceId;
    private String deviceIp;
    private String devicePort;
    /** Model type, e.g. "IPC_1", "IPC_5" (fisheye) or "NVR_8". */
    private String DEVICE_TYPE;

    public LocalDevice() {
    }

    /**
     * Used by CREATOR to rebuild a device; each read mirrors one write in writeToParcel, field for
     * field.
     */
    protected LocalDevice(Parcel in) {
        deviceId = in.readString();
        deviceIp = in.readString();
        devicePort = in.readString();
        DEVICE_TYPE = in.readString();
    }

    /**
     * The Parcelable contract requires this public static field; Android looks it up by name to
     * recreate single devices and arrays of them.
     */
    public static final Creator<LocalDevice> CREATOR = new Creator<LocalDevice>() {
        @Override
        public LocalDevice createFromParcel(Parcel in) {
            return new LocalDevice(in);
        }

        @Override
        public LocalDevice[] newArray(int size) {
            return new LocalDevice[size];
        }
    };

    /**
     * Reads one entry of the search reply ("device_id", "device_ip", "device_port",
     * "device_type"); null when there is no entry or it has no id.
     */
    public static LocalDevice parse(JSONObject obj) {
        // optString returns an empty string rather than null for a missing key, so a missing
        // device_id and an empty one both reject the entry. The other keys are not checked and may
        // come back empty.
        if (obj == null || TextUtils.isEmpty(obj.optString("device_id"))) {
            return null;
        }
        LocalDevice device = new LocalDevice();
        device.setDeviceId(obj.optString("device_id"));
        device.setDeviceIp(obj.optString("device_ip"));
        device.setDevicePort(obj.optString("device_port"));
        device.setDEVICE_TYPE(obj.optString("device_type"));
        return device;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceIp);
        dest.writeString(devicePort);
        dest.writeString(DEVICE_TYPE);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(String devicePort) {
        this.devicePort = devicePort;
    }

    public String getDEVICE_TYPE() {
        return DEVICE_TYPE;
    }

    public void setDEVICE_TYPE(String DEVICE_TYPE) {
        this.DEVICE_TYPE = DEVICE_TYPE;
    }
}
