/*
 * Shows live video from the selected devices in a VRView and puts the controls around it. These
 * are a portrait action bar with record, screenshot, close, mute and press-to-talk buttons, two
 * rows of mode buttons that exist in portrait and landscape copies, and a horizontal strip of
 * captured images. The VRView reports back through the PlayerView.PageListener callbacks, and
 * these update the shared onPlay state and change widgets on a runnable posted through
 * BitdogInterface. EventBus carries the rest. NotifyTips events drive the viewing-time and
 * data-usage popups, Result events finish the account and delete commands, and DeviceListEvent
 * hands the chosen devices to the player. init registers with EventBus and with the host
 * activity's touch dispatch, and onDestroyView undoes both.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.Manifest;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.bean.EventClientRequestManager;
import com.fenlenia.lsplat.bitdog.helper.OnRecyclerItemClickListener;
import com.fenlenia.lsplat.bitdog.helper.SimpleItemTouchCallback;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceManagerActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.PreviewRecycleAdapter;
import com.fenlenia.lsplat.bitdog.ui.dialog.AgreementPopUtils;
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
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.FileUtil;
import com.player.view.PlayerView;
import com.player.view.ScrollPagePlayerView;
import com.player.view.VRView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VRFragment extends BaseFragment implements View.OnClickListener, PlayerView.PageListener {
    /**
     * Passed to DeviceManagerActivity.start in addClick and compared with event.getTag() in
     * getDeviceList, so only a device list answering this fragment's own request reaches
     * setResource.
     */
    private static final int requestCode = 93;
    private PreviewRecycleAdapter adapter;
    private VRView scrollPagePlayView;
    private MyRecycleView mPreviewRecycle;
    private LinearLayout mStatus;
    private ImageView mStatus1;
    private ImageView mStatus2;
    private TextView mVideoPrew;
    private TextView mScreenPrew;
    private TextView mClosePrew;
    private TextView mCarouselVr;
    private TextView mMutePrew;
    private TextView mVrTalk;
    private RelativeLayout model_sel;
    private FrameLayout vr_sta;
    private RelativeLayout bottomView;
    public  TextView mFlunt;
    public  TextView mLand_fluent;
    private View line_view;
    private LinearLayout btn_linear;
    private RelativeLayout add_linear_rel;
    private ImageView mNoImage;
    private LinearLayout mSideHang;
    private LinearLayout mTopHang;
    private ImageView mShang1;
    private ImageView mShang2;
    private ImageView mThang1, mThang2, mThang3, mThang4, mThang5, mThang6;
    private LinearLayout land_top_hang;
    private LinearLayout land_side_hang;
    private ImageView mLandShang1;
    private ImageView mLandShang2;
    private ImageView mLandThang1, mLandThang2, mLandThang3, mLandThang4, mLandThang5, mLandThang6;
    private LinearLayout mLandSta;
    private TextView play_size;
    private FrameLayout noImgFrame;
    /**
     * The same list instance is given to the adapter in initRecyle. saveImageinfo appends to it, a
     * successful delete result removes from it, and onPause empties it, each followed by an
     * adapter notification.
     */
    private ArrayList<ImageInfo> datas=new ArrayList<>();
    /**
     * Set to 2 whenever one of the six top-row buttons (thang1..thang6) is chosen and to 1 for the
     * side-row buttons (shang1, shang2, or the status2 path). The status1 and status2 handlers
     * read it to decide whether the player mode must change. initView leaves it at 2.
     */
    private int nitialState=1;
    /**
     * Holds the last mode button chosen: 1 for thang2 or status1, 2 for thang1, 3 to 6 for thang3
     * to thang6, 7 for shang1 or status2, 8 for shang2. A second click on the selected button
     * breaks out early, so vrModeSwitch is not sent again.
     */
    private int currSelect=1;
    /**
     * Set true only when thang4 is selected and false for every other mode choice.
     */
    private boolean isCarousel=false;

    /**
     * Last play state received in chooseIsPlaying, and 0 after the close button or
     * allPlayStatus(false). ScrollPagePlayerView.checkPlaying and checkDefault test it before any
     * action that needs a live stream.
     */
    private int onPlay = 0;

    public ChangeStreamPopup popup;
    private TextView bd, flu, hd;

    /**
     * vrTag and adapterPosition are set by deleteChoose before command 2061 is sent. The 2061
     * result handler removes a row only while vrTag is true and clears it again on success or
     * failure.
     */
    private boolean vrTag=false;
    private int adapterPosition;
    /**
     * The layout params of mVideoPrew, shared by all five bottom buttons after setBottomNum, and
     * also passed to ChangeStreamPopup in showPop.
     */
    private ViewGroup.LayoutParams lp;
    public AccountPopup accountPopup;
    private String account, pwd;
    private String device_id;
    /**
     * Screen size in pixels, read in init before initView because setBottomNum divides width by
     * five.
     */
    private int width;
    private int height;
    private AppSettingPopup mVrAgreementPop;
    private TalkPopup talkPopup;
    private Handler handler;
    /**
     * Becomes true only in doAction(5), the request code given to checkThePermisson for
     * RECORD_AUDIO, and is never reset here. Press-to-talk opens the talk only while it is true.
     */
    private boolean hasVoicePermiss = false;
    private TimeFlowTipsPop timeTipsPop;
    private TimeFlowTipsPop flowTipsPop;
    /**
     * Updated in onConfigurationChanged. It picks the animation in showView and dissmissView and
     * changes what the activity-level touch listener does.
     */
    private boolean screenIsLand = false;

    private BaseActivity.MyOnTouchListener myOnTouchListener;


    /**
     * Created anew by countTimer. It reposts itself every second, so it stops only when
     * handler.removeCallbacks gets this same instance.
     */
    private Runnable timerRunnable;
    /**
     * Posted with a delay when a talk press comes soon after the previous release. It checks the
     * play state again when it runs, because playback may have stopped during the delay.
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
     * Hides the landscape control bar and any open stream popup five seconds after start; the
     * ticks do nothing. It is started on entering landscape and on every ACTION_UP there, and
     * cancelled on ACTION_DOWN and on returning to portrait, so the bar stays while a finger is
     * down and fades five seconds after release.
     */
    private CountDownTimer timer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            if (mLandSta.getVisibility() == View.VISIBLE) {
                dissmissView(mLandSta);
            }
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
    };

    private Context context = getContext();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All view setup lives in init, so the returned view is fully bound, with listeners and
        // popups, before the framework attaches it.
        return init(R.layout.fragment_vr);
    }

    /**
     * Order matters here. The screen size must be read before initView, whose setBottomNum divides
     * width by five. initView must run before initRecyle and before the touch listener can reach
     * mLandSta or mTopHang. The handler is created last, bound to the calling thread's looper, and
     * is used by the talk runnables and the delayed playAll.
     */
    public View init(int layoutId) {
        View view = View.inflate(getContext(), layoutId, null);
        EventBus.getDefault().register(this);
        initFragmentTouch();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width = windowManager.getDefaultDisplay().getWidth();
        height = windowManager.getDefaultDisplay().getHeight();
        initView(view);
        initRecyle(view);
        // The viewing-time popup. Both buttons stop the service's time count and let the screen
        // rotate again; only the confirm button also closes every playing stream.
        this.timeTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();
        timeTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService eventService =getSystemEventService();
                if (eventService != null) {
                    eventService.setTimeCompute(false);
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        timeTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService eventService =getSystemEventService();
                if (eventService != null) {
                    eventService.setTimeCompute(false);
                }
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });

        // The data-usage popup. Cancel turns the service's flow tips off. Confirm closes all
        // streams, also closes a time popup if one is open, and turns flow tips back on.
        this.flowTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();
        flowTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService eventService = getSystemEventService();
                if (eventService != null) {
                    eventService.setNeedTipsFlow(false);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        flowTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                if (timeTipsPop !=null && timeTipsPop.isShowing()){
                    SystemEventService eventService = getSystemEventService();
                    if (eventService != null) {
                        eventService.setTimeCompute(false);
                    }
                    // The text is blanked before dismissing so a later showing never displays a
                    // stale countdown.
                    timeTipsPop.setContentText("");
                    timeTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(getActivity());
                }

                SystemEventService eventService = getSystemEventService();
                if (eventService != null) {
                    eventService.setNeedTipsFlow(true);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());

            }
        });
        // Looper.myLooper() binds the handler to the thread that runs init. Runnables posted by
        // the talk code run on that thread.
        handler = new Handler(Looper.myLooper());
        return view;
    }

    /**
     * Builds a touch hook that sees every touch of the host activity before normal dispatch. It
     * returns false, so touches still reach their views. In landscape it keeps the control bar
     * visible while a finger is down. In portrait a touch-down hides any open mode row.
     */
    private void initFragmentTouch() {

        myOnTouchListener = new BaseActivity.MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (screenIsLand) {
                            timer.cancel();
                            if (mLandSta.getVisibility() != View.VISIBLE) {
                                showView(mLandSta);
                            }
                        } else {
                            if (mTopHang != null && mTopHang.getVisibility() == View.VISIBLE) {
                                dissmissView(mTopHang);
                            }
                            if (mSideHang != null && mSideHang.getVisibility() == View.VISIBLE) {
                                dissmissView(mSideHang);
                            }
                            // Asks mTopHang's parent not to intercept the rest of this gesture.
                            mTopHang.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (screenIsLand) {
                            timer.start();
                        }

                        break;
                }
                return false;
            }
        };
        ((BaseActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);

    }

    /**
     * Runs for each NotifyTips event from SystemEventService, but only while the fragment is
     * showing. isShowing is tested again inside the posted runnable because the fragment may be
     * hidden before it runs. When nothing is playing, the matching counter is reset and open tip
     * popups are closed, so no warning is shown for idle video.
     */
    @Subscribe
    public void tips(SystemEventService.NotifyTips notifyTips) {
        if (notifyTips != null && isShowing()) {

            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {

                    if (!isShowing()) {
                        return;
                    }

                    if (ScrollPagePlayerView.checkDefault(onPlay)) {

                        if (notifyTips.getCmd() == SystemEventService.NotifyTips.TIME_TIPS){
                            SystemEventService eventService =getSystemEventService();
                            if (eventService != null) {
                                eventService.setTimeCompute(false);
                            }

                        }
                        if (notifyTips.getCmd() == SystemEventService.NotifyTips.FLOW_TIPS){
                            SystemEventService eventService = getSystemEventService();
                            if (eventService != null) {
                                eventService.setNeedTipsFlow(true);
                            }
                        }

                        if (flowTipsPop != null && flowTipsPop.isShowing()){
                            flowTipsPop.setContentText("");
                            flowTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if (timeTipsPop != null && timeTipsPop.isShowing()){
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }

                        return;
                    }

                    // For TIME_TIPS and FLOW_TIPS, a positive value updates or shows the warning.
                    // A value of zero or less means the limit was reached, and every stream is
                    // closed. Example: value 5 fills R.string.time_after with 5 and shows the
                    // popup if it is not already up.
                    int value = notifyTips.getValue();
                    if (notifyTips.getCmd() == SystemEventService.NotifyTips.TIME_TIPS) {
                        if (value > 0) {
                            if (timeTipsPop !=null){
                                timeTipsPop.setContentText(getString(R.string.time_after,value));
                                if (!timeTipsPop.isShowing()) {
                                    // Rotation is stopped while a tip popup is centred on the
                                    // content view. Each path that dismisses the popup starts it
                                    // again.
                                    ScreenOrientationUtil.getInstance().stop();
                                    timeTipsPop.showAtLocation(getActivity().findViewById(android.R.id.content),Gravity.CENTER,0,0);
                                }
                            }
                        }else{
                            SystemEventService eventService = getSystemEventService();
                            if (eventService != null) {
                                eventService.setTimeCompute(false);
                            }
                            if (timeTipsPop != null){
                                timeTipsPop.setContentText("");
                                timeTipsPop.dismiss();
                                ScreenOrientationUtil.getInstance().start(getActivity());
                            }
                            if (scrollPagePlayView != null){
                                scrollPagePlayView.closeAll();
                            }
                        }

                    } else if (notifyTips.getCmd() == SystemEventService.NotifyTips.FLOW_TIPS){
                        if (value > 0){

                            if (flowTipsPop != null){
                                // Formatter.formatFileSize turns the byte count from getFlow()
                                // into a readable size for the first placeholder; value fills the
                                // second.
                                flowTipsPop.setContentText(getString(R.string.flow_after, Formatter.formatFileSize(getContext(),notifyTips.getFlow()), value));
                                if (!flowTipsPop.isShowing()) {
                                    ScreenOrientationUtil.getInstance().stop();
                                    flowTipsPop.showAtLocation(getActivity().findViewById(android.R.id.content),Gravity.CENTER,0,0);
                                }
                            }
                        }else{

                            SystemEventService eventService = getSystemEventService();
                            if (eventService != null) {
                                eventService.setNeedTipsFlow(true);
                            }
                            if (timeTipsPop != null && timeTipsPop.isShowing()){
                                if (eventService != null) {
                                    eventService.setTimeCompute(false);
                                }
                                timeTipsPop.setContentText("");
                                timeTipsPop.dismiss();
                                ScreenOrientationUtil.getInstance().start(getActivity());
                            }
                            if (flowTipsPop != null){
                                flowTipsPop.setContentText("");
                                flowTipsPop.dismiss();
                                ScreenOrientationUtil.getInstance().start(getActivity());
                            }
                            if (scrollPagePlayView != null){
                                scrollPagePlayView.closeAll();
                            }
                        }

                    } else {
                        if (notifyTips.getValue() == 4) {
                            if (scrollPagePlayView != null){
                            }
                        }
                    }
                }
            },3);
        }
    }

    public VRView getScrollPagePlayView(){
        return scrollPagePlayView;
    }
    /**
     * Sets up the horizontal strip of captured images. The layout is reversed and stacked from the
     * end, so item 0 sits at the trailing edge and later items extend toward the start. A tap on
     * any item opens the image activity. A swipe goes through SimpleItemTouchCallback to the
     * adapter's swipeDelete and then to deleteChoose, and the row stays until the delete command
     * reports success.
     */
    private void initRecyle(View view){
        mPreviewRecycle=view.findViewById(R.id.preview_recycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        mPreviewRecycle.setLayoutManager(linearLayoutManager);

        mPreviewRecycle.setItemAnimator(new DefaultItemAnimator());
        adapter=new PreviewRecycleAdapter(getContext());

        adapter.setData(datas);
        mPreviewRecycle.setAdapter(adapter);

        // swipe to delete
        ItemTouchHelper helper = new ItemTouchHelper(new SimpleItemTouchCallback(adapter));
        helper.attachToRecyclerView(mPreviewRecycle);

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
            public void swipeDelete(List<ImageInfo> images, int pos) {
                deleteChoose(images,pos);
            }
        });
    }

    /**
     * Binds every widget and routes all their clicks to onClick, except the talk button, which
     * gets its own touch listener. The player is given this fragment as its PageListener, so the
     * playback callbacks below arrive here. The start state has both mode rows hidden, thang2
     * highlighted with nitialState 2, and the status1 toggle highlighted.
     */
    private void initView(View view) {
        mPreviewRecycle=view.findViewById(R.id.preview_recycle);
        mStatus1=view.findViewById(R.id.status1);
        mStatus2=view.findViewById(R.id.status2);
        mStatus=  view.findViewById(R.id.status);

        mVideoPrew=view.findViewById(R.id.vr_video_prew);
        mScreenPrew=view.findViewById(R.id.vr_screen_prew);
        mClosePrew=view.findViewById(R.id.vr_close_prew);
        mCarouselVr=view.findViewById(R.id.vr_carousel_vr);
        mMutePrew=view.findViewById(R.id.vr_mute_prew);
        mVrTalk=view.findViewById(R.id.vr_talk);
        line_view=view.findViewById(R.id.view_line);
        btn_linear=view.findViewById(R.id.btn_linear);
        add_linear_rel=view.findViewById(R.id.add_linear_rel);
        model_sel=view.findViewById(R.id.model_sel);
        vr_sta=view.findViewById(R.id.vr_sta);
        bottomView=view.findViewById(R.id.bottom_linear);

        mFlunt=view.findViewById(R.id.flunt);
        mLand_fluent=view.findViewById(R.id.land_fluent);
        mNoImage=view.findViewById(R.id.no_img);
        mSideHang=view.findViewById(R.id.side_hang);
        mTopHang=view.findViewById(R.id.top_hang);
        mShang1=view.findViewById(R.id.shang1);
        mShang2=view.findViewById(R.id.shang2);
        mThang1=view.findViewById(R.id.thang1);
        mThang2=view.findViewById(R.id.thang2);
        mThang3=view.findViewById(R.id.thang3);
        mThang4=view.findViewById(R.id.thang4);
        mThang5=view.findViewById(R.id.thang5);
        mThang6=view.findViewById(R.id.thang6);
        land_top_hang=view.findViewById(R.id.land_top_hang);
        land_side_hang=view.findViewById(R.id.land_side_hang);
        mLandShang1=view.findViewById(R.id.land_shang1);
        mLandShang2=view.findViewById(R.id.land_shang2);
        mLandThang1=view.findViewById(R.id.land_thang1);
        mLandThang2=view.findViewById(R.id.land_thang2);
        mLandThang3=view.findViewById(R.id.land_thang3);
        mLandThang4=view.findViewById(R.id.land_thang4);
        mLandThang5=view.findViewById(R.id.land_thang5);
        mLandThang6=view.findViewById(R.id.land_thang6);
        mLandSta=view.findViewById(R.id.land_sta);
        play_size=view.findViewById(R.id.play_size);
        noImgFrame=view.findViewById(R.id.no_img_frame);


        scrollPagePlayView=view.findViewById(R.id.play_view_page);
        scrollPagePlayView.setPageListener(this);
        scrollPagePlayView.setSmartDevice(0);
        setBottomNum();

        mStatus1.setOnClickListener(this);
        mStatus2.setOnClickListener(this);
        mVideoPrew.setOnClickListener(this);
        mScreenPrew.setOnClickListener(this);
        mClosePrew.setOnClickListener(this);
        mCarouselVr.setOnClickListener(this);
        mMutePrew.setOnClickListener(this);

        mShang1.setOnClickListener(this);
        mShang2.setOnClickListener(this);
        mSideHang.setOnClickListener(this);
        mThang1.setOnClickListener(this);
        mThang2.setOnClickListener(this);
        mThang3.setOnClickListener(this);
        mThang4.setOnClickListener(this);
        mThang5.setOnClickListener(this);
        mThang6.setOnClickListener(this);
        mTopHang.setOnClickListener(this);



        mLandThang5.setOnClickListener(this);
        mLandShang1.setOnClickListener(this);
        mLandThang6.setOnClickListener(this);

        mLandThang1.setOnClickListener(this);
        mLandThang3.setOnClickListener(this);
        mLandThang2.setOnClickListener(this);
        mLandThang4.setOnClickListener(this);

        mLandSta.setOnClickListener(this);
        mLandShang2.setOnClickListener(this);
        mNoImage.setOnClickListener(this);

        mFlunt.setOnClickListener(this);
        mLand_fluent.setOnClickListener(this);

        mSideHang.setVisibility(View.GONE);
        mTopHang.setVisibility(View.GONE);

        setClickMode(2);
        nitialState = 2;
        setClickMode(9);
        initOnTouch();
    }

    /**
     * Implements press-to-talk. The listener returns true for every event so the button keeps the
     * whole gesture and always receives ACTION_UP.
     */
    private void initOnTouch() {

        // press-to-talk: ACTION_DOWN opens the talk, ACTION_UP closes it
        mVrTalk.setOnTouchListener(new View.OnTouchListener() {

            private long lastUpTime = 0;
            float downY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The parent and grandparent are told not to intercept, so a scrolling container
                // cannot take the gesture and hold back the ACTION_UP that closes the talk.
                mVrTalk.getParent().requestDisallowInterceptTouchEvent(true);
                mVrTalk.getParent().getParent().requestDisallowInterceptTouchEvent(true);

                if (talkPopup == null) {
                    talkPopup = (TalkPopup) new TalkPopup(getContext()).createPopup();
                }

                KLog.getInstance().d("VRView talk tag log action = %d",event.getAction()).print();
                switch (event.getAction()){
                    // On release the talk is closed, and both the count-up timer and any pending
                    // delayed open are removed, so a talk cannot open after the finger has lifted.
                    case MotionEvent.ACTION_UP:
                        lastUpTime = System.currentTimeMillis();
                        if (talkPopup != null && talkPopup.isShowing()) {
                            talkPopup.dismiss();
                        }
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                        downY = 0;
                        scrollPagePlayView.closeTalk();
                        break;
                    case MotionEvent.ACTION_DOWN:

                        // A press does nothing unless a stream is playing. If AgreementPopUtils
                        // returns a popup, that popup is shown instead of starting a talk, and a
                        // later press tries again.
                        if (ScrollPagePlayerView.checkPlaying(onPlay)) {

                            if (mVrAgreementPop != null && mVrAgreementPop.isShowing()) {
                                mVrAgreementPop.dismiss();
                            }

                            mVrAgreementPop = AgreementPopUtils.createPop(getContext(), AgreementPopUtils.VR_POP,null, null);

                            if (mVrAgreementPop == null) {
                                // Request code 5 comes back through doAction(5), which sets
                                // hasVoicePermiss. The talk opens only once that flag is true.
                                checkThePermisson(getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, 5, getString(R.string.voice_permi));
                                if (hasVoicePermiss) {
                                    if (talkPopup != null &&!talkPopup.isShowing() ) {

                                        talkPopup.showAtLocation(scrollPagePlayView, Gravity.CENTER,0,0);
                                        talkPopup.setTalkImage(R.drawable.voice);
                                        talkPopup.setTalkTip(getString(R.string.talk_tip_tx));
                                        talkPopup.setTalkTime(com.pellarel.player.utils.FileUtil.formatTime(0));

                                    }

                                    downY = event.getY();
                                    handler.removeCallbacks(openTalkRunnable);
                                    // A press within one second of the last release delays the
                                    // open by the same number of milliseconds. Example: release at
                                    // T, press at T+300, and openTalk runs at T+600. A negative
                                    // difference, from a clock change, opens at once.
                                    long sinceLastUp = System.currentTimeMillis() - lastUpTime;
                                    if (sinceLastUp <= 1000 && sinceLastUp >= 0) {
                                        handler.postDelayed(openTalkRunnable, sinceLastUp);
                                    }else{
                                        scrollPagePlayView.openTalk();
                                    }
                                }

                            } else {
                                if (scrollPagePlayView != null) {
                                    // The agreement popup is shown through post, so it appears
                                    // after the current touch dispatch has finished.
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
                }
                return true;
            }
        });
    }

    /**
     * The strip and its placeholder are mutually exclusive. An empty or null list shows the
     * no-image frame, which opens the image activity when clicked.
     */
    private void noImgShow(){
        if (datas != null && datas.size() > 0){
            mPreviewRecycle.setVisibility(View.VISIBLE);
            noImgFrame.setVisibility(View.GONE);
        }else{
            mPreviewRecycle.setVisibility(View.GONE);
            noImgFrame.setVisibility(View.VISIBLE);
        }
    }


    /**
     * All five visible bottom buttons share one LayoutParams object, each one fifth of the screen
     * width, and the carousel button is hidden so they fill the row. Example: width 1080 gives
     * each button 216 px.
     */
    private void setBottomNum(){
        lp = mVideoPrew.getLayoutParams();
        mCarouselVr.setVisibility(View.GONE);
        lp.width=width/5;
        mVideoPrew.setLayoutParams(lp);
        mScreenPrew.setLayoutParams(lp);
        mMutePrew.setLayoutParams(lp);
        mClosePrew.setLayoutParams(lp);
        mVrTalk.setLayoutParams(lp);
    }

    /**
     * Handles clicks from this fragment's widgets and from popups that register this fragment,
     * namely the stream popup built in showPop. The bd, flu and hd cases map to stream ids 1, 2
     * and 0, the same mapping stream2SetText uses for labels.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bd_resolution:

                // These three ids come only from the popup built in showPop, so popup is set when
                // they are clicked.
                popup.dismiss();
                mFlunt.setText(getString(R.string.bd_text));
                mLand_fluent.setText(getString(R.string.bd_text));
                scrollPagePlayView.switchStream(1);
                Toast.makeText(getContext(),R.string.bd_text,Toast.LENGTH_SHORT).show();

                break;
            case R.id.flu_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.fluency_tv));
                mLand_fluent.setText(getString(R.string.fluency_tv));
                scrollPagePlayView.switchStream(2);
                Toast.makeText(getContext(),R.string.fluency_tv,Toast.LENGTH_SHORT).show();

                break;
            case R.id.flunt :{

                // The stream choice opens only while a stream plays, since showPop asks the player
                // which streams are available.
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop(false);
                }
                break;
            }
            case R.id.land_fluent :{

                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop(true);
                }

                break;
            }
            case R.id.hd_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.hd_text));
                mLand_fluent.setText(getString(R.string.hd_text));
                scrollPagePlayView.switchStream(0);
                Toast.makeText(getContext(),R.string.hd_text,Toast.LENGTH_SHORT).show();

                break;
            case R.id.no_img:
                Action.startImageActivity(getContext());
                break;
            // Opens the top mode row and hides the side rows. If the side mode was active, it then
            // returns the player to the thang2 mode. Example: with nitialState 1, currSelect 7 and
            // the row hidden, vrModeSwitch(2) is sent, then currSelect becomes 1, vrModeSwitch(0)
            // is sent, thang2 is highlighted and nitialState becomes 2.
            case R.id.status1:{

                if (mTopHang.getVisibility() != View.VISIBLE) {
                    mSideHang.setVisibility(View.GONE);
                    land_side_hang.setVisibility(View.GONE);
                    land_top_hang.setVisibility(View.VISIBLE);
                    showView(mTopHang);
                    if (nitialState==1){
                        scrollPagePlayView.vrModeSwitch(2);

                    }
                    setClickMode(9);
                }
                if (nitialState==1){
                    if (currSelect==1){
                        break;
                    }else{
                        currSelect=1;
                        scrollPagePlayView.vrModeSwitch(0);
                        setClickMode(2);
                        nitialState=2;
                        isCarousel=false;
                        setBottomNum();
                    }
                }
                break;

            }
            // Opens the side mode row and hides the top rows. If the top mode was active, it
            // switches to the shang1 state. Example: with nitialState 2, currSelect 1 and the row
            // hidden, vrModeSwitch(9) then vrModeSwitch(0) are sent, shang1 is highlighted and
            // nitialState becomes 1. The early break when currSelect is already 7 also skips
            // setBottomNum.
            case R.id.status2: {
                if (mSideHang.getVisibility() != View.VISIBLE) {
                    mTopHang.setVisibility(View.GONE);
                    land_side_hang.setVisibility(View.VISIBLE);
                    land_top_hang.setVisibility(View.GONE);
                    showView(mSideHang);
                    if (nitialState==2){
                        scrollPagePlayView.vrModeSwitch(9);

                    }
                    setClickMode(10);
                }

                if (nitialState==2) {
                    if (currSelect==7){
                        break;
                    }else{
                        currSelect=7;
                        scrollPagePlayView.vrModeSwitch(0);
                        setClickMode(7);
                        nitialState=1;
                    }
                }
                isCarousel=false;
                setBottomNum();

                break;
            }

            // Each mode button from here on, portrait and landscape sharing one case, follows one
            // pattern. A repeat click is ignored. Otherwise it records currSelect, sends
            // vrModeSwitch, highlights its icon in both rows, and sets nitialState to 2 for
            // top-row buttons or 1 for side-row buttons.
            case R.id.thang1:
            case R.id.land_thang1: {
                    if (currSelect==2){
                        break;
                    }else{
                        currSelect=2;
                        scrollPagePlayView.vrModeSwitch(1);
                        setClickMode(1);
                        nitialState=2;
                        isCarousel=false;
                        setBottomNum();
                    }

                break;

            }
            case R.id.thang2:
            case R.id.land_thang2:{

                    if (currSelect==1){
                        break;
                    }else {
                        currSelect = 1;
                        scrollPagePlayView.vrModeSwitch(2);
                        setClickMode(2);
                        nitialState = 2;
                        isCarousel = false;
                        setBottomNum();
                    }

                break;

            }
            case R.id.thang3:
            case R.id.land_thang3: {
                if (currSelect==3){
                    break;
                }else{
                    currSelect=3;
                    scrollPagePlayView.vrModeSwitch(3);
                    setClickMode(3);
                    nitialState=2;
                    isCarousel=false;
                    setBottomNum();
                }

                break;

            }
            case R.id.thang4:
            case R.id.land_thang4:{
            if (currSelect==4){
                break;
            }else{
                currSelect=4;
                scrollPagePlayView.vrModeSwitch(4);
                setClickMode(4);
                nitialState=2;
                // thang4 is the only mode choice that sets isCarousel to true.
                isCarousel=true;
                setBottomNum();
            }

            break;
        }
            case R.id.thang5:
            case R.id.land_thang5:

                if (currSelect==5){
                    break;
                }else{
                    currSelect=5;
                    scrollPagePlayView.vrModeSwitch(5);
                    setClickMode(5);
                    nitialState=2;
                    isCarousel=false;
                    setBottomNum();
                }

                break;
            case R.id.thang6:
            case R.id.land_thang6:

                if (currSelect==6){
                    break;
                }else{
                    currSelect=6;
                    scrollPagePlayView.vrModeSwitch(6);
                    setClickMode(6);
                    nitialState=2;
                    isCarousel=false;
                    setBottomNum();
                }

                break;
            case R.id.shang1:
            case R.id.land_shang1: {
                    if (currSelect==7){
                        break;
                    }else{
                        currSelect=7;
                        // shang1 sends vrModeSwitch(9), not 7, while currSelect and the
                        // highlighted icon use 7.
                        scrollPagePlayView.vrModeSwitch(9);
                        setClickMode(7);
                        nitialState=1;
                        isCarousel=false;
                        setBottomNum();
                    }

                break;

            }
            case R.id.shang2:
            case R.id.land_shang2: {
                if (currSelect==8){
                    break;
                }else{
                    currSelect=8;
                    scrollPagePlayView.vrModeSwitch(8);
                    setClickMode(8);
                    nitialState=1;
                    isCarousel=false;
                    setBottomNum();
                }

                break;

            }
            case R.id.sure:
                // changeDevicePwd runs before the dismiss because it reads the account and
                // password fields of accountPopup.
                changeDevicePwd();
                accountPopup.dismiss();
                break;
            case R.id.vr_video_prew:
                // Recording needs storage permission. Request code 1 comes back as doAction(1),
                // which calls scrollPagePlayView.record(). ButtonUtils.isFastDoubleClick returns
                // early on a quick repeat tap.
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if(ButtonUtils.isFastDoubleClick(view.getId())){
                        return;
                    }
                    checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, getString(R.string.write_permi));
                }

                break;
            case R.id.vr_screen_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if(ButtonUtils.isFastDoubleClick(view.getId())){
                        return;
                    }
                    // Request code 2 comes back as doAction(2), which takes the screenshot.
                    checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2, getString(R.string.write_permi));
                }

                break;
            case R.id.vr_close_prew:
                if(ButtonUtils.isFastDoubleClick(view.getId())){
                    return;
                }

                // onPlay is cleared before closePlayChoose, so the checkPlaying guards fail at
                // once, even before the player's callbacks report the new state.
                onPlay = 0;
                scrollPagePlayView.closePlayChoose();
                
                break;
            case R.id.vr_mute_prew:

                if(ButtonUtils.isFastDoubleClick(view.getId())){
                    return;
                }
                scrollPagePlayView.volume();

                break;
            default:
        }
    }

    /**
     * Builds a new stream popup on every open. It passes in the current label and whether each of
     * stream 0, 1 and 2 is available, and routes the three choices back to onClick. It anchors to
     * the label button of the current orientation.
     */
    public void showPop(boolean land){
        boolean sd = scrollPagePlayView.checkStreamAble(0);
        boolean bdAble = scrollPagePlayView.checkStreamAble(1);
        boolean fluAble = scrollPagePlayView.checkStreamAble(2);

        if (land) {
            popup = (ChangeStreamPopup) new ChangeStreamPopup(getContext(), lp, mLand_fluent.getText().toString(),sd,bdAble,fluAble).createPopup();
        } else {
            popup = (ChangeStreamPopup) new ChangeStreamPopup(getContext(), lp, mFlunt.getText().toString(),sd,bdAble,fluAble).createPopup();
        }
        bd = popup.getView(R.id.bd_resolution);
        hd = popup.getView(R.id.hd_resolution);
        flu = popup.getView(R.id.flu_resolution);
        popup.bdTextOnClickListener(this)
                .fluTextOnClickListener(this)
                .hdTextOnClickListener(this);

        if (land) {
            popup.showAtAnchorView(mLand_fluent, 4, 0, 0, 0);
        } else {
            popup.showAtAnchorView(mFlunt, 4, 0, 0, 0);
        }
    }

    /**
     * Sets the device username and password and shows a progress dialog
     * when the request was accepted.
     */
    public void changeDevicePwd() {
        // Both fields are trimmed, so input of only spaces counts as empty. An empty field shows a
        // toast, focuses that field and returns without sending the command.
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();

        if (TextUtils.isEmpty(account)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.device_account_null));
            accountPopup.getView(R.id.account).requestFocus();
            return ;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.psw_null));
            accountPopup.getView(R.id.password).requestFocus();
            return ;
        }

        // user input is quoted and escaped for the JSON request
        Result result = BitdogInterface.getInstance().exec(2036,String.format("{\"device_id\":\"%s\",\"local_user\":%s,\"local_pwd\":%s}",device_id,JSONObject.quote(account),JSONObject.quote(pwd)),1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Deletes the file of the swiped preview image.
     */

    private void deleteChoose(final List<ImageInfo> images,int pos) {
        // The row is not removed here. Position and flag are stored so that the 2061 result
        // handler can remove the matching row only after the file was deleted.
        vrTag=true;
        adapterPosition=pos;
        ImageInfo info=images.get(adapterPosition);
        BitdogInterface.getInstance().exec(2061, String.format("{\"path\":\"%s\",\"file_name\":\"%s\",\"playMode\":%d}", info.getPath(), info.getFileName(),info.getPlayMode()), 1);
    }


    /**
     * Sets the username and password of a direct-connected device and shows
     * a progress dialog when the request was accepted.
     */
    public void changeDirectDevice(EqupInfo equpInfo) {
        // Unlike changeDevicePwd, empty account or password values are not rejected before
        // sending.
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();

        DirectInfo directInfo = equpInfo.createDirectInfo();

        // user input is quoted and escaped for the JSON request
        Result result = BitdogInterface.getInstance().exec(2048,
                String.format("{\"old_url\":\"%s\",\"deviceType\":\"%s\",\"deviceName\":\"%s\",\"ip\":\"%s\",\"port\":\"%s\",\"user\":%s,\"password\":%s,\"channelNumber\":\"%s\"}",
                        equpInfo.getDeviceConnectServer(), directInfo.getDeviceType(),directInfo.getDeviceName(),directInfo.getIp(),directInfo.getPort(),JSONObject.quote(account),JSONObject.quote(pwd),directInfo.getChannelNumber()),1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }

    }

    /**
     * Handles the results of the account settings and of the file deletion.
     *
     * @param result command result
     */
    @Subscribe
    public void changeDvicePwd(final Result result) {

        // A null event still dismisses the progress dialog so it never stays on screen.
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("VRFragment----changeDvicePwd--result--- %s", result).print();
        if (result.getCmd() == 2036 || result.getCmd() == 2048) {
            if (result.getExecResult() == 0) {
                // After a successful account change, every stream is replayed 1.5 s later. This
                // happens only if the fragment is still showing and not paused when the delay
                // ends.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing() && !isRunPause()) {
                            scrollPagePlayView.playAll();
                            ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                        }
                    }
                }, 1500);
            } else {
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
            // The progress dialog started by changeDevicePwd or changeDirectDevice is dismissed on
            // both success and error.
            dismissProgressDialog();
        } else if (result.getCmd() == 2061){

            if (result.getExecResult() == 0){
                // An empty list or a 2061 result that no swipe in this fragment started is
                // ignored, so another sender's delete does not remove a row here.
                if (datas == null || datas.size() == 0){

                    return;
                }
                if (!vrTag){
                    return;
                }

                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (datas.size()>0) {
                            // adapterPosition must still index the swiped row when this runs.
                            // Example: swiping row 2 of 5 removes index 2 and calls
                            // notifyItemRemoved(2), after which noImgShow shows the placeholder if
                            // the list became empty.
                            datas.remove(adapterPosition);
                            adapter.notifyItemRemoved(adapterPosition);
                        }
                        noImgShow();
                    }
                },3);

                ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                vrTag=false;
            }else{
                vrTag=false;
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }

    }
    /**
     * Chooses the hide animation by orientation: a bottom slide-out in landscape, an up-down
     * translation in portrait.
     */
    private void dissmissView(View view) {
        KLog.getInstance().d("VRFragment----dissmissView-----111 run.").ws(3).print();
        if (screenIsLand) {
            AnimationTool.BottomOut(getContext(), view);
        } else {
            AnimationTool.TranslateUpDowm(view);
        }
    }

    private void showView(View view) {
        // The view is made visible before the enter animation starts, so the animation has
        // something to draw.
        view.setVisibility(View.VISIBLE);
        if (screenIsLand) {
            AnimationTool.BottomIn(getContext(), view);
        } else {
            AnimationTool.TranslateDowmUp(view);
        }
    }

    /**
     * This method set status bar button
     *
     * @param type differing picture
     */

    private void setClickMode(int type){
        // Each case rewrites every icon of its group, so exactly one stays highlighted. Cases 1 to
        // 6 cover the six top-row buttons in both portrait and landscape, 7 and 8 cover the two
        // side-row buttons, and 9 and 10 cover the status1 and status2 toggle.
        switch (type) {
            case 1:
                mThang1.setImageResource(R.drawable.icon_1_hov3x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);

                mLandThang1.setImageResource(R.drawable.icon_1_hov3x);
                mLandThang2.setImageResource(R.drawable.icon_23x);
                mLandThang3.setImageResource(R.drawable.icon_33x);
                mLandThang4.setImageResource(R.drawable.icon_43x);
                mLandThang5.setImageResource(R.drawable.icon_53x);
                mLandThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 2:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_2_hov3x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);

                mLandThang1.setImageResource(R.drawable.icon_13x);
                mLandThang2.setImageResource(R.drawable.icon_2_hov3x);
                mLandThang3.setImageResource(R.drawable.icon_33x);
                mLandThang4.setImageResource(R.drawable.icon_43x);
                mLandThang5.setImageResource(R.drawable.icon_53x);
                mLandThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 3:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_3_hov3x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);

                mLandThang1.setImageResource(R.drawable.icon_13x);
                mLandThang2.setImageResource(R.drawable.icon_23x);
                mLandThang3.setImageResource(R.drawable.icon_3_hov3x);
                mLandThang4.setImageResource(R.drawable.icon_43x);
                mLandThang5.setImageResource(R.drawable.icon_53x);
                mLandThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 4:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_4_hov3x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);

                mLandThang1.setImageResource(R.drawable.icon_13x);
                mLandThang2.setImageResource(R.drawable.icon_23x);
                mLandThang3.setImageResource(R.drawable.icon_33x);
                mLandThang4.setImageResource(R.drawable.icon_4_hov3x);
                mLandThang5.setImageResource(R.drawable.icon_53x);
                mLandThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 5:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_5_hov3x);
                mThang6.setImageResource(R.drawable.icon_63x);

                mLandThang1.setImageResource(R.drawable.icon_13x);
                mLandThang2.setImageResource(R.drawable.icon_23x);
                mLandThang3.setImageResource(R.drawable.icon_33x);
                mLandThang4.setImageResource(R.drawable.icon_43x);
                mLandThang5.setImageResource(R.drawable.icon_5_hov3x);
                mLandThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 6:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_6_hov3x);

                mLandThang1.setImageResource(R.drawable.icon_13x);
                mLandThang2.setImageResource(R.drawable.icon_23x);
                mLandThang3.setImageResource(R.drawable.icon_33x);
                mLandThang4.setImageResource(R.drawable.icon_43x);
                mLandThang5.setImageResource(R.drawable.icon_53x);
                mLandThang6.setImageResource(R.drawable.icon_6_hov3x);

                break;
            case 7:
                mShang1.setImageResource(R.drawable.icon_2_hov3x);
                mShang2.setImageResource(R.drawable.icon_83x);

                mLandShang1.setImageResource(R.drawable.icon_2_hov3x);
                mLandShang2.setImageResource(R.drawable.icon_83x);
                break;
            case 8:
                mShang1.setImageResource(R.drawable.icon_23x);
                mShang2.setImageResource(R.drawable.icon_8_hov3x);

                mLandShang1.setImageResource(R.drawable.icon_23x);
                mLandShang2.setImageResource(R.drawable.icon_8_hov3x);
                break;
            case 9:
                mStatus1.setImageResource(R.drawable.icon_down_hov3x);
                mStatus2.setImageResource(R.drawable.icon_side_nor3x);
                break;
            case 10:
                mStatus1.setImageResource(R.drawable.icon_down_nor3x);
                mStatus2.setImageResource(R.drawable.icon_side_hov3x);
            // Case 10 falls through into default, which only breaks.
            default:
                break;
        }


    }


    @Override
    public void onShow() {
        super.onShow();
        if (scrollPagePlayView != null){
            // The player is reset with setSmartDevice(0) each time the fragment is shown, as in
            // initView and onResume.
            scrollPagePlayView.setSmartDevice(0);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (scrollPagePlayView != null){
            // Hiding the fragment closes every stream, so video does not keep playing off screen.
            scrollPagePlayView.closeAll();
        }
    }

    @Override
    public void closeAll() {
        if (scrollPagePlayView != null){
            scrollPagePlayView.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause emptied the preview list, so after resuming the placeholder shows until a new
        // capture arrives.
        noImgShow();

        if (scrollPagePlayView != null){
            scrollPagePlayView.setSmartDevice(0);
        }

    }

    @Override
    public void onPause() {
        // Streams are closed only if the fragment was showing. The preview list is always emptied,
        // so captures are listed only for the current visit.
        if (isShowing()) {
            if (scrollPagePlayView != null) {
                scrollPagePlayView.closeAll();
            }
        }
        if (datas != null){
            datas.clear();
        }
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (scrollPagePlayView != null){
            scrollPagePlayView.clear();
        }
        // Matches the register call in init. The touch listener that follows is removed by the
        // same instance that initFragmentTouch registered.
        EventBus.getDefault().unregister(this);
        ((BaseActivity) getActivity()).unregisterMyOnTouchListener(myOnTouchListener);

        if (timeTipsPop != null && timeTipsPop.isShowing()){
            timeTipsPop.dismiss();
        }
        if (flowTipsPop  != null && flowTipsPop.isShowing()){
            flowTipsPop.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceList(DeviceListEvent event){

        // Only lists tagged with requestCode and a second tag of 0 are applied. ThreadMode.MAIN
        // lets setResource touch the view directly.
        if (event != null && event.getTag() == requestCode && event.getTag2() == 0){
            scrollPagePlayView.setResource(event.getObj());
        }
    }


    @Override
    public void addClick() {
        // The login flag is stored as the string "true". When logged in, the device manager opens
        // only in portrait and returns its choice as a DeviceListEvent. Otherwise the login screen
        // opens.
        if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            if (!screenIsLand) {
                DeviceManagerActivity.start(getActivity(), 4,null,requestCode);
            }

        } else {
            Action.startLoginActivity(getContext(), -1);
        }

    }

    /**
     * This method refresh main interface thumbnail
     * 1.0 call adpter notifydatasetchange set result
     * 2.0 post a delayed scroll to the last position
     *
     * @param info callback info
     */
    private void saveImageinfo(ImageInfo info) {
        // The list is appended at once on the calling thread, and the widgets are updated in a
        // posted runnable. The scroll waits 200 ms so the adapter has the new size first. Example:
        // with three items it scrolls to index 2.
        if (info == null){
            return;
        }
        datas.add(info);

        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                noImgShow();
                adapter.setData(datas);

                mPreviewRecycle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPreviewRecycle.scrollToPosition(adapter.getItemCount() - 1);

                        adapter.notifyDataSetChanged();
                    }
                },200);

            }
        },3);
    }

    private void stream2SetText(int stream){
        if (mFlunt == null || mLand_fluent == null){
            return;
        }

        // Stream 0 shows the hd label, 1 the bd label and 2 the fluency label. Any other value
        // leaves both labels unchanged.
        switch (stream){
            case 0:

                mFlunt.setText(R.string.hd_text);
                mLand_fluent.setText(R.string.hd_text);
                break;
            case 1:

                mFlunt.setText(R.string.bd_text);
                mLand_fluent.setText(R.string.bd_text);
                break;
            case 2:

                mFlunt.setText(R.string.fluency_tv);
                mLand_fluent.setText(R.string.fluency_tv);
                break;

        }
    }



    /**
     * This method count talk time
     * 1.0 open delay poll
     */

    private synchronized void countTimer() {

        timerRunnable = new Runnable() {
            String timeStr = "";
            long time = 0;

            @Override
            public void run() {
                timeStr = FileUtil.formatTime(time);
                if (talkPopup != null) {
                    talkPopup.setTalkTime(timeStr);
                }
                time = time + 1000;
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(timerRunnable,0);
    }


    /**
     * This method news callback from VRView take photo
     *
     * @param info callback info
     */
    @Override
    public void takePhoto(ImageInfo info) {
        saveImageinfo(info);
    }

    /**
     * This method news callback from VRView Record video
     *
     * @param info callback info
     */
    @Override
    public void record(ImageInfo info) {
        saveImageinfo(info);
    }

    @Override
    public void isRecording(boolean isRecording) {

        // Callbacks from the player can arrive after the fragment is detached. getResources would
        // then fail, so the update is skipped.
        if (!isAdded()) {
            return ;
        }

        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_video_recording_3x),null,null);
                }else{
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_index_video3x),null,null);
                }
            }
        },3);
    }

    @Override
    public void chooseIsPlaying(int isPlaying) {
        if (isShowing()) {
            // While the fragment is showing, the service's viewing-time count runs whenever any
            // stream plays and stops when none does.
            SystemEventService eventService = getSystemEventService();
            if (eventService != null) {
                if (!ScrollPagePlayerView.checkDefault(isPlaying)){
                    eventService.setTimeCompute(true);
                }else{
                    eventService.setTimeCompute(false);
                }
            }
        }

        // On a change into a playing state, the view returns to the default thang2 mode. Example:
        // onPlay 0 and a new playing value reset currSelect to 1 and send vrModeSwitch(2). A
        // repeat of the same value does not reset the mode.
        if (ScrollPagePlayerView.checkPlaying(isPlaying) && isPlaying != onPlay){
            currSelect=1;
            scrollPagePlayView.vrModeSwitch(2);
            setClickMode(2);
            nitialState=2;
            isCarousel=false;
        }

        // onPlay is updated before the isAdded check, so the state is right even when the label
        // update is skipped.
        onPlay = isPlaying;

        if (!isAdded()) {
            return ;
        }

        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!ScrollPagePlayerView.checkDefault(onPlay)){
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_index_close3x),null,null);
                }else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_one_reconnect_3x),null,null);
                }

            }
        },3);
    }

    @Override
    public void volume(boolean isOpen) {

        if (!isAdded()) {
            return ;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // isOpen true shows the btn_mute3x drawable, and false shows btn_mute_off_3x.
                if (isOpen) {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                }else {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute_off_3x), null, null);
                }
            }
        },3);
    }

    @Override
    public void stream(int bitRate) {
        if (!isAdded()) {
            return ;
        }

        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                stream2SetText(bitRate);
            }
        },3);
    }

    @Override
    public void playCheckError(EqupInfo equpInfo, boolean deviceIsOut) {

        if (!isAdded()){
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {

                if (!isShowing()){
                    return;
                }

                // deviceIsOut false clears the player through this fragment's closeAll. true opens
                // the account popup, so the user can enter a device login.
                if (!deviceIsOut) {
                    closeAll();
                } else {
                    showAccountPop(equpInfo);
                }
            }
        },3);
    }

    private void showAccountPop(final EqupInfo equpInfo) {
        // Only one account popup at a time is kept. While it shows, later errors neither replace
        // it nor change device_id.
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        String userName = equpInfo.getLocalUser();
        device_id = equpInfo.getEqupId();
        accountPopup = (AccountPopup) new AccountPopup(getContext()).createPopup();

        accountPopup.setTitleText(device_id);
        accountPopup.setAccount(userName);

        // The account field is editable only for direct devices. Confirming a direct device sends
        // command 2048 through changeDirectDevice, and any other device sends command 2036 through
        // changeDevicePwd.
        accountPopup.setAccountEnable(equpInfo.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (equpInfo.isDirect()) {
                    accountPopup.dismiss();
                    changeDirectDevice(equpInfo);
                }else {
                    changeDevicePwd();
                    accountPopup.dismiss();
                }
            }
        });

        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing()) {
            accountPopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void playScreenSize(int num) {

    }

    @Override
    public void favoritesStatus(boolean isFav) {

    }

    @Override
    public void playNum(int index, int openNum) {

    }

    @Override
    public void talkStatus(boolean isTalk) {
        if (!isAdded()) {
            return ;
        }

        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A started talk restarts the count-up from zero. Any pending delayed open is
                // dropped, because the talk is already open.
                if (isTalk) {
                    handler.removeCallbacks(timerRunnable);
                    handler.removeCallbacks(openTalkRunnable);
                    countTimer();
                    if (talkPopup != null && !talkPopup.isShowing()) {
                        talkPopup.showAtLocation(scrollPagePlayView,Gravity.CENTER,0,0);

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
        },3);
    }

    @Override
    public void allPlayStatus(boolean isAllPlay) {

        // onPlay is cleared before the isAdded check, so the play guards stay right even when the
        // detached fragment skips the label update.
        if (!isAllPlay){
            onPlay = 0;
        }

        if (!isAdded()) {
            return ;
        }

        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAllPlay){
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_one_reconnect_3x),null,null);
                }else{
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_index_close3x),null,null);
                }
            }
        },3);
    }

    @Override
    public void playbackTime(Calendar date) {

    }

    @Override
    public void playbackAllTime(List<TVideoFile> videos) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() == null) {
            return;
        }
        // While a tip popup is up, the screen is forced to portrait and rotation is stopped.
        // Returning early leaves the control layout unchanged until the popup closes and starts
        // rotation again.
        if (timeTipsPop != null && timeTipsPop.isShowing()){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenOrientationUtil.getInstance().stop();

            return;
        }

        if (flowTipsPop != null && flowTipsPop.isShowing()){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenOrientationUtil.getInstance().stop();

            return;
        }

        // The stream and talk popups are anchored to views whose layout changes with orientation,
        // so they are closed on every rotation.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        if (talkPopup != null && talkPopup.isShowing()) {
            talkPopup.dismiss();
            if (handler != null && timerRunnable != null && openTalkRunnable != null) {
                handler.removeCallbacks(timerRunnable);
            }
            handler.removeCallbacks(openTalkRunnable);

        }
        // Portrait shows the bottom bar and divider, hides the landscape bar and stops its
        // auto-hide timer. Landscape does the opposite and starts the five-second timer. Both post
        // their orientation name on EventBus for other listeners.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            screenIsLand = false;
            if (accountPopup != null && accountPopup.isShowing()){
                accountPopup.dismiss();
            }
            btn_linear.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            line_view.setVisibility(View.VISIBLE);
            mLandSta.setVisibility(View.GONE);
            timer.cancel();

            EventBus.getDefault().post(new EventClientRequestManager("orientation_portrait"));
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            screenIsLand = true;
            if (accountPopup != null && accountPopup.isShowing()){
                accountPopup.dismiss();
            }
            btn_linear.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            line_view.setVisibility(View.GONE);
            mLandSta.setVisibility(View.VISIBLE);
            timer.start();

            EventBus.getDefault().post(new EventClientRequestManager("orientation_landscape"));

        }
    }

    @Override
    public void doAction(int action) {
        // Codes 1, 2 and 5 are the request codes passed to checkThePermisson for record,
        // screenshot and talk, so each action runs only after its permission check reports
        // success.
        super.doAction(action);
        switch (action) {
            case 1:
                scrollPagePlayView.record();
                break;
            case 2:
                scrollPagePlayView.takePhoto();
                break;
            case 5:
                hasVoicePermiss = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void languageChanged() {
            // The stream labels are reset to the fluency text and the close button to the close
            // text, whatever stream or play state is current.
            mFlunt.setText(getString(R.string.fluency_tv));
            mLand_fluent.setText(getString(R.string.fluency_tv));
            mVideoPrew.setText(getString(R.string.video));
            mScreenPrew.setText(getString(R.string.screen));
            mVrTalk.setText(getString(R.string.talk_img_tx));
            mMutePrew.setText(getString(R.string.mute));
            mClosePrew.setText(getString(R.string.close));

        if (scrollPagePlayView != null) {
            scrollPagePlayView.changeLanguage();
        }
    }

    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> faceParseInfoList) {

    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo info) {


    }
}
