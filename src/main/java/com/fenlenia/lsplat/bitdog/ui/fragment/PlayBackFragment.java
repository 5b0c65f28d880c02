/*
 * Runs the playback screen for recorded video. Player callbacks from a paging player view drive
 * the bottom toolbar and its landscape twin, a scalable time bar and a strip of captured snapshots
 * and clips. EventBus events bring time-selection requests, device lists, command results, login
 * changes and usage tips, and the usage tips pause screen rotation while they are shown. Device
 * commands go out as JSON through BitdogInterface.exec, and their outcomes come back later as
 * Result events matched by command number. Shared flags such as onPlay, isAddClick and playbackTag
 * link the player callbacks, the lifecycle hooks and these result handlers.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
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
import com.fenlenia.lsplat.bitdog.ui.view.MyHorizontalScrollView;
import com.fenlenia.lsplat.bitdog.ui.view.MyRecycleView;
import com.fenlenia.lsplat.bitdog.utils.AnimationTool;
import com.fenlenia.lsplat.bitdog.utils.ButtonUtils;
import com.fenlenia.lsplat.bitdog.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.AccountPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.ChangeMultiplePopup;
import com.fenlenia.lsplat.bitdog.widget.pop.TimeFlowTipsPop;
import com.fenlenia.lsplat.bitdog.widget.scaletimebar.RecordDataExistTimeSegment;
import com.fenlenia.lsplat.bitdog.widget.scaletimebar.ScalableTimebarView;
import com.fenlenia.lsplat.work.mode.DirectInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;
import com.fenlenia.lsplat.work.mode.FaceParseInfo;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.player.bean.LoginResult;
import com.pellarel.player.bean.TVideoFile;
import com.player.action.Player;
import com.player.view.PlayerView;
import com.player.view.ScrollPagePlayerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that acts as the click handler for its own toolbar views and as the page and
 * multiple-speed listener of the embedded ScrollPagePlayerView. Because of that, most UI changes
 * here are reactions to callbacks from the player view, not direct results of taps.
 */
public class PlayBackFragment extends BaseFragment implements View.OnClickListener, PlayerView.PageListener, PlayerView.MultipleListener {

    private static final String TAG = "PlayBackFragment";

    public ScrollPagePlayerView getScrollPagePlayView() {
        return scrollPagePlayView;
    }

    /**
     * Passed as the request code when DeviceManagerActivity is opened from addClick. getDeviceList
     * also uses it as a filter, so only device-list events tagged 92 replace the players' sources.
     */
    public static final int requestCode = 92;

    /**
     * Layout params taken from the video button and reused for the other toolbar buttons. Its
     * width is one fifth of the display width: a 1080-pixel display gives 216 pixels per button.
     * showMulPop also hands it to the speed popup.
     */
    private ViewGroup.LayoutParams lp;
    private MyHorizontalScrollView mMyScroll;
    private MyRecycleView mPreviewRecycle;
    private ScalableTimebarView mScalableTimebarView; // 时间轴
    private TextView mVideoPrew;
    private TextView mScreenPrew;
    private TextView mCloseAllPrew;
    private TextView mClosePrew;
    private TextView mMutePrew;
    private TextView mStatusPrew;
    private TextView mMultiplePrew;

    private LinearLayout bottomView;
    private ChangeMultiplePopup mulPopup;
    private AccountPopup accountPopup;
    public ScrollPagePlayerView scrollPagePlayView;

    private PreviewRecycleAdapter adapter;
    /**
     * Arrow visibility saved by onScrollUp and restored by onScrollDown, so a scroll gesture hides
     * both arrows and then puts back what was shown before.
     */
    private boolean leftArrow = false;
    private boolean rightArrow = false;
    /**
     * True until the first onScrollDown. That first call only reveals the right arrow instead of
     * restoring saved state.
     */
    private boolean isFirst = true;
    private ImageView mNavigationLeft;
    private ImageView mNavigationRight;

    private int width;
    private int height;
    private String device_id;
    private String account;
    private String pwd;
    private TextView favorites;
    private TextView mVideoBackup;
    /**
     * Last play-state code reported through chooseIsPlaying. The toolbar and tip handlers test it
     * with ScrollPagePlayerView.checkPlaying and checkDefault instead of asking the player view
     * again.
     */
    private int onPlay = 0;
    /**
     * Set when a swipe-delete request is sent. The command 2061 result only removes an item from
     * the list while this is true, and the flag is cleared on success or on error.
     */
    private boolean playbackTag = false;
    private int adapterPosition;
    /**
     * Set just before DeviceManagerActivity is opened, so onHide and onStop leave the players
     * running while the user picks devices. onResume and onShow reset it.
     */
    private boolean isAddClick = false;
    private FrameLayout noImgFrame;
    private ImageView noImg;
    /**
     * Snapshot and clip records shown in the preview strip. The adapter gets this same list
     * object, so the adds and removes below are what it displays.
     */
    private ArrayList<ImageInfo> datas = new ArrayList<>();
    private TextView play_size;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private View line_view;
    public TextView mswitchPrew;
    private BaseActivity.MyOnTouchListener myOnTouchListener;
    private RelativeLayout land_type;
    private TextView currentTimeTextView;
    private ImageView mLandVideoPrew;
    private ImageView mLandScreenPrew;
    private ImageView mLandClosePrew;
    private ImageView mLandCloseAllPrew;
    private ImageView mLandMutePrew;
    private ImageView mLandfavorites;
    private ImageView mLandSwitchPrew;
    /**
     * Recorded file list from the last playbackAllTime callback. The video-backup button reads it,
     * and it is not cleared by onHide or onStop.
     */
    private List<TVideoFile> videoFile;
    /**
     * Millisecond constants used to size the time bar window. ONE_DAY_IN_MS works out to 24 × 60 ×
     * 60 × 1000 = 86,400,000.
     */
    private static long ONE_MINUTE_IN_MS = 60 * 1000;
    private static long ONE_HOUR_IN_MS = 60 * ONE_MINUTE_IN_MS;
    private static long ONE_DAY_IN_MS = 24 * ONE_HOUR_IN_MS;
    /**
     * Formats and parses times to whole seconds. It sets the current-time label and also drops the
     * milliseconds before a seek.
     */
    private SimpleDateFormat zeroTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Tracks the orientation last seen in onConfigurationChanged. The touch listener only shows or
     * hides the landscape controls while this is true.
     */
    private boolean screenIsLand = false;
    private TimeFlowTipsPop timeTipsPop;
    private TimeFlowTipsPop flowTipsPop;
    private boolean needFavoritesView = false; //是否需要收藏按钮，true需要，false不需要

    public void setNeedFavoritesView(boolean needFavoritesView) {
        this.needFavoritesView = needFavoritesView;
    }

    /**
     * Five-second countdown started on finger-up in landscape and when the screen turns landscape.
     * onTick does nothing; when the countdown ends, the landscape controls slide out if they are
     * still visible. A new touch cancels it, so the controls stay up as long as the user keeps
     * tapping.
     */
    private CountDownTimer timer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            if (land_type.getVisibility() == View.VISIBLE) {
                dissmissView(land_type);
            }
        }
    };

    /**
     * needFavoritesView is set to false before the views are built, so favoritesShow in initView
     * hides the favorites button unless setNeedFavoritesView(true) is called later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setNeedFavoritesView(false);
        return init(R.layout.fragment_play_back);
    }

    /**
     * Builds the whole screen from the given layout in a fixed order. It registers for EventBus
     * and reads the display size first, because initView sizes the buttons from width. The time
     * bar and recycler setup need the views that initView finds. It then creates the two usage-tip
     * popups and wires their buttons.
     */
    public View init(int layoutID) {
        View view = LayoutInflater.from(getContext()).inflate(layoutID, null);
        EventBus.getDefault().register(this);
        // The size is read once here and not refreshed on rotation, so the button widths later set
        // in favoritesShow still use the size captured at creation.
        WindowManager wm = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        initFragmentTouch();
        initView(view);
        initScroll();
        initScalableTimebar();
        initRecyle();

        // Time-limit tip. Cancel stops the time count and keeps playback; confirm also closes
        // every player. Both buttons restart screen rotation, which was stopped when the tip was
        // shown.
        timeTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();
        timeTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setTimeCompute(false);
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        // Confirm path: stop the time count first, then close all players, then dismiss the tip
        // and turn rotation back on.
        timeTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setTimeCompute(false);
                }
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }

                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });

        // Traffic tip. Cancel turns off further traffic tips and keeps playback. Confirm closes
        // all players, also dismisses the time tip if it is up, and turns traffic tips back on.
        flowTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();
        flowTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setNeedTipsFlow(false);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        flowTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                // Closing the players ends the time count's reason to run, so a time tip still on
                // screen is stopped and dismissed together with this one.
                if (timeTipsPop != null && timeTipsPop.isShowing()) {
                    if (systemEventService != null) {
                        systemEventService.setTimeCompute(false);
                    }
                    timeTipsPop.setContentText("");
                    timeTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(getActivity());
                }
                if (systemEventService != null) {
                    systemEventService.setNeedTipsFlow(true);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });

        return view;
    }

    /**
     * Hooks into the activity's touch dispatch instead of a view listener, so touches anywhere on
     * the activity affect the landscape controls. onDestroy unregisters the same listener
     * instance.
     */
    private void initFragmentTouch() {
        myOnTouchListener = new BaseActivity.MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent event) {
                // In landscape, a finger-down stops the hide countdown and brings the controls in.
                // The matching finger-up restarts the five-second countdown.
                if (screenIsLand) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            timer.cancel();
                            if (land_type.getVisibility() != View.VISIBLE) {
                                showView(land_type);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            timer.start();
                            break;
                    }
                }
                // Returns false so the touch still reaches the normal views.
                return false;
            }
        };
        ((BaseActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);
    }

    /**
     * Handles usage-tip notices, which may arrive off the main thread. Nothing happens while the
     * fragment is hidden, and the state is checked again inside the posted task because the
     * fragment can be hidden before the task runs.
     */
    @Subscribe
    public void tips(SystemEventService.NotifyTips notifyTips) {
        if (notifyTips == null || !isShowing()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }
                // Branch taken when the play state does not call for a tip. It resets the counter
                // named by the command and dismisses any tip still on screen. For the traffic tip
                // it also turns off the player's auto-connect, then returns without showing
                // anything.
                if (ScrollPagePlayerView.checkDefault(onPlay)) {//未在预览, 关闭提示框
                    // TIME_TIPS carries the remaining viewing time and FLOW_TIPS carries the
                    // remaining traffic, as the two dialogs below show.
                    if (notifyTips.getCmd() == SystemEventService.NotifyTips.TIME_TIPS) {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setTimeCompute(false);
                        }
                    }
                    if (notifyTips.getCmd() == SystemEventService.NotifyTips.FLOW_TIPS) {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setNeedTipsFlow(true);
                        }
                    }

                    if (flowTipsPop != null && flowTipsPop.isShowing()) {
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.setAutoConnect(false);
                        }
                        flowTipsPop.setContentText("");
                        flowTipsPop.dismiss();
                        ScreenOrientationUtil.getInstance().start(getActivity());
                    }
                    if (timeTipsPop != null && timeTipsPop.isShowing()) {
                        timeTipsPop.setContentText("");
                        timeTipsPop.dismiss();
                        ScreenOrientationUtil.getInstance().start(getActivity());
                    }
                    return;
                }

                // 有在播放，显示提示框
                int value = notifyTips.getValue();
                // Time tip: a positive value updates the message and shows the dialog if it is not
                // already up, with rotation paused. A zero or negative value stops the count,
                // dismisses the dialog and closes every player.
                if (notifyTips.getCmd() == SystemEventService.NotifyTips.TIME_TIPS) {
                    if (value > 0) {
                        if (timeTipsPop != null) {
                            timeTipsPop.setContentText(getString(R.string.time_after, value));
                            if (!timeTipsPop.isShowing()) {
                                ScreenOrientationUtil.getInstance().stop();
                                timeTipsPop.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setTimeCompute(false);
                        }

                        if (timeTipsPop != null) {
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.closeAll();
                        }
                    }
                } else if (notifyTips.getCmd() == SystemEventService.NotifyTips.FLOW_TIPS) {
                    if (value > 0) {
                        if (flowTipsPop != null) {
                            // Traffic tip text takes two values: the used byte count, made
                            // readable by Formatter.formatFileSize (for example 1048576 bytes
                            // becomes about 1.0 MB), and the value field.
                            flowTipsPop.setContentText(getString(R.string.flow_after, Formatter.formatFileSize(getContext(), notifyTips.getFlow()), value));
                            if (!flowTipsPop.isShowing()) {
                                ScreenOrientationUtil.getInstance().stop();
                                flowTipsPop.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        // Zero or negative traffic value: turn traffic tips back on, clear both
                        // dialogs, disable auto-connect and close all players.
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setNeedTipsFlow(true);
                        }
                        if (timeTipsPop != null && timeTipsPop.isShowing()) {
                            if (systemEventService != null) {
                                systemEventService.setTimeCompute(false);
                            }
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if (flowTipsPop != null) {
                            flowTipsPop.setContentText("");
                            flowTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.setAutoConnect(false);
                            scrollPagePlayView.closeAll();
                        }
                    }
                } else if (notifyTips.getValue() == 4) {
                    if (scrollPagePlayView != null) {
                        scrollPagePlayView.setAutoConnect(true);
                    }
                }
            }
        }, 3);
    }

    /**
     * Handles a time chosen elsewhere for playback on the main thread. The event object must be a
     * Calendar when the action is select_time_playback. The time bar is centred on that day first,
     * then the players jump to the same epoch milliseconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventClientRequestManager eventClientRequestManager) {//响应回放时间选择
        String action = eventClientRequestManager.getAction();
        if (action.equals("select_time_playback")) {
            Calendar playbackTime = (Calendar) eventClientRequestManager.getObject();
            setTimeForTimeline(playbackTime);
            scrollPagePlayView.changePlaybackTime(playbackTime.getTime().getTime());
        }
    }

    /**
     * Clears isAddClick after coming back from device selection, then refreshes the empty-preview
     * placeholder and the favorites button.
     */
    @Override
    public void onResume() {
        super.onResume();
        noImgShow();
        if (isAddClick) {
            isAddClick = false;
        }
        noImgShow();
        favoritesShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        if (isAddClick) {
            isAddClick = false;
        }
        favoritesShow();
    }

    /**
     * When the fragment is hidden, unless device selection is in progress, it stops playback,
     * resets the time bar to today and clears the recorded segments from the bar.
     */
    @Override
    public void onHide() {
        super.onHide();
        if (scrollPagePlayView != null && !isAddClick) {
            scrollPagePlayView.closeAll();
            setTimeForTimeline(null);
            setRecordTimeForTimeline(null);
        }
    }

    /**
     * Uses the player view's clear rather than its closeAll. playCheckError calls this before
     * replaying all channels.
     */
    @Override
    public void closeAll() {
        if (scrollPagePlayView != null) {
            scrollPagePlayView.clear();
        }
    }

    /**
     * Applies the same stop-and-reset as onHide, but only while the fragment is the one showing.
     * It then always empties the preview strip, which is why onResume shows the placeholder again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isShowing()) {
            if (scrollPagePlayView != null && !isAddClick) {
                scrollPagePlayView.closeAll();
                setTimeForTimeline(null);
                setRecordTimeForTimeline(null);
            }
        }

        if (datas != null) {
            datas.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases what init acquired: the players, the activity touch listener and the EventBus
     * registration. Any tip dialog still open is also dismissed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollPagePlayView != null) {
            scrollPagePlayView.clear();
        }
        ((BaseActivity) getActivity()).unregisterMyOnTouchListener(myOnTouchListener);
        EventBus.getDefault().unregister(this);
        if (timeTipsPop != null && timeTipsPop.isShowing()) {
            timeTipsPop.dismiss();
        }
        if (flowTipsPop != null && flowTipsPop.isShowing()) {
            flowTipsPop.dismiss();
        }
    }

    /**
     * Finds every portrait and landscape toolbar view and connects them to onClick. It also gives
     * the portrait buttons the shared one-fifth-width layout and registers this fragment as the
     * player view's page and multiple listener.
     */
    private void initView(View view) {
        mPreviewRecycle = view.findViewById(R.id.preview_recycle);
        mScalableTimebarView = view.findViewById(R.id.scalePanel);
        mVideoPrew = view.findViewById(R.id.video_prew);
        mScreenPrew = view.findViewById(R.id.screen_prew);
        mswitchPrew = view.findViewById(R.id.switch_prew);
        mMultiplePrew = view.findViewById(R.id.multiple_prew);
        mStatusPrew = view.findViewById(R.id.status_prew);
        mClosePrew = view.findViewById(R.id.close_prew);
        mCloseAllPrew = view.findViewById(R.id.close_all_prew);
        mMutePrew = view.findViewById(R.id.mute_prew);
        mMyScroll = view.findViewById(R.id.my_scroll);
        mNavigationLeft = view.findViewById(R.id.navigation_left);
        mNavigationRight = view.findViewById(R.id.navigation_right);
        noImgFrame = view.findViewById(R.id.no_img_frame);
        noImg = view.findViewById(R.id.no_img);
        play_size = view.findViewById(R.id.play_size);
        bottomView = view.findViewById(R.id.bottom_linear);
        line_view = view.findViewById(R.id.view_line);
        favorites = view.findViewById(R.id.favorites);
        currentTimeTextView = view.findViewById(R.id.current_time_tv);
        zoomInButton = view.findViewById(R.id.timebar_zoom_in_btn);
        zoomOutButton = view.findViewById(R.id.timebar_zoom_out_btn);
        mVideoBackup = view.findViewById(R.id.video_backup);
        // The label starts at the current wall-clock time until the time bar reports a position.
        currentTimeTextView.setText(zeroTimeFormat.format(new Date(System.currentTimeMillis())));
        favoritesShow();
        mLandVideoPrew = view.findViewById(R.id.land_video_prew);
        mLandScreenPrew = view.findViewById(R.id.land_screen_prew);
        mLandSwitchPrew = view.findViewById(R.id.land_switch_prew);
        mLandClosePrew = view.findViewById(R.id.land_close_prew);
        mLandCloseAllPrew = view.findViewById(R.id.land_close_all_prew);
        mLandMutePrew = view.findViewById(R.id.land_mute_prew);
        mLandfavorites = view.findViewById(R.id.land_favorites);
        land_type = view.findViewById(R.id.land_type);
        scrollPagePlayView = view.findViewById(R.id.play_view_page);
        scrollPagePlayView.setPageListener(this);
        scrollPagePlayView.setMultipleListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);

        // One params object is shared by all these buttons, so a later change to lp changes all of
        // them together.
        lp = mVideoPrew.getLayoutParams();
        lp.width = width / 5;

        mVideoPrew.setLayoutParams(lp);
        mScreenPrew.setLayoutParams(lp);
        mMutePrew.setLayoutParams(lp);
        mswitchPrew.setLayoutParams(lp);
        mMultiplePrew.setLayoutParams(lp);
        mStatusPrew.setLayoutParams(lp);
        mClosePrew.setLayoutParams(lp);
        mCloseAllPrew.setLayoutParams(lp);
        favorites.setLayoutParams(lp);
        mVideoBackup.setLayoutParams(lp);
        mVideoPrew.setOnClickListener(this);
        mScreenPrew.setOnClickListener(this);
        mswitchPrew.setOnClickListener(this);
        mMultiplePrew.setOnClickListener(this);
        mStatusPrew.setOnClickListener(this);
        mClosePrew.setOnClickListener(this);
        mCloseAllPrew.setOnClickListener(this);
        mMutePrew.setOnClickListener(this);
        noImg.setOnClickListener(this);
        favorites.setOnClickListener(this);
        mLandVideoPrew.setOnClickListener(this);
        mLandScreenPrew.setOnClickListener(this);
        mLandSwitchPrew.setOnClickListener(this);
        mLandClosePrew.setOnClickListener(this);
        mLandCloseAllPrew.setOnClickListener(this);
        mLandMutePrew.setOnClickListener(this);
        mLandfavorites.setOnClickListener(this);
        mVideoBackup.setOnClickListener(this);
    }

    /**
     * Keeps the left and right navigation arrows in step with the horizontal toolbar scroll. An
     * arrow is hidden at its end of the range and shown again when the scroll moves away from that
     * end.
     */
    private void initScroll() {
        mMyScroll.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {
            @Override
            public void onScrollMostRight() {
                View view = (View) mMyScroll.getParent();
                view.findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollMostLeft() {
                View view = (View) mMyScroll.getParent();
                view.findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromMostLeft() {
                View view = (View) mMyScroll.getParent();
                view.findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollFromMostRight() {
                View view = (View) mMyScroll.getParent();
                view.findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
            }

            // After the first call, the arrows saved by onScrollUp are restored.
            @Override
            public void onScrollDown() {
                if (isFirst) {
                    View view = (View) mMyScroll.getParent();
                    view.findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    isFirst = false;
                } else {
                    View view = (View) mMyScroll.getParent();
                    if (leftArrow) {
                        view.findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                    }
                    if (rightArrow) {
                        view.findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Records which arrows were showing and hides both, so onScrollDown can restore them
            // later.
            @Override
            public void onScrollUp() {
                View view = (View) mMyScroll.getParent();
                leftArrow = view.findViewById(R.id.navigation_left).getVisibility() == View.VISIBLE;
                rightArrow = view.findViewById(R.id.navigation_right).getVisibility() == View.VISIBLE;
                view.findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Starts the bar on today's window. While the bar is dragged or scaled, only the time label
     * changes; the player seeks only when a drag finishes.
     */
    private void initScalableTimebar() {
        setTimeForTimeline(null);
        mScalableTimebarView.setOnBarMoveListener(new ScalableTimebarView.OnBarMoveListener() {
            @Override
            public void onBarMove(final long startTimeInMillis, final long endTimeInMillis, final long currentTimeInMillis) {
                PlayBackFragment.this.currentTimeTextView.setText(PlayBackFragment.this.zeroTimeFormat.format(currentTimeInMillis));
                //for debug
                KLog.getInstance().d(TAG, "onBarMove()").print();
            }

            // Seeks only the selected player, and does nothing when no player is selected.
            // Scale-finish does not seek.
            @Override
            public void OnBarMoveFinish(long startTimeInMillis, long endTimeInMillis, long currentTimeInMillis) {
                KLog.getInstance().d(TAG, "OnBarMoveFinish()   " + currentTimeInMillis).print();
                Player player = scrollPagePlayView.getChoosePlayer();
                if (player != null) {
                    try {
                        // Formatting to seconds and parsing back drops the milliseconds:
                        // 12:00:05.678 becomes 12:00:05.000 in the local zone before skipBackplay
                        // gets it.
                        Date zeroDate = zeroTimeFormat.parse(zeroTimeFormat.format(currentTimeInMillis));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(zeroDate);
                        player.skipBackplay(calendar);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mScalableTimebarView.setOnBarScaledListener(new ScalableTimebarView.OnBarScaledListener() {
            @Override
            public void onBarScaled(long startTimeInMillis, long endTimeInMillis, long currentTimeInMillis) {
                PlayBackFragment.this.currentTimeTextView.setText(PlayBackFragment.this.zeroTimeFormat.format(currentTimeInMillis));
                //for debug
                KLog.getInstance().d(TAG, "onBarScaled()").print();
            }

            @Override
            public void onBarScaleFinish(long startTimeInMillis, long endTimeInMillis, long currentTimeInMillis) {
                //for debug
                KLog.getInstance().d(TAG, "onBarScaleFinish()").print();
            }
        });
    }

    /**
     * Centres the time bar on the given time, or on now when the argument is null. The bar spans
     * from local midnight of that date to 48 hours later. For example, 14:30 on some day gives a
     * start at 00:00 that day and an end at 00:00 two days later, with the cursor at 14:30.
     */
    public void setTimeForTimeline(Calendar playbackTime) {
        long currentInMillis = playbackTime == null ? System.currentTimeMillis() : playbackTime.getTimeInMillis();
        // Clears the hour, minute, second and millisecond of the time in the default zone to get
        // local midnight of the same local date.
        Calendar dayStart = Calendar.getInstance(TimeZone.getDefault());
        dayStart.setTimeInMillis(currentInMillis);
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        long todayInMillis = dayStart.getTimeInMillis(); //获得当天的0:00
        long startTimeInMillis = todayInMillis;
        // 2 * ONE_DAY_IN_MS is 172,800,000 ms added to midnight.
        long endTimeInMillis = todayInMillis + 2 * ONE_DAY_IN_MS;
        mScalableTimebarView.initTimebarLengthAndPosition(startTimeInMillis, endTimeInMillis, currentInMillis);
    }

    /**
     * Turns each recorded file into a bar segment with its start, end and file type. A null list
     * gives an empty segment list, which clears the bar; onHide and onStop pass null for that.
     */
    private void setRecordTimeForTimeline(List<TVideoFile> videoFile) {
        final List<RecordDataExistTimeSegment> recordDataExistTimeClipsList = new ArrayList<>();
        if (videoFile != null) {
            for (TVideoFile file : videoFile) {
                recordDataExistTimeClipsList.add(new RecordDataExistTimeSegment(file.startTime.getTimeInMillis(), file.endTime.getTimeInMillis(), file.getFileType()));
            }
        }
        // The list is built on the calling thread and only handed to the bar inside the posted
        // task.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mScalableTimebarView.setRecordDataExistTimeClipsList(recordDataExistTimeClipsList);
            }
        }, 3);
    }

    /**
     * Sets up the snapshot strip as a horizontal list with reverse layout and stack-from-end. A
     * swipe goes through SimpleItemTouchCallback to the adapter's swipeDelete and then to
     * deleteChoose. Tapping any item opens the image activity no matter which item it is.
     */
    private void initRecyle() {
        final LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        manager.setStackFromEnd(true);
        manager.setReverseLayout(true);
        mPreviewRecycle.setLayoutManager(manager);
        mPreviewRecycle.setItemAnimator(new DefaultItemAnimator());
        adapter = new PreviewRecycleAdapter(getContext());
        adapter.setData(datas);
        mPreviewRecycle.setAdapter(adapter);

        //使用ItemTouchHelper 处理滑动删除
        ItemTouchHelper.Callback callback = new SimpleItemTouchCallback(adapter);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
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
            public void swipeDelete(List<ImageInfo> data, int position) {
                deleteChoose(data, position);
            }
        });
    }

    /**
     * Routes taps from both the portrait and landscape toolbars and from the speed popup. The
     * recording, snapshot, speed and pause buttons act only when checkPlaying accepts onPlay.
     * Several buttons share a debounce key, so a quick second tap is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_prew:
            case R.id.land_video_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtils.isFastDoubleClick(R.id.video_prew)) {
                        return;
                    }
                    // Recording needs storage write permission. Request code 1 matches doAction's
                    // case 1, which starts recording.
                    checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, getString(R.string.write_permi));
                }
                break;
            case R.id.multiple_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showMulPop();
                }
                break;
            case R.id.status_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    // A status of 0 is treated as playing: the player is paused and the button
                    // then offers resume. Any other status resumes and shows pause.
                    if (scrollPagePlayView.getPlayStatus() == 0) {
                        mStatusPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_resume_status_3x), null, null);
                        mStatusPrew.setText(getResources().getString(R.string.resume));
                        scrollPagePlayView.setPause();
                    } else {
                        mStatusPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_pause_status_3x), null, null);
                        mStatusPrew.setText(getResources().getString(R.string.pause));
                        scrollPagePlayView.setResume();
                    }
                }
                break;
            case R.id.close_prew:
            case R.id.land_close_prew:
                // Close and close-all ignore the onPlay check; only the debounce guards them.
                if (ButtonUtils.isFastDoubleClick(R.id.close_prew)) {
                    return;
                }
                scrollPagePlayView.closePlayChoose();
                break;
            case R.id.close_all_prew:
            case R.id.land_close_all_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.close_all_prew)) {
                    return;
                }
                scrollPagePlayView.allPlayClose();
                break;
            case R.id.no_img:
                Action.startImageActivity(getContext());
                break;
            // Speed popup choices (1, 2, -1, -2). Each one dismisses the popup and changes speed
            // only if the value differs from the current one, and the toolbar icon is updated at
            // the same moment.
            case R.id.one_multiple:
                mulPopup.dismiss();
                if (scrollPagePlayView.getMultiple() != 1) {
                    mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_multiple_3x), null, null);
                    scrollPagePlayView.changeMultiple(1);
                }
                break;
            case R.id.two_multiple:
                mulPopup.dismiss();
                if (scrollPagePlayView.getMultiple() != 2) {
                    mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_two_multiple_3x), null, null);
                    scrollPagePlayView.changeMultiple(2);
                }
                break;
            case R.id.negative_one_multiple:
                mulPopup.dismiss();
                if (scrollPagePlayView.getMultiple() != -1) {
                    mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_n_one_multiple_3x), null, null);
                    scrollPagePlayView.changeMultiple(-1);
                }
                break;
            case R.id.negative_two_multiple:
                mulPopup.dismiss();
                if (scrollPagePlayView.getMultiple() != -2) {
                    mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_n_two_multiple_3x), null, null);
                    scrollPagePlayView.changeMultiple(-2);
                }
                break;
            case R.id.screen_prew:
            case R.id.land_screen_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    // The snapshot button reuses the video button's debounce key, so a snapshot
                    // right after a record tap counts as a double click. Request code 2 reaches
                    // doAction's snapshot case.
                    if (ButtonUtils.isFastDoubleClick(R.id.video_prew)) {
                        return;
                    }
                    checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2, getString(R.string.write_permi));
                }
                break;
            case R.id.mute_prew:
            case R.id.land_mute_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.mute_prew)) {
                    return;
                }
                scrollPagePlayView.volume();
                break;
            case R.id.favorites:
            case R.id.land_favorites:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.chooseFavoritesAction();
                }
                break;
            case R.id.switch_prew:
            case R.id.land_switch_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.switch_prew)) {
                    return;
                }
                // Toggles between one and several panes. The icon is chosen from the span size
                // after the toggle, so a span of 1 shows the switch-to-multi icon.
                scrollPagePlayView.oneFourScreen();
                if (scrollPagePlayView.getSpanSize() == 1) {
                    mswitchPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x), null, null);
                } else {
                    mswitchPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_single3x), null, null);
                }
                break;
            case R.id.timebar_zoom_in_btn:
                mScalableTimebarView.scaleByPressingButton(true);
                break;
            case R.id.timebar_zoom_out_btn:
                mScalableTimebarView.scaleByPressingButton(false);
                break;
            // Backup needs both a recorded list and a selected player. Each file is tagged with
            // the device that player is on, all players are closed, and the list goes to the
            // backup activity.
            case R.id.video_backup:
                Player player = scrollPagePlayView.getChoosePlayer();
                if (videoFile != null && player != null) {
                    for (int i = 0; i < videoFile.size(); i++) {
                        videoFile.get(i).setEqupInfo(player.getNowPlayDevice());
                    }
                    //切换到录像备份之前关闭所有预览
                    scrollPagePlayView.allPlayClose();
                    Action.startVideoBackupActivity(getContext(), videoFile);
                }
                break;
        }
    }

    // 转义 JSON 字符串中的反斜杠和双引号
    private static String escapeJson(String value) {
        // Backslashes are escaped before quotes so the backslash added in front of a quote is not
        // doubled again. For example, a"b\c becomes a\"b\\c, which is safe to place inside a
        // quoted JSON string.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Reads and trims the account popup fields. It stops with a message and focuses the empty
     * field if either is blank; otherwise it sends command 2036. A zero exec result only means the
     * request was accepted: the progress dialog stays until changeDvicePwd gets the 2036 Result
     * event.
     */
    public void changeDevicePwd() {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.device_account_null));
            accountPopup.getView(R.id.account).requestFocus();
            return;
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.psw_null));
            accountPopup.getView(R.id.password).requestFocus();
            return;
        }
        // device_id comes from showAccountPop, so the popup must have been opened for a device
        // before this runs.
        String data = String.format("{\"device_id\":\"%s\",\"local_user\":\"%s\",\"local_pwd\":\"%s\"}", device_id, escapeJson(account), escapeJson(pwd));
        Result result = BitdogInterface.getInstance().exec(2036, data, 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Remembers which item was swiped and marks a delete as pending, then asks for file removal
     * with command 2061. Only the latest position is kept, so the item leaves the list when the
     * 2061 result arrives, not here.
     */
    private void deleteChoose(List<ImageInfo> data, int position) {
        playbackTag = true;
        adapterPosition = position;
        ImageInfo imageInfo = data.get(adapterPosition);
        BitdogInterface.getInstance().exec(2061, String.format("{\"path\":\"%s\",\"file_name\":\"%s\",\"playMode\":%d}", imageInfo.getPath(), imageInfo.getFileName(), imageInfo.getPlayMode()),
                1);
    }

    /**
     * Sends command 2048 with the device's current server URL and its direct-connection details,
     * plus the account and password from the popup. Unlike changeDevicePwd, blank fields are not
     * checked here.
     */
    public void changeDirectDevice(EqupInfo equpInfo) {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        // The type, name, IP, port and channel are taken from the device's DirectInfo. Only the
        // user and password come from the popup.
        DirectInfo directInfo = equpInfo.createDirectInfo();
        String url = equpInfo.getDeviceConnectServer();
        String data = String.format("{\"old_url\":\"%s\",\"deviceType\":\"%s\",\"deviceName\":\"%s\",\"ip\":\"%s\",\"port\":\"%s\",\"user\":\"%s\",\"password\":\"%s\",\"channelNumber\":\"%s\"}",
                url, directInfo.getDeviceType(), directInfo.getDeviceName(), directInfo.getIp(), directInfo.getPort(), escapeJson(account), escapeJson(pwd), directInfo.getChannelNumber());
        Result result = BitdogInterface.getInstance().exec(2048, data, 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Receives every Result posted on the bus; getResultSNLocale receives the same events.
     * Commands 2036 and 2048 replay all channels 1.5 seconds after success, or go to handleError;
     * either way the progress dialog is closed. Command 2061 finishes a pending swipe delete.
     */
    @Subscribe
    public void changeDvicePwd(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("PlayBackFragment----changeDvicePwd--result--- %s", result).print();
        if (result.getCmd() == 2036 || result.getCmd() == 2048) {
            if (result.getExecResult() == 0) {
                // Replays everything 1.5 seconds later on the main thread, and only when the
                // fragment is then visible and not paused.
                scrollPagePlayView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing() && !isRunPause()) {
                            scrollPagePlayView.playAll();
                            ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                        }
                    }
                }, 1500);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
            dismissProgressDialog();
        } else {
            // A 2061 success is ignored when the list is empty or no delete is pending, so results
            // for deletes started elsewhere do not remove items here.
            if (result.getCmd() == 2061) {
                if (result.getExecResult() == 0) {
                    if (datas == null || datas.size() == 0) {
                        return;
                    }
                    if (!playbackTag) {
                        return;
                    }
                    // Removal uses the position stored by deleteChoose and runs in a posted task.
                    // The size is checked again there because onStop may have emptied the list in
                    // the meantime.
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (datas.size() > 0) {
                                datas.remove(adapterPosition);
                                adapter.notifyItemRemoved(adapterPosition);
                            }
                            noImgShow();
                        }
                    }, 3);

                    ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                    playbackTag = false;
                } else {
                    playbackTag = false;
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            }
        }
    }

    /**
     * Accepts only device lists tagged with this fragment's request code and a second tag of 0,
     * then loads those devices into the players.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceList(DeviceListEvent deviceListEvent) {
        if (deviceListEvent == null || deviceListEvent.getTag() != requestCode || deviceListEvent.getTag2() != 0) {
            return;
        }
        ArrayList<EqupInfo> equpInfos = (ArrayList) deviceListEvent.getObj();
        scrollPagePlayView.setResource(equpInfos);
    }

    /**
     * Sets isAddClick before starting device selection, so the onHide and onStop that follow do
     * not close the players. The players' current devices are passed in so the picker can show
     * them.
     */
    @Override
    public void addClick() {
        isAddClick = true;
        DeviceManagerActivity.start(getActivity(), 2, scrollPagePlayView.getPlayerDevices(), requestCode);
    }

    /**
     * Adds a new snapshot or clip record to the shared list right away, then refreshes the
     * placeholder and the adapter in a posted task. After 200 ms it scrolls to the last position.
     * Null records are dropped.
     */
    private void saveImageinfo(ImageInfo imageinfo) {
        if (imageinfo == null) {
            return;
        }
        datas.add(imageinfo);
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
                }, 200);
            }
        }, 3);
    }

    /**
     * Shows the list when there is at least one record and the placeholder frame otherwise. With
     * an empty or null list, only the placeholder is visible.
     */
    private void noImgShow() {
        if (datas != null && datas.size() > 0) {
            mPreviewRecycle.setVisibility(View.VISIBLE);
            noImgFrame.setVisibility(View.GONE);
        } else {
            mPreviewRecycle.setVisibility(View.GONE);
            noImgFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void takePhoto(ImageInfo imageinfo) {
        saveImageinfo(imageinfo);
    }

    @Override
    public void record(ImageInfo imageinfo) {
        saveImageinfo(imageinfo);
    }

    @Override
    public void stream(int stream) {

    }

    /**
     * Swaps the portrait and landscape record icons between the recording and idle images, inside
     * a posted task.
     */
    @Override
    public void isRecording(final boolean isRecording) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_video_recording_3x), null, null);
                    mLandVideoPrew.setImageResource(R.drawable.land_icon_video_recording_3x);
                } else {
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                    mLandVideoPrew.setImageResource(R.drawable.land_icon_index_video3x);
                }
            }
        }, 3);
    }

    /**
     * Ignored once the fragment is detached. onPlay is stored before posting, so the task and
     * later tap checks read the newest value. When checkDefault accepts it, the close buttons turn
     * into single-channel reconnect buttons.
     */
    @Override
    public void chooseIsPlaying(int onPlayImg) {
        if (!isAdded()) {
            return;
        }
        onPlay = onPlayImg;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //重连还是关闭
                if (!ScrollPagePlayerView.checkDefault(onPlay)) {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                    mLandClosePrew.setImageResource(R.drawable.icon_index_close3x);
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                    mLandClosePrew.setImageResource(R.drawable.icon_one_reconnect_3x);
                }
            }
        }, 3);
    }

    /**
     * When showing, the time count follows whether every pane is playing. The close-all buttons
     * become close-all while every pane plays and reconnect-all otherwise.
     */
    @Override
    public void allPlayStatus(final boolean allScreenOnPlay) {
        if (isShowing()) {
            SystemEventService systemEventService = getSystemEventService();
            if (systemEventService != null) {
                if (allScreenOnPlay) {
                    systemEventService.setTimeCompute(true);
                } else {
                    systemEventService.setTimeCompute(false);
                }
            }
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (allScreenOnPlay) {
                    mCloseAllPrew.setText(getString(R.string.close_all));
                    mCloseAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                    mLandCloseAllPrew.setImageResource(R.drawable.btn_close_all3x);
                } else {
                    mCloseAllPrew.setText(getString(R.string.reconnection));
                    mCloseAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_recon_all3x), null, null);
                    mLandCloseAllPrew.setImageResource(R.drawable.btn_recon_all3x);
                }
            }
        }, 3);
    }

    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> list) {

    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo faceAttrInfo) {

    }

    @Override
    public void volume(final boolean isOpen) {
        if (!isAdded()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isOpen) {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                    mLandMutePrew.setImageResource(R.drawable.land_btn_mute3x);
                } else {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute_off_3x), null, null);
                    mLandMutePrew.setImageResource(R.drawable.land_btn_mute_off_3x);
                }
            }
        }, 3);
    }

    /**
     * Shows the current pane and the total, for example "2/4". The label is set directly, without
     * posting.
     */
    @Override
    public void playNum(int current, int num) {
        play_size.setText(current + "/" + num);
    }

    @Override
    public void multiple(final int multiple) {
        KLog.getInstance().e("PlayBackfragment##multiple multiple = %d", multiple).ws(5).print();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                multiple2SetText(multiple);
            }
        }, 3);
    }

    @Override
    public void playStatus(final int playStatus) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                status2SetText(playStatus);
            }
        }, 3);
    }

    /**
     * Maps a speed value to its icon. Values other than 1, 2, -1 and -2 fall back to the 1× icon.
     */
    private void multiple2SetText(int multiple) {
        if (mMultiplePrew == null) {
            return;
        }
        Log.e("jdoe", "PlayBackFragment//multiple2SetText//" + multiple);
        switch (multiple) {
            case 1:
                mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_multiple_3x), null, null);
                break;
            case 2:
                mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_two_multiple_3x), null, null);
                break;
            case -1:
                mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_n_one_multiple_3x), null, null);
                break;
            case -2:
                mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_n_two_multiple_3x), null, null);
                break;
            default:
                mMultiplePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_multiple_3x), null, null);
                break;
        }
    }

    private void status2SetText(int playStatus) {
        if (mStatusPrew == null) {
            return;
        }
        // 0 is shown as playing, so the button offers pause; any other value offers resume. This
        // matches the toggle in onClick.
        if (playStatus == 0) {
            mStatusPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_pause_status_3x), null, null);
            mStatusPrew.setText(getResources().getString(R.string.pause));
        } else {
            mStatusPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_resume_status_3x), null, null);
            mStatusPrew.setText(getResources().getString(R.string.resume));
        }
    }

    /**
     * Handles a failed device check. With checkAccountResult false, it clears the players and
     * replays everything about two seconds later. With true, it asks for the device's account and
     * password instead.
     */
    @Override
    public void playCheckError(final EqupInfo device, final boolean checkAccountResult) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }
                boolean needChange = checkAccountResult;
                if (!needChange) {
                    showProgressDialog();
                    closeAll();
                    // The two-second wait is a Thread.sleep inside the task posted with argument
                    // 1. It must not run in the same place as the UI tasks posted with 3, or it
                    // would hold them up.
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dismissProgressDialog();
                            if (scrollPagePlayView != null) {
                                scrollPagePlayView.playAll();
                            }
                        }
                    }, 1);
                } else {
                    showAccountPop(device);
                }
            }
        }, 3);
    }

    /**
     * Creates a new speed popup on every open, marked with the current multiple. All four choices
     * call back into this fragment's onClick.
     */
    public void showMulPop() {
        mulPopup = (ChangeMultiplePopup) new ChangeMultiplePopup(getContext(), lp, scrollPagePlayView.getMultiple()).createPopup();
        mulPopup.oneTextOnClickListener(this).twoTextOnClickListener(this).nOneTextOnClickListener(this).nTwoTextOnClickListener(this);
        mulPopup.showAtAnchorView(mMultiplePrew, 1, 0, 0, 0);
    }

    /**
     * Opens one account popup at a time, titled with the device id and prefilled with the device's
     * local user. device_id is stored here for the change methods. The account field can be edited
     * only for direct devices.
     */
    private void showAccountPop(final EqupInfo equpInfo) {
        if (accountPopup != null && accountPopup.isShowing()) { // 已有账号密码输入框时不再重复弹出
            return;
        }
        device_id = equpInfo.getEqupId();
        accountPopup = (AccountPopup) new AccountPopup(getContext()).createPopup();
        accountPopup.setTitleText(device_id);
        accountPopup.setAccount(equpInfo.getLocalUser());
        accountPopup.setAccountEnable(equpInfo.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direct devices dismiss the popup before changeDirectDevice reads its fields.
                // Other devices read the fields first, choose the 2054/2039 or the 2036 path, and
                // dismiss after.
                if (equpInfo.isDirect()) {
                    accountPopup.dismiss();
                    changeDirectDevice(equpInfo);
                } else {
                    if (equpInfo.checkIsSNLocaleDevice()) {
                        changeSNLocaleDevicePwd();
                    } else {
                        changeDevicePwd();
                    }
                    accountPopup.dismiss();
                }
            }
        });
        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing()) {
            accountPopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }

    // 修改收藏设备的用户名和密码
    public void changeSNLocaleDevicePwd() {
        // Validates like changeDevicePwd and then sends command 2054 with valid and save set to 0.
        // If that call returns null or a non-zero exec result, it sends command 2039 with the same
        // credentials instead.
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.device_account_null));
            accountPopup.getView(R.id.account).requestFocus();
            return;
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.psw_null));
            accountPopup.getView(R.id.password).requestFocus();
            return;
        }
        String data = String.format("{\"device_id\":\"%s\",\"account\":\"%s\",\"password\":\"%s\",\"valid\":0,\"save\":0}", device_id, escapeJson(account), escapeJson(pwd));
        Result result = BitdogInterface.getInstance().exec(2054, data, 1);
        if (result != null && result.getExecResult() == 0) {
            showProgressDialog();
        } else {
            data = String.format("{\"device_id\":\"%s\",\"account\":\"%s\",\"password\":\"%s\"}", device_id, escapeJson(account), escapeJson(pwd));
            result = BitdogInterface.getInstance().exec(2039, data, 1);
            if (result.getExecResult() == 0) {
                showProgressDialog();
            }
        }
    }

    // 修改收藏设备用户名和密码的结果
    @Subscribe
    public void getResultSNLocale(Result resultEvent) {
        // Handles only command 2054 results: 10015 shows the device-offline message and 10016 the
        // wrong-password message. On success with an EqupInfo object it replays after 1.5 s. On
        // success without one it falls back to command 2039, using the account and password stored
        // when the request was made.
        if (resultEvent == null) {
            return;
        }
        if (resultEvent.getCmd() == 2054) {
            if (resultEvent.getExecResult() == 10015) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(getActivity(), getString(R.string.device_offline));
            } else if (resultEvent.getExecResult() == 10016) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(getActivity(), getString(R.string.device_account_password_error));
            } else if (resultEvent.getExecResult() == 0) {
                if (resultEvent.getObj() != null && resultEvent.getObj() instanceof EqupInfo) {
                    dismissProgressDialog();
                    scrollPagePlayView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isShowing() && !isRunPause()) {
                                scrollPagePlayView.playAll();
                                ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                            }
                        }
                    }, 1500);
                } else {
                    String data = String.format("{\"device_id\":\"%s\",\"account\":\"%s\",\"password\":\"%s\"}", device_id, escapeJson(account), escapeJson(pwd));
                    Result result = BitdogInterface.getInstance().exec(2039, data, 1);
                    if (result.getExecResult() == 0) {
                        showProgressDialog();
                    }
                }
            } else {
                handleError(resultEvent.getExecResult(), resultEvent.getCmd(), resultEvent.getObj());
            }
        }
    }

    /**
     * Keeps the recorded file list for the backup button and draws its segments on the time bar.
     */
    @Override
    public void playbackAllTime(List<TVideoFile> files) {
        videoFile = files;
        setRecordTimeForTimeline(files);
    }

    /**
     * Recentres the time bar on the time the player reports, inside a posted task.
     */
    @Override
    public void playbackTime(final Calendar calendar) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {

                setTimeForTimeline(calendar);
            }
        }, 3);
    }

    @Override
    public void talkStatus(boolean isOpen) {

    }

    /**
     * Forces the single-pane switch icon on both toolbars without changing the player layout.
     */
    public void singScreen() {
        if (mswitchPrew != null) {
            mswitchPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x), null, null);
        }
        if (mLandSwitchPrew != null) {
            mLandSwitchPrew.setImageResource(R.drawable.btn_planback_switch3x);
        }
    }

    /**
     * A size of 1 means a single pane, so the button offers the multi layout; any other size
     * offers single. It does nothing once the fragment is detached.
     */
    @Override
    public void playScreenSize(int size) {
        if (!isAdded()) {
            return;
        }
        if (size == 1) {
            mswitchPrew.setText(getString(R.string.multi));
            mswitchPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x), null, null);
            mLandSwitchPrew.setImageResource(R.drawable.land_btn_planback_switch3x);
        } else {
            mswitchPrew.setText(getString(R.string.single));
            mswitchPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_single3x), null, null);
            mLandSwitchPrew.setImageResource(R.drawable.land_icon_index_single3x);
        }
    }

    /**
     * Switches the favorites icons between the on and normal images, inside a posted task. It does
     * nothing once the fragment is detached.
     */
    @Override
    public void favoritesStatus(final boolean isFavorites_status) {
        if (!isAdded()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isFavorites_status) {
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_on), null, null);
                    mLandfavorites.setImageResource(R.drawable.btn_favorites_on);
                } else {
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_nor), null, null);
                    mLandfavorites.setImageResource(R.drawable.btn_favorites_nor);
                }
            }
        }, 3);

    }

    /**
     * While either tip dialog is open, the activity is held in portrait and rotation stays
     * stopped, and none of the layout below changes. Otherwise portrait shows the bottom toolbar
     * and landscape shows the auto-hiding overlay. Each direction also closes any account popup
     * and announces the new orientation on the bus.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() == null) {
            return;
        }
        if (timeTipsPop != null && timeTipsPop.isShowing()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenOrientationUtil.getInstance().stop();
            return;
        }
        if (flowTipsPop != null && flowTipsPop.isShowing()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenOrientationUtil.getInstance().stop();
            return;
        }
        // Portrait: hide the overlay, show the bottom bar and hide the separator line, then post
        // orientation_portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenIsLand = false;
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
            bottomView.setVisibility(View.VISIBLE);
            if (line_view != null) {
                line_view.setVisibility(View.INVISIBLE);
            }
            land_type.setVisibility(View.GONE);
            if (bottomView != null) {
                bottomView.setVisibility(View.VISIBLE);
            }
            EventBus.getDefault().post(new EventClientRequestManager("orientation_portrait"));

        }
        // Landscape: show the overlay and start the five-second hide timer, hide the bar and line,
        // then post orientation_landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenIsLand = true;
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
            bottomView.setVisibility(View.GONE);
            if (line_view != null) {
                line_view.setVisibility(View.GONE);
            }
            land_type.setVisibility(View.VISIBLE);
            timer.start();
            if (bottomView != null) {
                bottomView.setVisibility(View.GONE);
            }
            EventBus.getDefault().post(new EventClientRequestManager("orientation_landscape"));
        }
        // A visible fragment relays out and keeps playing; a hidden one only relays out.
        if (scrollPagePlayView != null) { // 屏幕方向变化重新排版
            if (isShowing()) {
                scrollPagePlayView.hvChanged(newConfig.orientation);
            } else {
                scrollPagePlayView.hvChangedDontPlay(newConfig.orientation);
            }
        }
    }

    /**
     * Runs the action for a granted permission request: code 1 records and code 2 takes a
     * snapshot, matching the codes sent from onClick.
     */
    @Override
    public void doAction(int path) {
        super.doAction(path);
        switch (path) {
            case 1:
                scrollPagePlayView.record();
                break;
            case 2:
                scrollPagePlayView.takePhoto();
                break;
        }
    }

    /**
     * 根据是否需要收藏按钮及登录状态显示或隐藏收藏按钮
     */
    private void favoritesShow() {
        // The favorites button is visible only when needFavoritesView is set and the stored
        // islogin value is the string "true". The shared layout params are reapplied only when the
        // button turns visible, not on every call.
        if (favorites != null) {
            if (needFavoritesView && "true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                if (favorites.getVisibility() != View.VISIBLE) {
                    favorites.setVisibility(View.VISIBLE);
                    if (mVideoPrew != null) {
                        lp = mVideoPrew.getLayoutParams();
                        lp.width = width / 5;
                        mVideoPrew.setLayoutParams(lp);
                        mScreenPrew.setLayoutParams(lp);
                        mMutePrew.setLayoutParams(lp);
                        mswitchPrew.setLayoutParams(lp);
                        mClosePrew.setLayoutParams(lp);
                        mCloseAllPrew.setLayoutParams(lp);
                        favorites.setLayoutParams(lp);
                    }
                }
            } else {
                favorites.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Any login result re-checks whether the favorites button should show.
     */
    @Subscribe
    public void loginEvent(LoginResult loginResult) {
        if (loginResult != null) {
            favoritesShow();
        }
    }

    /**
     * Resets every toolbar label to its default text in the new language, so state-based labels
     * such as resume or reconnect go back to pause, close and close all until the next player
     * callback.
     */
    @Override
    public void languageChanged() {
        mVideoPrew.setText(getString(R.string.video));
        mScreenPrew.setText(getString(R.string.screen));
        mswitchPrew.setText(getString(R.string.single));
        mMutePrew.setText(getString(R.string.mute));
        favorites.setText(getString(R.string.favorite));
        mClosePrew.setText(getString(R.string.close));
        mCloseAllPrew.setText(getString(R.string.close_all));
        mStatusPrew.setText(getString(R.string.pause));
        mMultiplePrew.setText(getString(R.string.multiple));

        if (scrollPagePlayView != null) {
            scrollPagePlayView.changeLanguage();
        }
    }

    /**
     * Slides the view out with AnimationTool; this method does not change its visibility.
     */
    private void dissmissView(final View view) {
        AnimationTool.BottomOut(getContext(), view);
    }

    /**
     * Makes the view visible before the slide-in so the animation is shown.
     */
    private void showView(final View view) {
        view.setVisibility(View.VISIBLE);
        AnimationTool.BottomIn(getContext(), view);
    }
}
