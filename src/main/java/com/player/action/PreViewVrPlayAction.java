/*
 * Builds the live-play request as a JSON string from the device's fields and passes it to a native
 * play call, together with this player's id and an image directory. The device's 0x100 play-mode
 * bit picks the native entry point and decides whether LAN address fields are added. The return
 * value tells the caller whether to wait for replies.
 */
package com.player.action;

import android.opengl.GLSurfaceView;

import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.player.PlatformManager;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;

import org.json.JSONObject;

/**
 * Live preview of one channel for the app flavours other than 2 (used for VR and plain live
 * devices there): the same handshake as PreViewSingPlayAction, but the request names a single
 * channel_id and stream_id, as that flavour's stream exchange does.
 */
public class PreViewVrPlayAction extends PreViewSingPlayAction {

    public PreViewVrPlayAction(int playerId, EqupInfo device, PlayActionListener listener, GLSurfaceView[] view) {
        super(playerId, device, listener, view);
    }

    @Override
    public boolean runWork(int step) {
        // 0x100 marks local (LAN) playback, which works without a platform login
        if (!PlatformManager.getInstance().isLogin() && (getDevice().getPlayMode() & 0x100) == 0) {
            // Returning false after error() makes WaitRunnable.run stop before it waits for any
            // reply.
            error();
            return false;
        }
        // The step is recorded before the native call, so it is already set when a reply to this
        // request can arrive.
        setStep(step);
        try {
            JSONObject message = new JSONObject();
            message.put("cmd", "cmd_play_live_video");
            message.put("device_id", getDevice().getEqupId());
            message.put("dev_username", getDevice().getLocalUser());
            message.put("dev_passwd", getDevice().getLocalPwd());
            message.put("channel_id", getDevice().getMode());
            message.put("stream_id", getDevice().getStream());
            message.put("smart_play", PlayerManager.smartDevice);

            // The directory is created before the call because its path is handed to the native
            // player; mkdirs simply returns false when it already exists.
            String filePath = FileManager.getMediaImgDir(5);
            new File(filePath).mkdirs();
            if ((getDevice().getPlayMode() & 0x100) != 0) {
                // Only local play adds the device's LAN address and port to the request.
                message.put("dev_local_ip", getDevice().getLocaleDeviceIp());
                message.put("dev_local_port", getDevice().getLocaleDevicePort());
                NativeMediaPlayer.JniLocalVideoPlay(getDevice().getEqupId(), getPlayId() + "", message.toString(), filePath);
            } else {
                NativeMediaPlayer.JniVideoPlay(getDevice().getEqupId(), getPlayId() + "", message.toString(), filePath);
            }
        } catch (Exception e) {
            // A failure while building or sending is only printed, and runWork still returns true.
            // The caller then waits, and with no reply it ends through endClose after the timeout.
            e.printStackTrace();
        }
        return true;
    }
}
