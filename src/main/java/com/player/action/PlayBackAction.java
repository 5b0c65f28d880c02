/*
 * Runs recorded-video playback for one device channel through the native player. The constructor
 * binds a native media player to the first surface view, and runWork sends a record search
 * covering one calendar day. Replies are filtered by isShouldMsg and handled by runMsgCallback,
 * which marks step one on session_status and step two on record_search. A successful search with
 * at least one record reaches workContent, which sorts the records, reports them to the listener
 * and asks to play the earliest one. Both error and endClose report 104 to the listener, but only
 * error also sends a stop-stream request.
 */
package com.player.action;

import android.opengl.GLSurfaceView;

import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.player.PlatformManager;
import com.pellarel.player.PlayerClient;
import com.pellarel.player.bean.JniResponseBean;
import com.pellarel.player.bean.RecordTimeBean;
import com.pellarel.player.bean.SearchTimeResult;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.JniRequestUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayBackAction extends PlayAction {
	private static final int fileType = 4;
	private SearchTimeResult searchTimeResult;
	private GLSurfaceView view;

	/**
	 * Only view[0] is used; with a null or empty array the native player is created with a null
	 * view.
	 */
	public PlayBackAction(int playerId, EqupInfo device, PlayActionListener listener, GLSurfaceView[] view) {
		super(playerId, device, listener);
		if (view != null && view.length > 0) {
			this.view = view[0];
		}
		NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(
				this.view, 2, "rtspurl",
				getDevice().getEqupId(), getDevice().getMode(), 0,
				getPlayId(), 0, getDevice().getLocalUser(),
				"privateName", "privatePwd",
				getDevice().getPrivateServer(), 0, 0);
	}

	@Override
	public boolean runWork(int step) {
		// 0x100 marks local (LAN) playback, which works without a platform login
		if (!PlatformManager.getInstance().isLogin() && (getDevice().getPlayMode() & 0x100) == 0) {
			error();
			return false;
		}
		setStep(step);
		// The search covers the whole day of the device start time, or today when that time is 0.
		// getTime changes this one calendar in place, so start must be read before end. Example: a
		// start time of 14:30 on some day gives start at 00:00:00 and end at 23:59:59 of that same
		// day.
		Calendar calendar = Calendar.getInstance();
		if (getDevice().getStartTime() == 0) {
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
		}else {
			calendar.setTimeInMillis(getDevice().getStartTime());
		}
		
		long start = getTime(calendar, "00", "00", "00");
		long end = getTime(calendar, "23", "59", "59");

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("cmd", "cmd_start_record_search");
		paramMap.put("device_id", getDevice().getEqupId());
		paramMap.put("channel_id", getDevice().getMode());
		paramMap.put("file_type", getDevice().getReplay_video_type());
		paramMap.put("time_zone", PlayerClient.getInstance().getZoom());
		paramMap.put("start_time", start);
		paramMap.put("dev_username", getDevice().getLocalUser());
		paramMap.put("dev_passwd", getDevice().getLocalPwd());
		paramMap.put("end_time", end);
		// stream_id is set here only for app context 2, and local mode below overwrites it with 1.
		if (WorkContext.CONTEXT_APP ==2) {
			paramMap.put("stream_id", getDevice().getReplay_data_rate());
		}
		// With a listener, the search goes out only while the listener reports loading and not
		// playing; otherwise runWork returns false after setStep has already run. Without a
		// listener this check is skipped.
		if (getListener()!= null) {
			if (getListener().isPlaying()) {
				return false;
			}
			if (!getListener().isLoading()) {
				return false;
			}
		}
		if ((getDevice().getPlayMode() & 0x100) != 0) {
			paramMap.put("dev_local_ip", getDevice().getLocaleDeviceIp());
			paramMap.put("dev_local_port", getDevice().getLocaleDevicePort());
			paramMap.put("stream_id", 1);
			NativeMediaPlayer.JniGetLocalRecordSearchReq(getDevice().getEqupId(), JniRequestUtils.getRequestToJni(paramMap));
		}else {
			NativeMediaPlayer.JniGetRecordSearchReq(getDevice().getEqupId(), JniRequestUtils.getRequestToJni(paramMap));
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

		// Only session_status and record_search messages for this device pass, and each passes
		// only until its step is marked done, so later duplicates are dropped; record_search must
		// also match the device channel.
		String type = response.getType();
		if ("session_status".equals(type)) {
			return !oneStepStatus();
		} else if ("record_search".equals(type)) {
			if (response.getChannelId() != getDevice().getMode()) {
				return false;
			}
			return !twoStepStatus();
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
		// stepOneOk runs for every session_status code, so isShouldMsg drops any later session
		// message whatever this outcome was; only code 0 returns true.
		if ("session_status".equals(response.getType())) {
			stepOneOk();
			if (response.getResponseCode() == 0) {
				return true;
			}else if (response.getResponseCode() == 200) {
				error();
				return false;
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
		}else if ("record_search".equals(response.getType())) {
			// The result is kept in the field because workContent reads it from there rather than
			// from the response. Failing codes leave the field as it was.
			stepTwoOk();
			if (response.getResponseCode() == 0) {
				searchTimeResult = new SearchTimeResult();
				searchTimeResult.setPlayerId(getPlayId());
				searchTimeResult.setResponse(response);
				if (searchTimeResult.getResponse().getRecordTimes().size() > 0) {
					workContent();
					return false;
				}else {
					if (getListener() != null) {
						getListener().onPlayError(response, 103);
					}else {
						error();
					}
					return false;
				}
			}else if (response.getResponseCode() == 402) {
				if (getListener() != null) {
					getListener().onPlayError(response, 102);
				}else {
					error();
				}
				return false;
			}else {
				if (getListener() != null) {
					getListener().onPlayError(response, 103);
				}else {
					error();
				}
			}
		}
		return false;
	}

	@Override
	public void workContent() {
		// workContent needs a prior successful record_search to have filled the field; with none
		// it calls error.
		if (searchTimeResult == null) {
			error();
			return;
		}
		List<RecordTimeBean> recordTimes = searchTimeResult.getResponse().getRecordTimes();
		if (recordTimes != null && recordTimes.size() > 0) {
			List<TVideoFile> fileList = new ArrayList<TVideoFile>();
			for (int i = 0; i < recordTimes.size(); i++) {
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				start.setTimeInMillis(recordTimes.get(i).getStartTime());
				end.setTimeInMillis(recordTimes.get(i).getEndTime());

				TVideoFile file = new TVideoFile();
				file.startTime = start;
				file.endTime = end;
				file.setFileType(recordTimes.get(i).getFileType());
				fileList.add(file);
			}
			// Sorting by ascending start time puts the earliest record first, and that record
			// fills the play request below. Example: records starting at 10:00 and 08:00 are
			// reordered, so the 08:00 record's start and end become start_time and end_time.
			Collections.sort(fileList, new Comparator<TVideoFile>() {

				@Override
				public int compare(TVideoFile lhs, TVideoFile rhs) {
					if (lhs == null || rhs == null) {
						return 0;
					} else if (lhs.startTime.getTimeInMillis() < rhs.startTime.getTimeInMillis()) {
						return -1;
					} else if (lhs.startTime.getTimeInMillis() > rhs.startTime.getTimeInMillis()) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			
			// The sorted list reaches the listener before the playing/loading check, so the
			// timeline is reported even when no play request is sent.
			if (getListener() != null) {
				getListener().onPlayBackTime(fileList);
			}

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cmd", "cmd_play_record_stream");
			map.put("device_id", getDevice().getEqupId());
			map.put("channel_id", getDevice().getMode());
			map.put("time_zone", PlayerClient.getInstance().getZoom());
			map.put("start_time", fileList.get(0).startTime.getTimeInMillis());
			map.put("end_time", fileList.get(0).endTime.getTimeInMillis());
			map.put("duration", 10);
			map.put("file_type", fileList.get(0).getFileType());
			map.put("stream_id", getDevice().getReplay_data_rate());
			if (getListener()!= null) {
				if (getListener().isPlaying()) {
					return;
				}
				if (!getListener().isLoading()) {
					return;
				}
			}
			if ((getDevice().getPlayMode() & 0x100) != 0) {
				map.put("dev_local_ip", getDevice().getLocaleDeviceIp());
				map.put("dev_local_port", getDevice().getLocaleDevicePort());
				NativeMediaPlayer.JniLocalPlayRecordStream(getPlayId(), JniRequestUtils.getRequestToJni(map));
			}else {
				NativeMediaPlayer.JniPlayRecordStream(getPlayId(), JniRequestUtils.getRequestToJni(map));
			}
		}
	}

	@Override
	public void error() {
		// The stop request follows the same split as the start path, keyed by the player id. Local
		// mode sends the device LAN address to JniCloseLocalVideoPlayer, and otherwise
		// JniCloseVideoPlay is used. Afterwards 104 goes to the listener.
		super.error();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", "cmd_stop_record_stream");
		map.put("device_id", getDevice().getEqupId());
		map.put("channel_id", getDevice().getMode());
		map.put("stream_id", getDevice().getReplay_data_rate());
		if ((getDevice().getPlayMode() & 0x100) != 0) {
			map.put("dev_local_ip", getDevice().getLocaleDeviceIp());
			map.put("dev_local_port", getDevice().getLocaleDevicePort());
			NativeMediaPlayer.JniCloseLocalVideoPlayer(getPlayId(), JniRequestUtils.getRequestToJni(map));
		}else {
			NativeMediaPlayer.JniCloseVideoPlay(getPlayId(), JniRequestUtils.getRequestToJni(map));
		}
		
		if (getListener() != null) {
			getListener().onPlayError(null, 104);
		}
	}

	@Override
	public void endClose() {
		if (getListener() != null) {
			getListener().onPlayError(null, 104);
		}
	}

	/**
	 * Sets hour, minute and second from the decimal strings and returns the resulting epoch
	 * milliseconds. All other fields, milliseconds included, keep the calendar's current values.
	 */
	private long getTime(Calendar calendar, String hour, String minute, String second) {
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
		calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
		calendar.set(Calendar.SECOND, Integer.parseInt(second));
		return calendar.getTimeInMillis();
	}

}
