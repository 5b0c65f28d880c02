/*
 * Runs a demo playback screen for one device: it reads a device name and a VR flag from the
 * launching Intent, builds either the VR or the plain control bar, and starts playback on a
 * background thread once the DemoPlayView has been laid out. All button taps go through one
 * onClick switch, which sends mode and stream changes to DemoPlayView; most preview buttons only
 * show a demo_inoperable toast. DemoPlayView reports loading, success, error and close through
 * DemoPlayListener, and each callback posts a UI update that turns the close button into a close
 * or reconnect button and shows or hides the progress bar. The fields currSelect, nitialState,
 * isCarousel, streamType and the shared LayoutParams lp tie the click handlers, the bottom-bar
 * sizing and the stream popup together.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.MyHorizontalScrollView;
import com.fenlenia.lsplat.bitdog.ui.view.MyRecycleView;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.AnimationTool;
import com.fenlenia.lsplat.bitdog.utils.ButtonUtils;
import com.fenlenia.lsplat.bitdog.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.ChangeStreamPopup;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.DemoPlayView;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for every control on the screen and as DemoPlayView's playback
 * listener, so playback state and UI state meet in this one class.
 */
public class DemoPlayActivity extends BaseActivity implements View.OnClickListener, DemoPlayView.DemoPlayListener {

    private TitleView mTitle;
    private ImageView mPlayDevice;
    private ProgressBar mVrprogress;
    private DemoPlayView mSurfaceParent;
    private TextView mVrdeviceName;
    private ImageView mPlayStatusImg;
    private RelativeLayout mVrPlayview;
    private MyRecycleView mPreviewRecycle;
    private ImageView mShang1;
    private ImageView mShang2;
    private LinearLayout mSideHang;
    private ImageView mThang1;
    private ImageView mThang2;
    private ImageView mThang3;
    private ImageView mThang4;
    private ImageView mThang5;
    private ImageView mThang6;
    private LinearLayout mTopHang;
    private FrameLayout mIsVrOne;
    private ImageView mStatus1;
    private ImageView mStatus2;
    private TextView mVrVideoPrew;
    private TextView mVrScreenPrew;
    private TextView mVrCarouselVr;
    private TextView mVrClosePrew;
    private TextView mVrMutePrew;
    private LinearLayout mIsVrTwo;
    private LinearLayout mBottom_linear;
    private ImageView mOneScreen;
    private ImageView mFourScreen;
    private ImageView mNineScreen;
    private ImageView mSixteenScreen;
    private TextView mFlunt;
    private TextView mVideoPrew;
    private TextView mScreenPrew;
    private TextView mPtzPrew;
    private TextView mClosePrew;
    private TextView mMutePrew;
    private MyHorizontalScrollView mMyScroll;
    private LinearLayout mIsNotVr;
    /**
     * Device identifier from the "deviceString" extra; it is passed to DemoPlayView on start and
     * on every stream switch, and is also the screen title.
     */
    private String deviceName = "";
    /**
     * Chosen once from the "isVR" extra; it selects which button bar is shown and which close
     * button the playback callbacks update.
     */
    private boolean isVR = false;
    /**
     * Display size in pixels, read once in onCreate; only width is used, to divide the bottom bar
     * into equal button widths.
     */
    private int width, height;
    /**
     * True only while top mode 4 (thang4) is active; setVRBottomNum then shows the fifth VR button
     * and narrows every button to one fifth of the width.
     */
    private boolean isCarousel = false;

    /**
     * One LayoutParams instance shared by all the bottom buttons of the active bar, so a change to
     * its width resizes all of them at once; showPop also hands it to ChangeStreamPopup.
     */
    private ViewGroup.LayoutParams lp;
    /**
     * Arrow visibility saved by onScrollUp, so that onScrollDown can put back the arrows that were
     * showing before.
     */
    private boolean leftArrow = false, rightArrow = false;
    /**
     * Makes the first onScrollDown show only the right arrow, because nothing has been saved yet.
     */
    private boolean isFirst = true;
    /**
     * Size of the DemoPlayView, captured in the first global layout pass just before playback
     * starts.
     */
    private int Width = 0;
    private int Height = 0;
    /**
     * "sub" or "main"; it starts as "sub" to match the bd label set in initView, is forced to
     * "main" for VR in startPlay, and is changed by the hd and bd popup choices.
     */
    private String streamType = "sub";
    /**
     * Which VR mode button is selected: 1 means thang2, 2 means thang1, 3 to 6 mean thang3 to
     * thang6, 7 means shang1 and 8 means shang2. The handlers use it to ignore a tap on the mode
     * that is already selected.
     */
    private int currSelect = 1;
    /**
     * Which VR button group is active: 2 for the top row (thang buttons) and 1 for the side pair
     * (shang buttons). It starts at 1, and isVROrNot sets it to 2 for VR.
     */
    private int nitialState = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_play);
        // The size is read before the views are set up because setBottomNum and setVRBottomNum
        // divide width; nothing updates it later, so the button widths keep the size from launch
        // even after rotation.
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        // The order matters: initView must read the Intent and find the views before initScroll
        // and isVROrNot use isVR and those views.
        initView();
        initScroll();
        isVROrNot();
        ScreenOrientationUtil.getInstance().start(this);
        // Playback waits for the first layout so that the surface has a real size, not zero, when
        // it starts.
        mSurfaceParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself at once, so it runs one time; otherwise
                        // every later layout pass, such as after rotation, would start another
                        // playback thread.
                        mSurfaceParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        Width = mSurfaceParent.getWidth();
                        Height = mSurfaceParent.getHeight();
                        // startPlay runs off the UI thread, and DemoPlayView's callbacks come back
                        // through BitdogInterface.post rather than touching views directly.
                        new Thread(new Runnable() {
                            public void run() {
                                startPlay();
                            }
                        }).start();
                    }
                });
        // Touches anywhere on the root view close whichever overlay panel, top_hang or side_hang,
        // is open, and the listener consumes the whole gesture.
        findViewById(R.id.demo_play_layout).getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Action 0 is MotionEvent.ACTION_DOWN, so panels are closed only at the start of a
                // touch, not on every move.
                if (motionEvent.getAction() == 0) {
                    // The event is not consumed when the view's id is one of the overlay or status
                    // ids, which leaves those taps to their own handlers.
                    if(view.getId()==R.id.status||view.getId()==R.id.side_hang||view.getId()==R.id.top_hang){
                        return false;
                    }
                    if (mTopHang!=null&&mTopHang.getVisibility()==View.VISIBLE) {
                        dissmissView(mTopHang);
                    }
                    if (mSideHang!=null&&mSideHang.getVisibility()==View.VISIBLE) {
                        dissmissView(mSideHang);
                    }
                    // Asks the parent of the top panel not to intercept the rest of this gesture.
                    mTopHang.getParent().requestDisallowInterceptTouchEvent(true);
                }

                return true;
            }
        });
    }

    /**
     * Runs on the background thread started in onCreate. VR always asks for the "main" stream, and
     * this also overwrites streamType so that later switches start from "main".
     */
    private void startPlay() {
        if (isVR){
            streamType="main";
        }
        mSurfaceParent.startPlay(deviceName, isVR, streamType);
    }

    /**
     * getStringExtra returns null when "deviceString" is missing, which replaces the empty
     * default; that null value then goes to the title and to every start and switch call.
     */
    private void initView() {
        Intent in = getIntent();
        deviceName = in.getStringExtra("deviceString");
        isVR = in.getBooleanExtra("isVR", false);
        mTitle = (TitleView) findViewById(R.id.demo_device_title);
        mPlayDevice = (ImageView) findViewById(R.id.playDevice);
        mVrprogress = (ProgressBar) findViewById(R.id.vrprogress);
        mSurfaceParent = (DemoPlayView) findViewById(R.id.surfaceParent);
        mVrdeviceName = (TextView) findViewById(R.id.vrdeviceName);
        mPlayStatusImg = (ImageView) findViewById(R.id.play_status_img);
        mVrPlayview = (RelativeLayout) findViewById(R.id.vr_playview);
        mPreviewRecycle = (MyRecycleView) findViewById(R.id.preview_recycle);
        mShang1 = (ImageView) findViewById(R.id.shang1);
        mShang2 = (ImageView) findViewById(R.id.shang2);
        mSideHang = (LinearLayout) findViewById(R.id.side_hang);
        mThang1 = (ImageView) findViewById(R.id.thang1);
        mThang2 = (ImageView) findViewById(R.id.thang2);
        mThang3 = (ImageView) findViewById(R.id.thang3);
        mThang4 = (ImageView) findViewById(R.id.thang4);
        mThang5 = (ImageView) findViewById(R.id.thang5);
        mThang6 = (ImageView) findViewById(R.id.thang6);
        mTopHang = (LinearLayout) findViewById(R.id.top_hang);
        mIsVrOne = (FrameLayout) findViewById(R.id.is_vr_one);
        mStatus1 = (ImageView) findViewById(R.id.status1);
        mStatus2 = (ImageView) findViewById(R.id.status2);
        mVrVideoPrew = (TextView) findViewById(R.id.vr_video_prew);
        mVrScreenPrew = (TextView) findViewById(R.id.vr_screen_prew);
        mVrCarouselVr = (TextView) findViewById(R.id.vr_carousel_vr);
        mVrClosePrew = (TextView) findViewById(R.id.vr_close_prew);
        mVrMutePrew = (TextView) findViewById(R.id.vr_mute_prew);
        mIsVrTwo = (LinearLayout) findViewById(R.id.is_vr_two);
        mBottom_linear = (LinearLayout) findViewById(R.id.bottom_linear);
        mOneScreen = (ImageView) findViewById(R.id.one_screen);
        mFourScreen = (ImageView) findViewById(R.id.four_screen);
        mNineScreen = (ImageView) findViewById(R.id.nine_screen);
        mSixteenScreen = (ImageView) findViewById(R.id.sixteen_screen);
        mFlunt = (TextView) findViewById(R.id.flunt);
        mVideoPrew = (TextView) findViewById(R.id.video_prew);
        mScreenPrew = (TextView) findViewById(R.id.screen_prew);
        mPtzPrew = (TextView) findViewById(R.id.ptz_prew);
        mClosePrew = (TextView) findViewById(R.id.close_prew);
        mMutePrew = (TextView) findViewById(R.id.mute_prew);
        mMyScroll = (MyHorizontalScrollView) findViewById(R.id.my_scroll);
        mIsNotVr = (LinearLayout) findViewById(R.id.is_not_vr);


        // The back button in the title closes the stream before finishing, the same as
        // onBackPressed.
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSurfaceParent.closePlay();
                finish();
            }
        });

        mSurfaceParent.setCenterImage(R.drawable.play_ico);
        // The activity registers as DemoPlayView's listener here, before startPlay runs, so the
        // first loading callback is not missed.
        mSurfaceParent.setDemoPlayListener(this);
        mFlunt.setOnClickListener(this);
        mVideoPrew.setOnClickListener(this);
        mScreenPrew.setOnClickListener(this);
        mPtzPrew.setOnClickListener(this);
        mMutePrew.setOnClickListener(this);
        mVrClosePrew.setOnClickListener(this);
        mClosePrew.setOnClickListener(this);
        mVrVideoPrew.setOnClickListener(this);
        mVrScreenPrew.setOnClickListener(this);
        mVrMutePrew.setOnClickListener(this);
        mVrCarouselVr.setOnClickListener(this);
        mThang1.setOnClickListener(this);
        mThang2.setOnClickListener(this);
        mThang3.setOnClickListener(this);
        mThang4.setOnClickListener(this);
        mThang5.setOnClickListener(this);
        mThang6.setOnClickListener(this);
        mStatus1.setOnClickListener(this);
        mStatus2.setOnClickListener(this);
        mShang1.setOnClickListener(this);
        mShang2.setOnClickListener(this);
        // The quality label starts at bd, matching the default streamType "sub".
        mFlunt.setText(R.string.bd_text);
    }

    /**
     * Shows the VR bar or the plain bar. In VR mode it starts in the top-row state: thang2
     * highlighted, which matches currSelect 1, nitialState 2 and the top status icon highlighted
     * (mode 9), with both panels hidden until a status icon is tapped.
     */
    private void isVROrNot() {
        if (isVR) {
            mIsVrOne.setVisibility(View.VISIBLE);
            mIsVrTwo.setVisibility(View.VISIBLE);
            mIsNotVr.setVisibility(View.GONE);
            mSideHang.setVisibility(View.GONE);
            mTopHang.setVisibility(View.GONE);
            // The calls use separate ranges: setClickMode(2) highlights the top-row icon and
            // setClickMode(9) highlights the status toggle, so both calls are needed.
            setClickMode(2);
            nitialState  =  2;
            setClickMode(9);
            setVRBottomNum();
        } else {
            mIsVrOne.setVisibility(View.GONE);
            mIsVrTwo.setVisibility(View.GONE);
            mIsNotVr.setVisibility(View.VISIBLE);
            setBottomNum();
        }
        mTitle.setTitle(deviceName);
    }

    /**
     * Splits the screen width into five equal buttons; for example, width 1080 gives 216 pixels
     * each. Since all five views get the same lp object, they always share one width.
     */
    private void setBottomNum() {
        lp = mVideoPrew.getLayoutParams();
        lp.width = width / 5;
        mVideoPrew.setLayoutParams(lp);
        mScreenPrew.setLayoutParams(lp);
        mMutePrew.setLayoutParams(lp);
        mPtzPrew.setLayoutParams(lp);
        mClosePrew.setLayoutParams(lp);
    }

    /**
     * In carousel mode the fifth VR button is shown and each button gets width / 5 (1080 gives
     * 216); otherwise it is hidden and four buttons get width / 4 (1080 gives 270). Being called
     * after each mode change keeps the bar in line with isCarousel.
     */
    private void setVRBottomNum() {
        lp = mVrVideoPrew.getLayoutParams();
        if (isCarousel) {
            mVrCarouselVr.setVisibility(View.VISIBLE);
            lp.width = width / 5;
            mVrVideoPrew.setLayoutParams(lp);
            mVrScreenPrew.setLayoutParams(lp);
            mVrMutePrew.setLayoutParams(lp);
            mVrClosePrew.setLayoutParams(lp);
            mVrCarouselVr.setLayoutParams(lp);
        } else {
            mVrCarouselVr.setVisibility(View.GONE);
            lp.width = width / 4;
            mVrVideoPrew.setLayoutParams(lp);
            mVrScreenPrew.setLayoutParams(lp);
            mVrMutePrew.setLayoutParams(lp);
            mVrClosePrew.setLayoutParams(lp);
        }
    }

    /**
     * Shows and hides the left and right arrows around the horizontal button strip, based on the
     * scroll events the strip reports.
     */
    private void initScroll() {
        mMyScroll.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {
            @Override
            public void onScrollMostRight() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right)
                        .setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollMostLeft() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left)
                        .setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromMostLeft() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left)
                        .setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollFromMostRight() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right)
                        .setVisibility(View.VISIBLE);
            }

            // On the first call only the right arrow is shown, because the strip starts at the far
            // left. Later calls restore the visibility that onScrollUp saved.
            @Override
            public void onScrollDown() {
                if (isFirst) {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right)
                            .setVisibility(View.VISIBLE);
                    isFirst = false;
                    return;
                }
                if (leftArrow) {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left)
                            .setVisibility(View.VISIBLE);
                } else {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left)
                            .setVisibility(View.INVISIBLE);
                }
                if (rightArrow) {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right)
                            .setVisibility(View.VISIBLE);
                } else {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right)
                            .setVisibility(View.INVISIBLE);
                }
            }

            // Saves which arrows were visible and then hides both; onScrollDown restores them from
            // leftArrow and rightArrow.
            @Override
            public void onScrollUp() {
                leftArrow = ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left)
                        .getVisibility() == View.VISIBLE;
                rightArrow = ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right)
                        .getVisibility() == View.VISIBLE;
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left)
                        .setVisibility(View.INVISIBLE);
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right)
                        .setVisibility(View.INVISIBLE);
            }
        });
    }

    private TextView flu;
    private TextView hd;
    private TextView bd;
    /**
     * Kept in a field so that the resolution cases in onClick and onConfigurationChanged can
     * dismiss the popup that is showing.
     */
    private ChangeStreamPopup popup;

    /**
     * Builds a new stream popup every time, starting from the current quality label. Its three
     * resolution views send their clicks back to this activity's onClick, where the hd_resolution,
     * flu_resolution and bd_resolution cases handle them.
     */
    public void showPop() {
        popup = (ChangeStreamPopup) new ChangeStreamPopup(this,lp,mFlunt.getText().toString(), true,true,false)
                .createPopup();
        bd = popup.getView(R.id.bd_resolution);
        hd = popup.getView(R.id.hd_resolution);
        flu = popup.getView(R.id.flu_resolution);
        popup.bdTextOnClickListener(this).fluTextOnClickListener(this).hdTextOnClickListener(this);
        popup.showAtAnchorView(mFlunt, 4,0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // One switch handles the bottom bars, the VR mode buttons, the status toggles and the
        // popup's resolution choices. Each mode case updates currSelect, nitialState, isCarousel
        // and the icons together, and then resizes the VR bar.
        switch (v.getId()) {
            case R.id.video_prew:
            case R.id.screen_prew:
            case R.id.mute_prew:
            case R.id.ptz_prew:
            case R.id.vr_video_prew:
            case R.id.vr_screen_prew:
            case R.id.vr_mute_prew:
            case R.id.vr_carousel_vr:
                // In the demo, these preview actions only show a toast and do not reach the
                // player.
                ToastUtils.ToastMessage(this,getString(R.string.demo_inoperable));
                break;
            case R.id.flunt:
                // The quality popup is only offered outside VR, and only while DemoPlayView
                // reports that it is playing.
                if (isVR) {
                    break;
                }

                if (mSurfaceParent != null && mSurfaceParent.isPlayer()) {
                    showPop();
                }

                break;
            case R.id.close_prew:
                // A quick second tap on the same button returns early, so one double tap does not
                // close and then reconnect.
                if (ButtonUtils.isFastDoubleClick(R.id.close_prew)) {
                    return;
                }
                closeView(mClosePrew);

                break;
            case R.id.vr_close_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.vr_close_prew)) {
                    return;
                }
                closeView(mVrClosePrew);
                break;

            // thang1 uses currSelect 2 and VR mode 1, and it returns early when it is already
            // selected.
            case R.id.thang1:
                if (currSelect == 2) {
                    break;
                }
                currSelect = 2;
                mSurfaceParent.setVRMode(1);
                setClickMode(1);
                nitialState =2;
                dissmissView(mTopHang);
                isCarousel = false;
                setVRBottomNum();
                break;
            case R.id.thang2:
                if (currSelect == 1){
                    break;
                }
                currSelect = 1;
                mSurfaceParent.setVRMode(2);
                setClickMode(2);
                nitialState = 2;
                dissmissView(mTopHang);
                isCarousel = false;
                setVRBottomNum();
                break;
            case R.id.thang3:
                if (currSelect == 3){
                    break;
                }
                currSelect = 3;
                mSurfaceParent.setVRMode(3);
                setClickMode(3);
                nitialState = 2;
                dissmissView(mTopHang);
                isCarousel = false;
                setVRBottomNum();
                break;
            // Unlike the other mode buttons there is no early return here, so tapping thang4 again
            // applies mode 4 again; it is also the only mode that turns on carousel and the fifth
            // VR button.
            case R.id.thang4:
                currSelect = 4;
                mSurfaceParent.setVRMode(4);
                setClickMode(4);
                nitialState = 2;
                dissmissView(mTopHang);
                isCarousel = true;
                setVRBottomNum();
                break;
            case R.id.thang5:
                if (currSelect == 5){
                    break;
                }
                currSelect = 5;
                mSurfaceParent.setVRMode(5);
                setClickMode(5);
                nitialState = 2;
                dissmissView(mTopHang);
                isCarousel = false;
                setVRBottomNum();
                break;
            case R.id.thang6:
                if (currSelect == 6){
                    break;
                }
                currSelect = 6;
                mSurfaceParent.setVRMode(6);
                setClickMode(6);
                nitialState = 2;
                dissmissView(mTopHang);
                isCarousel = false;
                setVRBottomNum();
                break;
            // Opens or closes the top panel. When the side group is active (nitialState 1),
            // opening the panel first previews VR mode 2. Then, whether the panel opened or
            // closed, the selection moves to thang2 (currSelect 1) with setVRMode(0) and
            // nitialState 2, unless currSelect was already 1.
            case R.id.status1:
                if (mTopHang.getVisibility() == View.VISIBLE) {
                    dissmissView(mTopHang);
                } else {
                    // Only one panel is shown at a time, so the side panel is hidden before the
                    // top panel slides in.
                    mSideHang.setVisibility(View.GONE);
                    showView(mTopHang);
                    if (nitialState==1){
                        mSurfaceParent.setVRMode(2);
                    }
                    setClickMode(9);
                }
                if (nitialState==1) {
                    if (currSelect == 1) {
                        break;
                    }
                    currSelect = 1;
                    mSurfaceParent.setVRMode(0);
                    setClickMode(2);
                    nitialState = 2;
                    isCarousel = false;
                    setVRBottomNum();
                }
                break;
            // shang2 selects side mode 8 and moves the active group to the side pair (nitialState
            // 1).
            case R.id.shang2:
                if (currSelect ==8){
                    break;
                }

                currSelect = 8;
                mSurfaceParent.setVRMode(8);
                setClickMode(8);
                nitialState = 1;
                dissmissView(mSideHang);
                isCarousel = false;
                setVRBottomNum();
                break;
            // shang1 uses currSelect 7 and setClickMode(7), but it sends VR mode 9 to the player.
            case R.id.shang1:
                if (currSelect ==7){
                    break;
                }
                currSelect = 7;
                mSurfaceParent.setVRMode(9);
                setClickMode(7);
                nitialState = 1;
                dissmissView(mSideHang);
                isCarousel = false;
                setVRBottomNum();
                break;
            // Works like status1 for the side panel. When the top group is active, opening the
            // panel previews VR mode 9, and then shang1 (currSelect 7) is selected with
            // setVRMode(0) and nitialState 1. The final carousel reset is skipped when shang1 was
            // already selected.
            case R.id.status2:
                if (mSideHang.getVisibility() == View.VISIBLE) {
                    dissmissView(mSideHang);
                } else {
                    mTopHang.setVisibility(View.GONE);
                    showView(mSideHang);
                    if (nitialState==2) {
                        mSurfaceParent.setVRMode(9);
                    }
                    setClickMode(10);
                }
                if (nitialState==2) {
                    if (currSelect == 7) {
                        break;
                    }
                    currSelect = 7;
                    mSurfaceParent.setVRMode(0);
                    setClickMode(7);
                    nitialState = 1;
                }
                isCarousel = false;
                setVRBottomNum();
                break;
            // Each resolution choice dismisses the popup, updates the label, sets streamType where
            // it changes, and restarts the stream through switchStream with the same device and VR
            // flag.
            case R.id.hd_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.hd_text));
                streamType = "main";
                mSurfaceParent.switchStream(deviceName,isVR,streamType);
                Toast.makeText(this,R.string.hd_text,Toast.LENGTH_SHORT).show();
                break;
            // No streamType is assigned here, so the switch keeps whichever of "sub" or "main" the
            // previous choice left.
            case R.id.flu_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.fluency_tv));
                mSurfaceParent.switchStream(deviceName,isVR,streamType);
                Toast.makeText(this,R.string.fluency_tv,Toast.LENGTH_SHORT).show();
                break;
            case R.id.bd_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.bd_text));
                streamType = "sub";
                mSurfaceParent.switchStream(deviceName,isVR,streamType);
                Toast.makeText(this,R.string.bd_text,Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Toggles between closing and reconnecting, using the player's state. When it is neither
     * playing nor connecting, it reconnects and the button offers close; otherwise it closes, and
     * the button offers reconnect and the label goes back to bd. The same TextView works for the
     * VR bar and for the plain bar.
     */
    private void closeView(TextView text) {
        if (!mSurfaceParent.isPlayer() && !mSurfaceParent.isConnecting()) {
            mVrprogress.setVisibility(View.VISIBLE);
            mSurfaceParent.reConnect();
            text.setText(getString(R.string.close));
            text.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    R.drawable.icon_index_close3x), null, null);
        } else {
            mSurfaceParent.closePlay();
            if (mVrprogress.getVisibility() == View.VISIBLE) {
                mVrprogress.setVisibility(View.GONE);
            }
            text.setText(getString(R.string.single_reconnection));
            text.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    R.drawable.icon_one_reconnect_3x), null, null);
            mFlunt.setText(getString(R.string.bd_text));
        }
    }

    /**
     * Starts AnimationTool's hide animation on the panel; checks of the form getVisibility() ==
     * VISIBLE elsewhere depend on what that animation does with visibility.
     */
    private void dissmissView(LinearLayout view) {
        AnimationTool.TranslateUpDowm(view);
    }

    /**
     * The view is made visible first so that the slide-in animation can be seen.
     */
    private void showView(LinearLayout view) {
        view.setVisibility(View.VISIBLE);
        AnimationTool.TranslateDowmUp(view);
    }

    /**
     * Only the icon group that matches num is changed. Values 1 to 6 highlight one of the six top
     * icons, 7 and 8 highlight one of the two side icons, and 9 and 10 highlight one of the two
     * status toggles, so selecting a mode and selecting a panel need separate calls.
     */
    private void setClickMode(int num) {
        switch (num) {
            case 1:
                mThang1.setImageResource(R.drawable.icon_1_hov3x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 2:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_2_hov3x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 3:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_3_hov3x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 4:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_4_hov3x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_63x);
                // Mode 4 also gives the carousel button its own icon.
                mVrCarouselVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.icon_index_xunhang3x), null, null);
                break;
            case 5:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_5_hov3x);
                mThang6.setImageResource(R.drawable.icon_63x);
                break;
            case 6:
                mThang1.setImageResource(R.drawable.icon_13x);
                mThang2.setImageResource(R.drawable.icon_23x);
                mThang3.setImageResource(R.drawable.icon_33x);
                mThang4.setImageResource(R.drawable.icon_43x);
                mThang5.setImageResource(R.drawable.icon_53x);
                mThang6.setImageResource(R.drawable.icon_6_hov3x);
                break;
            case 7:
                mShang1.setImageResource(R.drawable.icon_2_hov3x);
                mShang2.setImageResource(R.drawable.icon_83x);
                break;
            case 8:
                mShang1.setImageResource(R.drawable.icon_23x);
                mShang2.setImageResource(R.drawable.icon_8_hov3x);
                break;
            case 9:
                mStatus1.setImageResource(R.drawable.icon_down_hov3x);
                mStatus2.setImageResource(R.drawable.icon_side_nor3x);
                break;
            case 10:
                mStatus1.setImageResource(R.drawable.icon_down_nor3x);
                mStatus2.setImageResource(R.drawable.icon_side_hov3x);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and unregisters mSurfaceParent from the default EventBus.
        EventBus.getDefault().unregister(mSurfaceParent);
    }

    @Override
    public void loading() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mVrprogress.setVisibility(View.VISIBLE);
                if (isVR) {
                    mVrClosePrew.setText(getString(R.string.close));
                    mVrClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                            R.drawable.icon_index_close3x), null, null);
                } else {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                            R.drawable.icon_index_close3x), null, null);
                }
            }
        }, 3);
    }

    @Override
    public void playSuccess() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mVrprogress.setVisibility(View.GONE);
                if (isVR) {
                    mVrClosePrew.setText(getString(R.string.close));
                    mVrClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                            R.drawable.icon_index_close3x), null, null);
                } else {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                            R.drawable.icon_index_close3x), null, null);
                }

            }
        }, 3);
    }

    @Override
    public void error(int event, int errorCode, Object msg) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mVrprogress.setVisibility(View.GONE);
                if (isVR) {
                    mVrClosePrew.setText(getString(R.string.single_reconnection));
                    mVrClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                            R.drawable.icon_one_reconnect_3x), null, null);
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                            R.drawable.icon_one_reconnect_3x), null, null);
                }
                mFlunt.setText(getString(R.string.bd_text));
            }
        }, 3);
    }

    @Override
    public void close() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mVrprogress.setVisibility(View.GONE);
                if (isVR) {
                    mVrClosePrew.setText(getString(R.string.single_reconnection));
                    mVrClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                            R.drawable.icon_one_reconnect_3x), null, null);
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                            R.drawable.icon_one_reconnect_3x), null, null);
                }
                mFlunt.setText(getString(R.string.bd_text));
            }
        }, 3);
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open quality popup is dismissed on rotation, since it was placed and sized for the
        // old layout.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Portrait shows the title and the bottom bar and leaves fullscreen; landscape hides both
        // and enters fullscreen, leaving the whole screen to the video.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTitle.setVisibility(View.VISIBLE);
            mBottom_linear.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTitle.setVisibility(View.GONE);
            mBottom_linear.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The player gets the new orientation only when the view exists and BaseActivity's
        // isShowing() is true.
        if (mSurfaceParent != null && isShowing()) {
            mSurfaceParent.hvChanged(newConfig.orientation);
        }
    }

    @Override
    public void onBackPressed() {
        // The stream is closed after super.onBackPressed has started finishing the activity.
        super.onBackPressed();
        mSurfaceParent.closePlay();
    }
}
