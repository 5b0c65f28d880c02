/*
 * Drives one cell of a multi-cell video grid. It inflates the cell's views, turns taps into
 * selection events, and forwards play, record, volume, talk, quick-back and PTZ commands to the
 * Player that PlayerManager holds for this cell's absPosition. As that player's PlayStatusListener
 * it receives loading, success, close and result callbacks, redraws the cell and relays them to a
 * ScreenListener, some only while this cell is selected. View changes are made inside posted
 * runnables, and a playing player's GLSurfaceView is moved into video_layout when playback
 * succeeds or status is refreshed. Methods that look up a player do nothing until setPlayerManager
 * supplies the manager.
 */
package com.player.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;
import com.fenlenia.lsplat.work.mode.FaceParseInfo;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.TVideoFile;
import com.player.action.PlayAttributes;
import com.player.action.Player;
import com.player.action.PlayerManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no player of its own: every lookup goes through playerManager with absPosition, and this
 * instance is handed to the manager as the status listener each time play starts.
 */
public class ScreenView implements Player.PlayStatusListener {
    private static final String TAG = "ScreenView";

    /**
     * Root found by id itemParent in the inflated layout; it carries the single/double tap
     * listener and holds position as its tag.
     */
    private ViewGroup parent;
    private RelativeLayout relContent;
    /**
     * Container the player's GLSurfaceView is moved into; its child count is how the class tells
     * whether a picture is already attached.
     */
    private FrameLayout video_layout;
    private ImageView add_video_img;
    private ProgressBar videoprogress;
    private ImageView play_status_img;
    private TextView video_item_title;
    private TextView video_quality;
    private View ptzView;
    private View bottomView;
    private ImageView enlage;
    private ImageView turnUp;
    private ImageView ensmall;
    private ImageView turnLeft;
    private ImageView turnDown;
    private ImageView turnRight;
    /**
     * Selection overlay, shown on selection unless hintFilter is set, and hidden by clearChoose or
     * showChoose(false).
     */
    private View color_filter;
    private View line_view;

    /**
     * Sort position: listeners and the parent tag get this value, while every PlayerManager call
     * is keyed by absPosition, so the two may hold different numbers.
     */
    private int position;
    private int absPosition;
    private ScreenListener screenListener;
    private ScreenChooseListener screenChooseListener;
    private boolean isChoose;// 是否是当前选中
    private PlayerManager playerManager;
    private Context ctx;
    /**
     * Set only by hideFilter and never cleared in this class; once true, selecting the cell no
     * longer makes color_filter visible.
     */
    private boolean hintFilter = false;
    /**
     * Holds the release call for the last pressed PTZ button between ACTION_DOWN and ACTION_UP, so
     * clearPTZ can still send it when no release event comes.
     */
    private Runnable ptzRunnable = null;
    /**
     * Only NO_PERMISSION is tested; play() refuses to start while it holds that value. Nothing in
     * this class writes the field, so it stays 0 unless it is changed from outside.
     */
    private volatile int hasPermission = 0;

    /**
     * Values returned by isPlaying().
     */
    public static final int DEFAULT = 0;
    public static final int LOADING = 1;
    public static final int PLAYING = 2;

    /**
     * Marker for the action codes below; it has source retention and declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayAction {
    }

    /**
     * Codes read by action(); SWITCH_STREAM_ACTION and QUICK_BACK_START_ACTION have no case there
     * and fall to default, so stream changes go through switchStream and quick-back start through
     * quickBack.
     */
    public static final int OPEN_TALK_ACTION = 15;
    public static final int CLOSE_TALK_ACTION = 16;
    public static final int PLAY_ACTION = 1;
    public static final int CLOSE_ACTION = 2;
    public static final int TAKE_PHOTO_ACTION = 3;
    public static final int RECORD_ACTION = 4;
    public static final int VOLUME_ACTION = 5;
    public static final int OPEN_VOICE_ACTION = 6;
    public static final int CLOSE_VOICE_ACTION = 8;
    public static final int SWITCH_STREAM_ACTION = 7;
    public static final int CLOSE_PLAY_ACTION = 9;
    public static final int SHOW_STATUS_ACTION = 10;
    public static final int RESET_ACTION = 11;
    public static final int PTZ_ACTION = 12;
    public static final int SMALL_ACTION = 13;
    public static final int RECONNECT_ACTION = 14;
    public static final int QUICK_BACK_START_ACTION = 17;
    public static final int QUCIK_BACK_PUASE_ACTION = 18;
    public static final int QUCIK_BACK_RESET_ACTION = 19;


    /**
     * Receives this cell's events; chooseScreenChanged comes with the sort position after loading,
     * success, close, status-change and password events, while stream, multiple, play-status,
     * volume and playback-time callbacks come only while this cell is selected.
     */
    public interface ScreenListener {
        void chooseScreenChanged(int position);

        // 多屏的情况下当前选中视频区域播放码流变化回调
        void chooseScreenStatus(int type);

        // 多屏的情况下当前选中视频区域播放倍数变化回调
        void chooseMultipleStatus(int type);

        // 多屏的情况下当前选中视频区域播放状态变化回调
        void choosePlayStatus(int type);

        // 回调抓图结果
        void takePhotoResult(ImageInfo path);

        // 回调录制结果
        void recordResult(ImageInfo path);

        // 音量开启状态
        void volumeStatus(boolean isOpen);

        // 录制开启状态
        void recordStatus(boolean isOpen);

        // 双击放大缩小
        void doubleClick(int absPosition, int position);

        void playbackTimeProgress(List<TVideoFile> videoList);

        // 更新播放进度
        void playbackTime(Calendar calendar);

        void addClicked();

        // 密码错误的通知
        void passwordError(EqupInfo info, boolean isErr);

        void aiFaceCoordinateResult(List<FaceParseInfo> list);

        void aiFaceAttrResult(FaceAttrInfo info);

        void talkStatus(boolean isTalking);
    }

    /**
     * Told the sort position whenever the cell is tapped, double-tapped or its add image clicked,
     * before the ScreenListener hears of it.
     */
    public interface ScreenChooseListener {
        void onChoose(int position);
    }


    /**
     * Builds the views at once; playerManager and both listeners stay null until their setters
     * run.
     */
    public ScreenView(Context ctx) {
        this.init(ctx);
    }

    public void setScreenListener(ScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    public void setScreenChooseListener(ScreenChooseListener screenChooseListener) {
        this.screenChooseListener = screenChooseListener;
    }

    public void setPlayerManager(PlayerManager playerManager) {
        this.playerManager = playerManager;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public ViewGroup getParent() {
        return parent;
    }


    /**
     * Picks one of two layouts from WorkContext.CONTEXT_APP and looks the PTZ buttons up inside
     * ptzView. Both click paths set isChoose and show the overlay before calling listeners, so a
     * listener that reads isChoose() already sees true.
     */
    public void init(Context context) {
        this.ctx = context;
        View view;
        if (WorkContext.CONTEXT_APP == 2) {
            view= View.inflate(ctx, R.layout.video_conn_item_layout, null);
        }else{
            view= View.inflate(ctx, R.layout.freeip_video_conn_item_layout, null);
        }
        parent = view.findViewById(R.id.itemParent);
        relContent = view.findViewById(R.id.relContent);
        video_layout = view.findViewById(R.id.video_layout);
        add_video_img = view.findViewById(R.id.add_video_img);
        videoprogress = view.findViewById(R.id.videoprogress);
        line_view = view.findViewById(R.id.line_view);
        play_status_img = view.findViewById(R.id.play_status_img);
        video_item_title = view.findViewById(R.id.video_item_title);
        video_quality = view.findViewById(R.id.video_quality);
        ptzView = view.findViewById(R.id.ptz_layout_view);
        bottomView = view.findViewById(R.id.playerBottom);
        color_filter = view.findViewById(R.id.color_filter);
        enlage = ptzView.findViewById(R.id.enlarge);
        turnUp = ptzView.findViewById(R.id.turnTop);
        ensmall = ptzView.findViewById(R.id.norrow);
        turnLeft = ptzView.findViewById(R.id.trunLeft);
        turnDown = ptzView.findViewById(R.id.trunDowm);
        turnRight = ptzView.findViewById(R.id.trunRight);

        // Same starting level that reset() and the not-recording branch of recordStatus restore.
        play_status_img.setImageLevel(WorkContext.CONTEXT_APP==2?0:3);

        // Both taps select the cell and call onChoose; only a double tap also reports doubleClick,
        // with both absPosition and position.
        parent.setOnTouchListener(new SingleDoubleClickListener(new SingleDoubleClickListener.MyClickCallBack() {
            @Override
            public void oneClick() {
                isChoose = true;
                if (!hintFilter) {
                    color_filter.setVisibility(View.VISIBLE);
                }
                if (null != screenChooseListener) {
                    screenChooseListener.onChoose(position);
                }
            }

            @Override
            public void doubleClick() {
                isChoose = true;
                if (!hintFilter) {
                    color_filter.setVisibility(View.VISIBLE);
                }
                if (null != screenChooseListener) {
                    screenChooseListener.onChoose(position);
                }
                if (null != screenListener) {
                    screenListener.doubleClick(absPosition, position);
                }
            }
        }));
        // With no ScreenListener set the click does nothing, not even selection; with one set it
        // selects the cell, then reports chooseScreenChanged and addClicked in that order.
        add_video_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != screenListener) {
                    if (null != screenChooseListener) {
                        screenChooseListener.onChoose(position);
                    }
                    isChoose = true;
                    if (!hintFilter) {
                        color_filter.setVisibility(View.VISIBLE);
                    }
                    if (null != screenListener) {
                        screenListener.chooseScreenChanged(position);
                        screenListener.addClicked();
                    }
                }
            }
        });

    }

    /**
     * Resets the title to the default channel string, which also replaces any device title a
     * running player had put there.
     */
    public void changeLanguage() {
        if (null != video_item_title) {
            video_item_title.setText(R.string.name_channel);
        }

    }

    // 绝对位置
    public void setAbsPosition(int absPosition) {
        this.absPosition = absPosition;
    }

    public int getAbsPosition() {
        return absPosition;
    }

    // 排序位置
    public void setPosition(int position) {
        // The tag mirrors position so code holding only the parent view can read the cell's sort
        // position.
        this.position = position;
        if (null != parent) {
            parent.setTag(position);
        }

    }

    public int getPosition() {
        return position;
    }

    public void action(@PlayAction int action) {
        // When the manager rejects absPosition the cell is cleared first, yet the action is still
        // dispatched; play() then stops at its own checkPosition test.
        if(null != playerManager && !playerManager.checkPosition(absPosition)){
            reset();
        }
        switch (action) {
          case PLAY_ACTION:
            play();
            break;
          case CLOSE_ACTION:
            closePlay();
            break;
          case TAKE_PHOTO_ACTION:
            takePhoto();
            break;
          case RECORD_ACTION:
            record();
            break;
          case VOLUME_ACTION:
            volume();
            break;
          case QUCIK_BACK_PUASE_ACTION:
              pauseQucikBack();
              break;
          case QUCIK_BACK_RESET_ACTION:
              resetQuickBack();
              break;
          case OPEN_VOICE_ACTION:
            openVoice();
            break;
          case CLOSE_VOICE_ACTION:
            closeVoice();
            break;
          case CLOSE_PLAY_ACTION:
            playCloseAction();
            break;
          case SHOW_STATUS_ACTION:
            showStatus();
            break;
          case RESET_ACTION:
            reset();
            break;
          case PTZ_ACTION:
            ptzAction();
            break;
          case RECONNECT_ACTION:
            reconnect();
            break;
          case SMALL_ACTION:
            changeWidthHeight();
            break;
          case OPEN_TALK_ACTION:
            openTalk();
            break;
          case CLOSE_TALK_ACTION:
            closeTalk();
            break;
          default:
            break;
      }
    }
    /**
     * Changes only the add image's picture; its visibility is left alone.
     */
    public void add2Play() {
        add_video_img.setImageResource(R.drawable.play_ico);
    }
    /**
     * Sets a playing player's render area to 10 by 10 at the origin; a loading or missing player
     * is left untouched.
     */
    private void changeWidthHeight(){
        if(null == playerManager)return;
        Player player = playerManager.getPlayer(absPosition);
        if (player != null && player.isPlaying()) {
            player.changedScreenPlay(0, 0, 10, 10);
        }
    }

    /**
     * Only reports: when the playing device lacks permission 12 for its current mode a toast is
     * posted. No command is sent here; PTZ motion goes through utcTouch.
     */
    private void ptzAction() {
        if(null == playerManager)return;
        Player player = playerManager.getPlayer(absPosition);
        if (player != null && player.isPlaying()) {
            EqupInfo info = player.getNowPlayDevice();
            if(null != info && !info.checkChannelSupportPermission(info.getMode(), 12)){
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx,R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                    }
                }, 3);
            }
        }
    }

    /**
     * True for loading as well as playing, unlike isPlaying(), which tells the two apart.
     */
    public boolean isPlayLoading() {
        if(null == playerManager)return false;
        Player player = playerManager.getPlayer(absPosition);
        if (player != null &&(player.isPlaying()||player.isLoading())) {
           return true;
        }
        return false;
    }

    /**
     * Loading is tested before playing, so a player reporting both yields LOADING; no manager or
     * no player yields DEFAULT.
     */
    public int isPlaying() {
        if(null == playerManager)return DEFAULT;
        Player player = playerManager.getPlayer(absPosition);
        if (player != null) {
            if(player.isLoading()){
                return LOADING;
            }
            if(player.isPlaying()){
                return PLAYING;
            }
        }
        return DEFAULT;
    }
    /**
     * Null when no manager is set or the manager has no player at absPosition.
     */
    public Player getPlayer(){
        if(null == playerManager) return null;
        return playerManager.getPlayer(absPosition);
    }
    /**
     * Unlike closePlay, it sets the player's status listener to null before asking the manager to
     * close, and it leaves the cell's views as they are.
     */
    private void clearPlayer(){
        Player player= getPlayer();
        if (null != player) {
            player.setPlayStatusListener(null);
            if (null != playerManager)
                playerManager.closePlayer(absPosition);
        }
    }

    /**
     * For a direct device the manager's device record gets setStreamNum(1,1,0) and the requested
     * stream before the player is told to change; other devices only change the player.
     */
    public void switchStream(int stream) {
        if(null == playerManager)return;
        Player player = playerManager.getPlayer(absPosition);
            if (player != null) {
                EqupInfo equp = playerManager.getDevice(absPosition);
                if(!(null == equp)&&equp.isDirect()){
                     equp.setStreamNum(1,1,0);
                     equp.setStream(stream);
                }
                player.changeStreamPlay(stream);
            }

    }


    /**
     * Toggle: a loading or playing player is closed, while a stopped or missing one goes to
     * play(), with its permission and position checks.
     */
    private void playCloseAction() {
    if(null == playerManager)return ;
            // 播放与关闭
            Player player = playerManager.getPlayer(absPosition);
            if (player != null) {
                if (player.isPlaying()||player.isLoading()) {
                    closePlay();
                } else {
                    play();
                }
            } else {
                play();
            }


    }

    /**
     * When hasPermission is NO_PERMISSION a reset and toast are posted, even with no manager set.
     * Otherwise a playing or loading player is left alone unless it is closing, so a repeated
     * request does not restart a live stream while one that is closing gets a fresh start.
     */
    private synchronized void play() {
        if (hasPermission == NO_PERMISSION) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // 取消播放
                        reset();
                        Toast.makeText(ctx, R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                    }
                }, 3);
            return;
        }
        if (null == playerManager) return;
        if (playerManager.checkPosition(absPosition)) {
            Player player = playerManager.getPlayer(absPosition);
            if (null != player) {
                if ((player.isPlaying()||player.isLoading()) && !player.isClosing()) return;

            }
            KLog.getInstance().d("ScreenView play synchronized abs = %d, pos = %d", absPosition,position).print();
            // Size is read when the posted runnable runs rather than at call time, so the manager
            // gets the container's measured size at that moment, which is 0 by 0 if it has never
            // been measured.
            video_layout.post(new Runnable() {
                @Override
                public void run() {
                    int width = video_layout.getMeasuredWidth();
                    int height = video_layout.getMeasuredHeight();
                    playerManager.play(absPosition, width, height, ScreenView.this);

                }
            });
        }
    }
    /**
     * Same guard and deferred size read as play(), with the stream passed on to the manager;
     * reached through reconnect(int).
     */
    private synchronized void playStream(int stream) {
        if (null == playerManager) return;
        if (playerManager.checkPosition(absPosition)) {
            Player player = playerManager.getPlayer(absPosition);
            if (null != player) {
                if ((player.isPlaying()||player.isLoading()) && !player.isClosing()) return;

            }
            KLog.getInstance().d("ScreenView play synchronized abs = %d, pos = %d", absPosition,position).print();
            video_layout.post(new Runnable() {
                @Override
                public void run() {
                    int width = video_layout.getMeasuredWidth();
                    int height = video_layout.getMeasuredHeight();
                    playerManager.play(absPosition, width, height, stream, ScreenView.this);

                }
            });
        }
    }

    /**
     * Starts playback from startTime; when the player is already live and not closing it refreshes
     * the cell through showStatus instead of returning silently as play() does.
     */
    public synchronized void play(final long startTime) {
        if(null == playerManager) return;
        if (playerManager.checkPosition(absPosition)) {
            Player player = playerManager.getPlayer(absPosition);
            if (null != player) {
                if ((player.isPlaying()||player.isLoading()) && !player.isClosing()){
                    showStatus();
                    return;
                }
            }
            KLog.getInstance().d("ScreenView play synchronized abs = %d, pos = %d", absPosition,position).print();
            video_layout.post(new Runnable() {
                @Override
                public void run() {
                    int width = video_layout.getMeasuredWidth();
                    int height = video_layout.getMeasuredHeight();
                    playerManager.play(absPosition, width, height, startTime, ScreenView.this);

                }
            });
        }
    }

    /**
     * The cell is cleared even when no manager is set; only the player close depends on one.
     */
    private void closePlay() {
        reset();
        if (null != playerManager) {
            playerManager.closePlayer(absPosition);
        }
    }

    /**
     * Outside CONTEXT_APP 2, a known device that is not an IPC gives false unless newrequest is
     * set, without asking the player. Otherwise the player decides, and no manager or no player
     * gives false.
     */
    public boolean checkStream(int stream, boolean newrequest) {
            if (null == playerManager)
                return false;
            Player player = playerManager.getPlayer(absPosition);
            EqupInfo info = playerManager.getDevice(absPosition);
            if(WorkContext.CONTEXT_APP!=2) {
                if(!(null == info) &&!info.isIPC()&&!newrequest) return false;
            }
            if (player != null) {
               return player.checkStream(stream);
            }
          return false;

    }


    private void takePhoto() {
        if (null == playerManager) return;
            Player player = playerManager.getPlayer(absPosition);
            if (player != null) {
                player.takePhotoPlay();
            }

    }

    /**
     * Toggles from the player's current isRecording state; a missing player is ignored.
     */
    public void record() {
        if(null == playerManager)return;
            Player player = playerManager.getPlayer(absPosition);
            if (player != null) {
               if (player.isRecording()){
                    stopRecord();
               }else {
                    startRecord();
               }
            }
    }

    private void startRecord() {
        if(null == playerManager)return;
            Player player = playerManager.getPlayer(absPosition);
            if (player != null) {
                player.startRecordPlay();
            }
    }

    private void stopRecord() {
        if(null == playerManager)return;
            Player player = playerManager.getPlayer(absPosition);
            if (player != null) {
                player.stopRecordPlay();
            }

    }

    /**
     * Talk goes to the manager by absPosition with no player lookup here.
     */
    private void openTalk() {
        if(null == playerManager)return;
        playerManager.openTalk(absPosition);
    }

    private void closeTalk() {
        if(null == playerManager)return;
        playerManager.closeTalk(absPosition);
    }

    /**
     * Toggles from isVolumeIsOpen; a missing player is ignored.
     */
    public void volume() {
        if(null == playerManager)return;
            Player player = playerManager.getPlayer(absPosition);
            if (player != null) {
                if(player.isVolumeIsOpen()){
                   closeVolume();
                }else{
                   openVolume();
                }
            }

    }


    /**
     * The lookup here only decides whether startQuckBack runs; that method looks the player up
     * again.
     */
    public void quickBack(int speed) {
        if(null == playerManager)return;
        Player player = playerManager.getPlayer(absPosition);
        if (player != null) {
            startQuckBack(speed);
        }
    }

    /**
     * Before opening this player's sound it passes closeVolumeList a one-element list with this
     * cell's absPosition; that call is made even when the player is missing.
     */
    private void openVolume() {
            if(null == playerManager)return;
            Player Player = playerManager.getPlayer(absPosition);
            List<Integer> integers=new ArrayList<Integer>();
            integers.add(absPosition);
            playerManager.closeVolumeList(integers);
            if (Player != null) {
                Player.openVolumePlay();
            }

    }


    private void closeVolume() {
        if(null == playerManager)return;
            Player player = playerManager.getPlayer(absPosition);
            if (player != null) {
                player.closeVolumePlay();
            }

    }


    private void startQuckBack(int speed) {
        if(null == playerManager)return;
        Player player = playerManager.getPlayer(absPosition);
        if (player != null) {
            player.startQucikBackPlay(speed);
        }
    }
    private void pauseQucikBack(){
        if(null == playerManager)return;
        Player player = playerManager.getPlayer(absPosition);
        if (player != null) {
            player.pauseQucikBackPlay();
        }

    }

    private void resetQuickBack(){
        if(null == playerManager)return;
        Player player = playerManager.getPlayer(absPosition);
        if (player != null) {
            player.resetQucikBackPlay();
        }

    }

    private void openVoice() {
        if(null == playerManager)return;
            Player player = playerManager.getPlayer(absPosition);
            if (player != null) {
                player.openVoicePlay();
            }

    }


    private void closeVoice() {
        if(null == playerManager)return;
            Player player = playerManager.getPlayer(absPosition);
            if (player != null) {
                player.closeVoicePlay();
            }
    }

    /**
     * Forwards a PTZ button index and press state; utcTouch sends state 0 on press and 1 on
     * release.
     */
    private void scale(int which, int status) {
        if(null == playerManager)return;
            Player player = playerManager.getPlayer(absPosition);
            if (player != null) {
               player.scale(which,status);
            }
    }

    /**
     * Registers this view as the player's status listener, so later callbacks from a player
     * started elsewhere reach this cell, then rebuilds the cell from the player's state in a
     * posted runnable. With no player the cell is simply reset.
     */
    public void showStatus() {
        if(null == playerManager)return;
            final Player player = playerManager.getPlayer(absPosition);
            if (null != player) {
                player.setPlayStatusListener(this);
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (player.isLoading()) {
                            add_video_img.setVisibility(View.GONE);
                            line_view.setVisibility(View.GONE);
                            videoprogress.setVisibility(View.VISIBLE);
                            video_item_title.setText(player.getPlayTitle());
                        }

                        if (player.isRecording()) {
                            play_status_img.setImageLevel(1);
                        } else {
                            play_status_img.setImageLevel(WorkContext.CONTEXT_APP==2?0:3);
                        }

                        if (player.isPlaying()) {
                            final PlayAttributes playAttributes = player.getNowPlayAttributes();
                            video_item_title.setText(player.getPlayTitle());
                            if (null != playAttributes) {
                                // A playing player with attributes but no surface has nothing to
                                // show, so it is closed and the cell reset; the return also skips
                                // the final PTZ step.
                                final GLSurfaceView glSurfaceView = playAttributes.getGlSurfaceView();
                                if (null == glSurfaceView) {
                                    player.close();
                                    reset();
                                    return;
                                }
                                video_layout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: stored 640 by 360 and a container now 645 by
                                        // 358 differ by 5 and 2, so with a surface attached
                                        // nothing is redone; a container 700 wide differs by 60,
                                        // so the surface is moved in again and the player resized.
                                        int width = video_layout.getMeasuredWidth();
                                        int height = video_layout.getMeasuredHeight();
                                        // 尺寸基本未变且已有画面时不重新挂载
                                        if (Math.abs(width - playAttributes.getWidth()) <= 10 && Math.abs(height - playAttributes.getHeight()) <= 10
                                                && video_layout.getChildCount() > 0) {
                                            return;
                                        }
                                        play(glSurfaceView);
                                        player.changedScreenPlay(0, 0, width, height);

                                    }
                                });
                            }
                        }

                        // A stopped player leaves a cleared cell; a loading or playing one keeps
                        // the PTZ panel hidden.
                        if (!player.isPlaying() && !player.isLoading()) {
                            reset();
                        } else {
                            ptzView.setVisibility(View.GONE);
                        }
                    }
                }, 3);

            } else {
                reset();
            }

    }

    /**
     * Unlike clearChoose, this tells the ScreenListener for both true and false; hintFilter
     * matters only when showing the overlay.
     */
    public void showChoose(boolean isChoose) {
        this.isChoose = isChoose;
        if (isChoose) {
            if (!hintFilter) {
                color_filter.setVisibility(View.VISIBLE);
            }

        } else {
            color_filter.setVisibility(View.GONE);
        }
        if (null != screenListener) {
            screenListener.chooseScreenChanged(position);
        }

    }

    public void clearChoose() {
        isChoose = false;
        color_filter.setVisibility(View.GONE);

    }

    /**
     * Moves the surface into video_layout inside a posted runnable. A view that still has a parent
     * cannot be added to another, so the old parent is emptied first; that drops every child of
     * that parent, not only the surface.
     */
    private void play(final GLSurfaceView glSurfaceView) {
        KLog.getInstance().d("into screenView play action is running .").ws(5).print();

        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != glSurfaceView) {
                    add_video_img.setVisibility(View.GONE);
                    line_view.setVisibility(View.GONE);
                    videoprogress.setVisibility(View.GONE);
                    if (video_layout.getChildCount() > 0) {
                        video_layout.removeAllViews();
                    }
                    ViewGroup parent = (ViewGroup) glSurfaceView.getParent();
                    if (null != parent) {
                        parent.removeAllViews();
                    }
                    KLog.getInstance().d("play screenView play action is running .").print();
                    video_layout.addView(glSurfaceView);
                    // The bottom bar takes its playing color here and goes back to the idle color
                    // in reset().
                    bottomView.setBackgroundColor(ctx.getResources().getColor(WorkContext.CONTEXT_APP == 2 ? R.color.play_bottom_f : R.color.freeip_play_bottom_f));

                }
            }
        }, 3);

    }



    /**
     * Returns the cell to its idle look inside a posted runnable. It never touches the player, so
     * closePlay pairs it with a manager close.
     */
    public void reset() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {

                if (video_layout.getChildCount() > 0) {
                    video_layout.removeAllViews();
                }

                video_item_title.setText(R.string.name_channel);
                add_video_img.setVisibility(View.VISIBLE);
                line_view.setVisibility(View.VISIBLE);
                videoprogress.setVisibility(View.GONE);
                ptzView.setVisibility(View.GONE);

                play_status_img.setImageLevel(WorkContext.CONTEXT_APP==2?0:3);
                bottomView.setBackgroundColor(ctx.getResources().getColor(WorkContext.CONTEXT_APP==2?R.color.play_bottom:R.color.freeip_play_bottom));

            }
        }, 3);

    }

    public void hidePlayBottom() {
        bottomView.setVisibility(View.GONE);
    }

    /**
     * Lasts for this instance: hintFilter stays true, so later selections keep the overlay hidden.
     */
    public void hideFilter() {
        hintFilter = true;
        color_filter.setVisibility(View.GONE);

    }

    @Override
    public void playSuccess() {
        // Attaches the player's surface, then from a video_layout post tells the player the
        // container's measured size. The listener is notified even when the player or its
        // attributes are missing.
        if(null == playerManager)return;
        final Player player = playerManager.getPlayer(absPosition);
            if (null != player) {
                final PlayAttributes playAttributes = player.getNowPlayAttributes();
                if (playAttributes != null) {
                    GLSurfaceView gLSurfaceView_play = playAttributes.getGlSurfaceView();
                    play(gLSurfaceView_play);
                    video_layout.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = video_layout.getMeasuredWidth();
                            int height = video_layout.getMeasuredHeight();
                            player.changedScreenPlay(0, 0, width, height);
                        }
                     });
                    if (null != screenListener) {
                        screenListener.chooseScreenChanged(position);
                    }

                }
            }
            if (null != screenListener) {
                screenListener.chooseScreenChanged(position);
            }

    }

    @Override
    public void playbackTimeProgress(List<TVideoFile> videoList) {
        // Playback progress and time go to the listener only while this cell is selected; other
        // cells drop them.
        if (null != screenListener && isChoose) {
            screenListener.playbackTimeProgress(videoList);
        }
    }

    @Override
    public void playbackTime(Calendar calendar) {
        if (null != screenListener && isChoose) {
            screenListener.playbackTime(calendar);
        }
    }

    /**
     * Close reported by the player: the cell is cleared, then chooseScreenChanged is sent.
     */
    @Override
    public void playClosed() {
        reset();
        if (null != screenListener) {
            screenListener.chooseScreenChanged(position);
        }

    }

    @Override
    public void showLoading(final boolean show, final String title) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (video_layout.getChildCount() > 0) {
                        video_layout.removeAllViews();
                    }
                    add_video_img.setVisibility(View.GONE);
                    line_view.setVisibility(View.GONE);
                    videoprogress.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(title)) {
                        video_item_title.setText(title);
                    }

                } else {
                    videoprogress.setVisibility(View.GONE);
                }

                if (null != screenListener) {
                    screenListener.chooseScreenChanged(position);
                }
            }
        }, 3);

    }

    /**
     * Goes through play(), so the permission gate and the live-player guard apply; reconnect(int)
     * goes through playStream instead.
     */
    @Override
    public void reconnect() {
        play();
    }

    @Override
    public void reconnect(int stream) {
        playStream(stream);
    }


    /**
     * Forwarded only while selected; an unselected cell drops the value, as do setMultiple and
     * setPlayStatus below.
     */
    @Override
    public void stream(int stream) {
        if (isChoose) {
            if (null != screenListener) {
                screenListener.chooseScreenStatus(stream);
            }

        }
    }

    @Override
    public void playStatusChanged(String msgId) {
        reset();
        showStatus();
        if (null != screenListener) {
            screenListener.chooseScreenChanged(position);
        }
    }

    @Override
    public void recordStatus(final boolean openRecord) {
        BitdogInterface.getInstance().post(new Runnable() {
        @Override
        public void run() {
            if (openRecord) {
                play_status_img.setImageLevel(1);
            } else {
                play_status_img.setImageLevel(WorkContext.CONTEXT_APP==2?0:3);
            }
        }
        }, 3);
        if (null != screenListener) {
            screenListener.recordStatus(openRecord);
        }
    }

    @Override
    public void volumeStatus(boolean volume) {
        // Volume is relayed only while selected, whereas recordStatus and talkStatus are relayed
        // for any cell.
        if (null != screenListener && isChoose()) {
            screenListener.volumeStatus(volume);
        }
    }

    @Override
    public void setMultiple(int type) {
        if (isChoose) {
            if (null != screenListener) {
                screenListener.chooseMultipleStatus(type);
            }

        }
    }

    @Override
    public void setPlayStatus(int type) {
        if (isChoose) {
            if (null != screenListener) {
                screenListener.choosePlayStatus(type);
            }

        }
    }

    @Override
    public void takePhotoResult(ImageInfo imagePath) {
        // Null results are dropped; results reach the listener whether or not this cell is
        // selected, as with the record and face results below.
        if (null != screenListener && null != imagePath) {
            screenListener.takePhotoResult(imagePath);
        }

    }

    @Override
    public void recordResult(ImageInfo videoPath) {
        if (null != screenListener && null != videoPath) {
            screenListener.recordResult(videoPath);
        }

    }

    @Override
    public void passwordError(final EqupInfo equpInfo, final boolean isErr) {
        // chooseScreenChanged is still sent when equpInfo is null, as long as a listener is set.
        if (null != screenListener) {
            if (null != equpInfo)
                screenListener.passwordError(equpInfo, isErr);
            screenListener.chooseScreenChanged(position);
        }


    }

    /**
     * A NO_PERMISSION result clears the cell but does not record the result in hasPermission.
     */
    @Override
    public void onPermissionResult(int successCode) {
        if (successCode == NO_PERMISSION) {
            // 取消播放
            reset();
        }
    }

    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> infos) {
        if (null != screenListener && null != infos) {
            screenListener.aiFaceCoordinateResult(infos);
        }

    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo faceAttrInfo) {
        if (null != screenListener && null != faceAttrInfo) {
            screenListener.aiFaceAttrResult(faceAttrInfo);
        }

    }

    @Override
    public void talkStatus(boolean isOpen) {
        if (null != screenListener) {
            screenListener.talkStatus(isOpen);
        }
    }

    /**
     * which 0 through 6 picks the PTZ button; other values are ignored. ACTION_DOWN sends status 0
     * and stores the matching status 1 call, replacing any unreleased one; ACTION_UP sends status
     * 1 and clears it. Other actions, such as ACTION_CANCEL, send nothing and leave the stored
     * call for clearPTZ.
     */
    public void utcTouch(int which, MotionEvent event) {
        if (which == 0) {
            // 大
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(0, 0); // 拉大
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(0, 1); // 拉大
                    }
                };
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                scale(0, 1); // 拉大
                ptzRunnable = null;
            }

        } else if (which == 1) {
            // 小
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(1, 0); // 拉小
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(1, 1); // 拉小
                    }
                };
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                scale(1, 1); // 拉小
                ptzRunnable = null;
            }
        } else if (which == 2) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(2, 0); // 向上
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(2, 1); // 向上
                    }
                };
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                scale(2, 1); // 向上
                ptzRunnable = null;
            }

        } else if (which == 3) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(3, 0); // 向左
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(3, 1); // 向左
                    }
                };
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                scale(3, 1); // 向左
                ptzRunnable = null;
            }
        } else if (which == 4) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(4, 0); // 向下
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(4, 1); // 向下
                    }
                };
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                scale(4, 1); // 向下
                ptzRunnable = null;
            }
        } else if (which == 5) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(5, 0); // 向右
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(5, 1); // 向右
                    }
                };
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                scale(5, 1); // 向右
                ptzRunnable = null;
            }
        } else if (which == 6) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scale(6, 0); // 回0点
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(6, 1); // 回0点
                    }
                };
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                scale(6, 1); // 回0点
                ptzRunnable = null;
            }
        }
    }

    /**
     * Sends the pending release on the calling thread and clears it, so a second call does
     * nothing; with no press pending it does nothing at all.
     */
    public void clearPTZ() {
        if (ptzRunnable != null) {
            ptzRunnable.run();
            ptzRunnable = null;
        }
    }

}
