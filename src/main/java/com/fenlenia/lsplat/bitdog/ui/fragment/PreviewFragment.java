/*
 * Runs the live-preview screen. It combines a paged multi-window player, a bottom toolbar in
 * portrait, an auto-hiding overlay toolbar in landscape, a strip of captured images, pan-tilt
 * panels and push-to-talk. Buttons and touches go to ScrollPagePlayerView, and its PageListener
 * callbacks come back here; most of them repost their view updates through BitdogInterface.post.
 * Credential changes, image deletion and the time and flow prompts use BitdogInterface.exec
 * commands or EventBus events, and the replies arrive in the Subscribe methods. init sets up
 * EventBus, the activity touch hook and the view fields that most other methods use, and onDestroy
 * removes the first two.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.base.Constant;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.bean.EventClientRequestManager;
import com.fenlenia.lsplat.bitdog.helper.OnRecyclerItemClickListener;
import com.fenlenia.lsplat.bitdog.helper.SimpleItemTouchCallback;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceManagerActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.PreviewRecycleAdapter;
import com.fenlenia.lsplat.bitdog.ui.dialog.AgreementPopUtils;
import com.fenlenia.lsplat.bitdog.ui.view.MyHorizontalScrollView;
import com.fenlenia.lsplat.bitdog.ui.view.MyRecycleView;
import com.fenlenia.lsplat.bitdog.utils.AnimationTool;
import com.fenlenia.lsplat.bitdog.utils.ButtonUtils;
import com.fenlenia.lsplat.bitdog.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.AccountPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.AppSettingPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.ChangeStreamPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.TalkPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.TimeFlowTipsPop;
import com.fenlenia.lsplat.work.mode.DirectInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;
import com.fenlenia.lsplat.work.mode.FaceParseInfo;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.fenlenia.lsplat.work.mode.event.SerialNumberDeviceInfoEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.LoginResult;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.FileUtil;
import com.player.view.PlayerView;
import com.player.view.ScrollPagePlayerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预览
 */
public class PreviewFragment extends BaseFragment implements View.OnClickListener, PlayerView.PageListener,
        ScrollPagePlayerView.ScreenDoubleListener,View.OnTouchListener{
    /**
     * Tag handed to DeviceManagerActivity in addClick; getDeviceList accepts a DeviceListEvent
     * only when its tag equals this value.
     */
    public static final int requestCode =  91;
    /**
     * Root view inflated once in init and returned from onCreateView; the PTZ lookups,
     * review_layout and popup anchors all go through it.
     */
    private View views;
    private MyRecycleView mPreviewRecycle;//抓拍图片的recyclerview
    private ImageView mOneScreen, mFourScreen, mNineScreen, mSixteenScreen;//切换界面方式
    private TextView favorites;//收藏
    public TextView mFlunt;//流畅度
    private TextView mVideoPrew, mPtzPrew, mPreTalk, mClosePrew, mCloseAllPrew, mMutePrew;//分别为录像、云台、对讲、关闭、全部关闭、声音
    public ScrollPagePlayerView scrollPagePlayView;//播放器view
    public ChangeStreamPopup popup;
    private TalkPopup talkPopup;
    private MyHorizontalScrollView mMyScroll;//可滑动左右按钮的控件
    public LinearLayout mNotUtcLl;
    private boolean previewTag = false;//是否是删除截图
    private boolean leftArrow = false;//横向滑动导航左边箭头状态
    private boolean rightArrow = false;//横向滑动导航右边箭头状态
    private boolean isFirst = true;//初始化第一次（控制导航箭头显示隐藏）
    /**
     * Appended by saveImageinfo, shortened by a successful 2061 reply in changeDvicePwd and
     * emptied on every onPause, so captures are not kept across a pause.
     */
    private ArrayList<ImageInfo> datas = new ArrayList<>();// recycle 数据集
    /**
     * Position saved by deleteChoose so the later 2061 reply knows which entry to drop from datas.
     */
    private int adapterPosition =  -1;//recycle 单条在数据集位置
    private FrameLayout noImgFrame; //显示没有截屏的背景
    /**
     * Last value received by chooseIsPlaying; ScrollPagePlayerView.checkPlaying and checkDefault
     * test it to gate recording, capture, stream choice, delayed talk and the tips handling.
     */
    public int onPlay = 0;//当前选中窗口是否播放
    private TextView bd, hd, flu;
    private RelativeLayout land_type;//横屏显示布局
    private PreviewRecycleAdapter adapter;
    public TextView mLand_fluent;//横屏码流显示
    private ImageView mLandVideoPrew, mLandScreenPrew, mLandPtzPrew, mLandClosePrew, mLandCloseAllPrew, mLandMutePrew, mLandfavorites;
    private TextView play_size;//播放窗口个数
    private LinearLayout bottomView;
    public TextView mScreenPrew;//抓拍
    private String device_id;
    private String account;
    private String pwd;
    public RelativeLayout mUtcLl, mUtcLlLand;//云台控制布局
    public AccountPopup accountPopup;
    private TextView mUtcOkTx, mUtcOkTxLand;//云台
    private ImageView mUtcUpImg, mUtcLeftImg, mUtcDownImg, mUtcRightImg, mUtcAdd, mUtcLess, mUtcAddLand,
            mUtcLessLand, mUtcUpImgLand, mUtcLeftImgLand, mUtcDownImgLand, mUtcRightImgLand;//云台控制
    private boolean needFavoritesView=false;//是否显示收藏按钮
    private View line_view;
    private ImageView mNoImg;
    /**
     * Set by addClick before the device picker opens, so onPause and onHide leave the players
     * running. Whichever of onResume and onShow runs first clears it, and onShow skips its playAll
     * only if the flag is still set when it runs.
     */
    private boolean isAddClick=false;
    /**
     * Becomes true only in doAction(5), 5 being the request code used for the microphone
     * permission; until then a talk press stops after the permission check.
     */
    private boolean hasVoicePermiss=false;
    /**
     * Changed only in onConfigurationChanged; it gates the landscape touch hook, decides which PTZ
     * panel the PTZ button toggles, and blocks addClick in landscape.
     */
    public boolean screenIsLand=false;//是否横屏
    /**
     * Registered with the hosting BaseActivity in initFragmentTouch and unregistered in onDestroy.
     */
    private BaseActivity.MyOnTouchListener myOnTouchListener;
    /**
     * Rebuilt on each talk press; a null from AgreementPopUtils lets the talk flow go ahead.
     */
    private AppSettingPopup mVrAgreementPop;
    private TimeFlowTipsPop timeTipsPop,flowTipsPop;
    /**
     * Created at the end of init on the looper of the thread running init; it carries the
     * talk-duration ticker, the delayed talk start and the 1.5 s replays after credential changes.
     */
    private Handler handler;
    /**
     * Current talk-duration ticker. Each countTimer call replaces it, so removeCallbacks has to
     * run first, or the old ticker keeps reposting itself unseen.
     */
    private Runnable timerRunnable;
    /**
     * Screen width in pixels, read in init before initView; every bottom toolbar button is sized
     * to a fifth of it.
     */
    private int width;
    private int height;
    /**
     * One LayoutParams object shared by all eight bottom toolbar buttons and also handed to
     * ChangeStreamPopup, so a width set through it resizes every button together.
     */
    private ViewGroup.LayoutParams lp;

    /**
     * Read together with the stored login flag by favoritesShow and onConfigurationChanged.
     */
    public void setNeedFavoritesView(boolean needFavoritesView) {
        this.needFavoritesView = needFavoritesView;
    }

    /**
     * Turns the favorites button on (it is still shown only when logged in), then builds the whole
     * screen through init and returns its root view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setNeedFavoritesView(true);
        init(R.layout.fragment_preview);
        initView(views);
        return views;
    }

    public ScrollPagePlayerView getScrollPagePlayView() {
        return scrollPagePlayView;
    }

    /**
     * Inflates the layout, registers for EventBus and records the screen size. It then builds the
     * helpers in a set order: touch hook, views, toolbar arrows, image strip, the default
     * four-window layout and both tips popups. width must be set before initView sizes the buttons
     * from it. The player view must be bound before screenTextNum calls into it.
     */
    public View init(int layoutId) {
        views = LayoutInflater.from(getContext()).inflate(layoutId,null);
        // From here every Subscribe method of this class receives events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        //获取屏幕大小，根据屏幕大小设置底层功能按钮大小
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width = windowManager.getDefaultDisplay().getWidth();
        height = windowManager.getDefaultDisplay().getHeight();
        initFragmentTouch();
        initView(views);
        initScroll();
        initRecyle();
        // Starts in the four-window layout; screenTextNum(4) tells the player to use 2 windows per
        // side.
        screenTextNum(4);

        // Time prompt. Both of its buttons stop the time computation in SystemEventService. Only
        // confirm also closes every player and dismisses a flow prompt showing at the same moment,
        // with auto-reconnect switched off.
        timeTipsPop = (TimeFlowTipsPop)new TimeFlowTipsPop(getContext()).createPopup();
        timeTipsPop.cancelTextOnClickListener(v-> {
            SystemEventService s = getSystemEventService();
            if(s!=null){
                s.setTimeCompute(false);
            }
            timeTipsPop.dismiss();
            // A tips popup stops orientation tracking when it appears (see tips); every dismiss
            // path restarts it.
            ScreenOrientationUtil.getInstance().start(getActivity());
        });
        timeTipsPop.sureTextOnClickListener(v->{
            SystemEventService s = getSystemEventService();
            if(s!=null){
                s.setTimeCompute(false);
            }
            if(flowTipsPop!=null&&flowTipsPop.isShowing()){
                if(scrollPagePlayView!=null){
                    scrollPagePlayView.setAutoConnect(false);
                }
                flowTipsPop.setContentText("");
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
            if(scrollPagePlayView!=null){
                scrollPagePlayView.closeAll();
            }
            timeTipsPop.dismiss();
            ScreenOrientationUtil.getInstance().start(getActivity());
        });




        // Flow prompt. Cancel calls setNeedTipsFlow(false). Confirm closes every player, closes an
        // open time prompt with its computation stopped, and calls setNeedTipsFlow(true).
        flowTipsPop = (TimeFlowTipsPop)new TimeFlowTipsPop(getContext()).createPopup();
        flowTipsPop.cancelTextOnClickListener(v-> {
            SystemEventService s = getSystemEventService();
            if(s!=null){
                s.setNeedTipsFlow(false);
            }
            flowTipsPop.dismiss();
            ScreenOrientationUtil.getInstance().start(getActivity());
        });
        flowTipsPop.sureTextOnClickListener(v->{
            if(scrollPagePlayView!=null){
                scrollPagePlayView.closeAll();
            }
            if(timeTipsPop!=null&&timeTipsPop.isShowing()){
                SystemEventService s = getSystemEventService();
                if(s!=null){
                    s.setTimeCompute(false);
                }
                timeTipsPop.setContentText("");
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
            SystemEventService s = getSystemEventService();
            if(s!=null){
                s.setNeedTipsFlow(true);
            }
            flowTipsPop.dismiss();
            ScreenOrientationUtil.getInstance().start(getActivity());
        });
        // Looper.myLooper returns the looper of the thread running init, the same one onCreateView
        // is called on.
        handler = new Handler(Looper.myLooper());
        return views;
    }

    /**
     * Auto-hide for the landscape overlay: 10 s after it starts, it closes the stream popup and
     * animates land_type out. The touch hook cancels it on each press and restarts it on release.
     * onConfigurationChanged starts it in landscape and cancels it in portrait. onTick does
     * nothing.
     */
    private CountDownTimer mTimer = new CountDownTimer(10000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if(popup!=null&&popup.isShowing()){
                popup.dismiss();
            }
            // The slide-out runs only while the overlay is visible, so a timer that finishes after
            // a switch to portrait does not animate a hidden view.
            if(land_type.getVisibility()==View.VISIBLE){
                dissmissView(land_type);
            }
        }
    };

    /**
     * Delayed talk start, used when the talk button is pressed again within 1 s of its last
     * release. It rechecks that the selected window is playing when it runs, so a window that
     * stopped during the delay gets no talk session.
     */
    private Runnable openTalkRunnable=new Runnable() {
        @Override
        public void run() {
            if(ScrollPagePlayerView.checkPlaying(onPlay)){
                if(scrollPagePlayView!=null){
                    scrollPagePlayView.openTalk();
                }
            }
        }
    };
    /**
     * Push-to-talk on mPreTalk. The listener returns true for every event, so the view's own click
     * handling never runs and both the press and the release always arrive here.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initOnTouch() {
        mPreTalk.setOnTouchListener(new View.OnTouchListener() {
            float downY = 0;
            // Time of the last release. It is 0 before the first one, so the first press gives a
            // huge gap and opens talk at once.
            private long lastUpTime = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the horizontal toolbar scroller and its parent from taking the gesture, so
                // the release still reaches this listener.
                mPreTalk.getParent().requestDisallowInterceptTouchEvent(true);
                mPreTalk.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                if(talkPopup==null){
                    talkPopup = (TalkPopup) new TalkPopup(getContext()).createPopup();
                }
                KLog.getInstance().d("VRView talk tag log action = %d",event.getAction()).print();
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        if(mVrAgreementPop!=null&&mVrAgreementPop.isShowing()){
                            mVrAgreementPop.dismiss();
                        }
                        // A new agreement popup is built on every press. When AgreementPopUtils
                        // returns null the talk flow continues; otherwise the popup is shown
                        // instead and talk does not start on this press.
                        mVrAgreementPop = AgreementPopUtils.createPop(getContext(),AgreementPopUtils.VR_POP,null,null);
                        if(mVrAgreementPop==null){

                            // Request code 5; only doAction(5) sets hasVoicePermiss, so the check
                            // below sees true only after that callback has run.
                            checkThePermisson(getContext(), new String[] {
                                            Manifest.permission.RECORD_AUDIO},
                                    5,
                                    getString(R.string.voice_permi));
                            if(hasVoicePermiss){
                                // The popup shows with a zero duration now; countTimer starts
                                // counting once talkStatus reports that talk has begun.
                                if(talkPopup!=null&&!talkPopup.isShowing()){
                                    talkPopup.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                                    talkPopup.setTalkImage(R.drawable.voice);
                                    talkPopup.setTalkTip(getString(R.string.talk_tip_tx));
                                    talkPopup.setTalkTime(FileUtil.formatTime(0));
                                }
                                downY = event.getY();
                                handler.removeCallbacks(openTalkRunnable);
                                // Gap since the last release. A negative gap (clock moved back) or
                                // one over 1000 ms opens talk immediately; otherwise the start is
                                // delayed by the gap itself. Example: release at 10 000 ms and
                                // press at 10 400 ms give costTime 400, so openTalkRunnable runs
                                // 400 ms later.
                                long costTime = System.currentTimeMillis()-lastUpTime;
                                if(costTime>1000||costTime<0){
                                    scrollPagePlayView.openTalk();
                                }else {
                                    handler.postDelayed(openTalkRunnable,costTime);
                                }
                            }
                        }else {
                            if(scrollPagePlayView!=null){
                                scrollPagePlayView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mVrAgreementPop.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                                    }
                                });
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release always tears down: it stores the release time for the next
                        // press, hides the popup, stops the ticker and any pending start, then
                        // closes talk even if it never opened.
                        lastUpTime = System.currentTimeMillis();
                        if(talkPopup!=null&&talkPopup.isShowing()){
                            talkPopup.dismiss();
                        }
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                        // Set to null so onConfigurationChanged skips removing a ticker that is no
                        // longer running.
                        timerRunnable = null;
                        downY = 0;
                        scrollPagePlayView.closeTalk();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Starts a fresh ticker that shows formatTime(0) at once, then formatTime(1000),
     * formatTime(2000) and so on every second in the talk popup, reposting itself until removed.
     * It does not stop the previous ticker; talkStatus removes it before calling.
     */
    private synchronized  void countTimer(){
        timerRunnable = new Runnable() {
            long time=0;
            String timeStr;
            @Override
            public void run() {
                timeStr = FileUtil.formatTime(time);
                if(talkPopup!=null){
                    talkPopup.setTalkTime(timeStr);
                }
                time+=1000;
                handler.postDelayed(this,1000);
            }
        };
        handler.postDelayed(timerRunnable,0);
    }

    /**
     * Activity-level touch hook that acts only in landscape. A press cancels the auto-hide timer
     * and slides the overlay toolbar in if it is hidden; a release restarts the 10 s countdown.
     * Returning false leaves every event to normal dispatch.
     */
    private void initFragmentTouch() {
        myOnTouchListener = new BaseActivity.MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent ev) {
                if(screenIsLand){
                    switch (ev.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            mTimer.cancel();
                            if(land_type.getVisibility()!=View.VISIBLE){
                                showView(land_type);
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            mTimer.start();
                            break;
                    }
                }
                return false;
            }
        };
        ((BaseActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);
    }


    /**
     * Drives the time and flow limit prompts. TIME_TIPS feeds timeTipsPop and FLOW_TIPS feeds
     * flowTipsPop. A positive value is the remaining seconds to display; zero or less ends the
     * session and closes all players.
     */
    @Subscribe
    public void tips(SystemEventService.NotifyTips notifyTips){
        // Dropped while the fragment is hidden. The visibility is checked again inside the posted
        // task because it can change before the task runs.
        if(notifyTips==null||!isShowing()){
            return;
        }
        KLog.getInstance().d("PreviewFragment tips = %s",notifyTips).print();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(!isShowing()){
                    return;
                }
                // When checkDefault(onPlay) holds (the test chooseIsPlaying uses to show single
                // reconnection), no prompt is shown. TIME_TIPS stops the time computation,
                // FLOW_TIPS calls setNeedTipsFlow(true), and both popups close with orientation
                // tracking restarted.
                if(ScrollPagePlayerView.checkDefault(onPlay)){
                    if(notifyTips.getCmd()==SystemEventService.NotifyTips.TIME_TIPS){
                        SystemEventService s = getSystemEventService();
                        if(s!=null){
                            s.setTimeCompute(false);
                        }
                    }
                    if(notifyTips.getCmd()==SystemEventService.NotifyTips.FLOW_TIPS){
                        SystemEventService s = getSystemEventService();
                        if(s!=null){
                            s.setNeedTipsFlow(true);
                        }
                    }
                    if(flowTipsPop!=null&&flowTipsPop.isShowing()){
                        if(scrollPagePlayView!=null){
                            scrollPagePlayView.setAutoConnect(false);
                        }
                        flowTipsPop.setContentText("");
                        flowTipsPop.dismiss();
                        ScreenOrientationUtil.getInstance().start(getActivity());
                    }
                    if(timeTipsPop!=null&&timeTipsPop.isShowing()){
                        timeTipsPop.setContentText("");
                        timeTipsPop.dismiss();
                        ScreenOrientationUtil.getInstance().start(getActivity());
                    }
                    return;
                }
                // Example: TIME_TIPS with value 30 fills time_after with 30 and shows the popup if
                // hidden. A later TIME_TIPS with 0 stops the time computation, closes both popups
                // and closes every player.
                int remindS = notifyTips.getValue();
                if(notifyTips.getCmd()==SystemEventService.NotifyTips.TIME_TIPS){
                    if(remindS>0){
                        if(timeTipsPop!=null){
                            timeTipsPop.setContentText(getString(R.string.time_after,remindS));
                            if(!timeTipsPop.isShowing()){
                                // Orientation tracking is stopped before the popup appears;
                                // onConfigurationChanged also locks portrait while either popup is
                                // visible.
                                ScreenOrientationUtil.getInstance().stop();
                                timeTipsPop.showAtLocation(views.findViewById(R.id.review_layout), Gravity.CENTER, 0, 0);
                            }
                        }
                    }else {
                        SystemEventService s = getSystemEventService();
                        if(s!=null){
                            s.setTimeCompute(false);
                        }
                        if(flowTipsPop!=null&&flowTipsPop.isShowing()){
                            if(scrollPagePlayView!=null){
                                scrollPagePlayView.setAutoConnect(false);
                            }
                            flowTipsPop.setContentText("");
                            flowTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if(timeTipsPop!=null){
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if(scrollPagePlayView!=null){
                            scrollPagePlayView.closeAll();
                        }
                    }
                }else if(notifyTips.getCmd()==SystemEventService.NotifyTips.FLOW_TIPS){
                    if(remindS>0){
                        if(flowTipsPop!=null){
                            // The message carries the flow figure, turned into a readable size by
                            // Formatter.formatFileSize, and the seconds left.
                            flowTipsPop.setContentText(getString(R.string.flow_after, Formatter.formatFileSize(getContext(), notifyTips.getFlow()),remindS));
                            if(!flowTipsPop.isShowing()){
                                ScreenOrientationUtil.getInstance().stop();
                                flowTipsPop.showAtLocation(views.findViewById(R.id.review_layout), Gravity.CENTER, 0, 0);
                            }
                        }
                    }else {
                        // Flow has run out. Auto-reconnect is switched off together with closing
                        // every player, and a time prompt open at the same moment is closed with
                        // its computation stopped.
                        SystemEventService s = getSystemEventService();
                        if(s!=null){
                            s.setNeedTipsFlow(true);
                        }
                        if(timeTipsPop!=null&&timeTipsPop.isShowing()){
                            if(s!=null){
                                s.setTimeCompute(false);
                            }
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if(flowTipsPop!=null){
                            flowTipsPop.setContentText("");
                            flowTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if(scrollPagePlayView!=null){
                            scrollPagePlayView.setAutoConnect(false);
                            scrollPagePlayView.closeAll();
                        }
                    }
                }else if(notifyTips.getValue()==4){
                    if(scrollPagePlayView!=null){
                        scrollPagePlayView.setAutoConnect(true);
                    }
                }
            }
        },3);
    }

    /**
     * Refreshes the empty-strip placeholder and favorites visibility, resets the smart-device mode
     * to 0 and clears the add-device flag; replaying the players is left to onShow.
     */
    @Override
    public void onResume() {
        super.onResume();
        noImgShow();
        if(isAddClick){
            isAddClick=false;
        }

        if(scrollPagePlayView!=null){
            scrollPagePlayView.setSmartDevice(0);
        }
        favoritesShow();
    }

    /**
     * Replays all players 300 ms after the fragment becomes visible, but only when FRAGMENT_TAB is
     * 0 and this is not the return from the device picker, whose players were never closed.
     */
    @Override
    public void onShow() {
        super.onShow();
        if(scrollPagePlayView!=null){
            scrollPagePlayView.setSmartDevice(0);
        }
        if(scrollPagePlayView!=null&&!isAddClick&& Constant.FRAGMENT_TAB==0){
            scrollPagePlayView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollPagePlayView.playAll();
                }
            },300);
        }
        if(isAddClick){
            isAddClick=false;
        }
        favoritesShow();
    }

    /**
     * Shows the favorites button only when needFavoritesView is set and the stored islogin value
     * is the string true. When the button first becomes visible it reapplies width/5 to all eight
     * buttons. Example: a 1080 px wide screen gives each button 216 px, so the eight span 1728 px
     * and the toolbar scrolls.
     */
    private void favoritesShow() {
        if(favorites!=null){
            if(needFavoritesView&&"true".equals(BitdogInterface.getInstance().getData("islogin"))){
                if(favorites.getVisibility()!=View.VISIBLE){
                    favorites.setVisibility(View.VISIBLE);
                    if(mVideoPrew!=null){
                        lp = mVideoPrew.getLayoutParams();
                        lp.width = width / 5;
                        mVideoPrew.setLayoutParams(lp);
                        mScreenPrew.setLayoutParams(lp);
                        mMutePrew.setLayoutParams(lp);
                        mPtzPrew.setLayoutParams(lp);
                        mPreTalk.setLayoutParams(lp);
                        mClosePrew.setLayoutParams(lp);
                        mCloseAllPrew.setLayoutParams(lp);
                        favorites.setLayoutParams(lp);
                    }
                }
            }else {
                favorites.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Closes the players when hidden, unless the device picker caused the hide.
     */
    @Override
    public void onHide() {
        super.onHide();
        if(scrollPagePlayView!=null&&!isAddClick){
            scrollPagePlayView.closeAll();
        }
    }

    /**
     * Clears the player view entirely with clear rather than its closeAll; playCheckError uses
     * this before replaying.
     */
    @Override
    public void closeAll() {
        if(scrollPagePlayView!=null){
            scrollPagePlayView.clear();
        }
    }

    /**
     * Players close only if the fragment was visible and the picker is not open. The capture list
     * is emptied and the adapter refreshed on every pause.
     */
    @Override
    public void onPause() {
        if(isShowing()){
            if(scrollPagePlayView!=null&&!isAddClick){
                scrollPagePlayView.closeAll();
            }
        }
        if(datas!=null){
            datas.clear();
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        super.onPause();
    }

    /**
     * Undoes what init set up: clears the player, removes the activity touch hook, unregisters
     * from EventBus and dismisses any tips popup still showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(scrollPagePlayView!=null){
            scrollPagePlayView.clear();//关闭所有设备
        }
        ((BaseActivity) getActivity()).unregisterMyOnTouchListener(myOnTouchListener);
        EventBus.getDefault().unregister(this);
        if(timeTipsPop!=null&&timeTipsPop.isShowing()){
            timeTipsPop.dismiss();
        }
        if(flowTipsPop!=null&&flowTipsPop.isShowing()){
            flowTipsPop.dismiss();
        }
    }

    /**
     * Binds every widget, sizes the bottom buttons and routes the events: clicks to onClick, PTZ
     * touches to onTouch, and the talk button to the listener from initOnTouch. width must already
     * be known.
     */
    private void initView(View view) {
        mPreviewRecycle = (MyRecycleView) view.findViewById(R.id.preview_recycle);
        mOneScreen = (ImageView) view.findViewById(R.id.one_screen);
        mFourScreen = (ImageView) view.findViewById(R.id.four_screen);
        mNineScreen = (ImageView) view.findViewById(R.id.nine_screen);
        mSixteenScreen = (ImageView) view.findViewById(R.id.sixteen_screen);
        mFlunt = (TextView) view.findViewById(R.id.flunt);
        mVideoPrew = (TextView) view.findViewById(R.id.video_prew);
        mScreenPrew = (TextView) view.findViewById(R.id.screen_prew);
        mPtzPrew = (TextView) view.findViewById(R.id.ptz_prew);
        mPreTalk = (TextView) view.findViewById(R.id.pre_talk);
        mClosePrew = (TextView) view.findViewById(R.id.close_prew);
        mCloseAllPrew = (TextView) view.findViewById(R.id.close_all_prew);
        mCloseAllPrew.setSelected(true);
        mMutePrew = (TextView) view.findViewById(R.id.mute_prew);
        mMyScroll = (MyHorizontalScrollView) view.findViewById(R.id.my_scroll);
        play_size = (TextView) view.findViewById(R.id.play_size);
        noImgFrame = (FrameLayout)view. findViewById(R.id.no_img_frame);
        bottomView = (LinearLayout) view.findViewById(R.id.bottom_linear);
        favorites = (TextView) view.findViewById(R.id.favorites);
        line_view =  view.findViewById(R.id.view_line);
        mNoImg = (ImageView) view.findViewById(R.id.no_img);
        favoritesShow();

        //横屏工具栏
        mLandVideoPrew = (ImageView) view.findViewById(R.id.land_video_prew);
        mLandScreenPrew = (ImageView) view.findViewById(R.id.land_screen_prew);
        mLandPtzPrew = (ImageView) view.findViewById(R.id.land_ptz_prew);
        mLandClosePrew = (ImageView) view.findViewById(R.id.land_close_prew);
        mLandCloseAllPrew = (ImageView) view.findViewById(R.id.land_close_all_prew);
        mLandMutePrew = (ImageView) view.findViewById(R.id.land_mute_prew);
        mLandfavorites = (ImageView) view.findViewById(R.id.land_favorites);
        land_type = (RelativeLayout) view.findViewById(R.id.land_type);
        mLand_fluent = (TextView) view.findViewById(R.id.land_fluent);
        mNotUtcLl = (LinearLayout) views.findViewById(R.id.not_utc_ll);
        mUtcOkTx = (TextView) views.findViewById(R.id.utc_ok_tx);
        mUtcUpImg = (ImageView) views.findViewById(R.id.utc_up_img);
        mUtcLeftImg = (ImageView) views.findViewById(R.id.utc_left_img);
        mUtcDownImg = (ImageView) views.findViewById(R.id.utc_down_img);
        mUtcRightImg = (ImageView) views.findViewById(R.id.utc_right_img);
        mUtcAdd = (ImageView) views.findViewById(R.id.utc_add);
        mUtcLess = (ImageView) views.findViewById(R.id.utc_less);
        mUtcLessLand = (ImageView) views.findViewById(R.id.utc_less_land);
        mUtcAddLand = (ImageView) views.findViewById(R.id.utc_add_land);
        mUtcLl = (RelativeLayout) views.findViewById(R.id.utc_ll);
        mUtcLlLand = (RelativeLayout) views.findViewById(R.id.utc_ll_land);
        //横屏云台
        mUtcOkTxLand = (TextView) views.findViewById(R.id.utc_ok_tx_land);
        mUtcUpImgLand = (ImageView) views.findViewById(R.id.utc_up_img_land);
        mUtcLeftImgLand = (ImageView) views.findViewById(R.id.utc_left_img_land);
        mUtcDownImgLand = (ImageView) views.findViewById(R.id.utc_down_img_land);
        mUtcRightImgLand = (ImageView) views.findViewById(R.id.utc_right_img_land);
        // The player view reports back through PageListener and ScreenDoubleListener, both
        // implemented by this fragment.
        scrollPagePlayView = (ScrollPagePlayerView) view.findViewById(R.id.play_view_page);
        scrollPagePlayView.setPageListener(this);
        scrollPagePlayView.setScreenDoubleListener(this);
        scrollPagePlayView.setSmartDevice(0);
        mVideoPrew.setText(getString(R.string.video));
        // Example: a 720 px wide screen makes each of the eight buttons 144 px wide.
        lp = mVideoPrew.getLayoutParams();
        lp.width = width / 5;
        mVideoPrew.setLayoutParams(lp);
        mScreenPrew.setLayoutParams(lp);
        mMutePrew.setLayoutParams(lp);
        mPtzPrew.setLayoutParams(lp);
        mPreTalk.setLayoutParams(lp);
        mClosePrew.setLayoutParams(lp);
        mCloseAllPrew.setLayoutParams(lp);
        favorites.setLayoutParams(lp);
        mVideoPrew.setOnClickListener(this);
        mScreenPrew.setOnClickListener(this);
        mPtzPrew.setOnClickListener(this);
        mPreTalk.setOnClickListener(this);
        mClosePrew.setOnClickListener(this);
        mCloseAllPrew.setOnClickListener(this);
        mMutePrew.setOnClickListener(this);
        mOneScreen.setOnClickListener(this);
        mFourScreen.setOnClickListener(this);
        mNineScreen.setOnClickListener(this);
        mSixteenScreen.setOnClickListener(this);
        mFlunt.setOnClickListener(this);
        mLand_fluent.setOnClickListener(this);
        favorites.setOnClickListener(this);
        mNoImg.setOnClickListener(this);
        //横屏工具栏全部设置点击事件
        mLandVideoPrew.setOnClickListener(this);
        mLandScreenPrew.setOnClickListener(this);
        mLandPtzPrew.setOnClickListener(this);
        mLandClosePrew.setOnClickListener(this);
        mLandCloseAllPrew.setOnClickListener(this);
        mLandMutePrew.setOnClickListener(this);
        mLandfavorites.setOnClickListener(this);
        //所有云台相关设置触摸事件
        mUtcOkTx.setOnTouchListener(this);
        mUtcUpImg.setOnTouchListener(this);
        mUtcLeftImg.setOnTouchListener(this);
        mUtcDownImg.setOnTouchListener(this);
        mUtcRightImg.setOnTouchListener(this);
        mUtcAdd.setOnTouchListener(this);
        mUtcLess.setOnTouchListener(this);
        mUtcAddLand.setOnTouchListener(this);
        mUtcLessLand.setOnTouchListener(this);
        mUtcOkTxLand.setOnTouchListener(this);
        mUtcUpImgLand.setOnTouchListener(this);
        mUtcLeftImgLand.setOnTouchListener(this);
        mUtcDownImgLand.setOnTouchListener(this);
        mUtcRightImgLand.setOnTouchListener(this);

        initOnTouch();
    }

    /**
     * Chooses between the capture strip and the placeholder by list size; a null or empty list
     * shows the placeholder.
     */
    private void noImgShow() {
        if(datas!=null&&datas.size()>0){
            mPreviewRecycle.setVisibility(View.VISIBLE);
            noImgFrame.setVisibility(View.GONE);
        }else {
            mPreviewRecycle.setVisibility(View.GONE);
            noImgFrame.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Navigation arrows for the horizontal toolbar. They hide at either end and reappear when
     * scrolling away from an end. Each press restores them from the saved state, and each release
     * saves the state and then hides them.
     */
    private void initScroll() {
        //设置滚动监听
        mMyScroll.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {
            @Override
            public void onScrollMostRight() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollMostLeft() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromMostLeft() {
                //由最左边开始滚动
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollFromMostRight() {
                //由最右边开始滚动
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollDown() {
                //按下滚动界面
                //第一次进入滚动界面（判断是否是第一次进入{显示滚动方向右侧按钮}）
                if (isFirst) {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    // Only the very first press forces the right arrow on; after that the saved
                    // leftArrow and rightArrow states decide.
                    isFirst = false;
                } else {
                    //回显箭头
                    if (leftArrow) {
                        ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
                    } else {
                        ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                    }
                    if (rightArrow) {
                        ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    } else {
                        ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScrollUp() {
                //松手离开滚动界面
                //设置箭头状态，离开时隐藏，记录左右导航箭头状态
                leftArrow = ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).getVisibility() == View.VISIBLE;
                rightArrow = ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).getVisibility() == View.VISIBLE;
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Horizontal list laid out in reverse from the end, so position 0 sits at the right edge and
     * higher positions extend leftwards. Tapping an item or the placeholder opens the image
     * activity. A swipe calls deleteChoose, which only sends the delete command; the row is
     * removed when the 2061 reply arrives.
     */
    private void initRecyle() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        mPreviewRecycle.setLayoutManager(layoutManager);
        adapter = new PreviewRecycleAdapter(getContext());
        mPreviewRecycle.setAdapter(adapter);
        SimpleItemTouchCallback itemTouchCallback = new SimpleItemTouchCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mPreviewRecycle);
        mPreviewRecycle.addOnItemTouchListener(new OnRecyclerItemClickListener(mPreviewRecycle) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                Action.startImageActivity(getContext());
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
            }
        });
        adapter.setOnItemListener(new PreviewRecycleAdapter.OnItemListener() {
            @Override
            public void swipeDelete(List<ImageInfo> datas, int position) {
                //删除指定位置
                deleteChoose(datas,position);
            }
        });
    }


    /**
     * Single dispatcher for the toolbar, the landscape overlay, the capture placeholder and the
     * three options of the stream popup, which showPop wires to this listener. Most toolbar
     * actions first fold away the portrait PTZ panel so the normal button row is visible again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.land_favorites://收藏
            case R.id.favorites:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.chooseFavoritesAction();
                }
                break;
            case R.id.ptz_prew://云台
            case R.id.land_ptz_prew:
                // Both PTZ buttons are throttled under the portrait button's id.
                if (ButtonUtils.isFastDoubleClick(R.id.ptz_prew)) {
                    return;
                }
                // In landscape only the overlay PTZ panel toggles; in portrait the PTZ panel and
                // the normal button row swap places.
                if (screenIsLand) {
                    if (mUtcLlLand.getVisibility() != View.VISIBLE) {
                        mUtcLlLand.setVisibility(View.VISIBLE);
                    } else {
                        mUtcLlLand.setVisibility(View.GONE);
                    }
                } else {
                    if (mUtcLl.getVisibility() != View.VISIBLE) {
                        mUtcLl.setVisibility(View.VISIBLE);
                        mNotUtcLl.setVisibility(View.GONE);
                    } else {
                        mUtcLl.setVisibility(View.GONE);
                        mNotUtcLl.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.no_img:
                Action.startImageActivity(getContext());
                break;
            case R.id.one_screen://一分屏
            case R.id.nine_screen://九分屏
            case R.id.four_screen://四分屏
            case R.id.sixteen_screen://十六分屏
                // Example: tapping nine_screen calls screenTextNum(9), which highlights that icon
                // and sets 3 windows per side.
                if (ButtonUtils.isFastClick()) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.one_screen://一分屏
                        screenTextNum(1);
                        break;
                    case R.id.nine_screen://九分屏
                        screenTextNum(9);
                        break;
                    case R.id.four_screen://四分屏
                        screenTextNum(4);
                        break;
                    case R.id.sixteen_screen://十六分屏
                        screenTextNum(16);
                        break;
                }
                break;
            case R.id.video_prew://录像
            case R.id.land_video_prew:
                if (mUtcLl.getVisibility() == View.VISIBLE) {
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtils.isFastDoubleClick(R.id.video_prew)) {
                        return;
                    }
                    // Request code 1; doAction(1) is what calls record on the player, so recording
                    // happens only through that callback.
                    checkThePermisson(getContext(), new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1,
                            getString(R.string.write_permi));
                }
                break;
            case R.id.screen_prew://抓拍
            case R.id.land_screen_prew:
                mScreenPrew.setText(getString(R.string.screen));
                if (mUtcLl.getVisibility() == View.VISIBLE) {
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtils.isFastDoubleClick(R.id.video_prew)) {
                        return;
                    }
                    // Request code 2; doAction(2) takes the photo. The throttle key is the record
                    // button's id, shared with recording.
                    checkThePermisson(getContext(), new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2,
                            getString(R.string.write_permi));
                }
                break;
            case R.id.close_all_prew://全部关闭
            case R.id.land_close_all_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.close_all_prew)) {
                    return;
                }
                if (mUtcLl.getVisibility() == View.VISIBLE) {
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                // Applies to the whole page of players; allPlayStatus then relabels this button as
                // close all or reconnection.
                scrollPagePlayView.allPlayClose();
                break;
            case R.id.close_prew://关闭当前单个
            case R.id.land_close_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.close_prew)) {
                    return;
                }
                if (mUtcLl.getVisibility() == View.VISIBLE) {
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }

                // Acts on the selected window only; chooseIsPlaying labels this button close or
                // single reconnection.
                scrollPagePlayView.closePlayChoose();
                break;
            case R.id.mute_prew:
                //关闭声音
            case R.id.land_mute_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.mute_prew)) {
                    return;
                }
                if (mUtcLl.getVisibility() == View.VISIBLE) {
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                // Toggles sound on the player view; the icons change when the player calls
                // volume(boolean) back.
                scrollPagePlayView.volume();

                break;
            case R.id.flunt:
                //设置流畅度
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    // The stream choice opens only while the selected window is playing.
                    showPop(false);
                }
                break;
            case R.id.land_fluent:
                //横屏设置流畅度
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop(true);
                }
                break;
            // Stream ids sent to switchStream are hd 0, bd 1 and fluency 2, the same numbering
            // that stream2SetText and checkStreamAble use.
            case R.id.bd_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.bd_text));
                mLand_fluent.setText(getString(R.string.bd_text));
                scrollPagePlayView.switchStream(1);
                Toast.makeText(getContext(), R.string.bd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.hd_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.hd_text));
                mLand_fluent.setText(getString(R.string.hd_text));
                scrollPagePlayView.switchStream(0);
                Toast.makeText(getContext(), R.string.hd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.flu_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.fluency_tv));
                mLand_fluent.setText(getString(R.string.fluency_tv));
                scrollPagePlayView.switchStream(2);
                Toast.makeText(getContext(), R.string.fluency_tv, Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * Maps each PTZ control, portrait or landscape, to a utcControl code and passes the raw event:
     * add 0, less 1, up 2, down 3, left 4, right 5, ok 6. Returning true for every view keeps the
     * whole gesture with this listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.utc_ok_tx:
                //云台
            case R.id.utc_ok_tx_land:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(6, event);
                }
                break;
            case R.id.utc_add:
                //云台
            case R.id.utc_add_land:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(0, event);
                }
                break;
            case R.id.utc_less:
                //云台
            case R.id.utc_less_land:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(1, event);
                }
                break;
            case R.id.utc_up_img:
                //云台
            case R.id.utc_up_img_land:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(2, event);
                }
                break;
            case R.id.utc_left_img:
                //云台

            case R.id.utc_left_img_land:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(4, event);
                }
                break;
            case R.id.utc_down_img:
                //云台

            case R.id.utc_down_img_land:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(3, event);
                }
                break;
            case R.id.utc_right_img:
                //云台

            case R.id.utc_right_img_land:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.utcControl(5, event);
                }
                break;

        }
        return true;
    }

    /**
     * Checks the trimmed account and password from the account popup, then sends command 2054 with
     * valid and save set to 0; getResultSNLocale handles the reply. If that call is not accepted
     * (null result or non-zero), it sends command 2039 instead, answered in getResultSN. The
     * progress dialog shows only for an accepted request.
     */
    public void changeSNLocaleDevicePwd() {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        if(TextUtils.isEmpty(account)){
            ToastUtils.ToastMessage(getActivity(), getString(R.string.device_account_null));
            // On an empty field the focus moves to it and nothing is sent.
            accountPopup.getView(R.id.account).requestFocus();
            return;
        }
        if(TextUtils.isEmpty(pwd)){
            ToastUtils.ToastMessage(getActivity(), getString(R.string.psw_null));
            accountPopup.getView(R.id.password).requestFocus();
            return;
        }
        String param = String.format("{\"device_id\":\"%s\",\"account\":\"%s\",\"password\":\"%s\",\"valid\":%d,\"save\":%d}",
                device_id, account, pwd,0, 0);
        Result r = BitdogInterface.getInstance().exec(2054, param,1);
        if(r != null && r.getExecResult() == 0){
            showProgressDialog();
        }else {
            String param2 = String.format("{\"device_id\":\"%s\",\"account\":\"%s\",\"password\":\"%s\"}",
                    device_id, account, pwd);
            r = BitdogInterface.getInstance().exec(2039, param2,1);
            if(r.getExecResult()==0){
                showProgressDialog();
            }
        }

    }
    /**
     *  返回检查账户通道
     * @param r
     */
    @Subscribe
    public void getResultSNLocale(Result r) {
        // EventBus delivers every Result to both this method and changeDvicePwd, and each filters
        // by command; this one handles only 2054. Codes 10015 and 10016 end with the offline and
        // wrong-credentials toasts. Success with an EqupInfo payload replays all players after 1.5
        // s. Success without it resends the stored device_id, account and password as command
        // 2039.
        if(r==null){
            return;
        }
        if(r.getCmd() == 2054){
            if(r.getExecResult() == 10015){
                 //设备不在线 则不能修改账户密码了
                dismissProgressDialog();
                ToastUtils.ToastMessage(getActivity(), getString(R.string.device_offline));
            }else if(r.getExecResult() == 10016){
                dismissProgressDialog();
                ToastUtils.ToastMessage(getActivity(), getString(R.string.device_account_password_error));
            }else if(r.getExecResult() == 0) {
                if(r.getObj()!=null&&
                        r.getObj() instanceof EqupInfo){
                    //账户密码正确，则进行下一步
                    dismissProgressDialog();
                    // Replays 1.5 s later on the main thread, and only if the fragment is then
                    // visible and not paused.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isShowing()&&!isRunPause()) {
                                scrollPagePlayView.playAll();
                                ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                            }
                        }
                    }, 1500);
                }else {
                    String param2 = String.format("{\"device_id\":\"%s\",\"account\":\"%s\",\"password\":\"%s\"}",
                            device_id, account, pwd);
                    Result r2 = BitdogInterface.getInstance().exec(2039, param2,1);
                    if(r2.getExecResult()==0){
                        showProgressDialog();
                    }
                }
            }else {
                // Any other code goes to handleError.
                handleError(r.getExecResult(),r.getCmd(),r.getObj());
            }
        }
    }
    /**
     * Handles the 2039 reply from either path above. The progress dialog closes first whatever the
     * result, and on success players replay at once, without the 1.5 s delay, only while visible
     * and not paused.
     */
    @Subscribe
    public void getResultSN(SerialNumberDeviceInfoEvent r) {
        if(r==null){
            return;
        }
        if(r.getCmd() == 2039){
            dismissProgressDialog();
            if(r.getResultCode()==0){
                if (isShowing()&&!isRunPause()) {
                    scrollPagePlayView.playAll();
                    ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                }
            }else {
                handleError(r.getResultCode(),r.getCmd(),r.getErrMsg());
            }
        }
    }

    /**
     * Same checks as changeSNLocaleDevicePwd, then command 2036 with the credentials as local_user
     * and local_pwd; changeDvicePwd handles the reply.
     */
    public void changeDevicePwd() {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();

        if(TextUtils.isEmpty(account)){
            ToastUtils.ToastMessage(getActivity(), getString(R.string.device_account_null));
            accountPopup.getView(R.id.account).requestFocus();
            return;
        }
        if(TextUtils.isEmpty(pwd)){
            ToastUtils.ToastMessage(getActivity(), getString(R.string.psw_null));
            accountPopup.getView(R.id.password).requestFocus();
            return;
        }

        String param = String.format("{\"device_id\":\"%s\",\"local_user\":\"%s\",\"local_pwd\":\"%s\"}",
                device_id, account, pwd);
        int ret = BitdogInterface.getInstance().exec(2036, param,1).getExecResult();
        if(ret == 0){
            showProgressDialog();
        }
    }

    /**
     * Sends command 2048 describing the device through DirectInfo, with old_url from
     * getDeviceConnectServer plus the popup's account and password; changeDvicePwd handles the
     * reply.
     */
    public void changeDirectDevice(EqupInfo device) {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        DirectInfo info = device.createDirectInfo();
        String json = "{\"old_url\":\"%s\",\"deviceType\":\"%s\",\"deviceName\":\"%s\"," +
                "\"ip\":\"%s\",\"port\":\"%s\",\"user\":\"%s\",\"password\":\"%s\"," +
                "\"channelNumber\":\"%s\"}";
        int ret = BitdogInterface.getInstance().exec(2048,
                String.format(json, device.getDeviceConnectServer(),
                        info.getDeviceType(), info.getDeviceName(),
                        info.getIp(), info.getPort(),
                        account, pwd,
                        info.getChannelNumber()),1).getExecResult();
        if(ret == 0){
            showProgressDialog();
        }
    }


    /**
     * Marks a delete as pending and saves the position, then asks for the file to be deleted with
     * command 2061. Nothing leaves the list until changeDvicePwd sees a successful reply.
     */
    private void deleteChoose(List<ImageInfo> datas, int position) {
        previewTag = true;
        adapterPosition = position;
        ImageInfo info = datas.get(adapterPosition);
        String json = "{\"path\":\"%s\",\"file_name\":\"%s\",\"playMode\":%d}";
        BitdogInterface.getInstance().exec(2061, String.format(json,info.getPath(),
                info.getFileName(),info.getPlayMode()),1);
    }

    /**
     * Called by the player view through ScreenDoubleListener.
     */
    @Override
    public void singleScrollScreen() {
        //切换为高清码流
        scrollPagePlayView.switchStream(0);
    }

    /**
     * 设备重置及删除截图返回数据获取
     *
     * @param r
     */
    @Subscribe
    public void changeDvicePwd(Result r) {
        // A null Result still closes the progress dialog left by a pending credential request.
        if(r==null){
            dismissProgressDialog();
            return;
        }
        // Replies to 2036 and 2048: success replays all players after 1.5 s if the fragment is
        // still visible and not paused, and failure reports through handleError only while
        // visible. The dialog closes in both cases.
        if(r.getCmd() == 2036||
        r.getCmd()==2048){
            KLog.getInstance().e("PreviewFragment----changeDvicePwd--result--- %s",r).print();
            if(r.getExecResult() == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()&&!isRunPause()) {
                            scrollPagePlayView.playAll();
                            ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                        }
                    }
                }, 1500);
            }else {
                if (isShowing()) {
                     handleError(r.getExecResult(),r.getCmd(),r.getObj());
                }
            }
            dismissProgressDialog();
        }else if(r.getCmd() == 2061){
            if(r.getExecResult() == 0){
                // A 2061 reply is applied only if this fragment has a delete pending and the list
                // is not empty. Example: swiping position 2 of five captures removes datas[2] in
                // the posted task and animates that row out, leaving four.
                if(datas==null||datas.size()==0){
                    return;
                }
                if(!previewTag){
                    return;
                }
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Size is checked again inside the task because onPause may have emptied
                        // the list in the meantime.
                        if(datas.size()>0){
                            datas.remove(adapterPosition);
                            adapter.notifyItemRemoved(adapterPosition);
                        }
                        noImgShow();
                    }
                },3);

                ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                previewTag = false;
            }else{
                previewTag = false;
                handleError(r.getExecResult(),r.getCmd(),r.getObj());
            }
        }
    }

    /**
     * Builds a new stream popup each time from the current label and from which of hd (0), bd (1)
     * and fluency (2) the selected window supports. It wires the three options to onClick and
     * anchors the popup to the portrait or landscape stream label.
     */
    public void showPop(boolean isLand) {
        boolean hd_Type = scrollPagePlayView.checkStreamAble(0);
        boolean bd_Type = scrollPagePlayView.checkStreamAble(1);
        boolean flu_Type = scrollPagePlayView.checkStreamAble(2);
        if (isLand) {
            popup = (ChangeStreamPopup) new ChangeStreamPopup(getContext(),lp,
                    mLand_fluent.getText().toString(),
                    hd_Type,bd_Type,flu_Type).createPopup();
        } else {
            popup = (ChangeStreamPopup) new ChangeStreamPopup(getContext(),lp,
                    mFlunt.getText().toString(),
                    hd_Type,bd_Type,flu_Type).createPopup();
        }
        bd = popup.getView(R.id.bd_resolution);
        hd = popup.getView(R.id.hd_resolution);
        flu = popup.getView(R.id.flu_resolution);
        popup.bdTextOnClickListener(this).fluTextOnClickListener(this).hdTextOnClickListener(this);
        if (isLand) {
            popup.showAtAnchorView(mLand_fluent, 4, 0, 0, 0);
        } else {
            popup.showAtAnchorView(mFlunt, 4, 0, 0, 0);
        }

    }

    /**
     * Opens at most one account popup at a time, and stores device_id for the credential requests
     * and their retries. It fills in the device's local user and allows editing the account only
     * for direct devices. Confirm picks the request: direct devices go to changeDirectDevice,
     * SN-locale devices to changeSNLocaleDevicePwd, and all others to changeDevicePwd.
     */
    private void showAccountPop(final EqupInfo device){
        if(accountPopup!=null&&accountPopup.isShowing()){
            return;
        }
        device_id = device.getEqupId();
        accountPopup = (AccountPopup) new AccountPopup(getContext()).createPopup();
        accountPopup.setTitleText(device_id);
        accountPopup.setAccount(device.getLocalUser());
        accountPopup.setAccountEnable(device.isDirect());
        accountPopup.sureTextOnClickListener(v->{
            if(device.isDirect()){
                accountPopup.dismiss();
                changeDirectDevice(device);
            }else {
                if(device.checkIsSNLocaleDevice()){
                    changeSNLocaleDevicePwd();
                }else {
                    changeDevicePwd();
                }
                accountPopup.dismiss();
            }
        });
        if(accountPopup!=null&&!accountPopup.getPopupWindow().isShowing()){
            accountPopup.showAtLocation(views.findViewById(R.id.review_layout).getRootView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 设置左上角播放窗口数量及屏幕格式
     *
     * @param i
     */
    public void screenTextNum(int i) {
        // Highlights one of the four layout icons and passes the number of windows per side to the
        // player: 1 gives 1, 4 gives 2, 9 gives 3, 16 gives 4. Any other count changes nothing.
        switch (i) {
            case 1:  //1窗口
                mOneScreen.setImageResource(R.drawable.one_screen_red_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_3x);
                scrollPagePlayView.setScreenNumber(1);
                break;
            case 4: //4窗口
                mOneScreen.setImageResource(R.drawable.one_screen_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_red_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_3x);
                scrollPagePlayView.setScreenNumber(2);
                break;
            case 9: // 9窗口
                mOneScreen.setImageResource(R.drawable.one_screen_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_red_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_3x);
                scrollPagePlayView.setScreenNumber(3);
                break;
            case 16: //16窗口
                mOneScreen.setImageResource(R.drawable.one_screen_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_red_3x);
                scrollPagePlayView.setScreenNumber(4);
                break;
        }
    }

    /**
     * 设置流畅度显示
     */
    private void stream2SetText(int stream){
        // Returns early before the views are bound. Values outside 0 to 2 show fluency if the
        // selected window supports stream 2, and bd otherwise.
        if(mFlunt==null){
            return;
        }
        switch (stream){
            case 2:
                mFlunt.setText(R.string.fluency_tv);
                mLand_fluent.setText(R.string.fluency_tv);
                break;
            case 1:
                mFlunt.setText(R.string.bd_text);
                mLand_fluent.setText(R.string.bd_text);
                break;
            case 0:
                mFlunt.setText(R.string.hd_text);
                mLand_fluent.setText(R.string.hd_text);
                //高清呈现
                break;
            default:
                //不同设备不同码流
                if(scrollPagePlayView.checkStreamAble(2)){
                    //FL可用
                    mFlunt.setText(R.string.fluency_tv);
                    mLand_fluent.setText(R.string.fluency_tv);
                }else {
                    mFlunt.setText(R.string.bd_text);
                    mLand_fluent.setText(R.string.bd_text);
                }
                break;
        }
    }
    /**
     * 保存截图path（按照时间）
     */
    private void saveImageinfo(ImageInfo info){
        // Adds the capture to datas at once. A posted task then hands the list to the adapter and,
        // 200 ms later, scrolls to the last position and refreshes. A null capture is ignored.
        if(info==null){
            return;
        }
        datas.add(info);
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //抓拍后刷新列表
                noImgShow();
                adapter.setData(datas);
                mPreviewRecycle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPreviewRecycle.scrollToPosition(adapter.getItemCount()-1);
                        adapter.notifyDataSetChanged();
                    }
                },200);
            }
        },3);

    }
    @Override
    public void takePhoto(ImageInfo imgInfo) {
        if(imgInfo!=null){
            saveImageinfo(imgInfo);
        }
    }

    /**
     * Recordings join the same strip as photos.
     */
    @Override
    public void record(ImageInfo vfInfo) {
        saveImageinfo(vfInfo);
    }

    /**
     * Swaps the record icon on both toolbars; ignored once the fragment is detached.
     */
    @Override
    public void isRecording(boolean flag) {
      if(!isAdded()){
          return;
      }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                /**** 判断当前是否在录像 ****/
                if (flag) {
                    //正在录像时
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_video_recording_3x),
                            null, null);
                    mLandVideoPrew.setImageResource(R.drawable.land_icon_video_recording_3x);
                } else {
                    //没有录像时
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x),
                            null, null);
                    mLandVideoPrew.setImageResource(R.drawable.land_icon_index_video3x);
                }
            }
        },3);

    }


    /**
     * Delivered on the main thread. Only the reply to this fragment's own picker request (tag 91)
     * with tag2 0 replaces the player's device set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceList(DeviceListEvent event){
        if(event!=null){
            if(event.getTag() == PreviewFragment.requestCode){
                if(event.getTag2()==0){
                    scrollPagePlayView.setResource(event.getObj());
                }
            }
        }
    }

    /**
     * Ignored in landscape. Opens the device picker with the player's current devices; isAddClick
     * keeps the players running meanwhile.
     */
    @Override
    public void addClick() {
        if(!screenIsLand){
            isAddClick = true;
            DeviceManagerActivity.start(getActivity(),1,scrollPagePlayView.getPlayerDevices(),
                    PreviewFragment.requestCode);
        }
    }

    /**
     * Stores the selected window's state in onPlay at once, so the click gates see it before the
     * repaint. The close button then reads close while checkDefault is false and single
     * reconnection while it is true.
     */
    @Override
    public void chooseIsPlaying(final int active) {
        if(!isAdded()){
            return;
        }
        onPlay = active;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(!isAdded()){
                    return;
                }
                if(!ScrollPagePlayerView.checkDefault(onPlay)){
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                    mLandClosePrew.setImageResource(R.drawable.icon_index_close3x);
                }else{
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                    mLandClosePrew.setImageResource(R.drawable.icon_one_reconnect_3x);
                }
            }
        },3);

    }

    /**
     * isOpen true shows the btn_mute icons and false the mute-off icons, on both toolbars.
     */
    @Override
    public void volume(final boolean isOpen) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //声音图标
                if(!isAdded()){
                    return;
                }
                if(isOpen){
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                    mLandMutePrew.setImageResource(R.drawable.land_btn_mute3x);
                }else{
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute_off_3x), null, null);
                    mLandMutePrew.setImageResource(R.drawable.land_btn_mute_off_3x);
                }
            }
        },3);

    }

    /**
     * Attachment is checked before posting and again inside the task, because the fragment can
     * detach in between.
     */
    @Override
    public void favoritesStatus(final boolean isFavorites) {
        //收藏按钮状态切换
        if(!isAdded()){
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(!isAdded()){
                    return;
                }
                if(isFavorites){
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_on), null, null);
                    mLandfavorites.setImageResource(R.drawable.land_btn_favorites_on);
                }else{
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_nor), null, null);
                    mLandfavorites.setImageResource(R.drawable.land_btn_favorites_nor);
                }
            }
        },3);

    }

    /**
     * While visible, true turns the time computation in SystemEventService on and false turns it
     * off. The close-all button then reads close all or reconnection to match.
     */
    @Override
    public void allPlayStatus(boolean allScreenHasPlay) {

        //播放器状态切换
        if(isShowing()){
            SystemEventService s = getSystemEventService();
            if(s!=null){
                if(allScreenHasPlay){
                    s.setTimeCompute(true);
                }else{
                    s.setTimeCompute(false);
                }
            }
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(allScreenHasPlay){
                    mCloseAllPrew.setText(getString(R.string.close_all));
                    mCloseAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                    mLandCloseAllPrew.setImageResource(R.drawable.btn_close_all3x);
                }else{
                    mCloseAllPrew.setText(getString(R.string.reconnection));
                    mCloseAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_recon_all3x), null, null);
                    mLandCloseAllPrew.setImageResource(R.drawable.btn_recon_all3x);
                }
            }
        },3);
    }

    /**
     * Example: 3 of 4 windows playing shows 3/4. Unlike the other callbacks, this one writes the
     * view directly without posting.
     */
    @Override
    public void playNum(int played, int total) {
        //设置播放窗口数量
        play_size.setText(played + "/" + total);
    }

    /**
     * Only the label changes, in a posted task; stream2SetText holds the mapping.
     */
    @Override
    public void stream(final int stream) {
        //设置流畅度
        KLog.getInstance().d("Previewfragment##stream stream = %d",stream).ws(5).print();
        BitdogInterface.getInstance().post(
                new Runnable() {
                    @Override
                    public void run() {
                        stream2SetText(stream);
                    }
                }, 3);
    }

    /**
     * Acts only while visible. A false check result closes everything, then a second posted task
     * sleeps 2 s, hides the progress dialog and replays all players. A true result asks for
     * credentials through showAccountPop instead.
     */
    @Override
    public void playCheckError(EqupInfo device,boolean checkAccountResult) {
        BitdogInterface.getInstance().post(
                new Runnable() {
                    @Override
                    public void run() {
                        if(isShowing()){
                            if(!checkAccountResult){
                                showProgressDialog();
                                closeAll();
                                BitdogInterface.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(2000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dismissProgressDialog();
                                        if(scrollPagePlayView!=null){
                                            scrollPagePlayView.playAll();
                                        }
                                    }
                                },1);
                            }else {
                                showAccountPop(device);
                            }
                        }
                    }
                }, 3);
    }

    /**
     * Receives the number of windows per side and squares it for screenTextNum. Example: 3 gives
     * 9, which highlights the nine icon and sets 3 per side. A single window switches to stream 0;
     * a larger layout sends -1 to switchStream and folds away both PTZ panels.
     */
    @Override
    public void playScreenSize(final int screenSize) {
        //按行列数设置分屏
        screenTextNum((int) Math.pow(screenSize, 2));
        if (screenSize == 1) {
            scrollPagePlayView.switchStream(0);
        } else {
            scrollPagePlayView.switchStream(-1);
            if (mUtcLl.getVisibility() == View.VISIBLE) {
                mUtcLl.setVisibility(View.GONE);
                mNotUtcLl.setVisibility(View.VISIBLE);
            }
            if (mUtcLlLand.getVisibility() == View.VISIBLE) {
                mUtcLlLand.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The playback and face-analysis callbacks below have no effect on the live preview.
     */
    @Override
    public void playbackTime(Calendar calendar) {

    }

    @Override
    public void playbackAllTime(List<TVideoFile> tvideo) {

    }

    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> results) {
    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo faceAttr) {
    }


    /**
     * When talk starts, the old ticker and any pending start are removed before countTimer starts
     * a fresh ticker, so only one counts. When talk stops, the popup hides and both callbacks are
     * removed.
     */
    @Override
    public void talkStatus(final boolean isTalking) {
        if(!isAdded()){
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
               if(isTalking){
                   handler.removeCallbacks(timerRunnable);
                   handler.removeCallbacks(openTalkRunnable);
                   countTimer();
                   if(talkPopup!=null&&!talkPopup.isShowing()){
                       talkPopup.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                   }
                   talkPopup.setTalkImage(R.drawable.voice);
                   talkPopup.setTalkTip(getString(R.string.talk_tip_tx));
               }else {
                   if(talkPopup!=null&&talkPopup.isShowing()){
                       talkPopup.dismiss();
                   }
                   handler.removeCallbacks(timerRunnable);
                   handler.removeCallbacks(openTalkRunnable);
               }
            }
        },3);
    }

    /**
     * While either tips popup is up, the activity is locked to portrait, tracking stays stopped,
     * and the method returns before any layout change. Otherwise it closes transient popups and
     * switches between the bottom toolbar (orientation 1, portrait) and the overlay toolbar with
     * its auto-hide timer (orientation 2, landscape). It then announces the change over EventBus
     * and tells the player to relayout, replaying only when visible.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        if(getActivity()==null){
            return;
        }
        if(timeTipsPop!=null&&timeTipsPop.isShowing()){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenOrientationUtil.getInstance().stop();
            return;
        }
        if(flowTipsPop!=null&&flowTipsPop.isShowing()){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenOrientationUtil.getInstance().stop();
            return;
        }
        // An ongoing talk is cut short on rotation: the popup hides and pending callbacks go,
        // though closeTalk is not called here.
        if (talkPopup != null && talkPopup.isShowing()) {
            talkPopup.dismiss();
            if(handler!=null){
                if(timerRunnable!=null&&openTalkRunnable!=null){
                    handler.removeCallbacks(timerRunnable);
                }
            }
            handler.removeCallbacks(openTalkRunnable);
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        if (configuration.orientation == 1) {
            screenIsLand = false;
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
            if (bottomView != null) {
                bottomView.setVisibility(View.VISIBLE);
            }
            if(line_view!=null){
                line_view.setVisibility(View.INVISIBLE);
            }
            land_type.setVisibility(View.GONE);
            mTimer.cancel();
            KLog.getInstance().e("PreviewFragment onResume mConfiguration------2").print();
            EventBus.getDefault().post(new EventClientRequestManager("orientation_portrait"));
        }
        if (configuration.orientation == 2) {
            screenIsLand = true;
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
            if (bottomView != null) {
                bottomView.setVisibility(View.GONE);
            }
            if(line_view!=null){
                line_view.setVisibility(View.GONE);
            }
            land_type.setVisibility(View.VISIBLE);
            mTimer.start();
            KLog.getInstance().e("PreviewFragment onResume mConfiguration------3").print();
            EventBus.getDefault().post(new EventClientRequestManager("orientation_landscape"));
        }
        // hvChangedDontPlay is used while hidden so a rotation does not start playback behind
        // another screen.
        if (scrollPagePlayView != null) {
            if (isShowing()) {
                scrollPagePlayView.hvChanged(configuration.orientation);
            } else {
                scrollPagePlayView.hvChangedDontPlay(configuration.orientation);
            }
        }
        // Both PTZ panels fold away on every rotation, so the new orientation opens with the
        // normal controls.
        if (mUtcLlLand.getVisibility() == View.VISIBLE) {
            mUtcLlLand.setVisibility(View.GONE);
        }
        if (mUtcLl.getVisibility() == View.VISIBLE) {
            mUtcLl.setVisibility(View.GONE);
            mNotUtcLl.setVisibility(View.VISIBLE);
        }
        // The landscape favorites button follows the same login rule as favoritesShow.
        if(needFavoritesView&&"true".equals(BitdogInterface.getInstance().getData("islogin"))){
            mLandfavorites.setVisibility(View.VISIBLE);
        }else {
            mLandfavorites.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the request codes used with checkThePermisson: 1 records, 2 captures and 5 sets the
     * talk permission flag. Other codes reach only the base class.
     */
    @Override
    public void doAction(int action) {
        super.doAction(action);
        switch (action){
            case 1:
                scrollPagePlayView.record();
                break;
            case 2:
                scrollPagePlayView.takePhoto();
                break;
            case 5:
                hasVoicePermiss = true;
                break;
        }
    }

    /**
     * Reloads label text in the new language. The stream and close labels go back to fluency and
     * close whatever the current state, until the next stream, chooseIsPlaying or allPlayStatus
     * callback rewrites them.
     */
    @Override
    public void languageChanged() {
        mFlunt.setText(getString(R.string.fluency_tv));
        mLand_fluent.setText(getString(R.string.fluency_tv));
        mVideoPrew.setText(getString(R.string.video));
        mScreenPrew.setText(getString(R.string.screen));
        mPtzPrew.setText(getString(R.string.ptz));
        mMutePrew.setText(getString(R.string.mute));
        favorites.setText(getString(R.string.favorite));
        mClosePrew.setText(getString(R.string.close));
        mPreTalk.setText(R.string.talk_img_tx);
        mCloseAllPrew.setText(getString(R.string.close_all));
        if(scrollPagePlayView!=null){
            scrollPagePlayView.changeLanguage();
        }

    }

    /**
     * Any login result re-evaluates favorites visibility in a posted task.
     */
    @Subscribe
    public void loginEvent(LoginResult result){
        if(result!=null){
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    favoritesShow();
                }
            },3);
        }
    }

    /**
     * Hiding is left to AnimationTool.BottomOut. showView makes the view visible first so BottomIn
     * has a visible view to animate.
     */
    private void dissmissView(View view){
        AnimationTool.BottomOut(getContext(),view);
    }

    private void showView(View view){
        view.setVisibility(View.VISIBLE);
        AnimationTool.BottomIn(getContext(),view);
    }
}
