package com.player.action;

import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.JniResponseBean;
import com.pellarel.player.bean.TVideoFile;

import java.util.List;

import org.json.JSONArray;

/**
 * One play request to the device SDK, run by a WaitRunnable: runWork sends it, the native replies
 * that isShouldMsg accepts go to runMsgCallback (true keeps the request going), and error() ends
 * it when it fails. Step one is the session reply, step two the reply that starts the stream.
 */
public abstract class PlayAction {

    public interface PlayActionListener {
        boolean isLoading();

        boolean isPlaying();

        void onPlayBackTime(List<TVideoFile> fileList);

        void onPlayError(JniResponseBean response, int errorCode);
    }

    private int playId;
    private String playIds;
    private EqupInfo device;
    private JSONArray channels;
    private JSONArray streams;
    private PlayActionListener listener;
    private volatile int step;
    private volatile boolean stepOne;
    private volatile boolean stepTwo;

    public PlayAction(int playId, EqupInfo device, PlayActionListener listener) {
        this.playId = playId;
        this.playIds = String.valueOf(playId);
        this.device = device;
        this.listener = listener;
    }

    /**
     * Several players of one device: playIds joins their ids with ';', channels and streams line
     * up with them.
     */
    public PlayAction(String playIds, EqupInfo device, JSONArray channels, JSONArray streams, PlayActionListener listener) {
        this.playIds = playIds;
        this.device = device;
        this.channels = channels;
        this.streams = streams;
        this.listener = listener;
    }

    public abstract boolean runWork(int step);

    public abstract boolean isShouldMsg(JniResponseBean response);

    public abstract boolean runMsgCallback(JniResponseBean response);

    public abstract void workContent();

    /**
     * Called when the request is dropped before it finished, for example when its player closes.
     */
    public abstract void endClose();

    /**
     * Ends the request: both steps count as done, so no later reply is taken for it.
     */
    public void error() {
        KLog.getInstance().d("PlayAction error device = %s step = %d", device == null ? "" : device.getEqupId(), step).print();
        stepOne = true;
        stepTwo = true;
    }

    /**
     * Starts attempt number step: both steps are open again.
     */
    public void setStep(int step) {
        this.step = step;
        stepOne = false;
        stepTwo = false;
    }

    public void stepOneOk() {
        stepOne = true;
    }

    public void stepTwoOk() {
        stepTwo = true;
    }

    public boolean oneStepStatus() {
        return stepOne;
    }

    public boolean twoStepStatus() {
        return stepTwo;
    }

    public int getPlayId() {
        return playId;
    }

    public String getPlayIds() {
        return playIds;
    }

    public EqupInfo getDevice() {
        return device;
    }

    public JSONArray getChannels() {
        return channels;
    }

    public JSONArray getStreams() {
        return streams;
    }

    public PlayActionListener getListener() {
        return listener;
    }
}
