/*
 * Carries one device's settings read over P2P as a mutable, Serializable snapshot: firmware state,
 * motion and smart alarm switches and schedules, the detection area, stream and encoding settings,
 * alarm picture options, face modes and storage. Every accessor stores or returns the field
 * itself, with no copy and no range check. List getters therefore hand out the live list, and an
 * index such as currentFaceMode stays inside faceModes only if the caller keeps it there. Storage
 * comes in two units: the memory card as GB text here, recorder disks in bytes through Diskinfo.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;
import java.util.List;

/**
 * Parameters read from a device over P2P (commands 1001/1002): firmware, alarms, streams, storage.
 */
public class DeviceNativeInfo implements Serializable {
    /** A newer firmware is available. */
    private boolean hasDeviceUpdate;
    /** Firmware version running now. */
    private String currentVersion;
    /** Firmware version that can be installed. */
    private String newVersion;
    /** 1: an update can be installed, 2: the device is upgrading. */
    private int checkStatus;
    /** The device is restarting after the last change. */
    private boolean reStart;
    /** The device can detect motion. */
    private boolean supportMotDetOn;
    /** Motion alarm is on. */
    private boolean motDetOn;
    /** Motion alarm switch per recorder channel. */
    private List<Boolean> motNVRDetOn;
    /** The recorder has smart (human) detection. */
    private boolean issmart;
    /** 2: the camera has smart detection with its own schedule. */
    private int smartDeviceType;
    /** Motion alarm schedule, one entry per week day. */
    private List<Motdata> motdata;
    /** Smart alarm schedule, one entry per week day. */
    private List<Smartdata> smartdata;
    /** Motion detection area, one bit mask per grid row; null when not supported. */
    private List<Integer> areaAlarm;
    /** Settings of each video stream. */
    private List<DeviceStream> stream;
    /** Encoding (H.264+/H.265) settings. */
    private StreamEnable enable;
    /** 0: alarm pictures are switched on/off, 1: sent every chosen interval. */
    private int supportPushImage;
    /** Alarm pictures are sent. */
    private boolean pushImage;
    /** Minutes between alarm pictures now, 0 when off. */
    private int currentPushTime;
    /** Intervals (minutes) that can be chosen. */
    private List<Integer> pushTimes;
    /** Face detection modes offered. */
    private List<Integer> faceModes;
    /** Index of the face mode in use. */
    private int currentFaceMode;
    /** Memory card size in GB. */
    private String tfCardTotalCap;
    /** Free memory card space in GB. */
    private String tfCardAvlCap;
    /** Recorder disks. */
    private List<Diskinfo> diskinfo;
    /** Names of the recorder's face libraries. */
    private List<String> faceAttrLibrary;

    /**
     * hasDeviceUpdate and checkStatus are stored apart; setting one never changes the other.
     */
    public boolean isHasDeviceUpdate() {
        return hasDeviceUpdate;
    }

    public void setHasDeviceUpdate(boolean hasDeviceUpdate) {
        this.hasDeviceUpdate = hasDeviceUpdate;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    /**
     * Returns the code as stored; only 1 and 2 carry a meaning in the field comment, and a new
     * object holds 0.
     */
    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public boolean isReStart() {
        return reStart;
    }

    public void setReStart(boolean reStart) {
        this.reStart = reStart;
    }

    /**
     * Support and state are separate flags; a false supportMotDetOn with a true motDetOn is stored
     * as it is.
     */
    public boolean isSupportMotDetOn() {
        return supportMotDetOn;
    }

    public void setSupportMotDetOn(boolean supportMotDetOn) {
        this.supportMotDetOn = supportMotDetOn;
    }

    public boolean isMotDetOn() {
        return motDetOn;
    }

    public void setMotDetOn(boolean motDetOn) {
        this.motDetOn = motDetOn;
    }

    public List<Boolean> getMotNVRDetOn() {
        return motNVRDetOn;
    }

    public void setMotNVRDetOn(List<Boolean> motNVRDetOn) {
        this.motNVRDetOn = motNVRDetOn;
    }

    /**
     * issmart covers recorders and smartDeviceType 2 covers cameras, per the field comments; the
     * two are stored apart and neither sets the other.
     */
    public boolean isIssmart() {
        return issmart;
    }

    public void setIssmart(boolean issmart) {
        this.issmart = issmart;
    }

    public int getSmartDeviceType() {
        return smartDeviceType;
    }

    public void setSmartDeviceType(int smartDeviceType) {
        this.smartDeviceType = smartDeviceType;
    }

    /**
     * Both schedules are Lists in week-day order as given; nothing here checks that there are
     * seven entries.
     */
    public List<Motdata> getMotdata() {
        return motdata;
    }

    public void setMotdata(List<Motdata> motdata) {
        this.motdata = motdata;
    }

    public List<Smartdata> getSmartdata() {
        return smartdata;
    }

    public void setSmartdata(List<Smartdata> smartdata) {
        this.smartdata = smartdata;
    }

    /**
     * Null marks an area the device does not support, so test for null before reading rows; an
     * empty list is a different case.
     */
    public List<Integer> getAreaAlarm() {
        return areaAlarm;
    }

    public void setAreaAlarm(List<Integer> areaAlarm) {
        this.areaAlarm = areaAlarm;
    }

    /**
     * Streams come in the device's order; each DeviceStream's now_resolution indexes its own
     * resolution list.
     */
    public List<DeviceStream> getStream() {
        return stream;
    }

    public void setStream(List<DeviceStream> stream) {
        this.stream = stream;
    }

    public StreamEnable getEnable() {
        return enable;
    }

    public void setEnable(StreamEnable enable) {
        this.enable = enable;
    }

    /**
     * Returns the int mode, 0 or 1, not a boolean. With 0 the pushImage switch carries the
     * setting; with 1, currentPushTime and pushTimes do.
     */
    public int isSupportPushImage() {
        return supportPushImage;
    }

    public void setSupportPushImage(int supportPushImage) {
        this.supportPushImage = supportPushImage;
    }

    public boolean isPushImage() {
        return pushImage;
    }

    public void setPushImage(boolean pushImage) {
        this.pushImage = pushImage;
    }

    /**
     * 0 means off; nothing here ties a non-zero value to an entry of pushTimes.
     */
    public int getCurrentPushTime() {
        return currentPushTime;
    }

    public void setCurrentPushTime(int currentPushTime) {
        this.currentPushTime = currentPushTime;
    }

    public List<Integer> getPushTimes() {
        return pushTimes;
    }

    public void setPushTimes(List<Integer> pushTimes) {
        this.pushTimes = pushTimes;
    }

    public List<Integer> getFaceModes() {
        return faceModes;
    }

    public void setFaceModes(List<Integer> faceModes) {
        this.faceModes = faceModes;
    }

    /**
     * An index into faceModes, not a mode value: with faceModes [3, 7] and currentFaceMode 1, the
     * mode in use is 7.
     */
    public int getCurrentFaceMode() {
        return currentFaceMode;
    }

    public void setCurrentFaceMode(int currentFaceMode) {
        this.currentFaceMode = currentFaceMode;
    }

    /**
     * GB as text that the caller parses; compare Diskinfo, which counts bytes as a long.
     */
    public String getTfCardTotalCap() {
        return tfCardTotalCap;
    }

    public void setTfCardTotalCap(String tfCardTotalCap) {
        this.tfCardTotalCap = tfCardTotalCap;
    }

    public String getTfCardAvlCap() {
        return tfCardAvlCap;
    }

    public void setTfCardAvlCap(String tfCardAvlCap) {
        this.tfCardAvlCap = tfCardAvlCap;
    }

    public List<Diskinfo> getDiskinfo() {
        return diskinfo;
    }

    public void setDiskinfo(List<Diskinfo> diskinfo) {
        this.diskinfo = diskinfo;
    }

    public List<String> getFaceAttrLibrary() {
        return faceAttrLibrary;
    }

    public void setFaceAttrLibrary(List<String> faceAttrLibrary) {
        this.faceAttrLibrary = faceAttrLibrary;
    }
}
