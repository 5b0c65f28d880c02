/*
 * Starts live preview for one channel and stream of a device. The constructor creates the native
 * player for the first view, and runWork sends a one-channel play request. isShouldMsg and
 * runMsgCallback handle the session_status and live_playing_percent replies. Some failure codes
 * are retried a limited number of times before error reports the channel to NativeHandler.
 */
package com.player.action;

import android.opengl.GLSurfaceView;
import android.os.Message;

import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.player.PlatformManager;
import com.pellarel.player.bean.JniResponseBean;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreViewSingPlayAction extends PlayAction {
	private int reconnect = 0;
	private GLSurfaceView view;

	public PreViewSingPlayAction(int playerId, EqupInfo device, PlayActionListener listener, GLSurfaceView[] view) {
		super(playerId, device, listener);
		if (view != null && view.length > 0) {
			this.view = view[0];
		}

		// When the play-mode bit with value 4 is clear, the native player gets the device channel,
		// stream and private server. When it is set, those are passed as 0 or empty strings and
		// the last argument is 1.
		if ((getDevice().getPlayMode() & 4) == 0) {
			NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(
					this.view, 2, "rtspurl",
					getDevice().getEqupId(), getDevice().getMode(), 0,
					getPlayId(), getDevice().getStream(), getDevice().getLocalUser(),
					"privateName", "privatePwd",
					getDevice().getPrivateServer(), 0, 0);
		}else {
			NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(
					this.view, 2, "rtspurl",
					getDevice().getEqupId(), 0, 0,
					getPlayId(), 0, getDevice().getLocalUser(),
					"", "", "", 0, 1);
		}
	}

	@Override
	public boolean runWork(int step) {
		// 0x100 marks local (LAN) playback, which works without a platform login
		if (!PlatformManager.getInstance().isLogin() && (getDevice().getPlayMode() & 0x100) == 0) {
			error();
			return false;
		}
		
		setStep(step);
		try {
			JSONObject message = new JSONObject();
			String equpId = getDevice().getEqupId();
			message.put("cmd", "cmd_play_live_video");
			message.put("device_id", equpId);
			message.put("dev_username", getDevice().getLocalUser());
			message.put("dev_passwd", getDevice().getLocalPwd());
			// The channel and stream go out as one-element arrays, the same request shape the
			// multi-channel action fills with several entries.
			JSONArray arrays = new JSONArray();
			arrays.put(getDevice().getMode());
            message.put("channels", arrays);
            JSONArray streams = new JSONArray();
            streams.put(getDevice().getStream());
            message.put("stream_type", streams);
            message.put("smart_play", PlayerManager.smartDevice);

			String filePath = FileManager.getMediaImgDir(5);
			File dir1 = new File(filePath);
			if (!dir1.exists()) {
				dir1.mkdirs();
			}
			if ((getDevice().getPlayMode() & 0x100) != 0) {
				message.put("dev_local_ip", getDevice().getLocaleDeviceIp());
				message.put("dev_local_port", getDevice().getLocaleDevicePort());
				// The player id is sent as its decimal string.
				NativeMediaPlayer.JniLocalVideoPlay(getDevice().getEqupId(), getPlayId()+"", message.toString(), filePath);
			}else {
				NativeMediaPlayer.JniVideoPlay(getDevice().getEqupId(), getPlayId()+"", message.toString(), filePath);
			}
		} catch (Exception e) {
			// Any exception is only printed, and runWork still returns true.
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean isShouldMsg(JniResponseBean response) {
		if (response == null) {
			return false;
		}
		if (!getDevice().getEqupId().equals(response.getDeviceId())) {
			return false;
		}

		String type = response.getType();
		if ("session_status".equals(type)) {
			return !oneStepStatus();
		}else if ("live_playing_percent".equals(type)) {
			// A live_playing_percent message is passed on while step two is not done, and only
			// when it is for this channel of the device.
			return !twoStepStatus() && response.getChannelId() == getDevice().getMode();
		}
		return false;
	}

	@Override
	public boolean runMsgCallback(JniResponseBean response) {
		if (response == null) {
			return false;
		}
		if (!getDevice().getEqupId().equals(response.getDeviceId())) {
			return false;
		}
		if ("session_status".equals(response.getType())) {
			if (response.getResponseCode() == 0) {
				stepOneOk();
				return true;
			}else if (response.getResponseCode() == 402) {
				if (getListener() != null) {
					getListener().onPlayError(response, 102);
				}else {
					error();
				}
				return false;
			}else {
				error();
				return false;
			}
		}else if ("live_playing_percent".equals(response.getType())) {
			// Step two is marked before the code is checked, so isShouldMsg drops any further
			// live_playing_percent for this channel, whether this reply succeeded or failed.
			stepTwoOk();
			int responseCode = response.getResponseCode();
			if (responseCode == 0) {
				return false;
			}else if (responseCode == 402) {
				if (getListener() != null) {
					getListener().onPlayError(response, 102);
				}else {
					error();
				}
				return false;
			}else if (responseCode == 405
					|| responseCode == 500
					|| responseCode == 505
					|| (responseCode >= 515 && responseCode <= 520)
					|| (responseCode >= 600 && responseCode <= 604)) {
				// retryable failures: ask for another attempt up to three times
				if (reconnect < 3) {
					reconnect++;
					return true;
				}
				error();
				return false;
			}else {
				error();
				return false;
			}
		}
		return false;
	}

	@Override
	public void workContent() {
	}

	@Override
	public void error() {
		super.error();

		try {
			Message msg = Message.obtain();
			msg.what = 40425;
			// Example: device D1 on channel 0 gives the tag "[D10]". This method adds no listener
			// call of its own.
			msg.obj = "["+getDevice().getEqupId()+getDevice().getMode()+"]";
			NativeHandler.getInstance().notifyMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void endClose() {
		// endClose reports 104 to the listener and sends no NativeHandler message.
		if (getListener() != null) {
			getListener().onPlayError(null, 104);
		}
	}

}
