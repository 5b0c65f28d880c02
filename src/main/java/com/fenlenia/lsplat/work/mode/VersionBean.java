/*
 * Extends Result with the update and announcement fields returned by a version check; the Result
 * part holds the command and its outcome. versionCode and announcementVersion are ints and compare
 * numerically, so a versionCode of 120 against an installed 115 means a newer app exists.
 */
package com.fenlenia.lsplat.work.mode;

import com.pellarel.lsapc.lsacore.mode.Result;

/**
 * The newest app version and the current announcement, as told by the cloud.
 */
public class VersionBean extends Result {
    /** Version code of the newest app. */
    private int versionCode;
    /** "1" the update is required, "0" optional. */
    private String updateStrategy;
    /** What the update changes. */
    private String updateLog;
    /** Announcements are shown once per version. */
    private int announcementVersion;
    private String announcementContent;

    /**
     * Both values go unchanged to Result; the update fields start at 0 or null until set.
     */
    public VersionBean(int cmd, int execResult) {
        super(cmd, execResult);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateStrategy() {
        return updateStrategy;
    }

    public void setUpdateStrategy(String updateStrategy) {
        this.updateStrategy = updateStrategy;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public int getAnnouncementVersion() {
        return announcementVersion;
    }

    public void setAnnouncementVersion(int announcementVersion) {
        this.announcementVersion = announcementVersion;
    }

    public String getAnnouncementContent() {
        return announcementContent;
    }

    public void setAnnouncementContent(String announcementContent) {
        this.announcementContent = announcementContent;
    }

    @Override
    public String toString() {
        // Prints only the result code, versionCode, updateStrategy and announcementVersion;
        // updateLog and announcementContent are left out, so they never appear in this text.
        return "VersionBean{resultCode=" + getResultCode() + ", versionCode=" + versionCode
                + ", updateStrategy=" + updateStrategy + ", announcementVersion=" + announcementVersion + "}";
    }
}
