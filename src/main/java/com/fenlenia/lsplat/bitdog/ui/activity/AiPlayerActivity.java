/*
 * Drives a face-recognition video panel: a paged multi-screen player (VRView) with a bottom
 * toolbar for recording, snapshots, close or reconnect, mute, stream quality and hold-to-talk,
 * plus a face-box overlay and a list of face-attribute results. The player reports back through
 * PageListener callbacks, which store the play state in onPlay and update widgets through
 * BitdogInterface.post(..., 3). EventBus subscribers receive playback time and data-use tips,
 * device lists and the results of device credential commands. The flag viewAdded, set in onResume,
 * gates most of these UI updates. Rotation swaps which controls and which result list are visible.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.fenlenia.lsplat.bitdog.ui.adapter.CompareFaceAdapter;
import com.fenlenia.lsplat.bitdog.ui.adapter.CompareFaceLandAdapter;
import com.fenlenia.lsplat.bitdog.ui.dialog.AgreementPopUtils;
import com.fenlenia.lsplat.bitdog.ui.view.DrawFacesView;
import com.fenlenia.lsplat.bitdog.ui.view.MyRecycleView;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ButtonUtils;
import com.fenlenia.lsplat.bitdog.utils.GlideCacheUtil;
import com.fenlenia.lsplat.bitdog.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.AccountPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.AppSettingPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.ChangeStreamPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.TalkPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.TimeFlowTipsPop;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.DirectInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;
import com.fenlenia.lsplat.work.mode.FaceParseInfo;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.FileUtil;
import com.player.view.PlayerView;
import com.player.view.ScrollPagePlayerView;
import com.player.view.VRView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：Ai 面板的 Activity
 */
public class AiPlayerActivity extends BaseActivity implements PlayerView.PageListener, View.OnClickListener {
    /**
     * Holds this activity. Popups, toasts and formatters use it, and so does the permission check.
     */
    private Context context;
    /**
     * Screen width is read once from the default display in initView. setBottomNum divides it
     * among the toolbar buttons, and it is not re-read on rotation.
     */
    private int width;
    private int height;
    /**
     * Passed to DeviceManagerActivity.start in addClick. getDeviceList only accepts
     * DeviceListEvents tagged with this same value.
     */
    private static final int REQUESTCODE = 99;
    private LinearLayout mParent;
    private LinearLayout mAiPager;
    private TextView mVideoPrew;
    private TextView mVrResolution;
    private TextView mScreenPrew;
    private TextView mMutePrew;
    private TextView mClosePrew;
    private TextView mVrTalk;

    /**
     * One LayoutParams object is shared by all six toolbar buttons (see setBottomNum) and is also
     * handed to ChangeStreamPopup in showPop.
     */
    private android.view.ViewGroup.LayoutParams lp;

    /**
     * The multi-screen player. Every playback action goes through it (play, close, record, photo,
     * talk, stream switch), and this activity is registered as its PageListener.
     */
    private VRView scrollPagePlayView;

    /**
     * A stream-quality popup is rebuilt on every showPop. Its three options are routed back to
     * onClick, which dismisses it and calls switchStream.
     */
    private ChangeStreamPopup popup;
    private TextView bd;
    private TextView hd;
    private TextView flu;
    private TitleView mTitle;

    /**
     * Created in initView on the current looper, which is the main one since onCreate runs there.
     * It carries the talk timer, the delayed talk opening and the replay after a credential
     * change.
     */
    private Handler handler;
    /**
     * Replaced on every countTimer call. Callers remove the previous instance first so only one
     * tick chain runs.
     */
    private Runnable timerRunnable;
    private TalkPopup talkPopup;
    private AppSettingPopup mVrAgreementPop;

    /**
     * Shown by tips() for TIME_TIPS commands. Its buttons turn off time computing, and its confirm
     * button also closes all playback.
     */
    private TimeFlowTipsPop timeTipsPop;

    /**
     * Shown by tips() for FLOW_TIPS commands. Cancel sets need-tips-flow to false, while confirm
     * closes playback and sets it back to true.
     */
    private TimeFlowTipsPop flowTipsPop;
    /**
     * Action codes are passed to checkThePermisson and acted on in doAction, which handles
     * VIDEO_PREW, SCREEN_PREW and VOICE_PREW.
     */
    public static final int VIDEO_PREW = 1;
    public static final int SCREEN_PREW = 2;
    public static final int IMAGE_PREW = 3;
    public static final int CAMERA_PREW = 4;
    public static final int VOICE_PREW = 5;
    /**
     * Set to true only in doAction(VOICE_PREW) and never reset in this class. Talk starts on a
     * press only once it is true.
     */
    private boolean hasVoicePermiss = false;

    //图像信息
    private MyRecycleView mCompareRecycleView;
    private MyRecycleView mCompareRecycleLandView;
    /**
     * Live face-attribute results from aiFaceAttrResult. It is cleared, and the adapters are
     * pointed back at the placeholders, whenever play state changes.
     */
    private List<FaceAttrInfo> compares = new ArrayList<>();
    private CompareFaceAdapter adapter;
    private CompareFaceLandAdapter landAdapter;
    /**
     * Holds two empty FaceAttrInfo placeholders, so the result lists show two blank cells before
     * any face arrives.
     */
    private List<FaceAttrInfo> stationCompares = new ArrayList<>();
    private DrawFacesView drawFacesView;
    private TextView play_size;
    private FrameLayout noImgFrame;
    //正在播放的屏幕
    private int onPlay = 0;
    /**
     * Becomes true in onResume. Callbacks and tips skip their UI work while it is false, so
     * nothing is touched before the first resume.
     */
    private boolean viewAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aimanager_layout);

        context = this;
        // Starts orientation tracking before the views exist. Popup handlers restart it after
        // onConfigurationChanged stops it while a tip is showing.
        ScreenOrientationUtil.getInstance().start(this);
        initView();
        initRecycle();

    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.ai_manage_title);
        mCompareRecycleView = (MyRecycleView) findViewById(R.id.compare_recycle_view);
        mCompareRecycleLandView = (MyRecycleView) findViewById(R.id.compare_recycle_land_view);
        scrollPagePlayView = findViewById(R.id.play_view_page);
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AiPlayerActivity.this.finish();
            }
        });
        mTitle.setMidleText(getString(R.string.ai_manage));

        scrollPagePlayView.setPageListener(this);
        // Configures the player for this panel: filter UI hidden and smart-device mode 1. onResume
        // sets the mode again.
        scrollPagePlayView.hideFilter();
        scrollPagePlayView.setSmartDevice(1);
        // Reads the screen size at creation time. width must be set before setBottomNum runs later
        // in this method.
        WindowManager vm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width = vm.getDefaultDisplay().getWidth();
        height = vm.getDefaultDisplay().getHeight();
        // Cancel only stops time computing and keeps playback running. Confirm also closes every
        // screen. Both restart orientation tracking, which onConfigurationChanged stopped while
        // the tip was up.
        timeTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(context).createPopup();
        timeTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService service = getSystemEventService();
                if (service != null) {
                    service.setTimeCompute(false);
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(AiPlayerActivity.this);
            }
        });
        timeTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService service = getSystemEventService();
                if (service != null) {
                    service.setTimeCompute(false);
                }
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(AiPlayerActivity.this);
            }
        });
        // Cancel turns off flow tips (setNeedTipsFlow(false)) without stopping playback.
        flowTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(context).createPopup();
        flowTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService service = getSystemEventService();
                if (service != null) {
                    service.setNeedTipsFlow(false);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(AiPlayerActivity.this);
            }
        });
        flowTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes all playback first. A time tip showing at the same moment is then
                // also cleared and its timing stopped, so no tip is left over a closed player.
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                if (timeTipsPop != null && timeTipsPop.isShowing()) {
                    SystemEventService service = getSystemEventService();
                    if (service != null) {
                        service.setTimeCompute(false);
                    }
                    timeTipsPop.setContentText("");
                    timeTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(AiPlayerActivity.this);
                }
                // Flow tips are re-armed with true after the user accepts closing playback.
                SystemEventService service = getSystemEventService();
                if (service != null) {
                    service.setNeedTipsFlow(true);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(AiPlayerActivity.this);
            }
        });
        // Bound to the creating thread's looper so that postDelayed work runs on the UI thread.
        handler = new Handler(Looper.myLooper());
        mParent = (LinearLayout) findViewById(R.id.parent);
        mAiPager = (LinearLayout) findViewById(R.id.ai_pager);

        mVideoPrew = (TextView) findViewById(R.id.vr_video_prew);
        mScreenPrew = (TextView) findViewById(R.id.vr_screen_prew);
        mClosePrew = (TextView) findViewById(R.id.vr_close_prew);
        mVrResolution = (TextView) findViewById(R.id.vr_resolution);
        mMutePrew = (TextView) findViewById(R.id.vr_mute_prew);
        mVrTalk = (TextView) findViewById(R.id.vr_talk);
        drawFacesView = findViewById(R.id.camera_overlay);
        play_size = findViewById(R.id.play_size);
        noImgFrame = findViewById(R.id.no_img_frame);
        scrollPagePlayView = findViewById(R.id.play_view_page);
        scrollPagePlayView.setPageListener(this);
        // Must run after the toolbar TextViews are looked up, because it rewrites their layout
        // params.
        setBottomNum();

        mVideoPrew.setOnClickListener(this);
        mScreenPrew.setOnClickListener(this);
        mClosePrew.setOnClickListener(this);
        mVrResolution.setOnClickListener(this);
        mMutePrew.setOnClickListener(this);
        // The talk button gets a touch listener instead of a click listener, since talking lasts
        // only while it is held.
        initOnTouch();
    }

    /**
     * Both lists start on the same placeholder list, so portrait (horizontal) and landscape
     * (vertical) show identical content. Each manager uses reverse layout with stack-from-end.
     */
    private void initRecycle() {
        //默认为两个空view
        stationCompares.add(new FaceAttrInfo());
        stationCompares.add(new FaceAttrInfo());

        final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        manager.setStackFromEnd(true);
        manager.setReverseLayout(true);
        mCompareRecycleView.setLayoutManager(manager);
        adapter = new CompareFaceAdapter(this, stationCompares);
        mCompareRecycleView.setAdapter(adapter);

        final LinearLayoutManager landManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        landManager.setStackFromEnd(true);
        landManager.setReverseLayout(true);
        mCompareRecycleLandView.setLayoutManager(landManager);
        landAdapter = new CompareFaceLandAdapter(this, stationCompares);
        mCompareRecycleLandView.setAdapter(landAdapter);
    }

    /**
     * Default EventBus thread mode delivers on the posting thread, so all work, including the
     * viewAdded check, is moved into BitdogInterface.post with argument 3.
     */
    @Subscribe()
    public void tips(final SystemEventService.NotifyTips notifyTips) {
        if (notifyTips == null) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!viewAdded) {
                    return;
                }
                // When no screen is actually playing, a tip is not shown. The matching service
                // flag is reset instead (time computing off, or flow tips re-armed), and any
                // visible tip popup is emptied and dismissed.
                if (ScrollPagePlayerView.checkDefault(onPlay)) {
                    // reset time tips and flow tips
                    if (notifyTips.getCmd() == SystemEventService.NotifyTips.TIME_TIPS) {
                        SystemEventService service = getSystemEventService();
                        if (service != null) {
                            service.setTimeCompute(false);
                        }
                    }
                    if (notifyTips.getCmd() == SystemEventService.NotifyTips.FLOW_TIPS) {
                        SystemEventService service = getSystemEventService();
                        if (service != null) {
                            service.setNeedTipsFlow(true);
                        }
                    }
                    if (flowTipsPop != null && flowTipsPop.isShowing()) {
                        flowTipsPop.setContentText("");
                        flowTipsPop.dismiss();
                    }

                    if (timeTipsPop != null && timeTipsPop.isShowing()) {
                        timeTipsPop.setContentText("");
                        timeTipsPop.dismiss();
                    }
                    return;
                }
                // value is a remaining count for both commands. It is shown in the popup while it
                // is positive, and once it reaches zero or below, the branch ends the session.
                int time = notifyTips.getValue();
                // A TIME_TIPS command carries the remaining time in value. While it is above zero
                // the tip is shown with the count; at zero or below, timing stops and all playback
                // closes.
                if (notifyTips.getCmd() == SystemEventService.NotifyTips.TIME_TIPS) {
                    if (time > 0) {
                        if (timeTipsPop != null) {
                            timeTipsPop.setContentText(getString(R.string.time_after, time));
                            if (!timeTipsPop.isShowing()) {
                                timeTipsPop.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        SystemEventService service = getSystemEventService();
                        if (service != null) {
                            service.setTimeCompute(false);
                        }
                        if (timeTipsPop != null) {
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                        }
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.closeAll();
                        }
                    }
                } else if (notifyTips.getCmd() == SystemEventService.NotifyTips.FLOW_TIPS) {
                    // A flow tip shows the used byte count from getFlow, formatted by
                    // Formatter.formatFileSize into a readable size, together with the remaining
                    // count.
                    if (time > 0) {
                        if (flowTipsPop != null) {
                            flowTipsPop.setContentText(getString(R.string.flow_after, Formatter.formatFileSize(context, notifyTips.getFlow()), time));
                            if (!flowTipsPop.isShowing()) {
                                flowTipsPop.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        // Flow limit reached: flow tips are re-armed, and any open time tip is
                        // also stopped and dismissed. Then the flow tip is hidden and every screen
                        // is closed.
                        SystemEventService service = getSystemEventService();
                        if (service != null) {
                            service.setNeedTipsFlow(true);
                        }
                        if (timeTipsPop != null && timeTipsPop.isShowing()) {
                            if (service != null) {
                                service.setTimeCompute(false);
                            }
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                        }
                        if (flowTipsPop != null) {
                            flowTipsPop.setContentText("");
                            flowTipsPop.dismiss();
                        }
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.closeAll();
                        }
                    }
                }
            }
        }, 3);
    }


    /**
     * 更新人脸画框
     *
     * @param listFaceParseInfo 人脸信息
     */
    public void updateOverlay(final List<FaceParseInfo> listFaceParseInfo, final boolean cancle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cancle) {
                    drawFacesView.setVisibility(View.INVISIBLE);
                } else {
                    drawFacesView.setVisibility(View.VISIBLE);
                }
                drawFacesView.updateFaces(listFaceParseInfo);
            }
        });
    }

    /**
     * Hold-to-talk on mVrTalk. Pressing opens talk on the playing screen, and releasing closes it
     * and resets the talk popup and timers.
     */
    private void initOnTouch() {
        mVrTalk.setOnTouchListener(new View.OnTouchListener() {
            private long lastUpTime = 0;
            float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent and grandparent from intercepting the gesture, so a scrolling
                // container cannot steal the press and leave talk open without an ACTION_UP.
                mVrTalk.getParent().requestDisallowInterceptTouchEvent(true);
                mVrTalk.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                // The talk popup is created lazily on the first touch and then reused.
                if (talkPopup == null) {
                    talkPopup = (TalkPopup) new TalkPopup(context).createPopup();
                }
                KLog.getInstance().d("VRView talk tag log action = %d", event.getAction()).print();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Talk only starts when checkPlaying(onPlay) is true. A press with no
                        // playing screen does nothing.
                        if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                            if (mVrAgreementPop != null && mVrAgreementPop.isShowing()) {
                                mVrAgreementPop.dismiss();
                            }
                            // Any previous agreement popup is dismissed before asking again. A
                            // non-null result from createPop means the agreement must be shown
                            // first, posted to the player view. Talk proceeds only on null.
                            mVrAgreementPop = AgreementPopUtils.createPop(context, AgreementPopUtils.VR_POP, null, null);
                            if (mVrAgreementPop == null) {
                                // Requests RECORD_AUDIO under VOICE_PREW. doAction sets
                                // hasVoicePermiss, which gates the talk start below.
                                checkThePermisson(context, new String[]{Manifest.permission.RECORD_AUDIO}, VOICE_PREW, getString(R.string.voice_permi));
                                if (hasVoicePermiss) {
                                    if (talkPopup != null && !talkPopup.isShowing()) {
                                        talkPopup.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                                        talkPopup.setTalkImage(R.drawable.voice);
                                        talkPopup.setTalkTip(getString(R.string.talk_tip_tx));
                                        talkPopup.setTalkTime(FileUtil.formatTime(0));
                                    }
                                    downY = event.getY();
                                    handler.removeCallbacks(openTalkRunnable);
                                    // Re-pressing soon after a release delays opening. If the last
                                    // release was 300 ms ago, openTalkRunnable runs after 300 ms.
                                    // Gaps over 1000 ms, or negative gaps from a clock change,
                                    // open talk at once.
                                    long talkDown = System.currentTimeMillis() - lastUpTime;
                                    if (talkDown <= 1000 && talkDown >= 0) {
                                        handler.postDelayed(openTalkRunnable, talkDown);
                                    } else {
                                        scrollPagePlayView.openTalk();
                                    }
                                }

                            } else {
                                if (scrollPagePlayView != null) {
                                    scrollPagePlayView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mVrAgreementPop.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                                        }
                                    });
                                }
                            }

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The release time feeds the re-press delay above. Cancelling both the
                        // timer and the pending open ensures a quick tap does not open talk after
                        // the finger is lifted.
                        lastUpTime = System.currentTimeMillis();
                        if (talkPopup != null && talkPopup.isShowing()) {
                            talkPopup.dismiss();
                        }
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                        downY = 0;
                        scrollPagePlayView.closeTalk();
                        break;
                    default:
                }
                // Every event is consumed, so the button never gets click handling of its own.
                return true;
            }
        });
    }

    /**
     * Runs after a delay, so it checks again that a screen is still playing before opening talk.
     */
    private Runnable openTalkRunnable = new Runnable() {
        @Override
        public void run() {
            if (ScrollPagePlayerView.checkPlaying(onPlay) && scrollPagePlayView != null) {
                scrollPagePlayView.openTalk();
            }
        }
    };


    /**
     * Each button gets width/5. On a 1080 px wide screen, for example, that is 216 px each.
     * Because one params object is shared, changing it later affects all six buttons.
     */
    private void setBottomNum() {
        lp = mVideoPrew.getLayoutParams();
        lp.width = width / 5;
        mVideoPrew.setLayoutParams(lp);
        mVrResolution.setLayoutParams(lp);
        mScreenPrew.setLayoutParams(lp);
        mMutePrew.setLayoutParams(lp);
        mClosePrew.setLayoutParams(lp);
        mVrTalk.setLayoutParams(lp);
    }


    /**
     * Handles the toolbar, the stream popup options and the account popup confirm.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vr_video_prew:
                // Recording and snapshots need a playing screen and a click that is not a fast
                // repeat. The real action runs in doAction once storage permission is handled.
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtils.isFastDoubleClick(v.getId())) {
                        return;
                    }
                    checkThePermisson(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, VIDEO_PREW, getString(R.string.write_permi));
                }
                break;
            case R.id.vr_screen_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtils.isFastDoubleClick(v.getId())) {
                        return;
                    }
                    checkThePermisson(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SCREEN_PREW, getString(R.string.write_permi));
                }
                break;
            case R.id.vr_close_prew:
                if (ButtonUtils.isFastDoubleClick(v.getId())) {
                    return;
                }
                // onPlay is cleared before closePlayChoose, so state checks made in the meantime
                // treat the panel as idle. The player's chooseIsPlaying callback may set it again.
                onPlay = 0;
                scrollPagePlayView.closePlayChoose();
                break;
            case R.id.vr_mute_prew:
                if (ButtonUtils.isFastDoubleClick(v.getId())) {
                    return;
                }
                scrollPagePlayView.volume();
                break;
            case R.id.vr_resolution:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop();
                }
                break;
            // Stream indices used throughout: 0 is HD (hd_text), 1 is bd_text and 2 is fluency.
            // These match showPop's checkStreamAble calls and the stream() callback.
            case R.id.bd_resolution:
                popup.dismiss();
                scrollPagePlayView.switchStream(1);
                Toast.makeText(context, R.string.bd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.hd_resolution:
                popup.dismiss();
                scrollPagePlayView.switchStream(0);
                Toast.makeText(context, R.string.hd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.flu_resolution:
                popup.dismiss();
                scrollPagePlayView.switchStream(2);
                Toast.makeText(context, R.string.fluency_tv, Toast.LENGTH_SHORT).show();
                break;
            case R.id.no_img:
                Action.startImageActivity(context);
                break;
            // The credentials are sent first and the popup is dismissed afterwards, because
            // changeDevicePwd reads the account and password from it.
            case R.id.sure:
                changeDevicePwd();
                accountPopup.dismiss();
                break;
            default:
        }
    }

    /**
     * Empty account or password shows a toast and focuses the field without sending anything. On
     * exec result 0 a progress dialog is shown, and changeDvicePwd dismisses it when the command's
     * Result event arrives. device_id comes from the last showAccountPop.
     */
    public void changeDevicePwd() {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.ToastMessage(context, getString(R.string.device_account_null));
            accountPopup.getView(R.id.account).requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.ToastMessage(context, getString(R.string.psw_null));
            accountPopup.getView(R.id.password).requestFocus();
            return;
        }
        Result result = BitdogInterface.getInstance().exec(2036,
                String.format("{\"device_id\":\"%s\",\"local_user\":\"%s\",\"local_pwd\":\"%s\"}", device_id, account, pwd),
                1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Same validation as changeDevicePwd. It sends command 2054 first and falls back to 2039 only
     * when 2054 returns null or a non-zero exec result.
     */
    public void changeSNLocaleDevicePwd() {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.ToastMessage(this, getString(R.string.device_account_null));
            accountPopup.getView(R.id.account).requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.ToastMessage(this, getString(R.string.psw_null));
            accountPopup.getView(R.id.password).requestFocus();
            return;
        }
        boolean changeResult = false;
        Result result = BitdogInterface.getInstance().exec(2054,
                String.format("{\"device_id\":\"%s\",\"account\":\"%s\",\"password\":\"%s\",\"valid\":0,\"save\":0}", device_id, account, pwd),
                1);
        if (result != null && result.getExecResult() == 0) {
            changeResult = true;
            showProgressDialog();
        } else {
            changeResult = false;
        }

        // Fallback path. A progress dialog is shown only if 2039 returns 0.
        if (changeResult == false) {
            result = BitdogInterface.getInstance().exec(2039,
                    String.format("{\"device_id\":\"%s\",\"account\":\"%s\",\"password\":\"%s\"}", device_id, account, pwd),
                    1);
            if (result.getExecResult() == 0) {
                showProgressDialog();
            }
        }
    }


    /**
     * 描述：设置直连通道的用户名、密码
     */
    public void changeDirectDevice(EqupInfo equInfo) {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        DirectInfo directInfo = equInfo.createDirectInfo();
        Result result = BitdogInterface.getInstance().exec(2048,
                String.format("{\"old_url\":\"%s\",\"deviceType\":\"%s\",\"deviceName\":\"%s\",\"ip\":\"%s\",\"port\":\"%s\",\"user\":\"%s\",\"password\":\"%s\",\"channelNumber\":\"%s\"}",
                        equInfo.getDeviceConnectServer(), directInfo.getDeviceType(), directInfo.getDeviceName(), directInfo.getIp(),
                        directInfo.getPort(), account, pwd, directInfo.getChannelNumber()),
                1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Runs on the main thread. A null event only closes the progress dialog, and results for other
     * commands are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDvicePwd(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("VRFragment----changeDvicePwd--result--- %s", result).print();
        // The 2036 and 2048 commands, and the 2054 and 2039 results sent by
        // changeSNLocaleDevicePwd, are handled here.
        if (result.getCmd() == 2036 || result.getCmd() == 2048 || result.getCmd() == 2054 || result.getCmd() == 2039) {
            dismissProgressDialog();
            // On success, playback is restarted only if the view has been resumed at least once.
            // Other exec results go to handleError with the command and payload.
            if (result.getExecResult() == 0) {
                if (viewAdded) {
                    // All streams are replayed 1.5 s later without blocking the main thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollPagePlayView.playAll();
                            ToastUtils.ToastMessage(context, getString(R.string.action_success));
                        }
                    }, 1500);
                }
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    /**
     * Marks the UI as ready for callbacks and re-applies smart-device mode 1 to the player.
     */
    @Override
    public void onResume() {
        super.onResume();
        viewAdded = true;
        if (scrollPagePlayView != null) {
            scrollPagePlayView.setSmartDevice(1);
        }
    }

    @Override
    public void onPause() {
        // Closes every stream when leaving the screen and refreshes both lists. landAdapter is
        // created together with adapter in initRecycle, so the single null check covers both.
        super.onPause();
        if (scrollPagePlayView != null) {
            scrollPagePlayView.closeAll();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            landAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Filters on both tags so that device lists requested by other screens are not applied to this
     * player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceList(DeviceListEvent event) {
        // Only device lists tagged REQUESTCODE with a second tag of 0 are taken.
        if (event != null && event.getTag() == REQUESTCODE && event.getTag2() == 0) {
            scrollPagePlayView.setResource(event.getObj());
        }
    }

    /**
     * The last values read from the account popup. They are overwritten by each change method
     * before use.
     */
    private String pwd;
    private String account;

    private AccountPopup accountPopup;

    /**
     * Starts a fresh chain that shows formatTime(0), then 1000, 2000 ms and so on, updating every
     * second by re-posting itself. Callers remove the old timerRunnable first, because this only
     * replaces the field.
     */
    private synchronized void countTimer() {
        timerRunnable = new Runnable() {
            long time = 0;

            String timeStr = "";

            @Override
            public void run() {
                timeStr = FileUtil.formatTime(time);
                if (talkPopup != null) {
                    talkPopup.setTalkTime(timeStr);
                }
                time += 1000;
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(timerRunnable, 0);
    }

    /**
     * 描述：显示设置账号密码的弹窗
     */
    private void showAccountPop(final EqupInfo equInfo) {
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        device_id = equInfo.getEqupId();
        accountPopup = (AccountPopup) new AccountPopup(this).createPopup();
        accountPopup.setTitleText(device_id);
        accountPopup.setAccount(equInfo.getLocalUser());
        accountPopup.setAccountEnable(equInfo.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direct devices dismiss the popup before sending, while others send then dismiss.
                // Both orders read the popup's text before it is discarded. SN-locale devices use
                // the 2054 and 2039 path.
                if (equInfo.isDirect()) {
                    accountPopup.dismiss();
                    changeDirectDevice(equInfo);
                } else {
                    if (equInfo.checkIsSNLocaleDevice()) {
                        changeSNLocaleDevicePwd();
                    } else {
                        changeDevicePwd();
                    }
                    accountPopup.dismiss();
                }

            }
        });
        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing()) {
            accountPopup.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Asks the player which of the three streams are available and builds a new popup marking the
     * current label from mVrResolution. The popup is anchored to that button with options wired
     * back to onClick.
     */
    public void showPop() {
        boolean hd = scrollPagePlayView.checkStreamAble(0);
        boolean bd = scrollPagePlayView.checkStreamAble(1);
        boolean flu = scrollPagePlayView.checkStreamAble(2);

        popup = (ChangeStreamPopup) new ChangeStreamPopup(context, lp, mVrResolution.getText().toString(), hd, bd, flu).createPopup();
        this.bd = popup.getView(R.id.bd_resolution);
        this.hd = popup.getView(R.id.hd_resolution);
        this.flu = popup.getView(R.id.flu_resolution);
        popup.bdTextOnClickListener(this).fluTextOnClickListener(this).hdTextOnClickListener(this);
        popup.showAtAnchorView(mVrResolution, 1, 0, 0, 0);
    }

    @Override
    public void addClick() {
        // Opens the device picker with mode 7. Lists returned under REQUESTCODE are loaded into
        // the player by getDeviceList.
        DeviceManagerActivity.start(this, 7, null, REQUESTCODE);
    }


    @Override
    public void isRecording(final boolean isVideoRecording) {
        // Swaps the record icon between the recording and idle drawables, on the BitdogInterface
        // post path.
        if(!viewAdded){return;}
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isVideoRecording) {
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_video_recording_3x), null, null);
                } else {
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                }
            }
        }, 3);
    }

    @Override
    public void record(ImageInfo imageInfo) {

    }

    @Override
    public void takePhoto(ImageInfo imageInfo) {

    }

    @Override
    public void favoritesStatus(boolean alreadyStar) {
    }

    /**
     * The field is stored immediately. The posted runnable reads AiPlayerActivity.this.onPlay, not
     * the parameter, so it uses the newest value. Time computing is turned on whenever the state
     * is not the default one.
     */
    @Override
    public void chooseIsPlaying( int onPlay) {
        this.onPlay = onPlay;
        if(viewAdded) {
            SystemEventService service = getSystemEventService();
            if (service != null) {
                if (!ScrollPagePlayerView.checkDefault(onPlay)) {
                    service.setTimeCompute(true);
                } else {
                    service.setTimeCompute(false);
                }
            }
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Either way, the face result list is emptied and both adapters are returned to
                // the placeholders. Only the close button's label and icon differ: close versus
                // single reconnection.
                if (!ScrollPagePlayerView.checkDefault(AiPlayerActivity.this.onPlay)) {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                    if (compares != null) {
                        compares.clear();
                        adapter.setData(stationCompares);
                        landAdapter.setData(stationCompares);
                    }
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                    if (compares != null) {
                        compares.clear();
                        adapter.setData(stationCompares);
                        landAdapter.setData(stationCompares);
                    }
                }
            }
        }, 3);
    }

    @Override
    public void stream(final int stream) {
        // Maps stream index to the resolution label. Values other than 0, 1 and 2 leave the label
        // unchanged.
        if (scrollPagePlayView == null || mVrResolution == null) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                switch (stream) {
                    case 0:
                        mVrResolution.setText(getString(R.string.hd_text));
                        break;
                    case 1:
                        mVrResolution.setText(getString(R.string.bd_text));
                        break;
                    case 2:
                        mVrResolution.setText(getString(R.string.fluency_tv));
                        break;
                }
            }
        }, 3);
    }

    @Override
    public void volume(final boolean isVolume) {
        // Switches the mute button between btn_mute3x when isVolume is true and btn_mute_off_3x
        // otherwise.
        if(!viewAdded){return;}
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isVolume) {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                } else {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute_off_3x), null, null);
                }
            }
        }, 3);
    }

    private String device_id;

    @Override
    public void playCheckError(final EqupInfo equInfo, final boolean needCheckPwd) {
        // Applied only if the view is resumed when the runnable runs. Without a password check the
        // player is cleared, and with one the account popup is opened for that device.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (viewAdded) {
                    if (!needCheckPwd) {
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.clear();
                        }
                    } else {
                        if (needCheckPwd) {
                            showAccountPop(equInfo);
                        }
                    }
                }
            }
        },3);
    }

    @Override
    public void allPlayStatus(final boolean allHasPlay) {
        if(!viewAdded){
            return;
        }
        // When not every screen plays, the state is reset and face boxes are hidden immediately,
        // before the posted label update.
        if (!allHasPlay) {
            onPlay = 0;
            updateOverlay(null, true);
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (allHasPlay) {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                    if (compares != null) {
                        compares.clear();
                        adapter.setData(stationCompares);
                        landAdapter.setData(stationCompares);
                    }
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                    if (compares != null) {
                        compares.clear();
                        adapter.setData(stationCompares);
                        landAdapter.setData(stationCompares);
                    }
                }
            }
        }, 3);
    }

    @Override
    public void playbackAllTime(List<TVideoFile> videoFiles) {
    }


    @Override
    public void talkStatus(final boolean isTalk) {
        if(!viewAdded){return;}
        // Talk confirmed: the previous timer and any pending open are cancelled before countTimer
        // starts a new one from zero. Talk ended: the popup is hidden and both are cancelled.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isTalk) {
                    handler.removeCallbacks(timerRunnable);
                    handler.removeCallbacks(openTalkRunnable);
                    countTimer();
                    if (talkPopup != null) {
                        if (!talkPopup.isShowing()) {
                            talkPopup.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                        }
                    }
                    talkPopup.setTalkImage(R.drawable.voice);
                    talkPopup.setTalkTip(getString(R.string.talk_tip_tx));
                } else {
                    if (talkPopup != null && talkPopup.isShowing()) {
                        talkPopup.dismiss();
                    }
                    handler.removeCallbacks(timerRunnable);
                    handler.removeCallbacks(openTalkRunnable);
                }
            }
        }, 3);
    }

    @Override
    public void playbackTime(Calendar calendar) {
    }

    /**
     * Boxes arrive in video-frame pixels. The work is posted to the player view so that its
     * measured size is available when scaling.
     */
    @Override
    public void aiFaceCoordinateResult(final List<FaceParseInfo> faceParseInfos) {
        if (!isShowing()&&!ScrollPagePlayerView.checkPlaying(onPlay)) {
            return;
        }
        scrollPagePlayView.post(new Runnable() {
            @Override
            public void run() {
                // scale face boxes from video frame size to view size
                float width = scrollPagePlayView.getMeasuredWidth();
                float height = scrollPagePlayView.getMeasuredHeight();
                for (FaceParseInfo faceParseInfo : faceParseInfos) {
                    // Scales by view size over NativeMediaPlayer frame size. For example, a 1080
                    // px wide view and a 1920 px frame map left 960 to 540. The list items are
                    // changed in place before being drawn.
                    faceParseInfo.setRight((int) (width / NativeMediaPlayer.width * faceParseInfo.getRight()));
                    faceParseInfo.setLeft((int) ((width / NativeMediaPlayer.width) * faceParseInfo.getLeft()));
                    faceParseInfo.setTop((int) ((height / NativeMediaPlayer.height) * faceParseInfo.getTop()));
                    faceParseInfo.setBottom((int) ((height / NativeMediaPlayer.height) * faceParseInfo.getBottom()));
                }
                updateOverlay(faceParseInfos, false);
            }
        });


    }

    @Override
    public void aiFaceAttrResult(final FaceAttrInfo faceAttrInfo) {
        if (!isShowing()&&!ScrollPagePlayerView.checkPlaying(onPlay)) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (compares != null && faceAttrInfo != null) {
                    compares.add(faceAttrInfo);
                    // The first result switches both adapters from the placeholders to compares.
                    // Later results are announced as inserted at the last adapter position, and
                    // both lists scroll to it.
                    if (compares.size() <= 1) {
                        adapter.setData(compares);
                        landAdapter.setData(compares);
                    } else {
                        mCompareRecycleView.scrollToPosition(adapter.getItemCount() - 1);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                        mCompareRecycleLandView.scrollToPosition(adapter.getItemCount() - 1);
                        landAdapter.notifyItemInserted(adapter.getItemCount() - 1);
                    }

                }
            }
        }, 3);
    }

    /**
     * Ignored before the first resume. While a time or flow tip is showing, the screen is forced
     * to portrait and orientation tracking stops. The tip's buttons restart it, so the rest of the
     * layout switch is skipped.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!viewAdded) {
            return;
        }
        if (context != null) {
            if (timeTipsPop != null && timeTipsPop.isShowing()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ScreenOrientationUtil.getInstance().stop();
                return;
            }
            if (flowTipsPop != null && flowTipsPop.isShowing()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ScreenOrientationUtil.getInstance().stop();
                return;
            }
        }
        // The stream popup, the talk popup with its timer and pending open, and the account popup
        // are all dismissed, because they are anchored to views that move or hide on rotation.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }


        if (talkPopup != null && talkPopup.isShowing()) {
            talkPopup.dismiss();
            if (handler != null && timerRunnable != null && openTalkRunnable != null) {
                handler.removeCallbacks(timerRunnable);
            }
            if (handler != null) {
                handler.removeCallbacks(openTalkRunnable);
            }
        }
        // Portrait shows the scroll area, title and toolbar pager and hides the vertical result
        // list. Landscape does the reverse.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.my_scroll).setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mAiPager.setVisibility(View.VISIBLE);
            mCompareRecycleLandView.setVisibility(View.GONE);
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
            // hvChanged is posted so the player relayouts after the visibility changes above are
            // applied.
            if (scrollPagePlayView != null) {
                scrollPagePlayView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollPagePlayView.hvChanged();
                    }
                });
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.my_scroll).setVisibility(View.GONE);
            mAiPager.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
            mCompareRecycleLandView.setVisibility(View.VISIBLE);
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
            if (scrollPagePlayView != null) {
                scrollPagePlayView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollPagePlayView.hvChanged();
                    }
                });
            }

        }

    }

    @Override
    public void doAction(int code) {
        // Handles the same codes that onClick and the talk touch listener pass to
        // checkThePermisson. The base class handles the code first.
        super.doAction(code);
        switch (code) {
            case VIDEO_PREW:
                scrollPagePlayView.record();
                break;
            case SCREEN_PREW:
                scrollPagePlayView.takePhoto();
                break;
            case VOICE_PREW:
                hasVoicePermiss = true;
                break;
        }
    }

    @Override
    public void languageChanged() {
        // Labels are reset to their defaults. The resolution label shows the HD text, and the
        // close button shows close, whatever the current stream or play state.
        mVideoPrew.setText(getString(R.string.video));
        mScreenPrew.setText(getString(R.string.screen));
        mVrTalk.setText(getString(R.string.talk_img_tx));
        mMutePrew.setText(getString(R.string.mute));
        mClosePrew.setText(getString(R.string.close));
        mVrResolution.setText(getString(R.string.hd_text));
        if (scrollPagePlayView != null) {
            scrollPagePlayView.changeLanguage();
        }
    }

    @Override
    public void playNum(int num, int total) {
    }

    @Override
    public void playScreenSize(int size) {
    }

    private void clearImageFile() {
        // Deletes the contents of FileManager.getMediaImgDir(5) through GlideCacheUtil, passing
        // false as the second argument.
        GlideCacheUtil.getInstance().deleteFolderFile(FileManager.getMediaImgDir(5), false);
    }
}
