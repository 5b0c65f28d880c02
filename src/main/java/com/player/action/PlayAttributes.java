/*
 * A plain mutable holder: every field is read and written only through its own getter or setter,
 * with no checks, no copying and no locking, so whoever holds the instance keeps its values
 * consistent. The stream fields start at -1 and multiple starts at 1. The sizes, vrMode,
 * playStatus and the times start at zero, and the surface, renderer, calendar and file list start
 * at null.
 */
package com.player.action;

import android.opengl.GLSurfaceView;

import com.pellarel.player.bean.TVideoFile;

import java.util.Calendar;
import java.util.List;

/**
 * State of one Player's current play: its surface and renderer, the drawn size (and the unzoomed
 * size it returns to), the streams the device offers (-1 when not offered), the chosen stream and
 * the playback segment, speed and pause state.
 */
public class PlayAttributes {
    private GLSurfaceView glSurfaceView;
    private GLSurfaceView.Renderer renderer;
    private int width;
    private int height;
    /**
     * The backup pair is set separately from width and height: setting one size never touches its
     * backup, so a caller that zooms must store the backup itself before overwriting the drawn
     * size.
     */
    private int widthBackup;
    private int heightBackup;
    private int hd = -1;
    private int bd = -1;
    private int fluency = -1;
    /**
     * stream and startStream are set independently; neither setter changes the other, and both
     * stay -1 until a caller assigns them.
     */
    private int stream = -1;
    private int startStream = -1;
    private int vrMode;
    /**
     * Starts at 1 rather than 0, unlike the other int fields, so a fresh instance already holds a
     * usable speed factor.
     */
    private int multiple = 1;
    private int playStatus;
    /**
     * startTime and endTime are stored as given; nothing here checks that endTime is not before
     * startTime.
     */
    private long startTime;
    private long endTime;
    private Calendar playBackNowTime;
    private List<TVideoFile> tVideoFileList;

    public GLSurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    public GLSurfaceView.Renderer getRenderer() {
        return renderer;
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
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

    public int getWidthBackup() {
        return widthBackup;
    }

    public void setWidthBackup(int widthBackup) {
        this.widthBackup = widthBackup;
    }

    public int getHeightBackup() {
        return heightBackup;
    }

    public void setHeightBackup(int heightBackup) {
        this.heightBackup = heightBackup;
    }

    public int getHd() {
        return hd;
    }

    public void setHd(int hd) {
        this.hd = hd;
    }

    public int getBd() {
        return bd;
    }

    public void setBd(int bd) {
        this.bd = bd;
    }

    public int getFluency() {
        return fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public int getStream() {
        return stream;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    public int getStartStream() {
        return startStream;
    }

    public void setStartStream(int startStream) {
        this.startStream = startStream;
    }

    public int getVrMode() {
        return vrMode;
    }

    public void setVrMode(int vrMode) {
        this.vrMode = vrMode;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPlayBackNowTime(Calendar playBackNowTime) {
        this.playBackNowTime = playBackNowTime;
    }

    public List<TVideoFile> gettVideoFileList() {
        // Returns the stored list itself, not a copy, so changes made through it are seen by every
        // holder of this instance.
        return tVideoFileList;
    }

    public void settVideoFileList(List<TVideoFile> tVideoFileList) {
        this.tVideoFileList = tVideoFileList;
    }
}
