/*
 * Drives one native video player slot, identified by playerId, for one device record at a time. A
 * request closes any current session, builds the GL view and a PlayAttributes holder, and queues a
 * play action on a private single-thread executor. Snapshots, recording, audio, talk, stream
 * switches, PTZ and playback commands are queued there too, so they run one at a time in call
 * order. Native events reach onHandleMsg, which sets the volatile isLoading, isPlaying and
 * isClosing flags, retries failed sessions through close and requestPlayer, and reports to the
 * PlayStatusListener. close and closeNoThread stop talk, recording and listening before the
 * stream, then reset the session state.
 */
package com.player.action;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;
import com.fenlenia.lsplat.work.mode.FaceParseInfo;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.PlayerClient;
import com.pellarel.player.bean.ChangeStreamBean;
import com.pellarel.player.bean.FrameSize;
import com.pellarel.player.bean.JniResponseBean;
import com.pellarel.player.bean.PostCurrTime;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.FileUtil;
import com.pellarel.player.utils.JniRequestUtils;
import com.player.view.ScreenUtil;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.hdscreen.view.VideoAction;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对视频播放器的功能做一下封装
 */
public class Player implements NativeHandler.NativeMsgListener, SurfaceHolder.Callback, PlayAction.PlayActionListener {

    /**
     * Source-retained marker with no members that labels the type argument of scale(int, int); the
     * values handled there are EN_LARGE_SCALE through ENTER_MENU_SCALE, and any other int leaves
     * the switch without sending a PTZ command.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleType {
    }

    /**
     * Source-retained marker for the state argument of scale(int, int): SCALE_START picks the
     * start code of a PTZ pair and SCALE_STOP the stop code; any other value sends nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleStatus {
    }

    /**
     * Source-retained marker for the mode argument of setVRMode; the switch there handles
     * VR_DEFAULT_MODE to VR_CLOSE_XUNHANG_MODE and the private VR_CLOSE_PLAY.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VRModeSwitch {
    }

    /**
     * Callbacks through which the player reports session state to the UI. They are called from
     * whatever thread runs the reporting code: the executor for snapshot and recording results,
     * the BitdogInterface runnable in close, or the native message thread in onHandleMsg, so
     * implementations that touch views must switch threads themselves.
     */
    public interface PlayStatusListener {
        int NO_PERMISSION = 429;
        int HAS_PERMISSION = 738;

        /**
         * Receives the new speed factor after startQucikBack's native call returns without
         * throwing, and 1 whenever a session is torn down by close or closeNoThread.
         */
        void setMultiple(int multiple);

        /**
         * Receives 1 after a pause command, 0 after a resume command, and 0 again when the session
         * is torn down.
         */
        void setPlayStatus(int playStatus);

        /**
         * Called after a face compare or face capture result has been stored in the database and
         * the face image folder trimmed; only reached when a listener was set at the time of the
         * response.
         */
        void aiFaceAttrResult(FaceAttrInfo faceInfo);

        /**
         * Receives the face frame coordinates carried by a face_framework_point response; nothing
         * is stored.
         */
        void aiFaceCoordinateResult(List<FaceParseInfo> faceInfo);

        /**
         * Receives the stream index in use: 0 for the hd level, 1 for bd and 2 for fluent, as
         * numbered by setStreamNum, or the index the device reported in a stream-change
         * acknowledgement.
         */
        void stream(int stream);

        void talkStatus(boolean isOpen);

        void volumeStatus(boolean isOpen);

        void recordStatus(boolean isRecord);

        /**
         * Called only when the h264 to mp4 conversion in stopRecord returned a non-negative
         * result; the ImageInfo has tag 2 and the h264 directory and file name.
         */
        void recordResult(ImageInfo imageInfo);

        /**
         * Called only for snapshots taken with shouldInsertDB true, after a 200 ms pause on the
         * executor thread; thumbnails taken by startRecord never reach it.
         */
        void takePhotoResult(ImageInfo imageInfo);

        /**
         * Called twice per request: first with an empty title before the device is swapped, then
         * with the title built from the new device.
         */
        void showLoading(boolean show, String title);

        /**
         * Receives the current playback position parsed from native time reports, and the first
         * segment start when a segment list arrives.
         */
        void playbackTime(Calendar time);

        /**
         * Receives the whole recorded segment list from onPlayBackTime; the same list is kept in
         * PlayAttributes for seeking and file_end chaining.
         */
        void playbackTimeProgress(List<TVideoFile> fileList);

        /**
         * Receives the title from getPlayTitle whenever the connection type string changes or a
         * session is closed.
         */
        void playStatusChanged(String title);

        /**
         * Called only from changePlaybackTime after the old session has been closed, so the caller
         * can start playback again at the stored start time.
         */
        void reconnect();

        void reconnect(int code);

        /**
         * Called with isDevice true for error code 102 and false for 437, always after
         * closeNoThread has already torn the session down.
         */
        void passwordError(EqupInfo deviceInfo, boolean isDevice);

        /**
         * Called when a decode success event arrives for this playerId, and in the VR frame-size
         * branch.
         */
        void playSuccess();

        /**
         * Called after every teardown path, including the player-closed event, so it can run more
         * than once for the same session.
         */
        void playClosed();

        /**
         * Receives 140 when the device rejects the account, after a no-permission toast has been
         * queued.
         */
        void onPermissionResult(int code);
    }

    /**
     * Values for the type argument of scale(int, int): each maps to one PTZ start/stop pair, and
     * ENTER_MENU_SCALE maps to the single menu code.
     */
    public final static int EN_LARGE_SCALE = 0;
    public final static int EN_SMALL_SCALE = 1;
    public final static int TURN_UP_SCALE = 2;
    public final static int TURN_DOWN_SCALE = 3;
    public final static int TURN_LEFT_SCALE = 4;
    public final static int TURN_RIGHT_SCALE = 5;
    public final static int ENTER_MENU_SCALE = 6;
    /**
     * State values for scale(int, int); they share values with EN_LARGE_SCALE and EN_SMALL_SCALE,
     * so only the parameter position tells them apart.
     */
    public final static int SCALE_START = 0;
    public final static int SCALE_STOP = 1;

    /**
     * Display modes applied by setVRMode to the shared GLFrameRenderer state; the chosen value is
     * kept in PlayAttributes so the frame-size event can apply it again.
     */
    public final static int VR_DEFAULT_MODE = 0;
    public final static int VR_SENSOR_MODE = 1;
    public final static int VR_FISH_MODE = 2;
    public final static int VR_DAN_ZHAN_MODE = 3;
    public final static int VR_SI_PING_MODE = 4;
    public final static int VR_SHUANG_ZHAN_MODE = 5;
    public final static int VR_YUAN_TONG_MODE = 6;
    public final static int VR_BI_GUA_MODE = 7;
    public final static int VR_JIAO_ZHENG_MODE = 8;
    public final static int VR_GUANG_JIAO_MODE = 9;
    public final static int VR_CLOSE_XUNHANG_MODE = 10;
    /**
     * Private mode that makes setVRMode reset the renderer state the way vrClear does; it can only
     * be passed from inside this class.
     */
    private final static int VR_CLOSE_PLAY = 11;
    private static final String TAG = "Player";
    private static final String IMG_FILE = ".jpeg";
    public static final int RECORDSTREAMTEMP = 10;
    private static final String L_TAG = "player_debug";
    private static final String H264_FILE = ".h264";
    private static final String MP4_FILE = ".mp4";
    /**
     * Runs queued control work one task at a time. close, closeNoThread and clear shut it down,
     * dropping queued tasks and interrupting the running one; post builds a new one on the next
     * use.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Set true only by the decode success event (7650) and the VR frame-size branch (7826); most
     * commands do nothing unless it is true.
     */
    private volatile boolean isPlaying = false; //当前是够处于播放的状态
    /**
     * Set by every request before the session exists and cleared on decode success or teardown;
     * requestPlayer treats loading like playing when deciding whether to close first.
     */
    private volatile boolean isLoading = false; //标识当前是否处于装载视频的过程
    /**
     * Makes close and closeNoThread return early while a teardown is in progress; requests reset
     * it so a later close is not skipped.
     */
    private volatile boolean isClosing = false; //标识当前是否已经部分的关闭了播放
    private volatile boolean isRecording = false; //标识当前是否处于录制的状态
    private volatile boolean voiceIsOpen = false; //标识当前对讲是否打开
    private volatile boolean volumeIsOpen = false; //标识当前监听声音是否打开
    /**
     * The device record every native command is built from; it must still be set when teardown
     * runs, because the stop command reads its id, channel, stream and play mode.
     */
    private EqupInfo nowPlayDevice;
    private int playerId;
    /**
     * Per-session holder for the view, current and backup sizes, stream indexes, playback window
     * and segment list, speed, play status, VR mode and renderer; replaced on each new request.
     */
    private PlayAttributes nowPlayAttributes;
    /**
     * Monitor for the talk handshake: talkWait waits on it and the voice_talk_status response
     * notifies it.
     */
    private Object lock = new Object();
    /**
     * Set by the voice_talk_status response and polled by talkWait after each wake-up, so a reply
     * is seen even when the wait ended by timeout.
     */
    private volatile boolean voiceMsg = false;
    private PlayStatusListener playStatusListener;
    /**
     * Holds -1 when unknown, the raw connection type from a p2p_status reply, or a string resource
     * id from the playing-percent branch; getPlayTitle appends it as a string whenever it is
     * positive, and the error branches compare it with 4.
     */
    private int connectType = -1;
    /**
     * Start time in milliseconds of the current recording or backup download; its decimal form is
     * the base name shared by the thumbnail, the h264 file and the mp4 file, and it is set back to
     * 0 after stopping.
     */
    private long recordTime = 0L; //录制视频的时间
    /**
     * Retry counter for failed sessions: reset to 0 by new requests and decode success, and
     * compared with 3 for most errors or 1 for the p2p error groups.
     */
    private int reconnect = 0;

    /**
     * Audio format sent with cmd_start_voice_talk in openVoice.
     */
    private final static int EAudioEcodeType = 1;
    private final static int SampleRate = 8000; //量化模式频率
    private final static int BitWidth = 8;    //量化bit数
    private final static int ChannelNum = 1;  //通道数量

    /**
     * PTZ operation codes sent as ptz_cmd by scaleCmd; scale(int, int) maps to the zoom, four
     * direction and menu codes only.
     */
    private final static int PTZCONTROLTYPE_INVALID = 0;             //< 无效参数
    private final static int PTZCONTROLTYPE_UP_START = 1;            //< 云台向上开始
    private final static int PTZCONTROLTYPE_UP_STOP = 2;             //< 云台向上停止
    private final static int PTZCONTROLTYPE_DOWN_START = 3;          //< 云台向下开始
    private final static int PTZCONTROLTYPE_DOWN_STOP = 4;           //< 云台向下停止
    private final static int PTZCONTROLTYPE_LEFT_START = 5;          //< 云台向左开始
    private final static int PTZCONTROLTYPE_LEFT_STOP = 6;           //< 云台向左停止
    private final static int PTZCONTROLTYPE_RIGHT_START = 7;         //< 云台向右开始
    private final static int PTZCONTROLTYPE_RIGHT_STOP = 8;          //< 云台向右停止
    private final static int PTZCONTROLTYPE_UPLEFT_START = 9;        //< 云台向上向左开始
    private final static int PTZCONTROLTYPE_UPLEFT_STOP = 10;         //< 云台向上向左停止
    private final static int PTZCONTROLTYPE_UPRIGHT_START = 11;       //< 云台向上向右开始
    private final static int PTZCONTROLTYPE_UPRIGHT_STOP = 12;        //< 云台向上向右停止
    private final static int PTZCONTROLTYPE_DOWNLEFT_START = 13;      //< 云台向下向左开始
    private final static int PTZCONTROLTYPE_DOWNLEFT_STOP = 14;       //< 云台向下向左停止
    private final static int PTZCONTROLTYPE_DOWNRIGHT_START = 15;     //< 云台向下向右开始
    private final static int PTZCONTROLTYPE_DOWNRIGHT_STOP = 16;      //< 云台向下向右停止
    private final static int PTZCONTROLTYPE_ZOOMWIDE_START = 17;      //< Zoom变宽开始
    private final static int PTZCONTROLTYPE_ZOOMWIDE_STOP = 18;       //< Zoom变宽停止
    private final static int PTZCONTROLTYPE_ZOOMTELE_START = 19;      //< Zoom变窄开始
    private final static int PTZCONTROLTYPE_ZOOMTELE_STOP = 20;       //< Zoom变窄停止
    private final static int PTZCONTROLTYPE_FOCUSNEAR_START = 21;     //< Focus变近开始
    private final static int PTZCONTROLTYPE_FOCUSNEAR_STOP = 22;      //< Focus变近停止
    private final static int PTZCONTROLTYPE_FOCUSFAR_START = 23;      //< Focus变远开始
    private final static int PTZCONTROLTYPE_FOCUSFAR_STOP = 24;       //< Focus变远停止
    private final static int PTZCONTROLTYPE_ENTER_MENU = 25;          //< ENTER_MENU

    private final static int LOCK_TIME_OUT = 20 * 1000;
    /**
     * Pan offset, in pixels, above which isNeedMove reports that the zoomed picture has been
     * moved; for example an offset of 6 counts, 5 does not.
     */
    private final static int SMALL_BIG_SIZE = 5;
    /**
     * Pan offset of the zoomed picture passed to the renderer; move and scale keep both values at
     * zero or below by falling back to the previous value when a result turns positive.
     */
    private int playCenterX = 0;
    private int playCenterY = 0;
    /**
     * Total time talkWait waits for a talk reply: 10 000 ms, counted across wake-ups.
     */
    private final static int TALK_LOCK_TIME_OUT = 10 * 1000;
    private static final String USER_NAME = "demo.user@mail.example";
    /**
     * Scratch reference reused while deleting the oldest face images; it holds no state between
     * calls.
     */
    private File file;

    /**
     * Handler on the main looper that forwards messages to onHandleMsg, the same entry point
     * NativeHandler uses for native events.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandleMsg(msg);
        }
    };

    /**
     * Registers with NativeHandler at once, so native events can arrive before any device is set;
     * onHandleMsg ignores them while nowPlayDevice is null.
     */
    public Player(int playerId) {
        this.playerId = playerId;
        NativeHandler.getInstance().addHandleMsgListener(this);
    }


    //播放器的id号
    public int getPlayerId() {
        return playerId;
    }

    //当前的播放数据
    public EqupInfo getNowPlayDevice() {
        return nowPlayDevice;
    }

    //设置当前的播放设备的数据
    public void setNowPlayDevice(EqupInfo nowPlayDevice) {
        this.nowPlayDevice = nowPlayDevice;
    }

    //获取播放器的播放表头
    public String getPlayTitle() {
        String title = "";
        if (nowPlayDevice != null) {
            title = nowPlayDevice.getDeviceName();
            if (!nowPlayDevice.isIPC()) {
                title += "," + nowPlayDevice.getChannelName();
            }
            if (connectType > 0) {
                try {
                    title = title + "," + BitdogInterface.getInstance().getApplicationContext().getString(connectType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return title == null ? "" : title;
    }

    //设置状态监听器
    public void setPlayStatusListener(PlayStatusListener playStatusListener) {
        this.playStatusListener = playStatusListener;
    }

    public PlayStatusListener getPlayStatusListener() {
        return playStatusListener;
    }

    public PlayAttributes getNowPlayAttributes() {
        return nowPlayAttributes;
    }

    /**
     * Returns the view of the current session, or null before a request or after teardown has
     * cleared it.
     */
    public GLSurfaceView getView() {
        return nowPlayAttributes != null ? nowPlayAttributes.getGlSurfaceView() : null;
    }

    /**
     * Playback request with an explicit start time. It acts only for play modes 2 and 258 and
     * returns true for any other mode without starting anything. Unlike the three-argument request
     * it does not check for the same device, so a playing session is always closed and rebuilt.
     * playStatus and x are stored as the view width and height.
     */
    public boolean requestPlayer(final EqupInfo nowPlayDevice, int playStatus, int x, long startTime) {
        if (nowPlayDevice == null) return false;
        // 仅处理回放模式 (2) 与局域网回放模式 (258)
        if (nowPlayDevice.getPlayMode() == 2 || nowPlayDevice.getPlayMode() == 258) {
            // Clearing isClosing and the retry counter first lets the closeNoThread below run and
            // gives the new session its full retry budget.
            isClosing = false;
            reconnect = 0;
            if (playStatusListener != null) {  //展示数据的ui状态
                playStatusListener.showLoading(true, "");
            }
            // The old session is closed synchronously before nowPlayDevice is replaced, because
            // the stop command is built from the old device record.
            if (isPlaying() || isLoading()) {
                closeNoThread(); //先删除原来的播放
            }
            this.nowPlayDevice = nowPlayDevice; //重新设置当前的播放数据
            this.isLoading = true;
            if (playStatusListener != null) {  //展示数据的ui状态
                playStatusListener.showLoading(true, getPlayTitle());
            }
            // Registering again restores delivery after event 40424 removed this listener.
            NativeHandler.getInstance().addHandleMsgListener(this);
            connectType = -1;
            // The start time is stored on both the device and the attributes; changeStream and the
            // playback commands read the window from PlayAttributes.
            this.nowPlayDevice.setStartTime(startTime);
            nowPlayAttributes = new PlayAttributes();
            nowPlayAttributes.setWidth(playStatus);
            nowPlayAttributes.setHeight(x);
            nowPlayAttributes.setStartTime(startTime);
            // View creation is handed to BitdogInterface.post, while the play action itself goes
            // to this player's executor through post, which recreates the executor that
            // closeNoThread shut down.
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    isLoading = true;
                    isPlaying = false;
                    nowPlayAttributes.setGlSurfaceView(new GLPlayView(BitdogInterface.getInstance().getApplicationContext(), playerId, playStatus, x, NativeHandler.getInstance().getHandler(), nowPlayDevice.getEqupId()));
                    nowPlayAttributes.getGlSurfaceView().getHolder().addCallback(Player.this);
                    //回放视频的方式
                    PlayBackAction playAction = new PlayBackAction(
                            playerId,
                            nowPlayDevice,
                            Player.this,
                            new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()}
                    );
                    // WaitRunnable wraps the play action so it runs on the executor thread in
                    // order with any commands queued after this request.
                    WaitRunnable waitRunnable = new WaitRunnable(playAction);
                    post(waitRunnable);
                }
            }, 3);
            return true;
        }
        return true;
    }

    /**
     * Marks the device so that the first stream decision in onPlayError(…, 1) keeps the device's
     * own stream index instead of the one derived from the reported capabilities, then clears the
     * mark.
     */
    public boolean requestPlayerReconnectStream(EqupInfo nowPlayDevice, int playStatus, int x) {
        if (nowPlayDevice != null) {
            nowPlayDevice.setConnectStream(true);
        }
        return requestPlayer(nowPlayDevice, playStatus, x);
    }

    //发起播放
    public boolean requestPlayer(final EqupInfo nowPlayDevice, int playStatus, int x) {
        if (nowPlayDevice == null) return false;
        isClosing = false;
        reconnect = 0;
        // For example the same IPC id and play mode with a new width of 1920 skips reconnection
        // entirely and only redraws at the new size.
        if (isTheSameDevice(nowPlayDevice)) {
            if (isPlaying()) {
                // Zoom and pan are cleared first so the new size becomes both the current size and
                // the backup base used by scale.
                clearScrollBigSmall();
                if (nowPlayAttributes != null) {
                    nowPlayAttributes.setWidthBackup(playStatus);
                    nowPlayAttributes.setHeightBackup(x);
                    nowPlayAttributes.setWidth(playStatus);
                    nowPlayAttributes.setHeight(x);
                }
                // Passes backup true through the four-argument changedScreen, so the new size is
                // the unzoomed base.
                changedScreen(0, 0, playStatus, x);
                return false;
            } else if (isLoading()) {
                // changedScreenPlay ignores the request when both dimensions are within 10 px of
                // the stored size.
                changedScreenPlay(0, 0, playStatus, x);
                return true;
            }
        }
        if (playStatusListener != null) {  //展示数据的ui状态
            playStatusListener.showLoading(true, "");
        }
        if (isPlaying() || isLoading()) {
            closeNoThread(); //先删除原来的播放
        }
        this.nowPlayDevice = nowPlayDevice; //重新设置当前的播放数据
        this.isLoading = true;
        if (playStatusListener != null) {  //展示数据的ui状态
            playStatusListener.showLoading(true, getPlayTitle());
        }
        // createPlay receives Player.this.nowPlayDevice, which is the device just stored above.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                createPlay(Player.this.nowPlayDevice, playStatus, x);
            }
        }, 3);
        return true;
    }

    /**
     * Puts the current device back into the loading state without creating a view or a session; it
     * does nothing when no device is set.
     */
    public void initLoading() {
        if (nowPlayDevice != null) {
            NativeHandler.getInstance().addHandleMsgListener(this);
            connectType = -1;
            isLoading = true;
            isPlaying = false;
            if (playStatusListener != null) {
                playStatusListener.showLoading(true, getPlayTitle());
            }
        }
    }

    /**
     * Creates a fresh PlayAttributes and GLPlayView for the current device, with this player as
     * surface callback, but starts no play action; the listener gets the title through
     * playStatusChanged.
     */
    public void initMorePlay(int playerStatus, int x) {
        if (nowPlayDevice != null) {
            NativeHandler.getInstance().addHandleMsgListener(this);
            connectType = -1;
            reconnect = 0;
            nowPlayAttributes = new PlayAttributes();
            nowPlayAttributes.setWidth(playerStatus);
            nowPlayAttributes.setHeight(x);
            isLoading = true;
            isPlaying = false;
            nowPlayAttributes.setGlSurfaceView(new GLPlayView(BitdogInterface.getInstance().getApplicationContext(), playerId, playerStatus, x, NativeHandler.getInstance().getHandler(), nowPlayDevice.getEqupId()));
            nowPlayAttributes.getGlSurfaceView().getHolder().addCallback(this);
            if (playStatusListener != null) {
                playStatusListener.playStatusChanged(getPlayTitle());
            }
        }
    }

    /**
     * Builds the view and play action for the device's play mode. Modes 1 and 257 are live, 2 and
     * 258 playback, 4 and 260 use a GLFrameSurface, 8 is a direct connection and 16 creates the
     * native player here. An unknown mode does nothing, so isLoading stays as requestPlayer left
     * it.
     */
    private void createPlay(EqupInfo nowPlayDevice, int playStatus, int x) {
        if (nowPlayDevice == null) return;
        NativeHandler.getInstance().addHandleMsgListener(this);
        connectType = -1;
        nowPlayAttributes = new PlayAttributes();
        nowPlayAttributes.setWidth(playStatus);
        nowPlayAttributes.setHeight(x);
        KLog.getInstance().d("create play device = %d", nowPlayDevice.getPlayMode()).print();
        switch (nowPlayDevice.getPlayMode()) {
            case 1:
            case 257: {
                isLoading = true;
                isPlaying = false;
                nowPlayAttributes.setGlSurfaceView(new GLPlayView(BitdogInterface.getInstance().getApplicationContext(), playerId, playStatus, x, NativeHandler.getInstance().getHandler(), nowPlayDevice.getEqupId()));
                nowPlayAttributes.getGlSurfaceView().getHolder().addCallback(this);
                // When WorkContext.CONTEXT_APP is 2 the live path uses PreViewSingPlayAction;
                // otherwise PreViewVrPlayAction.
                if (WorkContext.CONTEXT_APP == 2) {
                    ScreenUtil screenUtil = new ScreenUtil(BitdogInterface.getInstance().getApplicationContext());
                    // Stream 0 is requested only when the view is as wide as the screen and
                    // PlayerManager.smartDevice is 0; for example a 1080 px view on a 1080 px wide
                    // screen gives 0, a 540 px view gives -1.
                    if (screenUtil.getScreenSize("width") == playStatus && PlayerManager.smartDevice == 0) {
                        nowPlayDevice.setStream(0);
                    } else {
                        nowPlayDevice.setStream(-1);
                    }
                    //直接链接播放视频的方式
                    PreViewSingPlayAction playAction = new PreViewSingPlayAction(
                            playerId,
                            nowPlayDevice,
                            Player.this,
                            new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()});
                    WaitRunnable waitRunnable = new WaitRunnable(playAction);
                    post(waitRunnable);
                } else {
                    //VR预览视频的方式
                    PreViewVrPlayAction playAction = new PreViewVrPlayAction(
                            playerId,
                            nowPlayDevice,
                            Player.this,
                            new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()});
                    WaitRunnable waitRunnable = new WaitRunnable(playAction);
                    post(waitRunnable);
                }
                break;
            }
            case 2:
            case 258: {
                isLoading = true;
                isPlaying = false;
                nowPlayAttributes.setGlSurfaceView(new GLPlayView(BitdogInterface.getInstance().getApplicationContext(), playerId, playStatus, x, NativeHandler.getInstance().getHandler(), nowPlayDevice.getEqupId()));
                nowPlayAttributes.getGlSurfaceView().getHolder().addCallback(this);
                //回放视频的方式
                PlayBackAction playAction = new PlayBackAction(
                        playerId,
                        nowPlayDevice,
                        Player.this,
                        new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()}
                );
                WaitRunnable waitRunnable = new WaitRunnable(playAction);
                post(waitRunnable);
                break;
            }
            // These modes render into a GLFrameSurface and, unlike the GLPlayView paths, register
            // no surface callback.
            case 4:
            case 260: {
                isLoading = true;
                isPlaying = false;
                nowPlayAttributes.setGlSurfaceView(new GLFrameSurface(BitdogInterface.getInstance().getApplicationContext()));
                if (WorkContext.CONTEXT_APP == 2) {
                    PreViewSingPlayAction playAction = new PreViewSingPlayAction(
                            playerId,
                            nowPlayDevice,
                            Player.this,
                            new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()});
                    WaitRunnable waitRunnable = new WaitRunnable(playAction);
                    post(waitRunnable);
                } else {
                    //VR预览视频的方式
                    PreViewVrPlayAction playAction = new PreViewVrPlayAction(
                            playerId,
                            nowPlayDevice,
                            Player.this,
                            new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()});
                    WaitRunnable waitRunnable = new WaitRunnable(playAction);
                    post(waitRunnable);
                }
                break;
            }
            case 8: {
                isLoading = true;
                isPlaying = false;
                nowPlayAttributes.setGlSurfaceView(new GLPlayView(BitdogInterface.getInstance().getApplicationContext(), playerId, playStatus, x, NativeHandler.getInstance().getHandler(), nowPlayDevice.getEqupId()));
                nowPlayAttributes.getGlSurfaceView().getHolder().addCallback(this);
                // setStreamNum(1, 1, 0) records hd as 0, bd as 1 and fluent as unsupported, and
                // sets both the stream and the start stream to 1.
                setStreamNum(1, 1, 0);
                // The stream set just above is then replaced by the device's own stream value,
                // while the start stream stays 1 for toDefaultStream.
                nowPlayAttributes.setStream(this.nowPlayDevice.getStream());
                //直接链接播放视频的方式
                DirectPlayAction playAction = new DirectPlayAction(
                        playerId,
                        nowPlayDevice,
                        Player.this,
                        new GLSurfaceView[]{nowPlayAttributes.getGlSurfaceView()});
                WaitRunnable waitRunnable = new WaitRunnable(playAction);
                post(waitRunnable);
                if (playStatusListener != null) {
                    playStatusListener.stream(this.nowPlayDevice.getStream());
                }
                break;
            }
            // Creates the native player directly on this thread instead of through a play action;
            // the argument comments name each position.
            case 16: {
                isLoading = true;
                isPlaying = false;
                nowPlayAttributes.setGlSurfaceView(new GLFrameSurface(BitdogInterface.getInstance().getApplicationContext()));
                NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(
                        nowPlayAttributes.getGlSurfaceView(),               // 渲染视图句柄
                        1,                                                  // 播放类型
                        nowPlayDevice.getDeviceConnectServer(),             // 局域网ip地址
                        "deviceId",                                         // 设备id
                        0,                                                  // 通道号
                        0,                                                  // 码流类型
                        playerId,                                           // 播放器id
                        0,                                                  // 子码流类型
                        USER_NAME,                                          // 用户名
                        "",                                                 // 公网私有密码
                        "",                                                 // 局域网私有密码
                        "",                                                 // 局域网私有ip
                        0,                                                  // 解码模式
                        1                                                   // 视频渲染模式
                );
                // Only outside CONTEXT_APP 2 is the video started here; with CONTEXT_APP 2 the
                // player is created but not started in this method.
                if (WorkContext.CONTEXT_APP != 2) {
                    NativeMediaPlayer.JniStartDirectVideo(playerId);
                }
                break;
            }
            default: {

            }
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isVoiceIsOpen() {
        return voiceIsOpen;
    }

    public boolean isVolumeIsOpen() {
        return volumeIsOpen;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isLoading() {
        return isLoading;
    }


    public boolean isClosing() {
        return isClosing;
    }

    //判断是否播放的同一个设备
    private boolean isTheSameDevice(EqupInfo des) {
        if (nowPlayDevice == null || des == null)
            return false;
        if (des.isDirect()) {
            try {
                return nowPlayDevice.getDeviceConnectServer().equals(des.getDeviceConnectServer())
                        && nowPlayDevice.getLocalUser().equals(des.getLocalUser())
                        && nowPlayDevice.getLocalPwd().equals(des.getLocalPwd());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (nowPlayDevice.getPlayMode() != des.getPlayMode())
            return false;
        if (nowPlayDevice.getEqupId() != null && nowPlayDevice.getEqupId().equals(des.getEqupId())) {
            if (nowPlayDevice.isIPC()) {
                return true;
            } else return nowPlayDevice.getMode() == des.getMode();
        }
        return false;
    }

    /**
     * Queues a resize only when the size changes by more than 10 px in either dimension; for
     * example 1080x608 to 1085x600 is ignored, 1080x608 to 1920x1080 is queued.
     */
    public void changedScreenPlay(final int x, final int y, final int width, final int height) {
        if (nowPlayAttributes != null) {
            if (Math.abs(width - nowPlayAttributes.getWidth()) <= 10
                    && Math.abs(height - nowPlayAttributes.getHeight()) <= 10) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    changedScreen(x, y, width, height);
                }
            });
        }
    }

    //清除放大缩小
    public void clearScrollBigSmall() {
        if (!isPlaying()) {
            return;
        }
        playCenterX = 0;
        playCenterY = 0;
        if (nowPlayAttributes != null) {
            int width = nowPlayAttributes.getWidthBackup();
            int height = nowPlayAttributes.getHeightBackup();
            nowPlayAttributes.setWidth(width);
            nowPlayAttributes.setHeight(height);
        }
    }

    /**
     * Like clearScrollBigSmall but also redraws at the backup size; it skips the redraw when
     * either backup dimension is 0, so an unset base never shrinks the picture to nothing.
     */
    public void toDefaultSmall() {
        if (!isPlaying()) {
            return;
        }
        playCenterX = 0;
        playCenterY = 0;
        if (nowPlayAttributes != null) {
            int width = nowPlayAttributes.getWidthBackup();
            int height = nowPlayAttributes.getHeightBackup();
            if (width != 0 && height != 0) {
                nowPlayAttributes.setWidth(width);
                nowPlayAttributes.setHeight(height);
                changedScreen(playCenterX, playCenterY, width, height, false);
            }
        }
    }

    public boolean isNeedMove() {
        return nowPlayAttributes != null && isPlaying()
                && (Math.abs(playCenterX) > SMALL_BIG_SIZE
                || Math.abs(playCenterY) > SMALL_BIG_SIZE);
    }

    /**
     * Pans a zoomed picture by a drag delta, limited by how much larger the current size is than
     * the base. For example base 1000x500 and current 1500x750 allow offsets from -500 to 0 on x
     * and -250 to 0 on y. The redraw uses backup false, so the base size is kept.
     */
    public void move(int moveX, int moveY) {
        if (nowPlayAttributes != null) {
            int width = nowPlayAttributes.getWidth();
            int height = nowPlayAttributes.getHeight();
            int backupWidth = nowPlayAttributes.getWidthBackup();
            int backupHeight = nowPlayAttributes.getHeightBackup();
            int backX = playCenterX;
            int backY = playCenterY;
            playCenterX += moveX;
            // y is subtracted, so a positive moveY lowers playCenterY.
            playCenterY -= moveY;
            int offsetX = Math.abs(backupWidth - width);
            int offsetY = Math.abs(backupHeight - height);
            // An offset beyond the range snaps to the far edge; for example x at -620 with a range
            // of 500 becomes -500.
            if (Math.abs(playCenterX) > offsetX) {
                playCenterX = -1 * offsetX;
            }
            if (Math.abs(playCenterY) > offsetY) {
                playCenterY = -1 * offsetY;
            }
            // A positive result means the picture would move past its origin, so the previous
            // offset is kept instead.
            if (playCenterX > 0) {
                playCenterX = backX;
            }
            if (playCenterY > 0) {
                playCenterY = backY;
            }
            changedScreen(playCenterX, playCenterY, width, height, false);
        }
    }

    /**
     * @param ratio 比例
     * @param xp    大于0，点向右移动的情况下需要减少显示 小于0，点向左移动的情况下需要减少显示
     * @param yp    大于0，点向上移动的情况下需要减少显示 小于0，点向下移动的情况下需要减少显示
     */
    public boolean scale(float ratio, float xp, float yp, float xOffset, float yOffset) {
        if (nowPlayAttributes != null) {
            int width = nowPlayAttributes.getWidthBackup();
            int height = nowPlayAttributes.getHeightBackup();
            // With no backup yet, the current size serves as the base.
            if (width == 0 && height == 0) {
                width = nowPlayAttributes.getWidth();
                height = nowPlayAttributes.getHeight();
            }
            int ratioW = (int) (ratio * width);
            int ratioH = (int) (ratio * height);
            if (ratioW >= width && ratioH >= height) {
                int backX = playCenterX;
                int backY = playCenterY;
                playCenterX = (int) ((width - ratioW) * xp);
                playCenterY = (int) ((height - ratioH) * yp);
                playCenterX += xOffset;
                playCenterY += yOffset;
                int offsetX = ratioW - width;
                int offsetY = ratioH - height;
                // An offset outside the range is set to the positive limit here and is then
                // replaced by the previous offset by the positive check below.
                if (Math.abs(playCenterX) > offsetX) {
                    playCenterX = offsetX;
                }
                if (Math.abs(playCenterY) > offsetY) {
                    playCenterY = offsetY;
                }
                if (playCenterX > 0) {
                    playCenterX = backX;
                }
                if (playCenterY > 0) {
                    playCenterY = backY;
                }
                changedScreen(playCenterX, playCenterY, ratioW, ratioH, false);
                return true;
            } else {
                // Redrawing with backup true stores the base size again as the backup.
                changedScreen(0, 0, width, height, true);
            }
        }
        return false;
    }

    /**
     * Redraw that also records the new size as the unzoomed base.
     */
    private void changedScreen(int x, int y, int width, int height) {
        changedScreen(x, y, width, height, true);
    }

    /**
     * Redraws the picture at an offset and size, but only while playing. GLPlayView renderers get
     * the geometry through renderVideo before the frame is drawn; with backup true the size also
     * becomes the base for scale, clearScrollBigSmall and toDefaultSmall.
     */
    private void changedScreen(int x, int y, int width, int height, boolean backup) {
        if (nowPlayAttributes == null)
            return;
        if (isPlaying()) {
            if (nowPlayAttributes != null && nowPlayAttributes.getGlSurfaceView() != null) {
                if (nowPlayAttributes.getGlSurfaceView() instanceof GLPlayView) {
                    GLRenderer renderer = ((GLPlayView) nowPlayAttributes.getGlSurfaceView()).getPlayGLRenderer();
                    if (renderer != null) {
                        renderer.renderVideo(playerId, x, y, width, height);
                    }
                }
            }
            NativeMediaPlayer.drawFrame(nowPlayAttributes.getGlSurfaceView());
            if (backup) {
                nowPlayAttributes.setWidthBackup(width);
                nowPlayAttributes.setHeightBackup(height);
            }
            nowPlayAttributes.setWidth(width);
            nowPlayAttributes.setHeight(height);
        }
    }

    /**
     * Queues the snapshot on the executor so it runs after any earlier queued commands.
     */
    public void takePhotoPlay(final String path, final String fineName, final boolean shouldInsertDB) {
        Runnable photoRunnable = new Runnable() {
            @Override
            public void run() {
                takePhoto(path, fineName, shouldInsertDB);
            }
        };
        post(photoRunnable);
    }

    /**
     * Saves into the image directory chosen by play mode, with a timestamp name, and records the
     * image in the database.
     */
    public void takePhotoPlay() {
        takePhotoPlay(getImagePath(), "", true);
    }

    /**
     * Captures the current frame through the view's VideoAction.takePhoto. Nothing happens with an
     * empty path, when not playing, or when the size or view is missing. The ImageInfo carries the
     * current size and pan offset, and the file name is fineName or the current milliseconds with
     * ".jpeg" appended.
     */
    private void takePhoto(String path, String fineName, boolean shouldInsertDB) {
        if (TextUtils.isEmpty(path))
            return;
        if (isPlaying()) {
            if (nowPlayAttributes == null || nowPlayAttributes.getWidth() == 0 || nowPlayAttributes.getHeight() == 0 || nowPlayAttributes.getGlSurfaceView() == null) {
                return;
            }
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setWidth(nowPlayAttributes.getWidth());
            imageInfo.setHeight(nowPlayAttributes.getHeight());
            imageInfo.setX(playCenterX);
            imageInfo.setY(playCenterY);
            imageInfo.setCurrUser("");
            imageInfo.setTag(1);
            imageInfo.setPlayMode(nowPlayDevice.getPlayMode());
            imageInfo.setdId(nowPlayDevice.getEqupId());
            String dName = nowPlayDevice.getDeviceName();
            // Channel labels are 1-based: channel mode 0 gives "name,CH1".
            if (!nowPlayDevice.isIPC()) {
                dName += ",CH" + (nowPlayDevice.getMode() + 1);
            }
            imageInfo.setdName(dName);
            if(TextUtils.isEmpty(fineName)){
                imageInfo.setFileName(System.currentTimeMillis() + IMG_FILE);
            }else {
                imageInfo.setFileName(fineName + IMG_FILE);
            }
            imageInfo.setPath(path);
            imageInfo.setChannel(nowPlayDevice.getMode() + "");
            imageInfo.setPlayerId(playerId);
            imageInfo.setShouldInsertDB(shouldInsertDB);
            if (((VideoAction) nowPlayAttributes.getGlSurfaceView()).takePhoto(imageInfo)) {
                // Only database snapshots are reported and toasted; the 200 ms pause blocks the
                // executor thread before the listener is called.
                if (playStatusListener != null && shouldInsertDB) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playStatusListener.takePhotoResult(imageInfo);
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BitdogInterface.getInstance().getApplicationContext(),
                                    R.string.cutSucc, Toast.LENGTH_SHORT).show();
                        }
                    }, 3);
                }
            }
        }
    }

    public void startRecordPlay() {
        Runnable recordThread = new Runnable() {
            @Override
            public void run() {
                startRecord();
            }
        };
        post(recordThread);
    }

    /**
     * Starts a native h264 recording of the current session. It first saves a thumbnail with the
     * same millisecond base name in the video image directory, which stopRecord removes again if
     * conversion fails. The h264 directory follows play mode: 1, 8 and 257 use 1, 4 and 260 use 3,
     * 2 and 258 use 2, and any other mode uses 1.
     */
    private void startRecord() {
        if (isRecording)
            return;
        if (isPlaying()) {
            if (nowPlayDevice == null || nowPlayAttributes == null) {
                return;
            }
            this.recordTime = System.currentTimeMillis();
            final String fileName = recordTime + "";
            String imgPath = FileManager.getMediaVideoImg();
            boolean isCreate = false;
            takePhoto(imgPath, fileName, false);
            NativeMediaPlayer.drawFrame(nowPlayAttributes.getGlSurfaceView());
            String path;
            switch (nowPlayDevice.getPlayMode()) {
                case 1:
                case 8:
                case 257:
                    path = FileManager.getMediaH264Dir(1);
                    break;
                case 4:
                case 260:
                    path = FileManager.getMediaH264Dir(3);
                    break;
                case 2:
                case 258:
                    path = FileManager.getMediaH264Dir(2);
                    break;
                default:
                    path = FileManager.getMediaH264Dir(1);
                    break;
            }
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
                isCreate = true;
            }
            // The 200 ms pause happens only when the directory was just created.
            if (isCreate) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // isRecording is set after the native call, so a second startRecord queued before this
            // point still sees false; queuing both on one executor keeps them in order.
            NativeMediaPlayer.JniVideoPlayerStartRecord(playerId, path + fileName + H264_FILE);
            isRecording = true;
            if (playStatusListener != null) {
                playStatusListener.recordStatus(true);
            }
        }
    }

    public void stopRecordPlay() {
        Runnable recordThread = new Runnable() {
            @Override
            public void run() {
                stopRecord();
            }
        };
        post(recordThread);
    }

    /**
     * Stops the native recording and converts the h264 file into an mp4 in the video directory
     * with the same base name; the h264 file is deleted whatever the result. On a negative result
     * the thumbnail and its database row are removed; otherwise the recording is stored in the
     * database, reported, added to the media store and announced with a scanner broadcast.
     */
    private void stopRecord() {
        if (!isRecording)
            return;
        if (isPlaying()) {
            if (nowPlayDevice == null || nowPlayAttributes == null) {
                return;
            }
            NativeMediaPlayer.JniVideoPlayerStopRecord(playerId);
            Uri uri = null;
            final String fileName = recordTime + "";
            String h264Path;
            switch (nowPlayDevice.getPlayMode()) {
                case 1:
                case 8:
                case 257:
                    h264Path = FileManager.getMediaH264Dir(1);
                    break;
                case 4:
                case 260:
                    h264Path = FileManager.getMediaH264Dir(3);
                    break;
                case 2:
                case 258:
                    h264Path = FileManager.getMediaH264Dir(2);
                    break;
                default:
                    h264Path = FileManager.getMediaH264Dir(1);
                    break;
            }

            // The mp4 directory follows the same play mode mapping as the h264 directory.
            String mp4Path;
            switch (nowPlayDevice.getPlayMode()) {
                case 1:
                case 8:
                case 257:
                    mp4Path = FileManager.getMediaVideoDir(1);
                    break;
                case 4:
                case 260:
                    mp4Path = FileManager.getMediaVideoDir(3);
                    break;
                case 2:
                case 258:
                    mp4Path = FileManager.getMediaVideoDir(2);
                    break;
                default:
                    mp4Path = FileManager.getMediaVideoDir(1);
                    break;
            }
            File h264 = new File(h264Path);
            if (!h264.exists()) {
                h264.mkdirs();
            }
            File mp4 = new File(mp4Path);
            if (!mp4.exists()) {
                mp4.mkdirs();
            }

            int result = NativeMediaPlayer.JniToMp4File(h264Path + fileName + H264_FILE, mp4Path + fileName + MP4_FILE, playerId);
            final File h264File = new File(h264Path + fileName + H264_FILE);
            if (h264File.exists()) {
                h264File.delete();
            }
            if (result < 0) {
                File mp4File = new File(FileManager.getMediaVideoImg() + fileName + IMG_FILE);
                if (mp4File.exists())
                    mp4File.delete();
                DBAction.getInstance().deleteDeviceMedia(FileManager.getMediaVideoImg(), fileName + IMG_FILE);
            } else {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setTag(2);
                imageInfo.setFileName(fileName + H264_FILE);
                imageInfo.setShouldInsertDB(true);
                imageInfo.setPath(h264Path);
                imageInfo.setdId(nowPlayDevice.getEqupId());
                imageInfo.setPlayerId(playerId);
                imageInfo.setPlayMode(nowPlayDevice.getPlayMode());
                imageInfo.setTime(recordTime);
                imageInfo.setChannel(nowPlayDevice.getMode() + "");
                String dName = nowPlayDevice.getDeviceName();
                if (!nowPlayDevice.isIPC()) {
                    dName += ",CH" + (nowPlayDevice.getMode() + 1);
                }
                imageInfo.setdName(dName);
                imageInfo.setCurrUser("");
                DBAction.getInstance().insertDeviceMedia(imageInfo);
                if (playStatusListener != null) {
                    playStatusListener.recordResult(imageInfo);
                }
                File mp4File = new File(mp4Path + fileName + MP4_FILE);
                // The media store entry uses the current view size and the elapsed time since
                // recordTime as duration.
                try {
                    AlbumNotifyHelper.insertVideoToMediaStore(
                            BitdogInterface.getInstance().getApplicationContext(),
                            mp4File.getAbsolutePath(),
                            recordTime,
                            nowPlayAttributes.getWidth(),
                            nowPlayAttributes.getHeight(),
                            System.currentTimeMillis() - recordTime);
                    uri = Uri.fromFile(mp4File);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the media store insert throws, the broadcast still goes out with a Uri
                    // parsed from the raw path.
                    uri = Uri.parse(mp4Path + fileName + MP4_FILE);
                }
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    BitdogInterface.getInstance().getApplicationContext().sendBroadcast(intent);
                }
            }
            isRecording = false;
            recordTime = 0L;
            if (playStatusListener != null) {
                playStatusListener.recordStatus(false);
            }
        }
    }

    /**
     * Downloads a recorded segment into the playback h264 directory through a second native player
     * with the fixed id 17, so the current playerId session is not touched. The file name is the
     * current milliseconds, stored in recordTime for stopBackupVideo. Locale devices use the local
     * download call; all others the remote one.
     */
    public void startBackupVideo(TVideoFile tVideoFile) {
        if (nowPlayDevice != null) {
            this.recordTime = System.currentTimeMillis();
            final String fileName = recordTime + "";
            String path = FileManager.getMediaH264Dir(2);
            boolean isCreate = false;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
                isCreate = true;
            }
            if (isCreate) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            JSONObject param = new JSONObject();
            try {
                param.put("cmd", "cmd_download_record_file");
                param.put("device_id", nowPlayDevice.getEqupId());
                param.put("dev_username", nowPlayDevice.getLocalUser());
                param.put("dev_passwd", nowPlayDevice.getLocalPwd());
                param.put("channel_id", nowPlayDevice.getMode());
                param.put("stream_id", nowPlayDevice.getReplay_data_rate());
                param.put("file_type", tVideoFile.getFileType());
                param.put("time_zone", PlayerClient.getInstance().getZoom());
                param.put("start_time", tVideoFile.getStartTime());
                param.put("end_time", tVideoFile.getEndTime());
                param.put("duration", 10);
                int id = 17;
                NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(
                        null,
                        2,              // 回放类型
                        "rtspurl",
                        nowPlayDevice.getEqupId(),      // 设备id
                        nowPlayDevice.getMode(),        // 通道号
                        0,              // 码流类型
                        id,             // 播放器id
                        0,              // 子码流类型
                        nowPlayDevice.getLocalUser(),   // 用户名
                        "privateName",  // 公网私有密码
                        "privatePwd",   // 局域网私有密码
                        nowPlayDevice.getPrivateServer(),   // 局域网私有ip
                        0,     // 解码模式
                        0);
                if (nowPlayDevice.isLocalePlayer()) {
                    System.out.println("VideoBackupActivity.startBackupVideo 11 ");
                    NativeMediaPlayer.JniLocalDownRecordFile(
                            id,     // 播放器id
                            param.toString(),   // 视频下载json信息
                            path + fileName + H264_FILE);   // 文件输出路径 包含文件名
                } else {
                    System.out.println("VideoBackupActivity.startBackupVideo 22 ");
                    NativeMediaPlayer.JniDownRecordFile(
                            id,     // 播放器id
                            param.toString(),   // 视频下载json信息
                            path + fileName + H264_FILE);   // 文件输出路径 包含文件名
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("VideoBackupActivity.startBackupVideo 33 ");
        }
    }

    /**
     * Stops the id 17 download and converts the file named after recordTime into an mp4 in the
     * playback video directory, deleting the h264 file either way. Unlike stopRecord it only
     * stores a database record: no listener call, media store entry or broadcast.
     */
    public void stopBackupVideo(TVideoFile tVideoFile) {
        if (nowPlayDevice != null) {
            JSONObject param = new JSONObject();
            try {
                param.put("cmd", "cmd_stop_download_record_file");
                param.put("channel_id", nowPlayDevice.getMode());
                param.put("stream_id", nowPlayDevice.getReplay_data_rate());
                if (nowPlayDevice.isLocalePlayer()) {
                    NativeMediaPlayer.JniLocalStopDownRecordFile(
                            17,
                            param.toString()
                    );
                } else {
                    NativeMediaPlayer.JniStopDownRecordFile(
                            17,
                            param.toString()
                    );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String fileName = recordTime + "";
            String h264Path = FileManager.getMediaH264Dir(2);

            String mp4Path = FileManager.getMediaVideoDir(2);
            File h264 = new File(h264Path);
            if (!h264.exists()) {
                h264.mkdirs();
            }
            File mp4 = new File(mp4Path);
            if (!mp4.exists()) {
                mp4.mkdirs();
            }

            int result = NativeMediaPlayer.JniToMp4File(h264Path + fileName + H264_FILE, mp4Path + fileName + MP4_FILE, playerId);
            final File h264File = new File(h264Path + fileName + H264_FILE);
            if (h264File.exists()) {
                h264File.delete();
            }
            if (result < 0) {
                File mp4File = new File(FileManager.getMediaVideoImg() + fileName + IMG_FILE);
                if (mp4File.exists())
                    mp4File.delete();
                DBAction.getInstance().deleteDeviceMedia(FileManager.getMediaVideoImg(), fileName + IMG_FILE);
            } else {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setTag(2);
                imageInfo.setFileName(fileName + H264_FILE);
                imageInfo.setShouldInsertDB(true);
                imageInfo.setPath(h264Path);
                imageInfo.setdId(nowPlayDevice.getEqupId());
                imageInfo.setPlayerId(playerId);
                imageInfo.setPlayMode(nowPlayDevice.getPlayMode());
                imageInfo.setTime(recordTime);
                imageInfo.setChannel(nowPlayDevice.getMode() + "");
                String dName = nowPlayDevice.getDeviceName();
                if (!nowPlayDevice.isIPC()) {
                    dName += ",CH" + (nowPlayDevice.getMode() + 1);
                }
                imageInfo.setdName(dName);
                imageInfo.setCurrUser("");
                DBAction.getInstance().insertDeviceMedia(imageInfo);
            }
            isRecording = false;
            recordTime = 0L;
        }
    }

    public void openVolumePlay() {
        Runnable volumeRunnable = new Runnable() {
            @Override
            public void run() {
                openVolume();
            }
        };
        post(volumeRunnable);
    }

    /**
     * Starts listening to device audio while playing. volumeIsOpen is set and reported before the
     * native call, so the flag stays true even if the call throws.
     */
    private void openVolume() {
        if (isPlaying()) {
            if (nowPlayDevice == null)
                return;
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("cmd", "cmd_play_live_audio");
            paramsMap.put("device_id", nowPlayDevice.getEqupId());
            paramsMap.put("channel_id", nowPlayDevice.getMode());
            paramsMap.put("stream_id", nowPlayDevice.getStream());
            // Bit 0x100 of the play mode selects the local native call and adds the local ip and
            // port; for example 258 (0x102) has it and 2 does not.
            if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                paramsMap.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                paramsMap.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                volumeIsOpen = true;
                if (playStatusListener != null) {
                    playStatusListener.volumeStatus(true);
                }
                try {
                    NativeMediaPlayer.JniLocalOpenAudio(playerId,
                            JniRequestUtils.getRequestToJni(paramsMap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                volumeIsOpen = true;
                if (playStatusListener != null) {
                    playStatusListener.volumeStatus(true);
                }
                try {
                    NativeMediaPlayer.JniOpenAudio(playerId,
                            JniRequestUtils.getRequestToJni(paramsMap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void closeVolumePlay() {
        Runnable volumeRunnable = new Runnable() {
            @Override
            public void run() {
                stopVolume();
            }
        };
        post(volumeRunnable);
    }

    /**
     * Stops listening audio without checking isPlaying, so teardown and talk setup can call it; it
     * does nothing unless volumeIsOpen.
     */
    private void stopVolume() {
        if (nowPlayDevice == null)
            return;
        if (!volumeIsOpen)
            return;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("cmd", "cmd_stop_live_audio");
        paramsMap.put("device_id", nowPlayDevice.getEqupId());
        paramsMap.put("channel_id", nowPlayDevice.getMode());
        paramsMap.put("stream_id", nowPlayDevice.getStream());
        if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
            paramsMap.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
            paramsMap.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
            volumeIsOpen = false;
            if (playStatusListener != null) {
                playStatusListener.volumeStatus(false);
            }
            try {
                NativeMediaPlayer.JniLocalCloseAudio(playerId,
                        JniRequestUtils.getRequestToJni(paramsMap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            volumeIsOpen = false;
            if (playStatusListener != null) {
                playStatusListener.volumeStatus(false);
            }
            try {
                NativeMediaPlayer.JniCloseAudio(playerId,
                        JniRequestUtils.getRequestToJni(paramsMap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startQucikBackPlay(int multiple) {
        Runnable quickRunnable = new Runnable() {
            @Override
            public void run() {
                startQucikBack(multiple);
            }
        };
        post(quickRunnable);

    }

    /**
     * Sends a speed factor for playback. The listener and PlayAttributes are updated only after
     * the native call returns without throwing.
     */
    private void startQucikBack(int multiple) {
        if (nowPlayDevice == null)
            return;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("cmd", "cmd_change_frame_rate_times");
        paramsMap.put("channel_id", nowPlayDevice.getMode());
        paramsMap.put("frame_rate_times", multiple);
        if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
            paramsMap.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
            paramsMap.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
            try {

                NativeMediaPlayer.JniLocalRecordVideoVariableSpeed(playerId,
                        JniRequestUtils.getRequestToJni(paramsMap));
                multipleCallback(multiple, -1, 1);
                Log.e(L_TAG, "Player//startQucikBack//LOCALE_MODE//" + multiple + "//" + JniRequestUtils.getRequestToJni(paramsMap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Log.e(L_TAG, "Player//startQucikBack//PLAY_BACK_MODE//" + multiple + "//" + JniRequestUtils.getRequestToJni(paramsMap));
                NativeMediaPlayer.JniRecordVideoVariableSpeed(playerId,
                        JniRequestUtils.getRequestToJni(paramsMap));
                multipleCallback(multiple, -1, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * flag 1 stores and reports the speed factor, flag 2 the play status; any other flag does
     * nothing. It expects nowPlayAttributes to be set.
     */
    private void multipleCallback(int multiple, int playStatus, int flag) {
        if (flag == 1) {
            nowPlayAttributes.setMultiple(multiple);
            if (playStatusListener != null) {
                playStatusListener.setMultiple(multiple);
            }
        } else if (flag == 2) {
            nowPlayAttributes.setPlayStatus(playStatus);
            if (playStatusListener != null) {
                playStatusListener.setPlayStatus(playStatus);
            }
        }
    }

    public void pauseQucikBackPlay() {
        Runnable pauseRunnable = new Runnable() {
            @Override
            public void run() {
                pauseQucikBack();
            }
        };
        post(pauseRunnable);
    }

    /**
     * Pauses the record stream and reports play status 1 once the native call has returned.
     */
    private void pauseQucikBack() {
        if (nowPlayDevice == null)
            return;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("cmd", "cmd_pause_record_stream");
        paramsMap.put("down_record_file_flag", 0);
        paramsMap.put("device_id", nowPlayDevice.getEqupId());
        paramsMap.put("channel_id", nowPlayDevice.getMode());
        paramsMap.put("dev_username", nowPlayDevice.getLocalUser());
        paramsMap.put("dev_passwd", nowPlayDevice.getLocalPwd());
        paramsMap.put("stream_id", nowPlayDevice.getStream());
        if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
            paramsMap.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
            paramsMap.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
            try {
                NativeMediaPlayer.JniLocalRecordVideoPause(playerId,
                        JniRequestUtils.getRequestToJni(paramsMap));
                multipleCallback(-1, 1, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                NativeMediaPlayer.JniRecordVideoPause(playerId,
                        JniRequestUtils.getRequestToJni(paramsMap));
                multipleCallback(-1, 1, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resetQucikBackPlay() {
        Runnable resetRunnable = new Runnable() {
            @Override
            public void run() {
                resetQucikBack();
            }
        };
        post(resetRunnable);
    }

    /**
     * Resumes the record stream and reports play status 0.
     */
    private void resetQucikBack() {
        if (nowPlayDevice == null)
            return;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("cmd", "cmd_regain_record_stream");
        paramsMap.put("down_record_file_flag", 0);
        paramsMap.put("device_id", nowPlayDevice.getEqupId());
        paramsMap.put("channel_id", nowPlayDevice.getMode());
        paramsMap.put("dev_username", nowPlayDevice.getLocalUser());
        paramsMap.put("dev_passwd", nowPlayDevice.getLocalPwd());
        paramsMap.put("stream_id", nowPlayDevice.getStream());
        if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
            paramsMap.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
            paramsMap.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
            try {
                NativeMediaPlayer.JniLocalRecordVideoResume(playerId,
                        JniRequestUtils.getRequestToJni(paramsMap));
                multipleCallback(-1, 0, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                NativeMediaPlayer.JniRecordVideoResume(playerId,
                        JniRequestUtils.getRequestToJni(paramsMap));
                multipleCallback(-1, 0, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openVoicePlay() {
        Runnable voiceRunnable = new Runnable() {
            @Override
            public void run() {
                openVoice();
            }
        };
        post(voiceRunnable);
    }

    /**
     * Starts two-way talk while playing. Listening audio and any open talk are stopped first, then
     * the start command is sent and the executor thread blocks in talkWait for up to 10 s. Only
     * the voice_talk_status response sets voiceIsOpen, so talk counts as open only after the
     * device answers.
     */
    private void openVoice() {
        if (isPlaying()) {
            if (nowPlayDevice == null)
                return;
            if (volumeIsOpen) {
                stopVolume();
            }
            if (voiceIsOpen) {
                closeVoice();
            }
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("cmd", "cmd_start_voice_talk");
            paramsMap.put("device_id", nowPlayDevice.getEqupId());
            paramsMap.put("channel_id", nowPlayDevice.getMode());
            paramsMap.put("stream_id", nowPlayDevice.getStream());
            paramsMap.put("audioencodetype", EAudioEcodeType);
            paramsMap.put("samplerate", SampleRate);
            paramsMap.put("audiochannelnum", ChannelNum);
            paramsMap.put("audiobitwidth", BitWidth);
            if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                paramsMap.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                paramsMap.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
            }
            try {
                if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                    NativeMediaPlayer.JniOpenLocalVoiceTalk(playerId,
                            JniRequestUtils.getRequestToJni(paramsMap));
                } else {
                    NativeMediaPlayer.JniOpenVoiceTalk(playerId,
                            JniRequestUtils.getRequestToJni(paramsMap));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no reply in time, closeVoice runs, but it returns at once unless a reply
            // already marked talk open.
            boolean talk = talkWait();
            if (!talk && !voiceMsg) {
                closeVoice();
            }
        }
    }

    /**
     * Waits on lock for a voice_talk_status reply and returns true once voiceMsg is set. After
     * each wake-up without a reply it waits only for the time left; for example a wake-up at 3 s
     * leads to a wait of 7 s more. Timeout or interruption returns false.
     */
    private boolean talkWait() {
        voiceMsg = false;
        try {
            long start = System.currentTimeMillis();
            long lock_time_out = TALK_LOCK_TIME_OUT;
            while (true) {
                synchronized (lock) {
                    lock.wait(lock_time_out);
                }
                if (voiceMsg) {
                    return true;
                }
                long time = System.currentTimeMillis() - start;
                if (time < TALK_LOCK_TIME_OUT) {
                    lock_time_out = TALK_LOCK_TIME_OUT - time;
                } else {
                    return false;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void closeVoicePlay() {
        Runnable voiceRunnable = new Runnable() {
            @Override
            public void run() {
                closeVoice();
            }
        };
        post(voiceRunnable);
    }

    /**
     * Sends the stop-talk command only when talk is open, then clears the flag and reports false.
     */
    private void closeVoice() {
        if (!voiceIsOpen)
            return;
        if (nowPlayDevice == null)
            return;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("cmd", "cmd_stop_voice_talk");
        paramsMap.put("device_id", nowPlayDevice.getEqupId());
        paramsMap.put("channel_id", nowPlayDevice.getMode());
        paramsMap.put("stream_id", nowPlayDevice.getStream());
        if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
            paramsMap.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
            paramsMap.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
        }
        try {
            if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                NativeMediaPlayer.JniCloseLocalVoiceTalk(playerId,
                        JniRequestUtils.getRequestToJni(paramsMap));
            } else {
                NativeMediaPlayer.JniCloseVoiceTalk(playerId,
                        JniRequestUtils.getRequestToJni(paramsMap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        voiceIsOpen = false;
        if (playStatusListener != null) {
            playStatusListener.talkStatus(voiceIsOpen);
        }
    }

    /**
     * While playing, a request for the stream already in use returns without queuing, and a real
     * change resets zoom first; when not playing the task is queued and changeStream decides.
     */
    public void changeStreamPlay(final int stream) {
        if (isPlaying() && nowPlayDevice != null && nowPlayAttributes != null) {
            if (nowPlayAttributes.getStream() != stream) {
                clearScrollBigSmall();
            } else {
                return;
            }
        }
        Runnable streamRunnable = new Runnable() {
            @Override
            public void run() {
                changeStream(stream);
            }
        };
        post(streamRunnable);
    }

    /**
     * Switches the stream by sending a stop command (param1) and a play command (param2) in one
     * exchange. Talk, recording and listening are stopped first because they are tied to the old
     * stream. The new index is stored and reported even if building or sending the exchange threw.
     */
    private void changeStream(int stream) {
        if (nowPlayDevice == null || nowPlayAttributes == null) {
            return;
        }
        if (nowPlayAttributes.getStream() == stream) {
            return;
        }
        if (voiceIsOpen) {
            closeVoice();
        }
        if (isRecording) {
            stopRecord();
        }
        if (volumeIsOpen) {
            stopVolume();
        }
        try {
            JSONObject param1 = new JSONObject();
            param1.put("cmd", "cmd_stop_live_video");
            param1.put("device_id", nowPlayDevice.getEqupId());
            // Live modes with bit 1, and mode 4, use a channels array under CONTEXT_APP 2; for
            // example 257 does, while 260 fails both tests (260 & 1 is 0) and uses channel_id.
            if (((nowPlayDevice.getPlayMode() & 1) != 0 || nowPlayDevice.getPlayMode() == 4)
                    && WorkContext.CONTEXT_APP == 2) {
                JSONArray listStr = new JSONArray();
                listStr.put(nowPlayDevice.getMode());
                param1.put("channels", listStr);
            } else {
                param1.put("channel_id", nowPlayDevice.getMode());
                param1.put("stream_id", nowPlayDevice.getStream());
            }
            if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                param1.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                param1.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
            }

            JSONObject param2 = new JSONObject();
            param2.put("cmd", "cmd_play_live_video");
            param2.put("device_id", nowPlayDevice.getEqupId());
            param2.put("smart_play", PlayerManager.smartDevice);
            if (((nowPlayDevice.getPlayMode() & 1) != 0 || nowPlayDevice.getPlayMode() == 4)
                    && WorkContext.CONTEXT_APP == 2) {
                JSONArray listStr = new JSONArray();
                listStr.put(nowPlayDevice.getMode());
                param2.put("channels", listStr);
                JSONArray listStr2 = new JSONArray();
                listStr2.put(stream);
                param2.put("stream_type", listStr2);
            } else {
                param2.put("channel_id", nowPlayDevice.getMode());
                param2.put("stream_id", stream);
            }
            param2.put("dev_username", nowPlayDevice.getLocalUser());
            param2.put("dev_passwd", nowPlayDevice.getLocalPwd());
            // Bit 2 marks playback: both commands become record stream commands, the stop uses the
            // replay data rate, and the play command gets the time window from PlayAttributes.
            if ((nowPlayDevice.getPlayMode() & 2) != 0) {
                param1.put("stream_id", nowPlayDevice.getReplay_data_rate());
                param1.put("cmd", "cmd_stop_record_stream");
                param2.put("cmd", "cmd_play_record_stream");
                param2.put("time_zone", PlayerClient.getInstance().getZoom());
                param2.put("start_time", nowPlayAttributes.getStartTime());
                param2.put("end_time", nowPlayAttributes.getEndTime());
                param2.put("duration", 10);
                param2.put("file_type", nowPlayDevice.getReplay_video_type());
                if (WorkContext.CONTEXT_APP == 2) {
                    param2.put("stream_id", nowPlayDevice.getReplay_data_rate());
                }
            }
            if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                param2.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                param2.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                // Under CONTEXT_APP 2 the exchange is keyed by device id; otherwise by playerId.
                if (WorkContext.CONTEXT_APP == 2) {
                    NativeMediaPlayer.JniLocalVideoStreamExchange(nowPlayDevice.getEqupId(), param1.toString(), param2.toString());
                } else {
                    NativeMediaPlayer.JniLocalVideoStreamExchange(playerId, param1.toString(), param2.toString());
                }
            } else {
                if (WorkContext.CONTEXT_APP == 2) {
                    NativeMediaPlayer.JniVideoStreamExchange(nowPlayDevice.getEqupId(), param1.toString(), param2.toString());
                } else {
                    NativeMediaPlayer.JniVideoStreamExchange(playerId, param1.toString(), param2.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        nowPlayAttributes.setStream(stream);
        if (playStatusListener != null) {
            playStatusListener.stream(stream);
        }
    }

    /**
     * Switches back to the stream chosen when playback started. Direct devices always use 1 as
     * that stream. Nothing happens when the start stream is -1, which teardown sets and
     * setStreamNum replaces.
     */
    public void toDefaultStream() {
        if (nowPlayAttributes != null) {
            if (nowPlayDevice != null && nowPlayDevice.isDirect()) {
                nowPlayAttributes.setStartStream(1);
            }
            if (nowPlayAttributes.getStartStream() != -1
                    && nowPlayAttributes.getStream() != nowPlayAttributes.getStartStream()) {
                if (nowPlayDevice != null && nowPlayDevice.isDirect()) {
                    nowPlayDevice.setStream(1);
                }
                changeStreamPlay(nowPlayAttributes.getStartStream());
            }
        }
    }

    //回放的时候改变录像时间
    public void changePlaybackTime(long time) {
        if (nowPlayDevice != null && isPlaying()) {
            if (nowPlayAttributes != null) {
                if (isSameDay(nowPlayAttributes.getStartTime(), time))
                    return;
                nowPlayAttributes.setStartTime(time);
            }
            nowPlayDevice.setStartTime(time);
            // The close callback runs after teardown has reset the flags, so the new request does
            // not see the old session as playing.
            close(new Runnable() {
                @Override
                public void run() {
                    if (playStatusListener != null) {
                        playStatusListener.showLoading(true, getPlayTitle());
                        playStatusListener.reconnect();
                    }
                }
            });
        }
    }

    /**
     * Compares year, month and day in the default time zone; 23:59 and 00:01 of the next day count
     * as different days.
     */
    private boolean isSameDay(long t1, long t2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(t1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(t2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Maps a zoom or direction control and its start/stop state to a PTZ code, for example
     * EN_LARGE_SCALE with SCALE_START to ZOOMWIDE_START, and queues it. Nothing is sent unless
     * playing or for an unknown type or state.
     */
    public void scale(@ScaleType final int type, @ScaleStatus final int state) {
        if (isPlaying() && nowPlayDevice != null) {
            int op = -1;
            switch (type) {
                case EN_LARGE_SCALE: {
                    if (state == SCALE_START) {
                        op = PTZCONTROLTYPE_ZOOMWIDE_START;
                    } else if (state == SCALE_STOP) {
                        op = PTZCONTROLTYPE_ZOOMWIDE_STOP;
                    }
                    break;
                }
                case EN_SMALL_SCALE: {
                    if (state == SCALE_START) {
                        op = PTZCONTROLTYPE_ZOOMTELE_START;
                    } else if (state == SCALE_STOP) {
                        op = PTZCONTROLTYPE_ZOOMTELE_STOP;
                    }
                    break;
                }
                case TURN_UP_SCALE: {
                    if (state == SCALE_START) {
                        op = PTZCONTROLTYPE_UP_START;
                    } else if (state == SCALE_STOP) {
                        op = PTZCONTROLTYPE_UP_STOP;
                    }
                    break;
                }
                case TURN_DOWN_SCALE: {
                    if (state == SCALE_START) {
                        op = PTZCONTROLTYPE_DOWN_START;
                    } else if (state == SCALE_STOP) {
                        op = PTZCONTROLTYPE_DOWN_STOP;
                    }
                    break;
                }
                case TURN_LEFT_SCALE: {
                    if (state == SCALE_START) {
                        op = PTZCONTROLTYPE_LEFT_START;
                    } else if (state == SCALE_STOP) {
                        op = PTZCONTROLTYPE_LEFT_STOP;
                    }
                    break;
                }
                case TURN_RIGHT_SCALE: {
                    if (state == SCALE_START) {
                        op = PTZCONTROLTYPE_RIGHT_START;
                    } else if (state == SCALE_STOP) {
                        op = PTZCONTROLTYPE_RIGHT_STOP;
                    }
                    break;
                }
                case ENTER_MENU_SCALE: {
                    // The menu command has no stop code, so both states send ENTER_MENU.
                    if (state == SCALE_START || state == SCALE_STOP) {
                        op = PTZCONTROLTYPE_ENTER_MENU;
                    }
                    break;
                }
            }
            if (op != -1) {
                scaleCmd(op);
            }
        }
    }

    /**
     * Sends the PTZ command from the executor thread, addressed by device id rather than playerId;
     * the device is read when the task runs, not when it is queued.
     */
    private void scaleCmd(final int cmd) {
        KLog.getInstance().d("tag Player scaleCmd cmd = %d", cmd).ws(5).print();
        post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("cmd", "cmd_ptz_control");
                paramsMap.put("channel_id", nowPlayDevice.getMode());   //通道号
                paramsMap.put("ptz_cmd", cmd);
                KLog.getInstance().d("Player scaleCmd cmd = %d", cmd).print();
                if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                    paramsMap.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                    paramsMap.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                    NativeMediaPlayer.JniPTZLocalCmdControl(nowPlayDevice.getEqupId(), JniRequestUtils.getRequestToJni(paramsMap));
                } else {
                    NativeMediaPlayer.JniPTZCmdControl(nowPlayDevice.getEqupId(), JniRequestUtils.getRequestToJni(paramsMap));
                }
            }
        });
    }

    public void close() {
        this.close(null);
    }

    /**
     * 回收资源 主异步线程中运行
     */
    public synchronized void close(final Runnable closeWork) {
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
        if (nowPlayDevice == null)
            return;
        if (isClosing) {
            return;
        }
        isClosing = true;
        clearScrollBigSmall();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Talk, recording and listening are stopped before the stream because their
                // commands are built from the still-set device and the native session.
                if (voiceIsOpen) {
                    closeVoice();
                }
                if (isRecording) {
                    stopRecord();
                }
                if (volumeIsOpen) {
                    stopVolume();
                }

                vrClear();
                // Bit 8 identifies the direct mode 8, which is closed with empty parameters; mode
                // 16 fails the test since 16 & 8 is 0.
                if ((nowPlayDevice.getPlayMode() & 8) != 0) {
                    NativeMediaPlayer.JniCloseVideoPlay(playerId, "");
                    isPlaying = false;
                    isLoading = false;
                    connectType = -1;
                    if (nowPlayAttributes != null) {
                        nowPlayAttributes.setPlayBackNowTime(null);
                        nowPlayAttributes.settVideoFileList(null);
                        nowPlayAttributes.setRenderer(null);
                        nowPlayAttributes.setStartStream(-1);
                        nowPlayAttributes.setMultiple(1);
                        nowPlayAttributes.setPlayStatus(0);
                        nowPlayAttributes.setGlSurfaceView(null);
                    }
                    isClosing = false;
                    if (playStatusListener != null) {
                        playStatusListener.playStatusChanged(getPlayTitle());
                        playStatusListener.setMultiple(1);
                        playStatusListener.setPlayStatus(0);
                    }
                    if (playStatusListener != null) {
                        playStatusListener.playClosed();
                    }
                    if (closeWork != null)
                        closeWork.run();
                    return;
                }
                try {
                    if (WorkContext.CONTEXT_APP == 2) {
                        JSONObject params = new JSONObject();
                        params.put("cmd",
                                ((nowPlayDevice.getPlayMode() & 2) == 0)
                                        ? "cmd_stop_live_video" : "cmd_stop_record_stream");
                        params.put("device_id", nowPlayDevice.getEqupId());
                        // The CONTEXT_APP 2 stop command uses channel_id with the replay data rate
                        // unless bit 1 is set or the mode is exactly 4, in which case it sends a
                        // channels array.
                        if ((nowPlayDevice.getPlayMode() & 1) == 0 && nowPlayDevice.getPlayMode() != 4) {
                            params.put("channel_id", nowPlayDevice.getMode());
                            params.put("stream_id", nowPlayDevice.getReplay_data_rate());
                        } else {
                            JSONArray listStr = new JSONArray();
                            listStr.put(nowPlayDevice.getMode());
                            params.put("channels", listStr);
                        }
                        if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                            params.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                            params.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                            NativeMediaPlayer.JniCloseLocalVideoPlayer(playerId, params.toString());
                        } else {
                            NativeMediaPlayer.JniCloseVideoPlay(playerId, params.toString());
                        }
                    } else {
                        Map<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("cmd",
                                ((nowPlayDevice.getPlayMode() & 2) == 0)
                                        ? "cmd_stop_live_video" : "cmd_stop_record_stream");
                        paramsMap.put("device_id", nowPlayDevice.getEqupId());
                        paramsMap.put("channel_id", nowPlayDevice.getMode());
                        paramsMap.put("stream_id", nowPlayDevice.getStream());
                        if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                            paramsMap.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                            paramsMap.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                            NativeMediaPlayer.JniCloseLocalVideoPlayer(playerId,
                                    JniRequestUtils.getRequestToJni(paramsMap));
                        } else {
                            NativeMediaPlayer.JniCloseVideoPlay(playerId,
                                    JniRequestUtils.getRequestToJni(paramsMap));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Resetting the start stream to -1 lets the next live_playing_percent response
                // choose the stream again.
                isPlaying = false;
                isLoading = false;
                connectType = -1;
                if (nowPlayAttributes != null) {
                    nowPlayAttributes.setPlayBackNowTime(null);
                    nowPlayAttributes.settVideoFileList(null);
                    nowPlayAttributes.setRenderer(null);
                    nowPlayAttributes.setStartStream(-1);
                    nowPlayAttributes.setMultiple(1);
                    nowPlayAttributes.setPlayStatus(0);
                    nowPlayAttributes.setGlSurfaceView(null);
                }
                isClosing = false;
                if (playStatusListener != null) {
                    playStatusListener.playStatusChanged(getPlayTitle());
                    playStatusListener.setMultiple(1);
                    playStatusListener.setPlayStatus(0);
                }
                if (playStatusListener != null) {
                    playStatusListener.playClosed();
                }
                // closeWork runs last, after the flags and attributes are reset, so a reconnect
                // request inside it starts from a clean state.
                if (closeWork != null)
                    closeWork.run();
            }
        }, 2);
    }

    /**
     * Forgets the device and attributes and stops receiving native events without sending any stop
     * command, so it belongs after close has finished.
     */
    public void clear() {
        nowPlayAttributes = null;
        nowPlayDevice = null;
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
        NativeHandler.getInstance().removeHandleMsgListener(this);
    }

    /**
     * Same teardown as close but run synchronously on the caller's thread and without a completion
     * callback; requests use it so the old stop command is sent before nowPlayDevice changes.
     */
    public synchronized void closeNoThread() {
        try {
            if (executorService != null) {
                executorService.shutdownNow();
                executorService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nowPlayDevice == null)
            return;
        if (isClosing) {
            return;
        }
        isClosing = true;
        clearScrollBigSmall();
        if (voiceIsOpen) {
            closeVoice();
        }
        if (isRecording) {
            stopRecord();
        }
        if (volumeIsOpen) {
            stopVolume();
        }
        vrClear();
        if ((nowPlayDevice.getPlayMode() & 8) != 0) {
            NativeMediaPlayer.JniCloseVideoPlay(playerId, "");
            isPlaying = false;
            isLoading = false;
            connectType = -1;
            if (nowPlayAttributes != null) {
                nowPlayAttributes.setPlayBackNowTime(null);
                nowPlayAttributes.settVideoFileList(null);
                nowPlayAttributes.setRenderer(null);
                nowPlayAttributes.setStartStream(-1);
                nowPlayAttributes.setMultiple(1);
                nowPlayAttributes.setPlayStatus(0);
                nowPlayAttributes.setGlSurfaceView(null);
            }
            isClosing = false;
            if (playStatusListener != null) {
                playStatusListener.playStatusChanged(getPlayTitle());
                playStatusListener.setMultiple(1);
                playStatusListener.setPlayStatus(0);
            }
            if (playStatusListener != null) {
                playStatusListener.playClosed();
            }
            return;
        } else {
            try {
                if (WorkContext.CONTEXT_APP == 2) {
                    JSONObject params = new JSONObject();
                    params.put("cmd", ((nowPlayDevice.getPlayMode() & 2) != 0)
                            ? "cmd_stop_record_stream" : "cmd_stop_live_video");
                    params.put("device_id", nowPlayDevice.getEqupId());
                    if ((nowPlayDevice.getPlayMode() & 1) == 0 && nowPlayDevice.getPlayMode() != 4) {
                        params.put("channel_id", nowPlayDevice.getMode());
                        params.put("stream_id", nowPlayDevice.getReplay_data_rate());
                    } else {
                        JSONArray listStr = new JSONArray();
                        listStr.put(nowPlayDevice.getMode());
                        params.put("channels", listStr);
                    }
                    if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                        params.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                        params.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                        NativeMediaPlayer.JniCloseLocalVideoPlayer(playerId, params.toString());
                    } else {
                        NativeMediaPlayer.JniCloseVideoPlay(playerId, params.toString());
                    }
                    KLog.getInstance().d(" ParseCommand:64 player closeNoThread send params = %s", params.toString()).print();
                } else {
                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("cmd",
                            ((nowPlayDevice.getPlayMode() & 2) != 0)
                                    ? "cmd_stop_record_stream" : "cmd_stop_live_video");
                    paramsMap.put("device_id", nowPlayDevice.getEqupId());
                    paramsMap.put("channel_id", nowPlayDevice.getMode());
                    paramsMap.put("stream_id", nowPlayDevice.getStream());
                    if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                        paramsMap.put("dev_local_ip", nowPlayDevice.getLocaleDeviceIp());
                        paramsMap.put("dev_local_port", nowPlayDevice.getLocaleDevicePort());
                        NativeMediaPlayer.JniCloseLocalVideoPlayer(playerId,
                                JniRequestUtils.getRequestToJni(paramsMap));
                    } else {
                        NativeMediaPlayer.JniCloseVideoPlay(playerId,
                                JniRequestUtils.getRequestToJni(paramsMap));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isPlaying = false;
            isLoading = false;
            connectType = -1;
            if (nowPlayAttributes != null) {
                nowPlayAttributes.setPlayBackNowTime(null);
                nowPlayAttributes.settVideoFileList(null);
                nowPlayAttributes.setRenderer(null);
                nowPlayAttributes.setStartStream(-1);
                nowPlayAttributes.setMultiple(1);
                nowPlayAttributes.setPlayStatus(0);
                nowPlayAttributes.setGlSurfaceView(null);
            }
            isClosing = false;
            if (playStatusListener != null) {
                playStatusListener.playStatusChanged(getPlayTitle());
                playStatusListener.setMultiple(1);
                playStatusListener.setPlayStatus(0);
            }
            if (playStatusListener != null) {
                playStatusListener.playClosed();
            }
        }
    }

    /**
     * 拖动播放进给时间安装录像的时间段进行划分
     */
    public void skipBackplay(final Calendar mCalendar) {
        if (mCalendar == null || nowPlayDevice == null || nowPlayAttributes == null)
            return;
        final String deviceId = nowPlayDevice.getEqupId();
        if (TextUtils.isEmpty(deviceId))
            return;
        post(new Runnable() {
            @Override
            public void run() {
                List<TVideoFile> tVideoFileList = nowPlayAttributes.gettVideoFileList();
                if (tVideoFileList == null) {
                    return;
                }
                // The chosen segment becomes the stored window, which the file_end handler uses to
                // find the next segment.
                for (int i = 0; i < tVideoFileList.size(); i++) {
                    if (mCalendar.getTimeInMillis() >= tVideoFileList.get(i).getStartTime()
                            && mCalendar.getTimeInMillis() <= tVideoFileList.get(i).getEndTime()) {
                        nowPlayAttributes.setStartTime(tVideoFileList.get(i).getStartTime());
                        nowPlayAttributes.setEndTime(tVideoFileList.get(i).getEndTime());
                        Map<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("cmd", "cmd_skip_record_stream");
                        paramsMap.put("device_id", deviceId);
                        paramsMap.put("channel_id", nowPlayDevice.getMode());
                        if (WorkContext.CONTEXT_APP == 2) {
                            paramsMap.put("stream_id", nowPlayDevice.getReplay_data_rate());
                        }
                        paramsMap.put("time_zone", PlayerClient.getInstance().getZoom());
                        paramsMap.put("start_time", mCalendar.getTimeInMillis());//回放开始时间
                        paramsMap.put("end_time", tVideoFileList.get(i).getEndTime());//回放结束时间
                        paramsMap.put("duration", 10);
                        paramsMap.put("file_type", tVideoFileList.get(i).getFileType());
                        if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                            NativeMediaPlayer.JniSkipLocalRecordStream(playerId,
                                    JniRequestUtils.getRequestToJni(paramsMap));
                        } else {
                            NativeMediaPlayer.JniSkipRecordStream(playerId,
                                    JniRequestUtils.getRequestToJni(paramsMap));
                        }
                        return;
                    }
                }
                for (int i = 0; i < tVideoFileList.size(); i++) {
                    if (mCalendar.getTimeInMillis() <= tVideoFileList.get(i).getStartTime()) {
                        nowPlayAttributes.setStartTime(tVideoFileList.get(i).getStartTime());
                        nowPlayAttributes.setEndTime(tVideoFileList.get(i).getEndTime());
                        Map<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("cmd", "cmd_skip_record_stream");
                        paramsMap.put("device_id", deviceId);
                        paramsMap.put("channel_id", nowPlayDevice.getMode());
                        if (WorkContext.CONTEXT_APP == 2) {
                            paramsMap.put("stream_id", nowPlayDevice.getReplay_data_rate());
                        }
                        paramsMap.put("time_zone", PlayerClient.getInstance().getZoom());
                        paramsMap.put("start_time", tVideoFileList.get(i).getStartTime());//回放开始时间
                        paramsMap.put("end_time", tVideoFileList.get(i).getEndTime());//回放结束时间
                        paramsMap.put("duration", 10);
                        paramsMap.put("file_type", tVideoFileList.get(i).getFileType());
                        if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                            NativeMediaPlayer.JniSkipLocalRecordStream(playerId, JniRequestUtils.getRequestToJni(paramsMap));
                        } else {
                            NativeMediaPlayer.JniSkipRecordStream(playerId, JniRequestUtils.getRequestToJni(paramsMap));
                        }
                        return;
                    }
                }

            }
        });
    }

    //录像的总时间段
    public List<TVideoFile> getbackplayTime() {
        return nowPlayAttributes == null ? null : nowPlayAttributes.gettVideoFileList();
    }

    //获取存放图片的路径
    private String getImagePath() {
        if (nowPlayDevice == null)
            return "";
        String path = FileManager.getMediaImgDir(1);
        switch (nowPlayDevice.getPlayMode()) {
            case 1:
            case 8:
            case 257:
                path = FileManager.getMediaImgDir(1);
                break;
            case 4:
            case 260:
                path = FileManager.getMediaImgDir(3);
                break;
            case 2:
            case 258:
                path = FileManager.getMediaImgDir(2);
                break;
        }
        return path;
    }


    @Override
    public void onHandleMsg(Message msg) {
        if (msg != null && nowPlayDevice != null) {
            switch (msg.what) {
                case 4615: { //回放当前时间
                    PostCurrTime postCurrTime = (PostCurrTime) msg.obj;
                    if (postCurrTime == null)
                        return;
                    if (postCurrTime.getPlayerId() == playerId) {
                        if (playStatusListener != null) {
                            try {
                                // The reported time is a millisecond string; a parse failure is
                                // logged and the event dropped. Only listeners get it, and
                                // PlayAttributes is updated after the listener.
                                long currTime = Long.valueOf(postCurrTime.getCurrentTime());
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(currTime);
                                playStatusListener.playbackTime(calendar);
                                nowPlayAttributes.setPlayBackNowTime(calendar);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                // Retries up to three times by closing and requesting the same device at the
                // stored size; once reconnect has reached 3 the session is only closed.
                case 40421: { //播放出错，尝试重连
                    if (msg.arg1 == playerId) {
                        KLog.getInstance().d("Player reconnect = %d", reconnect).print();
                        if (reconnect < 3 && (isPlaying() || isLoading())) {
                            reconnect++;
                            final int width = nowPlayAttributes.getWidth();
                            final int height = nowPlayAttributes.getHeight();
                            // requestPlayer resets reconnect to 0, so the incremented count is
                            // saved here and written back after it; for example 2 becomes 3, is
                            // reset, then restored to 3, and the next failure closes.
                            final int backReconnect = reconnect;
                            close(new Runnable() {
                                @Override
                                public void run() {
                                    requestPlayer(nowPlayDevice, width, height);
                                    reconnect = backReconnect;
                                }
                            });
                        } else {
                            close(null);
                        }
                    }
                    break;
                }
                // close posts its teardown, so the flags and view are cleared here at once rather
                // than when the posted work runs.
                case 7651: { //播放器关闭
                    if (msg.obj != null) {
                        Integer id = (Integer) msg.obj;
                        if (playerId == id) {
                            close();
                            isPlaying = false;
                            isLoading = false;
                            isClosing = false;
                            connectType = -1;
                            if (nowPlayAttributes != null) {
                                nowPlayAttributes.setPlayBackNowTime(null);
                                nowPlayAttributes.settVideoFileList(null);
                                nowPlayAttributes.setRenderer(null);
                                nowPlayAttributes.setGlSurfaceView(null);
                            }
                            if (playStatusListener != null) {
                                playStatusListener.playClosed();
                            }
                        }
                    }
                    break;
                }
                // The first decoded frame marks the session playing and restores the full retry
                // budget.
                case 7650: { //解码成功
                    if (playerId == msg.arg1) {
                        KLog.getInstance().d("player DECODESUCC playerid = %d, arg1 = %d", playerId, msg.arg1).tag(TAG).print();
                        isPlaying = true;
                        isLoading = false;
                        isClosing = false;
                        reconnect = 0;
                        if (playStatusListener != null) {
                            playStatusListener.playSuccess();
                        }
                    }
                    break;
                }
                // Closes the session when the reported string does not contain "[" + device id +
                // channel + "]"; for device "A1" on channel 0 the token is "[A10]".
                case 40423: {
                    if ((isPlaying() || isLoading()) && msg.obj != null && msg.obj instanceof String) {
                        String id = (String) msg.obj;
                        if (nowPlayDevice != null && !id.contains("[" + nowPlayDevice.getEqupId() + nowPlayDevice.getMode() + "]")) {
                            closeNoThread();
                        }
                    }
                    break;
                }
                // Stops listening for native events and closes; createPlay, requestPlayer and the
                // init methods register again.
                case 40424: {
                    NativeHandler.getInstance().removeHandleMsgListener(this);
                    closeNoThread();
                    break;
                }
                // Closes the session when the reported string does contain the device and channel
                // token.
                case 40425: {
                    if ((isPlaying() || isLoading()) && msg.obj != null && msg.obj instanceof String) {
                        String id = (String) msg.obj;
                        if (nowPlayDevice != null && id.contains("[" + nowPlayDevice.getEqupId() + nowPlayDevice.getMode() + "]")) {
                            closeNoThread();
                        }
                    }
                    break;
                }
                case 40426: {
                    closeVoice();
                    stopVolume();
                    break;
                }
                case 40427: {
                    closeVoice();
                    break;
                }
                // Restarts talk while playing; openVoice runs on this handler thread and blocks it
                // for up to 10 s in talkWait.
                case 40428: {
                    if (isPlaying()) {
                        if (volumeIsOpen) {
                            stopVolume();
                        }
                        openVoice();
                    }
                    break;
                }
                // Forwards the stream index the native side confirmed for this player.
                case 1922: { //切换码流成功
                    ChangeStreamBean changeStreamBean = (ChangeStreamBean) msg.obj;
                    KLog.getInstance().d("CHANGESTREAMSUCC player id is %d", changeStreamBean.getPlayerId()).print();
                    if (changeStreamBean != null) {
                        if (playerId == changeStreamBean.getPlayerId()) {
                            int stream = changeStreamBean.getStreamId();
                            if (playStatusListener != null) {
                                playStatusListener.stream(stream);
                            }
                        }
                    }
                    break;
                }
                case 1924: { //切换码流失败
                    Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.changeStreamFailed, Toast.LENGTH_LONG).show();
                    break;
                }
                // Only VR devices react. While playing, the renderer gets the new frame size and
                // the stored VR mode is applied again; otherwise a GLFrameRenderer is created once
                // for the view and the session is marked playing.
                case 7826: { //全景画面尺寸
                    if (msg.obj != null && msg.obj instanceof FrameSize && nowPlayAttributes != null && nowPlayDevice.isVR()) {
                        final FrameSize frameSize = ((FrameSize) msg.obj);
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (isPlaying()) {
                                    GLFrameRenderer.getInstance().refreshFrameSize(frameSize.getFrameWidth(), frameSize.getFrameHeight());
                                    setVRMode(nowPlayAttributes.getVrMode());
                                } else {
                                    if (nowPlayAttributes != null && nowPlayAttributes.getGlSurfaceView() != null) {
                                        // An existing renderer is kept, so a second frame-size
                                        // event while not playing does not replace it.
                                        if (nowPlayAttributes.getRenderer() == null) {
                                            GLFrameRenderer vrRenderer = new GLFrameRenderer(
                                                    BitdogInterface.getInstance().getApplicationContext(),
                                                    nowPlayAttributes.getGlSurfaceView(),
                                                    nowPlayAttributes.getWidth(),
                                                    nowPlayAttributes.getHeight(),
                                                    NativeHandler.getInstance().getHandler(),
                                                    frameSize.getFrameWidth(),
                                                    frameSize.getFrameHeight()
                                            );
                                            try {
                                                nowPlayAttributes.getGlSurfaceView().setRenderer(vrRenderer);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            nowPlayAttributes.setRenderer(vrRenderer);
                                            GLFrameRenderer.isPlayer = true;
                                        }
                                        isPlaying = true;
                                        isLoading = false;
                                        isClosing = false;
                                        reconnect = 0;
                                    }
                                    if (playStatusListener != null) {
                                        playStatusListener.playSuccess();
                                    }
                                }
                            }
                        }, 3);
                    }
                    break;
                }
                // Handles JSON responses from the native layer. They are ignored unless a device
                // id is given, a session is playing or loading, and the id matches the current
                // device; all types except p2p_status must also match the channel.
                case 7827: { //播放器响应
                    JniResponseBean responseBean = (JniResponseBean) msg.obj;
                    if (responseBean != null) {
                        String deviceId = responseBean.getDeviceId();
                        int channelId = responseBean.getChannelId();
                        if (!TextUtils.isEmpty(deviceId) && (isPlaying() || isLoading())) {
                            if (!deviceId.equals(nowPlayDevice.getEqupId())) {
                                break;
                            }
                            if ("p2p_status".equals(responseBean.getType())) {
                                if (isPlaying() || isLoading()) {
                                    if (responseBean.getResponseCode() == 0) {
                                        if (nowPlayAttributes != null) {
                                            connectType = responseBean.getConnType();
                                            int stream = nowPlayAttributes.getStream();
                                            // changeStream returns early when the stream is
                                            // unchanged, so the stream is first set to -1 to force
                                            // the exchange on the new connection.
                                            nowPlayAttributes.setStream(-1);
                                            changeStream(stream);
                                        }
                                    }
                                }
                            } else {
                                if (deviceId.equals(nowPlayDevice.getEqupId())
                                        && nowPlayDevice.getMode() == channelId
                                ) {
                                    // For account-bound devices, a 701 or 402 makes a query
                                    // through command 2074; if its data.result is false, command
                                    // 2073 is sent, the listener gets passwordError with isDevice
                                    // false, and handling stops.
                                    if (responseBean.getResponseCode() == 701
                                            || responseBean.getResponseCode() == 402) {
                                        if(nowPlayDevice != null && !nowPlayDevice.isDirect() && !nowPlayDevice.isLocaleSaveDevice() && !nowPlayDevice.checkIsSNLocaleDevice()) {
                                            Result result = BitdogInterface.getInstance().exec(2074, String.format("{\"device_id\":\"%s\",\"local_user\":\"%s\"}", deviceId, nowPlayDevice.getLocalUser()), 2);
                                            if (result != null && result.getExecResult() == 0 && result.getObj() != null && result.getObj() instanceof JSONObject) {
                                                JSONObject resultJson = ((JSONObject) result.getObj()).optJSONObject("data");
                                                if (resultJson != null && !resultJson.optBoolean("result", false)) {
                                                    BitdogInterface.getInstance().exec(2073, String.format("{\"device_id\":\"%s\",\"locale\":\"bind\"}", deviceId), 2);
                                                    onPlayError(responseBean, 437);
                                                    close(null);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    // Listening and PTZ replies with 701, 702 or 703 only show the
                                    // no-permission toast; these types skip the response code
                                    // switch below.
                                    if ("live_audio_status".equals(responseBean.getType())) { //监听
                                        if (responseBean.getResponseCode() == 701
                                                || responseBean.getResponseCode() == 702
                                                || responseBean.getResponseCode() == 703) {
                                            BitdogInterface.getInstance().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                                                }
                                            }, 3);
                                        }
                                    } else if ("ptz_status".equals(responseBean.getType())) { //云台控制
                                        if (responseBean.getResponseCode() == 701
                                                || responseBean.getResponseCode() == 702
                                                || responseBean.getResponseCode() == 703) {
                                            BitdogInterface.getInstance().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                                                }
                                            }, 3);
                                        }
                                    } else if ("voice_talk_status".equals(responseBean.getType())) { //语音状态
                                        // Any talk reply ends talkWait and marks talk open, so a
                                        // failure code then reaches closeVoice with the flag set
                                        // and the stop command is sent.
                                        voiceMsg = true;
                                        voiceIsOpen = true;
                                        synchronized (lock) {
                                            lock.notifyAll();
                                        }
                                        if (responseBean.getResponseCode() == 0) {
                                            if (playStatusListener != null) {
                                                playStatusListener.talkStatus(voiceIsOpen);
                                            }
                                        } else {
                                            closeVoice();
                                        }
                                    } else {
                                        // Each face result is stored, then if the face image
                                        // folder exceeds 200 MB the oldest record's images and row
                                        // are deleted; only one record is removed per result.
                                        if ("face_compare_result".equals(responseBean.getType())
                                                && responseBean.getResponseCode() == 0 && playStatusListener != null) { //人脸对比结果
                                            DBAction.getInstance().insertFaceAttr(responseBean.getFaceAttrInfo());
                                            long size = FileUtil.getFolderSize(new File(FileManager.getMediaImgDir(5)));
                                            // 人脸图片目录超过 200MB 时删除最早的一条记录
                                            if (size > 200L * 1024 * 1024) {
                                                FaceAttrInfo faceAttrInfo = DBAction.getInstance().queryMinIdFaceInfo().get(0);
                                                file = new File(FileManager.getMediaImgDir(5) + faceAttrInfo.getCompareLibPicName());
                                                if (!file.isDirectory()) {
                                                    file.delete();
                                                }
                                                file = new File(FileManager.getMediaImgDir(5) + faceAttrInfo.getCompareCapPicName());
                                                if (!file.isDirectory()) {
                                                    file.delete();
                                                }
                                                DBAction.getInstance().deleteFaceAttrInfo(faceAttrInfo);
                                            }
                                            if (playStatusListener == null)
                                                return;
                                            playStatusListener.aiFaceAttrResult(responseBean.getFaceAttrInfo());
                                        }
                                        if ("face_capture_attr".equals(responseBean.getType())
                                                && responseBean.getResponseCode() == 0 && playStatusListener != null) { //人脸抓拍结果
                                            DBAction.getInstance().insertFaceAttr(responseBean.getFaceAttrInfo());
                                            long size = FileUtil.getFolderSize(new File(FileManager.getMediaImgDir(5)));
                                            if (size > 200L * 1024 * 1024) {
                                                FaceAttrInfo faceAttrInfo = DBAction.getInstance().queryMinIdFaceInfo().get(0);
                                                file = new File(FileManager.getMediaImgDir(5) + faceAttrInfo.getCapturePicName());
                                                if (!file.isDirectory()) {
                                                    file.delete();
                                                }
                                                DBAction.getInstance().deleteFaceAttrInfo(faceAttrInfo);
                                            }
                                            if (playStatusListener == null)
                                                return;
                                            playStatusListener.aiFaceAttrResult(responseBean.getFaceAttrInfo());
                                        }
                                        if ("face_framework_point".equals(responseBean.getType())) { //人脸框坐标点
                                            if (playStatusListener != null) {
                                                playStatusListener.aiFaceCoordinateResult(responseBean.getFaceInfos());
                                            }
                                        }
                                        // Applies to every response type not handled above. 402
                                        // and 702 report a password error; 701 reports a password
                                        // error for direct and locally saved devices and no
                                        // permission for others; 703 reports no permission; each
                                        // of these then closes.
                                        switch (responseBean.getResponseCode()) {
                                            case 402:
                                            case 702: {
                                                onPlayError(responseBean, 102);
                                                close(null);
                                                break;
                                            }
                                            case 701: {
                                                if (nowPlayDevice != null && (nowPlayDevice.isDirect() || nowPlayDevice.isLocaleSaveDevice() || nowPlayDevice.checkIsSNLocaleDevice())) {
                                                    onPlayError(responseBean, 102);
                                                } else {
                                                    onPlayError(responseBean, 140);
                                                }
                                                close(null);
                                                break;
                                            }
                                            case 703: {
                                                onPlayError(responseBean, 140);
                                                close(null);
                                                break;
                                            }
                                            case 433:
                                            case 436:
                                            case 450: {
                                                break;
                                            }
                                            case 439: {
                                                BitdogInterface.getInstance().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.no_double_speed, Toast.LENGTH_SHORT).show();
                                                    }
                                                }, 3);
                                                break;
                                            }
                                            // These codes retry once, and only when connectType is
                                            // 4; otherwise the session closes. The return skips
                                            // the percent and file_end handling.
                                            case 410:
                                            case 411:
                                            case 415:
                                            case 416:
                                            case 425:
                                            case 426:
                                            case 430:
                                            case 431: {
                                                if (connectType == 4) {
                                                    if (reconnect < 1 && (isPlaying() || isLoading())) {
                                                        reconnect++;
                                                        final int width = nowPlayAttributes.getWidth();
                                                        final int height = nowPlayAttributes.getHeight();
                                                        final int backReconnect = reconnect;
                                                        close(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                requestPlayer(nowPlayDevice, width, height);
                                                                reconnect = backReconnect;
                                                            }
                                                        });
                                                    } else {
                                                        close(null);
                                                    }
                                                } else {
                                                    close(null);
                                                }
                                                return;
                                            }
                                            // These codes retry up to three times like event
                                            // 40421, then close.
                                            case 405:
                                            case 500:
                                            case 505:
                                            case 515:
                                            case 516:
                                            case 517:
                                            case 518:
                                            case 519:
                                            case 520:
                                            case 521:
                                            case 600:
                                            case 601:
                                            case 602:
                                            case 603:
                                            case 604: {
                                                KLog.getInstance().d("Player reconnect = %d", reconnect).print();
                                                if (reconnect < 3 && (isPlaying() || isLoading())) {
                                                    reconnect++;
                                                    final int width = nowPlayAttributes.getWidth();
                                                    final int height = nowPlayAttributes.getHeight();
                                                    final int backReconnect = reconnect;
                                                    close(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            requestPlayer(nowPlayDevice, width, height);
                                                            reconnect = backReconnect;
                                                        }
                                                    });
                                                } else {
                                                    close(null);
                                                }
                                                return;
                                            }
                                            // Any other non-zero code, except on file_end replies,
                                            // follows the single-retry rule; unlike the groups
                                            // above, handling continues below.
                                            default: {
                                                if (!"file_end".equals(responseBean.getType()) && responseBean.getResponseCode() != 0) {
                                                    if (connectType == 4) {
                                                        if (reconnect < 1 && (isPlaying() || isLoading())) {
                                                            reconnect++;
                                                            final int width = nowPlayAttributes.getWidth();
                                                            final int height = nowPlayAttributes.getHeight();
                                                            final int backReconnect = reconnect;
                                                            close(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    requestPlayer(nowPlayDevice, width, height);
                                                                    reconnect = backReconnect;
                                                                }
                                                            });
                                                        } else {
                                                            close(null);
                                                        }
                                                    } else {
                                                        close(null);
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                        // A playing-percent reply with a non-zero percent turns
                                        // the connection type into a title string: 0 and 1 local,
                                        // 3 upnp, 4 p2p, 6 relay, anything else local.
                                        if (("live_playing_percent".equals(responseBean.getType()) || "record_playing_percent".equals(responseBean.getType()))
                                                && responseBean.getPercent() != 0) {
                                            if (responseBean.getConnType() == 0 || responseBean.getConnType() == 1) {
                                                connectType = R.string.local_conn;
                                            } else if (responseBean.getConnType() == 4) {
                                                connectType = R.string.p2p_conn;
                                            } else if (responseBean.getConnType() == 3) {
                                                connectType = R.string.upnp_conn;
                                            } else if (responseBean.getConnType() == 6) {
                                                connectType = R.string.relay_conn;
                                            } else {
                                                connectType = R.string.local_conn;
                                            }
                                            if (playStatusListener != null) {
                                                playStatusListener.playStatusChanged(getPlayTitle());
                                            }
                                        }
                                        // The first successful live-percent reply of a session
                                        // stores the stream capabilities and picks the stream
                                        // through onPlayError(…, 1); setStreamNum then sets the
                                        // start stream, so later replies skip this.
                                        if (("live_playing_percent".equals(responseBean.getType()))
                                                && responseBean.getResponseCode() == 0
                                                && responseBean.getDev_liveplay_code() == 0
                                                && nowPlayDevice != null
                                                && (nowPlayAttributes == null || (nowPlayAttributes != null && nowPlayAttributes.getStartStream() == -1))) {
                                            nowPlayDevice.setStreamNum(responseBean.getHD(), responseBean.getBD(), responseBean.getFluent());
                                            onPlayError(responseBean, 1);
                                        }
                                        if ("file_end".equals(responseBean.getType())) {
                                            if (nowPlayAttributes == null)
                                                return;
                                            List<TVideoFile> tVideoFileList = nowPlayAttributes.gettVideoFileList();
                                            if (tVideoFileList == null)
                                                return;
                                            for (int i = 0; i < tVideoFileList.size(); i++) {
                                                if (i < tVideoFileList.size() - 1 && tVideoFileList.size() > 1) {
                                                    // Finds the gap in which the finished segment ended
                                                    // and skips to the next segment; for example
                                                    // segments 100–200 and 300–400 with end time 200
                                                    // move to 300–400. After the last segment nothing is
                                                    // sent.
                                                    if (nowPlayAttributes.getEndTime() >= tVideoFileList.get(i).getStartTime() && nowPlayAttributes.getEndTime() <= tVideoFileList.get(i + 1).getStartTime()) {
                                                        nowPlayAttributes.setStartTime(tVideoFileList.get(i + 1).getStartTime());
                                                        nowPlayAttributes.setEndTime(tVideoFileList.get(i + 1).getEndTime());
                                                        Map<String, Object> paramsMap = new HashMap<>();
                                                        paramsMap.put("cmd", "cmd_skip_record_stream");
                                                        paramsMap.put("device_id", deviceId);
                                                        paramsMap.put("channel_id", channelId);
                                                        if (WorkContext.CONTEXT_APP == 2) {
                                                            paramsMap.put("stream_id", nowPlayDevice.getReplay_data_rate());
                                                        }
                                                        paramsMap.put("time_zone", PlayerClient.getInstance().getZoom());
                                                        paramsMap.put("start_time", tVideoFileList.get(i + 1).getStartTime());//回放开始时间
                                                        paramsMap.put("end_time", tVideoFileList.get(i + 1).getEndTime());//回放结束时间
                                                        paramsMap.put("duration", 10);
                                                        paramsMap.put("file_type", tVideoFileList.get(i + 1).getFileType());
                                                        if ((nowPlayDevice.getPlayMode() & 0x100) != 0) {
                                                            NativeMediaPlayer.JniSkipLocalRecordStream(playerId, JniRequestUtils.getRequestToJni(paramsMap));
                                                        } else {
                                                            NativeMediaPlayer.JniSkipRecordStream(playerId, JniRequestUtils.getRequestToJni(paramsMap));
                                                        }
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                default: {

                }
            }
        }
    }

    @Override
    public void onPlayBackTime(List<TVideoFile> timeList) {
        if (timeList != null) {
            if (nowPlayAttributes != null) {
                nowPlayAttributes.setPlayBackNowTime(timeList.get(0).startTime);
                nowPlayAttributes.setEndTime(timeList.get(0).endTime.getTimeInMillis());
                nowPlayAttributes.settVideoFileList(timeList);
            }
            if (playStatusListener != null) {
                playStatusListener.playbackTime(timeList.get(0).startTime);
                playStatusListener.playbackTimeProgress(timeList);
            }
        }
    }

    @Override
    public void onPlayError(final JniResponseBean responseBean, final int errorCode) {
        if (errorCode == 140) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                }
            }, 3);
            if (playStatusListener != null) {
                playStatusListener.onPermissionResult(errorCode);
            }
            return;
        }
        if (errorCode == 1) { //1080P  720P   流畅
            if (responseBean == null) return;
            int streamId = setStreamNum(responseBean.getHD(), responseBean.getBD(), responseBean.getFluent());
            // A stream_id other than -1 in the reply wins over the stream derived from the
            // capabilities.
            if (responseBean.getStream_id() != -1) {
                streamId = responseBean.getStream_id();
            }
            if (nowPlayDevice != null) {
                // After requestPlayerReconnectStream the device keeps its own stream once and the
                // mark is cleared.
                if (nowPlayDevice.isConnectStream()) {
                    if (nowPlayAttributes != null) {
                        nowPlayAttributes.setStream(nowPlayDevice.getStream());
                    }
                    if (playStatusListener != null) {
                        playStatusListener.stream(nowPlayDevice.getStream());
                    }
                    nowPlayDevice.setConnectStream(false);
                    return;
                }
                nowPlayDevice.setStream(streamId);
            }
            if (nowPlayAttributes != null) {
                nowPlayAttributes.setStream(streamId);
            }
            if (playStatusListener != null) {
                playStatusListener.stream(streamId);
            }
            return;
        }
        if (errorCode == 102) {
            closeNoThread();
            if (playStatusListener != null) {
                playStatusListener.passwordError(nowPlayDevice, true);
            }
            return;
        }
        if (errorCode == 437) {
            closeNoThread();
            if (playStatusListener != null) {
                playStatusListener.passwordError(nowPlayDevice, false);
            }
            return;
        }
        if (errorCode == 104 || errorCode == 103) {
            closeNoThread();
            return;
        }
    }

    /**
     * True when the index matches one of the supported levels recorded by setStreamNum;
     * unsupported levels are stored as -1.
     */
    public boolean checkStream(int stream) {
        if (nowPlayAttributes == null) {
            return false;
        }
        return (nowPlayAttributes.getFluency() == stream
                || nowPlayAttributes.getBd() == stream
                || nowPlayAttributes.getHd() == stream);
    }

    /**
     * Records which levels exist, hd as 0, bd as 1 and fluent as 2 or -1 when absent, and picks a
     * stream: hd only gives 0, hd and bd give 1, all three give 2, and any other mix gives 1. The
     * choice is also stored as the start stream.
     */
    private int setStreamNum(int hd, int bd, int fluent) {
        int stream = 1;
        if (nowPlayAttributes == null) {
            return stream;
        }
        nowPlayAttributes.setFluency(fluent == 1 ? 2 : -1);
        nowPlayAttributes.setBd(bd == 1 ? 1 : -1);
        nowPlayAttributes.setHd(hd == 1 ? 0 : -1);
        if (hd == 1 && bd == 0 && fluent == 0) {
            stream = 0;
        } else if (hd == 1 && bd == 1 && fluent == 0) {
            stream = 1;
        } else if (hd == 1 && bd == 1 && fluent == 1) {
            stream = 2;
        }
        nowPlayAttributes.setStream(stream);
        nowPlayAttributes.setStartStream(stream);
        return stream;
    }

    /**
     * Resets the static GLFrameRenderer state and stops the frame surface; the static fields are
     * shared by every renderer instance.
     */
    private void vrClear() {
        if (nowPlayAttributes == null) {
            return;
        }
        GLSurfaceView.Renderer renderer = nowPlayAttributes.getRenderer();
        GLSurfaceView surfaceView = nowPlayAttributes.getGlSurfaceView();
        if (renderer != null && renderer instanceof GLFrameRenderer) {
            GLFrameRenderer.vDegrees = 0;
            GLFrameRenderer.hDegrees = 0;
            GLFrameRenderer.displayMode = 0;
            GLFrameRenderer.isPlayer = false;
            GLFrameRenderer.eyeMode = 0;
        }
        if (surfaceView != null && surfaceView instanceof GLFrameSurface) {
            GLFrameSurface glFrameSurface = ((GLFrameSurface) surfaceView);
            glFrameSurface.isRun = false;
            glFrameSurface.unRigisterListener();
        }
    }

    /**
     * Applies a VR display mode to the static renderer state, only while playing with a
     * GLFrameRenderer drawing into a GLFrameSurface. The mode is stored even when the switch
     * matches no case, and the frame-size event applies it again later.
     */
    public void setVRMode(@VRModeSwitch int mode) {
        if (isPlaying()) {
            if (nowPlayAttributes != null) {
                GLSurfaceView.Renderer renderer = nowPlayAttributes.getRenderer();
                GLSurfaceView surfaceView = nowPlayAttributes.getGlSurfaceView();
                if (renderer != null && renderer instanceof GLFrameRenderer && surfaceView != null && surfaceView instanceof GLFrameSurface) {
                    GLFrameSurface glFrameSurface = ((GLFrameSurface) surfaceView);
                    switch (mode) {
                        case VR_DEFAULT_MODE: {    //大球模式
                            GLFrameRenderer.vDegrees = 0;
                            GLFrameRenderer.hDegrees = 0;
                            glFrameSurface.isRun = false;
                            break;
                        }
                        case VR_SENSOR_MODE: {     //重力模式
                            GLFrameRenderer.displayMode = 0;
                            GLFrameRenderer.eyeMode = 3;
                            GLFrameRenderer.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
                            glFrameSurface.isRun = false;
                            break;
                        }
                        case VR_FISH_MODE: {  //鱼眼模式
                            GLFrameRenderer.displayMode = 0;
                            GLFrameRenderer.eyeMode = 0;
                            glFrameSurface.isRun = false;
                            break;
                        }
                        case VR_DAN_ZHAN_MODE: { //单展模式
                            GLFrameRenderer.displayMode = 3;
                            GLFrameRenderer.eyeMode = 0;
                            glFrameSurface.isRun = false;
                            break;
                        }
                        case VR_SI_PING_MODE: {   //四屏模式
                            GLFrameRenderer.displayMode = 0;
                            GLFrameRenderer.eyeMode = 2;
                            // The four-screen mode toggles isRun, so calling it twice turns the
                            // surface's smooth run on and off again.
                            glFrameSurface.isRun = !glFrameSurface.isRun;
                            glFrameSurface.runSmooth();
                            break;
                        }
                        case VR_SHUANG_ZHAN_MODE: { //双展模式
                            GLFrameRenderer.displayMode = 4;
                            GLFrameRenderer.eyeMode = 0;
                            glFrameSurface.isRun = false;
                            break;
                        }
                        case VR_YUAN_TONG_MODE: { //圆筒模式
                            GLFrameRenderer.displayMode = 5;
                            GLFrameRenderer.eyeMode = 0;
                            glFrameSurface.isRun = false;
                            break;
                        }
                        case VR_BI_GUA_MODE: { //壁挂模式
                            GLFrameRenderer.displayMode = 6;
                            GLFrameRenderer.eyeMode = 0;
                            glFrameSurface.isRun = false;
                            break;
                        }
                        case VR_JIAO_ZHENG_MODE: { //矫正模式
                            GLFrameRenderer.displayMode = 7;
                            GLFrameRenderer.eyeMode = 0;
                            glFrameSurface.isRun = false;
                            break;
                        }
                        case VR_GUANG_JIAO_MODE: { // 广角模式
                            FHSDK.setImagingType(GLFrameRenderer.hwin, 1);
                            GLFrameRenderer.displayMode = 6;
                            GLFrameRenderer.eyeMode = 0;
                            GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hwin);
                            glFrameSurface.isRun = false;
                            break;
                        }
                        // Uses the same display settings as the four-screen mode but forces isRun
                        // off before runSmooth.
                        case VR_CLOSE_XUNHANG_MODE: { //关闭巡航
                            GLFrameRenderer.displayMode = 0;
                            GLFrameRenderer.eyeMode = 2;
                            glFrameSurface.isRun = false;
                            glFrameSurface.runSmooth();
                            break;
                        }
                        case VR_CLOSE_PLAY: { // 关闭
                            GLFrameRenderer.vDegrees = 0;
                            GLFrameRenderer.hDegrees = 0;
                            GLFrameRenderer.displayMode = 0;
                            GLFrameRenderer.isPlayer = false;
                            GLFrameRenderer.eyeMode = 0;
                            glFrameSurface.isRun = false;
                            glFrameSurface.unRigisterListener();
                            break;
                        }
                    }
                    nowPlayAttributes.setVrMode(mode);
                }
            }
        }
    }

    /**
     * Surface events are not acted on; sizing goes through changedScreen and teardown through
     * close.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    /**
     * Runs a task on the executor, creating one when close or clear has dropped it. If the
     * executor rejects the task, for example after a concurrent shutdown, it is replaced and the
     * task retried once; a second failure is only logged and the task is lost.
     */
    private void post(Runnable runnable) {
        if (runnable == null)
            return;
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        try {
            executorService.execute(runnable);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            try {
                executorService.shutdown();
                executorService = Executors.newSingleThreadExecutor();
                executorService.execute(runnable);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Shows the device as its id directly followed by the channel number, the same pairing used in
     * the event tokens.
     */
    @Override
    public String toString() {
        return "Player{" +
                ", playerId=" + playerId +
                ", nowPlayDevice=" + (nowPlayDevice == null ? "null" : nowPlayDevice.getEqupId() + nowPlayDevice.getMode()) +
                '}';
    }
}
