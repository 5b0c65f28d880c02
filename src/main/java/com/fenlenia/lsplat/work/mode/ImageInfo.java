/*
 * Describes one local media file with plain fields and no logic. tag selects which fields matter:
 * a snapshot uses imgPath as the file itself, while a recording plays mp4Path and shows imgPath as
 * its thumbnail; an unset tag reads 0, which is neither kind. Being Serializable, the whole record
 * travels together when written out, including the view geometry and the insert flag. Nothing here
 * keeps the fields consistent with each other.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;

/**
 * A snapshot or recording saved on the phone.
 */
public class ImageInfo implements Serializable {
    /** 1 a snapshot, 2 a recording. */
    private int tag;
    /** Device id. */
    private String dId;
    /** Device name, with ",CH" and the number for a recorder channel. */
    private String dName;
    /** Channel index as text. */
    private String channel;
    /** Play mode of the player that made it (see EqupInfo). */
    private int playMode;
    /**
     * Identifier of the player that produced the file, kept beside playMode; an unset value reads
     * 0.
     */
    private int playerId;
    /** Account it belongs to; "" for any. */
    private String currUser;
    /** Folder of the file, ending with a separator. */
    private String path;
    /**
     * Name of the file inside path; because path already ends with a separator, the full name is
     * path plus fileName, so "snaps/" and "a.jpg" give "snaps/a.jpg".
     */
    private String fileName;
    /** Picture shown: the snapshot itself or the recording's thumbnail. */
    private String imgPath;
    /** Playable file of a recording. */
    private String mp4Path;
    /** When it was made, in milliseconds. */
    private long time;
    /** Size and centre of the view the snapshot is taken from. */
    private int width;
    private int height;
    /**
     * x and y give the centre of the view, so its left edge is x minus width / 2; for example,
     * width 200 with x 150 spans the view from 50 to 250.
     */
    private int x;
    private int y;
    /** The file is to be recorded in the media table. */
    private boolean shouldInsertDB;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public String getCurrUser() {
        return currUser;
    }

    public void setCurrUser(String currUser) {
        this.currUser = currUser;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getMp4Path() {
        return mp4Path;
    }

    public void setMp4Path(String mp4Path) {
        this.mp4Path = mp4Path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Defaults to false, so a record is left out of the media table unless a caller sets the flag.
     */
    public boolean isShouldInsertDB() {
        return shouldInsertDB;
    }

    public void setShouldInsertDB(boolean shouldInsertDB) {
        this.shouldInsertDB = shouldInsertDB;
    }
}
