/*
 * PlayAction for a device reached at its own address. The constructor creates the native player
 * straight away, and runWork only resets the step state and starts the video. Because it never
 * waits for a reply, isShouldMsg and runMsgCallback refuse every reply, and endClose reports error
 * 104 to the listener.
 */
package com.player.action;

import android.opengl.GLSurfaceView;

import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.player.bean.JniResponseBean;
import com.xc.p2pVideo.NativeMediaPlayer;

/**
 * Plays a device added by address (play mode 8): the native player is created on the device's
 * address with its own user and password and the video is started straight away. There is no
 * platform session to wait for; the decode-success message tells the Player that it plays.
 */
public class DirectPlayAction extends PlayAction {

    public DirectPlayAction(int playerId, EqupInfo device, PlayActionListener listener, GLSurfaceView[] view) {
        super(playerId, device, listener);
        // Only the first surface in the array is used, and a null or empty array passes null. The
        // device's connect URL, id, local user and local password go to the native player.
        NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(
                view != null && view.length > 0 ? view[0] : null, 1,
                getDevice().getDeviceConnectServer(), getDevice().getEqupId(),
                getDevice().getMode(), 0, getPlayId(), getDevice().getStream(),
                getDevice().getLocalUser(), "", getDevice().getLocalPwd(), "", 0, 0);
    }

    /**
     * Starts the video and returns false: no reply is waited for.
     */
    @Override
    public boolean runWork(int step) {
        // Resets both step flags first, so an earlier error() does not leave this attempt marked
        // as done.
        setStep(step);
        workContent();
        return false;
    }

    @Override
    public boolean isShouldMsg(JniResponseBean response) {
        return false;
    }

    @Override
    public boolean runMsgCallback(JniResponseBean response) {
        return false;
    }

    @Override
    public void workContent() {
        NativeMediaPlayer.JniStartDirectVideo(getPlayId());
    }

    @Override
    public void endClose() {
        // Passes a null response, so the listener must not read the response for this error code.
        if (getListener() != null) {
            getListener().onPlayError(null, 104);
        }
    }
}
