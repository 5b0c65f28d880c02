/*
 * Screens are keyed by tag throughout. configs holds what each screen should play and views the
 * open ones, while decoded, recording, audio and talking track the state of each screen;
 * closePlayer clears all of these. requestPlayer opens a screen by creating the surface and native
 * player and sending a live or record request. Native messages then arrive in onHandleMsg, are
 * mapped from the native player id back to a tag, update the maps and are reported to the
 * listeners. No message arrives until setNativeHandler has run, and clear unregisters it. Most
 * actions check isplaying first, so they do nothing until the screen is reported decoded.
 */
package com.pellarel.player;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.widget.Toast;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.ChangeStreamBean;
import com.pellarel.player.bean.FrameSize;
import com.pellarel.player.bean.JniResponseBean;
import com.pellarel.player.bean.PostCurrTime;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.JniRequestUtils;
import com.player.action.NativeHandler;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.hdscreen.view.VideoAction;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The player of FrameLayoutScreenView: one native player per screen tag (0x0001 .. 0x8000, the
 * native player id being the tag's bit number + 1), set up from the PlayerConfig of that tag. It
 * reports what happens to the screen as Intents to its PlayStatusListener, with the keys that
 * FrameLayoutScreenView reads.
 */
public class DevicePlayer implements IPlayer, NativeHandler.NativeMsgListener {

    public interface PlayStatusListener {
        void action(Intent intent);
    }

    /**
     * Told the time the playback of a screen has reached.
     */
    public interface PlaybackListener {
        void playbackTime(Calendar time);
    }

    private static final String RESPONSE_KEY = "playerclient_actionResponseDataKey";
    private static final String IMG_FILE = ".jpeg";
    private static final String H264_FILE = ".h264";
    private Context context;
    private PlayStatusListener playStatusListener;
    private PlaybackListener playbackListener;
    /**
     * setConfigs replaces this with the caller's map itself, so outside changes to that map are
     * seen here too.
     */
    private Map<Integer, PlayerConfig> configs = new ConcurrentHashMap<>();
    private final Map<Integer, GLSurfaceView> views = new ConcurrentHashMap<>();
    private final Map<Integer, GLSurfaceView.Renderer> renderers = new ConcurrentHashMap<>();
    private final Map<Integer, Calendar> backPlayTimes = new ConcurrentHashMap<>();
    private final Map<Integer, int[]> zooms = new ConcurrentHashMap<>();
    /**
     * Every access to decoded synchronizes on the set, because isPlaying and isplaying read it
     * while onHandleMsg and closePlayer change it.
     */
    private final Set<Integer> decoded = new HashSet<>();
    private final Set<Integer> recording = new HashSet<>();
    private final Set<Integer> audio = new HashSet<>();
    /**
     * Tag of the screen that has two-way talk open, 0 when none; only one screen talks at a time.
     */
    private int talking = 0;
    private boolean preView = true;
    private boolean showNoSupportToast = true;

    public void init(Context context) {
        this.context = context;
    }

    public void setPlayStatusListener(PlayStatusListener playStatusListener) {
        this.playStatusListener = playStatusListener;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setConfigs(Map<Integer, PlayerConfig> configs) {
        this.configs = configs;
    }

    /**
     * true for live video, false for playback of recordings.
     */
    public void setPreView(boolean preView) {
        this.preView = preView;
    }

    public void setShowNoSupportToast(boolean showNoSupportToast) {
        this.showNoSupportToast = showNoSupportToast;
    }

    public void setNativeHandler() {
        NativeHandler.getInstance().addHandleMsgListener(this);
    }

    private static int nativeId(int tag) {
        // Tag 0x0004 has two trailing zeros, so its native id is 3, and tag 0x8000 gives 16; a tag
        // must have exactly one bit set.
        return Integer.numberOfTrailingZeros(tag) + 1;
    }

    private static int tagOf(int nativeId) {
        // Inverse of nativeId: id 3 gives 1 << 2 = 0x0004.
        return 1 << (nativeId - 1);
    }

    /**
     * Keys every native request shares; channel_id comes from gettMode. Callers add their own
     * keys, then pass the map through JniRequestUtils.getRequestToJni.
     */
    private Map<String, Object> request(String cmd, PlayerConfig config) {
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", cmd);
        map.put("device_id", config.getDeviceId());
        map.put("channel_id", config.gettMode());
        map.put("stream_id", config.getStream());
        map.put("dev_username", config.getLocalName());
        map.put("dev_passwd", config.getLocalPwd());
        return map;
    }

    /**
     * Opens the screen tag in a view of w x h; false when it has no config or is already open.
     */
    public boolean requestPlayer(int tag, int w, int h) {
        PlayerConfig config = configs.get(tag);
        // Nothing is touched when the screen is already open, so reopening needs a closePlayer
        // first, as reConnection does.
        if (config == null || views.containsKey(tag)) {
            return false;
        }
        // The size is written back into the config, so later zoom clamping, snapshots and
        // reconnection all use this w x h.
        config.setWidth(w);
        config.setHeight(h);
        int id = nativeId(tag);
        GLSurfaceView view = config.isVR() ? new GLFrameSurface(context)
                : new GLPlayView(context, id, w, h, NativeHandler.getInstance().getHandler(), config.getDeviceId());
        views.put(tag, view);
        // Layout of a zoom entry: x offset, y offset, picture width, picture height, starting
        // unzoomed at the view's size.
        zooms.put(tag, new int[]{0, 0, w, h});
        // The direct path uses the config's url and local credentials and starts at once,
        // returning before any live or record request is built.
        if (config.isDirect()) {
            NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(view, 1, config.getUrl(), config.getDeviceId(),
                    config.gettMode(), 0, id, config.getStream(), config.getLocalName(), "", config.getLocalPwd(), "", 0, 0);
            NativeMediaPlayer.JniStartDirectVideo(id);
            return true;
        }
        // Otherwise the player is created in mode 2 with the account and private-server
        // credentials, and one of the two requests below starts the stream.
        NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(view, 2, "rtspurl", config.getDeviceId(),
                config.gettMode(), 0, id, config.getStream(), config.getUserName(), config.getPrivateName(),
                config.getPrivatePWD(), config.getPrivateServer(), 0, config.isVR() ? 1 : 0);
        // Record playback is chosen either by the config or for the whole player when preView is
        // false; the seek in skipBackplay reuses the same time_zone and duration keys.
        if (config.isPlayback() || !preView) {
            Map<String, Object> map = request("cmd_play_record_stream", config);
            map.put("time_zone", PlayerClient.getInstance().getZoom());
            map.put("start_time", config.getStartTime());
            map.put("end_time", config.getEndTime());
            map.put("duration", 10);
            NativeMediaPlayer.JniPlayRecordStream(id, JniRequestUtils.getRequestToJni(map));
        } else {
            Map<String, Object> map = request("cmd_play_live_video", config);
            String dir = FileManager.getMediaImgDir(5);
            // The image directory is created before its path is handed to the native call.
            new File(dir).mkdirs();
            NativeMediaPlayer.JniVideoPlay(config.getDeviceId(), String.valueOf(id), JniRequestUtils.getRequestToJni(map), dir);
        }
        return true;
    }

    @Override
    public void createPlayer(PlayerConfig config, int index) {
        // If the tag is already open, the config is replaced but the open view stays, because
        // requestPlayer then returns false.
        configs.put(index, config);
        requestPlayer(index, config.getWidth(), config.getHeight());
    }

    @Override
    public void reConnection(int index) {
        // closePlayer keeps configs, so the same config and its stored size reopen the screen; the
        // listener is first told the screen closed.
        PlayerConfig config = configs.get(index);
        closePlayer(index);
        if (config != null) {
            requestPlayer(index, config.getWidth(), config.getHeight());
        }
    }

    @Override
    public void changScreenParams(int index, PlayerConfig config) {
        configs.put(index, config);
        // changedScreenXY adds 0 to the current offset, so the offset is kept but clamped again to
        // the new size.
        changedScreenXY(index, 0, 0, config.getWidth(), config.getHeight());
    }

    @Override
    public void closePlayer(int index) {
        closePlayer(index, true);
    }

    /**
     * Closes the native player of the screen; notify tells the listener the screen was closed.
     */
    public void closePlayer(int index, boolean notify) {
        // Removing the view first makes a repeated close a no-op and marks the screen closed
        // before teardown.
        if (views.remove(index) == null) {
            return;
        }
        // Recording, sound and talk are stopped through their own methods before
        // JniCloseVideoPlay, so their native stop calls still find the player.
        if (recording.contains(index)) {
            stopRecord(index);
        }
        closeVoice(index);
        if (talking == index) {
            closeTalk();
        }
        synchronized (decoded) {
            decoded.remove(index);
        }
        renderers.remove(index);
        backPlayTimes.remove(index);
        zooms.remove(index);
        NativeMediaPlayer.JniCloseVideoPlay(nativeId(index), "");
        if (notify) {
            // Result and stream -1 together with PLAYER_VIDEO_MODE form the closed report.
            notifyStatus(index, FrameLayoutScreenView.PLAYER_VIDEO_MODE, -1, -1);
        }
    }

    @Override
    public void closeAll() {
        // Keys are copied because closePlayer removes entries from views during the loop; closeAll
        // sends no close reports.
        for (Integer tag : new ArrayList<>(views.keySet())) {
            closePlayer(tag, false);
        }
    }

    @Override
    public void clear() {
        // Unlike closeAll, this also stops native messages from reaching this player.
        closeAll();
        NativeHandler.getInstance().removeHandleMsgListener(this);
    }

    /**
     * Keeps the screens whose tag is in the mask and closes the others.
     */
    public void savePlayer(int mask) {
        // A mask of 0x0003 keeps tags 0x0001 and 0x0002 and closes 0x0004; configs of closed
        // screens stay, and no close reports are sent.
        for (Integer tag : new ArrayList<>(views.keySet())) {
            if ((tag & mask) == 0) {
                closePlayer(tag, false);
            }
        }
    }

    public void delResourse(Integer tag) {
        closePlayer(tag, false);
        // Forgetting the config stops reConnection and createPlayer-free reopening of this tag;
        // rmConfig removes only the config, even of an open screen.
        configs.remove(tag);
    }

    public void rmConfig(Integer tag) {
        configs.remove(tag);
    }

    @Override
    public GLSurfaceView getPlayerView(int index) {
        return views.get(index);
    }

    @Override
    public PlayerConfig getConfig(int index) {
        return configs.get(index);
    }

    @Override
    public Map<Integer, GLSurfaceView> getViews() {
        return views;
    }

    public GLSurfaceView.Renderer getRenderer(int index) {
        return renderers.get(index);
    }

    public int getStream(int index) {
        PlayerConfig config = configs.get(index);
        return config == null ? -1 : config.getStream();
    }

    public boolean isPlaying() {
        // True while at least one screen has been reported decoded and not yet closed.
        synchronized (decoded) {
            return !decoded.isEmpty();
        }
    }

    public boolean isplaying(int index) {
        synchronized (decoded) {
            return decoded.contains(index);
        }
    }

    public Calendar getBackPlayNowTime(int index) {
        return backPlayTimes.get(index);
    }

    /**
     * The recording span being played on the screen.
     */
    public List<TVideoFile> getbackplayTime(int index) {
        List<TVideoFile> files = new ArrayList<>();
        PlayerConfig config = configs.get(index);
        // Only a config with an end time above 0 yields an entry; the span comes from the config's
        // start and end times, not from the device.
        if (config != null && config.getEndTime() > 0) {
            TVideoFile file = new TVideoFile();
            file.startTime = Calendar.getInstance();
            file.startTime.setTimeInMillis(config.getStartTime());
            file.endTime = Calendar.getInstance();
            file.endTime.setTimeInMillis(config.getEndTime());
            files.add(file);
        }
        return files;
    }

    /**
     * Goes to time in the recordings of the screen.
     */
    public void skipBackplay(Calendar calendar, int index) {
        PlayerConfig config = configs.get(index);
        if (config == null || calendar == null) {
            return;
        }
        // Only start_time changes compared with the original record request; the end time,
        // time_zone and duration stay the same.
        Map<String, Object> map = request("cmd_skip_record_stream", config);
        map.put("time_zone", PlayerClient.getInstance().getZoom());
        map.put("start_time", calendar.getTimeInMillis());
        map.put("end_time", config.getEndTime());
        map.put("duration", 10);
        NativeMediaPlayer.JniSkipRecordStream(nativeId(index), JniRequestUtils.getRequestToJni(map));
    }

    public void changedStream(int index, int stream) {
        PlayerConfig config = configs.get(index);
        // An unknown screen, or a request for the stream already in use, sends nothing.
        if (config == null || config.getStream() == stream) {
            return;
        }
        // The stop request is built before setStream, so it names the old stream, and the play
        // request after it names the new one; both go out in one exchange call.
        Map<String, Object> stop = request("cmd_stop_live_video", config);
        // The config changes before any native reply, so getStream reports the new stream at once.
        config.setStream(stream);
        Map<String, Object> play = request("cmd_play_live_video", config);
        NativeMediaPlayer.JniVideoStreamExchange(nativeId(index), JniRequestUtils.getRequestToJni(stop),
                JniRequestUtils.getRequestToJni(play));
    }

    /**
     * Draws the screen's picture at offset x, y in a w x h picture (w, h larger than the view
     * when zoomed in); the offset stays within the picture.
     */
    public void changedScreenXY(int index, int x, int y, int w, int h) {
        PlayerConfig config = configs.get(index);
        int[] zoom = zooms.get(index);
        if (config == null || zoom == null) {
            return;
        }
        // The picture is never smaller than the view, and each offset is clamped to between view
        // minus picture and 0. With a 400-wide view and an 800-wide picture, an offset of -100
        // moved by -400 gives max(-500, -400) = -400.
        zoom[2] = Math.max(w, config.getWidth());
        zoom[3] = Math.max(h, config.getHeight());
        zoom[0] = Math.min(0, Math.max(zoom[0] + x, config.getWidth() - zoom[2]));
        zoom[1] = Math.min(0, Math.max(zoom[1] + y, config.getHeight() - zoom[3]));
        render(index, zoom);
    }

    /**
     * Moves the zoomed picture of the screen to offset x, y.
     */
    public void changedScreenXY(int index, int x, int y) {
        int[] zoom = zooms.get(index);
        if (zoom != null) {
            // The offset is reset before delegating, so x and y are absolute here, while the
            // five-argument form adds them to the current offset.
            zoom[0] = 0;
            zoom[1] = 0;
            changedScreenXY(index, x, y, zoom[2], zoom[3]);
        }
    }

    /**
     * Every screen back to its unzoomed picture.
     */
    public void resetScroll() {
        // Each screen gets a fresh zoom array; tags without a config keep their current zoom.
        for (Map.Entry<Integer, int[]> entry : zooms.entrySet()) {
            PlayerConfig config = configs.get(entry.getKey());
            if (config != null) {
                entry.setValue(new int[]{0, 0, config.getWidth(), config.getHeight()});
                render(entry.getKey(), entry.getValue());
            }
        }
    }

    private void render(int index, int[] zoom) {
        GLSurfaceView view = views.get(index);
        // Only a GLPlayView renderer takes the zoom rectangle; a panorama surface is just redrawn.
        if (view instanceof GLPlayView) {
            GLRenderer renderer = ((GLPlayView) view).getPlayGLRenderer();
            if (renderer != null) {
                renderer.renderVideo(nativeId(index), zoom[0], zoom[1], zoom[2], zoom[3]);
            }
        }
        if (view != null) {
            NativeMediaPlayer.drawFrame(view);
        }
    }

    /**
     * PTZ on the first screen: action is EN_LARGE_SCALE .. ENTER_MENU_SCALE, scale SCALE_START or
     * SCALE_STOP.
     */
    @Override
    public void scale(int index, int action, int scale) {
        PlayerConfig config = configs.get(index);
        if (config == null || !isplaying(index)) {
            return;
        }
        // Each row holds the start and the stop command of one action and is indexed first by
        // action, then by scale. The last row sends the same command for both.
        int[][] ops = {
                {PTZCONTROLTYPE_ZOOMWIDE_START, PTZCONTROLTYPE_ZOOMWIDE_STOP},
                {PTZCONTROLTYPE_ZOOMTELE_START, PTZCONTROLTYPE_ZOOMTELE_STOP},
                {PTZCONTROLTYPE_UP_START, PTZCONTROLTYPE_UP_STOP},
                {PTZCONTROLTYPE_DOWN_START, PTZCONTROLTYPE_DOWN_STOP},
                {PTZCONTROLTYPE_LEFT_START, PTZCONTROLTYPE_LEFT_STOP},
                {PTZCONTROLTYPE_RIGHT_START, PTZCONTROLTYPE_RIGHT_STOP},
                {PTZCONTROLTYPE_ENTER_MENU, PTZCONTROLTYPE_ENTER_MENU}};
        // An action outside the rows, or a scale outside SCALE_START to SCALE_STOP, is ignored.
        if (action < 0 || action >= ops.length || scale < SCALE_START || scale > SCALE_STOP) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "cmd_ptz_control");
        map.put("channel_id", config.gettMode());
        map.put("ptz_cmd", ops[action][scale]);
        // PTZ goes to the device id and channel, not through the screen's native player.
        NativeMediaPlayer.JniPTZCmdControl(config.getDeviceId(), JniRequestUtils.getRequestToJni(map));
    }

    /**
     * Fills in the screen's size, device, channel and native player id; the tag is always 1 and
     * the current user always empty.
     */
    private ImageInfo imageInfo(int index, String path, String fileName) {
        PlayerConfig config = configs.get(index);
        ImageInfo info = new ImageInfo();
        info.setWidth(config.getWidth());
        info.setHeight(config.getHeight());
        info.setPath(path);
        info.setFileName(fileName);
        info.setdId(config.getDeviceId());
        info.setdName(config.getDeviceName());
        info.setChannel(config.gettMode() + "");
        info.setPlayerId(nativeId(index));
        info.setTag(1);
        info.setCurrUser("");
        return info;
    }

    private boolean snapshot(int index, String path, String fileName, boolean insertDB) {
        GLSurfaceView view = views.get(index);
        // Needs an open view that implements VideoAction and a decoded picture; otherwise no
        // directory is made and false is returned.
        if (!(view instanceof VideoAction) || !isplaying(index)) {
            return false;
        }
        new File(path).mkdirs();
        ImageInfo info = imageInfo(index, path, fileName);
        // The album photo from takePhoto is entered in the database, while a device cover is saved
        // only as a file.
        info.setShouldInsertDB(insertDB);
        return ((VideoAction) view).takePhoto(info);
    }

    @Override
    public boolean takePhoto(int index) {
        return snapshot(index, FileManager.getMediaImgDir(1), System.currentTimeMillis() + IMG_FILE, true);
    }

    /**
     * Saves the screen's picture as the cover of its device (named by device id and channel).
     */
    public void takePhotoDeviceBackground(int index) {
        PlayerConfig config = configs.get(index);
        if (config != null) {
            // Device "abc" on channel 2 gives the file name "abc2.jpeg" in the icon directory, so
            // a new cover overwrites that channel's old one.
            takePhotoDeviceBackground(index, config.getDeviceId() + config.gettMode());
        }
    }

    public void takePhotoDeviceBackground(int index, String name) {
        snapshot(index, FileManager.getIconFileDir(), name + IMG_FILE, false);
    }

    @Override
    public boolean startRecord(int index) {
        if (!isplaying(index) || recording.contains(index)) {
            return false;
        }
        // Live and playback recordings go to different folders, picked by preView, and each file
        // is named by the current time in milliseconds.
        String dir = FileManager.getMediaH264Dir(preView ? 1 : 2);
        new File(dir).mkdirs();
        NativeMediaPlayer.JniVideoPlayerStartRecord(nativeId(index), dir + System.currentTimeMillis() + H264_FILE);
        // The screen is marked only after the native start call; stopRecord removes the mark
        // before the native stop call.
        recording.add(index);
        return true;
    }

    @Override
    public boolean stopRecord(int index) {
        if (!recording.remove(index)) {
            return false;
        }
        NativeMediaPlayer.JniVideoPlayerStopRecord(nativeId(index));
        return true;
    }

    @Override
    public boolean isRecording(int index) {
        return recording.contains(index);
    }

    /**
     * Starts or stops recording the screen: 1 started, 0 stopped, -1 when it does not play.
     */
    public int actionRecord(int index) {
        if (recording.contains(index)) {
            stopRecord(index);
            return 0;
        }
        return startRecord(index) ? 1 : -1;
    }

    @Override
    public boolean openVoice(int index) {
        PlayerConfig config = configs.get(index);
        if (config == null || !isplaying(index)) {
            return false;
        }
        NativeMediaPlayer.JniOpenAudio(nativeId(index), JniRequestUtils.getRequestToJni(request("cmd_play_live_audio", config)));
        // The screen is marked as having sound right after the request, and closeVoice sends a
        // stop only for marked screens.
        audio.add(index);
        return true;
    }

    @Override
    public boolean closeVoice(int index) {
        PlayerConfig config = configs.get(index);
        // remove returns false when the sound was not on, which makes the call a no-op.
        if (config == null || !audio.remove(index)) {
            return false;
        }
        NativeMediaPlayer.JniCloseAudio(nativeId(index), JniRequestUtils.getRequestToJni(request("cmd_stop_live_audio", config)));
        return true;
    }

    public boolean isOpeningVoice(int index) {
        return audio.contains(index);
    }

    /**
     * Turns the sound of the screen on or off, the other screens' sound off: 1 on, 0 off, -1 when
     * it does not play.
     */
    public int voiceAction(int index) {
        if (audio.contains(index)) {
            closeVoice(index);
            return 0;
        }
        // Only one screen has sound: the others are closed before this one opens, and if opening
        // fails they stay off.
        closeAllVoice(index);
        return openVoice(index) ? 1 : -1;
    }

    /**
     * Turns off the sound of every screen but index.
     */
    public void closeAllVoice(int index) {
        // A copy is iterated because closeVoice removes tags from audio.
        for (Integer tag : new ArrayList<>(audio)) {
            // tag is unboxed, so the comparison is by value.
            if (tag != index) {
                closeVoice(tag);
            }
        }
    }

    /**
     * Starts or stops talking to the device of the screen: 1 started, 0 stopped, -1 when it does
     * not play.
     */
    public int voiceTalkAction(int index) {
        // A second call for the talking screen ends the talk. Another screen takes talk over
        // through closeTalk before starting its own.
        if (talking == index) {
            closeTalk();
            return 0;
        }
        PlayerConfig config = configs.get(index);
        if (config == null || !isplaying(index)) {
            return -1;
        }
        closeTalk();
        Map<String, Object> map = request("cmd_start_voice_talk", config);
        // The talk request always asks for 8000 Hz, one channel and 8-bit samples, with encode
        // type 1.
        map.put("audioencodetype", 1);
        map.put("samplerate", 8000);
        map.put("audiochannelnum", 1);
        map.put("audiobitwidth", 8);
        NativeMediaPlayer.JniOpenVoiceTalk(nativeId(index), JniRequestUtils.getRequestToJni(map));
        talking = index;
        return 1;
    }

    public void closeTalk() {
        PlayerConfig config = configs.get(talking);
        if (talking != 0 && config != null) {
            NativeMediaPlayer.JniCloseVoiceTalk(nativeId(talking), JniRequestUtils.getRequestToJni(request("cmd_stop_voice_talk", config)));
        }
        // talking is reset even when no stop was sent, for example when the talking screen's
        // config was removed.
        talking = 0;
    }

    private void notifyStatus(int tag, int type, int result, int stream) {
        if (playStatusListener == null) {
            return;
        }
        // The extras use FrameLayoutScreenView's own key constants, so the receiving side reads
        // the same names.
        Intent intent = new Intent(FrameLayoutScreenView.playerStatusBroadcastReceiver);
        intent.putExtra(FrameLayoutScreenView.PARAMS_TYPE_KEY, type);
        intent.putExtra(FrameLayoutScreenView.playerStatusBroadcastReceiverIntentScreenPositionKey, tag);
        intent.putExtra(FrameLayoutScreenView.playerStatusBroadcastReceiverIntentResultKey, result);
        intent.putExtra(FrameLayoutScreenView.streamIDKey, stream);
        playStatusListener.action(intent);
    }

    private Integer tagOf(JniResponseBean response) {
        // Matches an open screen by device id and channel; when two screens show the same channel,
        // the first one found wins. Returns null when none matches.
        for (Map.Entry<Integer, PlayerConfig> entry : configs.entrySet()) {
            if (views.containsKey(entry.getKey()) && entry.getValue().getDeviceId().equals(response.getDeviceId())
                    && entry.getValue().gettMode() == response.getChannelId()) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void onHandleMsg(Message msg) {
        switch (msg.what) {
            case 7650: {
                // arg1 is the native player id, turned back into a tag; the containsKey check
                // drops messages for closed screens.
                int tag = tagOf(msg.arg1);
                if (views.containsKey(tag)) {
                    synchronized (decoded) {
                        decoded.add(tag);
                    }
                    notifyStatus(tag, FrameLayoutScreenView.VIDEO_DECODE_MODE, FrameLayoutScreenView.DECODE_OK, getStream(tag));
                }
                break;
            }
            case 7826: {
                // a panorama view gets its renderer once the frame size is known
                if (msg.obj instanceof FrameSize) {
                    FrameSize size = (FrameSize) msg.obj;
                    int tag = tagOf(msg.arg1);
                    GLSurfaceView view = views.get(tag);
                    // A renderer is created only once per open screen. closePlayer removes the
                    // entry, so a reopened screen gets a new one. A panorama counts as decoded
                    // from this point on.
                    if (view instanceof GLFrameSurface && !renderers.containsKey(tag)) {
                        // Takes the screen size from the config and the frame size from the
                        // message.
                        GLFrameRenderer renderer = new GLFrameRenderer(context, view, configs.get(tag).getWidth(),
                                configs.get(tag).getHeight(), NativeHandler.getInstance().getHandler(),
                                size.getFrameWidth(), size.getFrameHeight());
                        view.setRenderer(renderer);
                        renderers.put(tag, renderer);
                        synchronized (decoded) {
                            decoded.add(tag);
                        }
                        notifyStatus(tag, FrameLayoutScreenView.VIDEO_DECODE_MODE, FrameLayoutScreenView.DECODE_OK, getStream(tag));
                    }
                }
                break;
            }
            case 40421: {
                int tag = tagOf(msg.arg1);
                // The tag goes out under RESPONSE_KEY, and the reconnect itself is left to the
                // listener.
                if (views.containsKey(tag) && playStatusListener != null) {
                    Intent intent = new Intent(FrameLayoutScreenView.RECONNECT_ACTION);
                    intent.putExtra(RESPONSE_KEY, tag);
                    playStatusListener.action(intent);
                }
                break;
            }
            case 4615: {
                PostCurrTime time = (PostCurrTime) msg.obj;
                // A null payload yields tag 0, which no open screen has, so the message is
                // dropped.
                int tag = time == null ? 0 : tagOf(time.getPlayerId());
                if (views.containsKey(tag)) {
                    Calendar calendar = Calendar.getInstance();
                    // currentTime is parsed as milliseconds, and a non-numeric value throws
                    // NumberFormatException here.
                    calendar.setTimeInMillis(Long.parseLong(time.getCurrentTime()));
                    backPlayTimes.put(tag, calendar);
                    if (playbackListener != null) {
                        playbackListener.playbackTime(calendar);
                    }
                }
                break;
            }
            case 1922: {
                ChangeStreamBean bean = (ChangeStreamBean) msg.obj;
                // Reports the stream id carried by the message rather than the one in the config.
                if (bean != null && views.containsKey(tagOf(bean.getPlayerId()))) {
                    notifyStatus(tagOf(bean.getPlayerId()), FrameLayoutScreenView.CHANGED_STREAM_MODE,
                            FrameLayoutScreenView.DECODE_OK, bean.getStreamId());
                }
                break;
            }
            case 7827: {
                JniResponseBean response = (JniResponseBean) msg.obj;
                Integer tag = response == null || response.getDeviceId() == null ? null : tagOf(response);
                // Code 0, or a reply that matches no open screen, is ignored.
                if (tag == null || response.getResponseCode() == 0) {
                    break;
                }
                KLog.getInstance().d("DevicePlayer %s code = %d", response.getType(), response.getResponseCode()).print();
                int code = response.getResponseCode();
                // Codes 701 to 703 show the no_permission_device toast on the main thread and are
                // not reported. With showNoSupportToast false, they fall through to the type check
                // below instead.
                if ((code == 701 || code == 702 || code == 703) && showNoSupportToast) {
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                        }
                    }, 3);
                } else if ("session_status".equals(response.getType())
                        || "live_playing_percent".equals(response.getType())
                        || "record_playing_percent".equals(response.getType())) {
                    // Non-zero codes of any other type are only logged.
                    notifyStatus(tag, FrameLayoutScreenView.VIDEO_DECODE_MODE, code, getStream(tag));
                }
                break;
            }
        }
    }
}
