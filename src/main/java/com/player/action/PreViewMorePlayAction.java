/*
 * Starts live preview for several channels of one device in a single native request, with one
 * listener per view. runWork sends the channel and stream arrays given to the constructor.
 * isShouldMsg passes session_status until step one is done, and live_playing_percent for any of
 * those channels until step two is done. runMsgCallback marks the steps. Errors go to every
 * listener and are announced to NativeHandler with one bracketed tag per channel.
 */
package com.player.action;

import android.opengl.GLSurfaceView;
import android.os.Message;

import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.PlatformManager;
import com.pellarel.player.bean.JniResponseBean;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreViewMorePlayAction extends PlayAction {
	private int reconnect = 0;
	private List<GLSurfaceView> views;
	private List<PlayActionListener> listeners;

	public PreViewMorePlayAction(String playId, EqupInfo device, JSONArray channels, JSONArray streams, List<PlayActionListener> listeners, List<GLSurfaceView> views) {
		super(playId, device, channels, streams, null);
		this.views = views;
		this.listeners = listeners;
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
            message.put("channels", getChannels());
            message.put("stream_type", getStreams());
            message.put("smart_play", PlayerManager.smartDevice);
            KLog.getInstance().d("PreViewMorePlayAction runWork.").print();
            
			// The media image directory is created if it is missing, before its path is handed to
			// the native play call.
			String filePath = FileManager.getMediaImgDir(5);
			File dir1 = new File(filePath);
			if (!dir1.exists()) {
				dir1.mkdirs();
			}
			if ((getDevice().getPlayMode() & 0x100) != 0) {
				message.put("dev_local_ip", getDevice().getLocaleDeviceIp());
				message.put("dev_local_port", getDevice().getLocaleDevicePort());
				NativeMediaPlayer.JniLocalVideoPlay(equpId, getPlayIds(), message.toString(), filePath);
			}else {
				NativeMediaPlayer.JniVideoPlay(equpId, getPlayIds(), message.toString(), filePath);
			}
		} catch (Exception e) {
			// Any exception while building or sending the request is only printed, and runWork
			// still returns true.
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean isShouldMsg(JniResponseBean response) {
		if (response == null || getDevice() == null) {
			return false;
		}
		if (!getDevice().getEqupId().equals(response.getDeviceId())) {
			return false;
		}

		String type = response.getType();
		if ("session_status".equals(type)) {
			return !oneStepStatus();
		}else if ("live_playing_percent".equals(type)) {
			int channelId = response.getChannelId();
			boolean contain = false;
			if (getChannels() != null) {
				int length = getChannels().length();
				// If a channel entry cannot be read as an int, the loop stops there, so channels
				// after it are never matched.
				for (int i = 0; i < length; i++) {
					int channel = 0;
					try {
						channel = getChannels().getInt(i);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
					if (channelId == channel) {
						contain =  true;
						break;
					}
				}
			}
			// A live_playing_percent message is passed on while step two is not done, and only
			// when its channel is one of this action's channels.
			return !twoStepStatus() && contain;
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
			// Step one is marked only on code 0, so after a failed session a later session_status
			// can still pass isShouldMsg.
			if (response.getResponseCode() == 0) {
				stepOneOk();
				return true;
			}else if (response.getResponseCode() == 402) {
				if (listeners != null) {
					for (PlayActionListener playActionListener : listeners) {
						playActionListener.onPlayError(response, 102);
					}
				}else {
					error();
				}
				return false;
			}else {
				error();
				return false;
			}
		}else if ("live_playing_percent".equals(response.getType())) {
			// Any live_playing_percent marks step two and leads to false, whatever its response
			// code.
			stepTwoOk();
		}
		return false;
	}

	@Override
	public void workContent() {
	}

	@Override
	public void error() {
		super.error();

		if (listeners != null) {
			for (PlayActionListener playActionListener : listeners) {
				playActionListener.onPlayError(null, 104);
			}
		}
		
		// Example: device id D1 with channels [1, 2] gives the tag "[D11][D12]". If reading a
		// channel fails, the catch skips sending the message.
		if (getChannels() != null) {
			int length = getChannels().length();
			try {
				Message msg = Message.obtain();
				msg.what = 40425;
				String obj = "";
				for (int i = 0; i < length; i++) {
					obj +="["+getDevice().getEqupId()+getChannels().getInt(i)+"]";
				}
				msg.obj = obj;
				NativeHandler.getInstance().notifyMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void endClose() {
		// endClose reports 104 to each listener but, unlike error, sends no NativeHandler message.
		if (listeners != null) {
			for (PlayActionListener playActionListener : listeners) {
				playActionListener.onPlayError(null, 104);
			}
		}
	}

}
