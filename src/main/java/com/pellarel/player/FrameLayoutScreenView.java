/*
 * Hosts a grid of 1, 4, 9 or 16 video cells and routes device playback into them through one
 * DevicePlayer. Each of 16 playback slots is named by a single-bit flag from mScreenList, and
 * mPlayerConfigs maps those flags to PlayerConfig objects that are pushed to DevicePlayer with
 * setConfigs whenever they change. computeSixteenPosition and computeScreenPosition translate
 * between visible cell indexes and slot indexes using mScreenNum and mPage. Content arrives
 * through setContentDataAndPlay or snMode, is laid onto slots by contentDataSort, and is played by
 * tasks posted to a cell's video layout once it is measured. Player status intents come back
 * through action, which moves to the main thread to update cells, retry failed slots up to twice
 * and notify the ChooseScreenChangedListener, while touch swipes page through slots and the slot
 * list is saved per resource type and user in SharedPreferences.
 */
package com.pellarel.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.fenlenia.lsplat.player.R;
import com.pellarel.player.bean.ChooseItem;
import com.pellarel.player.bean.EqupInfo;
import com.pellarel.player.bean.TVideoFile;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements PlayerScreen.ScreenClickListener so each cell reports its clicks back here, and
 * DevicePlayer.PlayStatusListener so player status arrives in action.
 */
public class FrameLayoutScreenView extends FrameLayout implements PlayerScreen.ScreenClickListener, DevicePlayer.PlayStatusListener {

    private final static String TAG = FrameLayoutScreenView.class.getSimpleName();

    /**
     * Intent action that actionRun treats as a request to close and retry the slot whose flag is
     * carried in the PlayerClient.actionResponseDataKey extra.
     */
    public static final String RECONNECT_ACTION = "jni_reconnect_action_tag";

    /**
     * Used both as the prefix of the SharedPreferences file name and as the key of the stored JSON
     * list; savePlayerListString appends resourceType and the user name to the file name.
     */
    private static final String PLAYER_LIST_KEY = "playerlistsavekey";

    /**
     * Intent extra read in actionRun to tell a stream-change result (CHANGED_STREAM_MODE) from a
     * decode result (VIDEO_DECODE_MODE).
     */
    public static final String PARAMS_TYPE_KEY = "deviceplayeraction";

    private View mScreenView;

    private Context ctx;

    /**
     * Extra keys read by actionRun from status intents; the position extra carries a slot flag
     * rather than a cell index, and the result extra is compared with DECODE_OK.
     */
    public static final String playerStatusBroadcastReceiverIntentActionKey = "pellarel.screenview.playerStatusBroadcastReceiverIntentAction";
    public static final String playerStatusBroadcastReceiverIntentScreenPositionKey = "pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition";
    public static final String streamIDKey = "pellarel.frame.screenview.streamidkey";
    public static final String objectDataKey = "pellarel.frame.screenview.objectkey";
    public static final String playerStatusBroadcastReceiverIntentResultKey = "pellarel.screenview.playerStatusBroadcastReceiverIntentResult";
    public static final String playerFaild = "pellarel.screenview.playerfaild";
    public static final String playerStatusBroadcastReceiver = "pellarel.screenview.PlayerStatusBroadcastReceiver";

    /**
     * Slot flags: the slot at index i has the flag 1 << i, so each occupies one bit and they can
     * be OR-ed together, as requestNowPagePlayer does before calling savePlayer.
     */
    public static final int ONE_SCREEN_TAG = 0x0001;
    public static final int TWO_SCREEN_TAG = 0x0002;
    public static final int THR_SCREEN_TAG = 0x0004;
    public static final int FOUR_SCREEN_TAG = 0x0008;
    public static final int FIVE_SCREEN_TAG = 0x0010;
    public static final int SIX_SCREEN_TAG = 0x0020;
    public static final int SEVEN_SCREEN_TAG = 0x0040;
    public static final int EIGHT_SCREEN_TAG = 0x0080;
    public static final int NINE_SCREEN_TAG = 0x0100;
    public static final int TEN_SCREEN_TAG = 0x0200;
    public static final int ELEVEN_SCREEN_TAG = 0x0400;
    public static final int TWELVE_SCREEN_TAG = 0x0800;
    public static final int THIRTEEN_SCREEN_TAG = 0x1000;
    public static final int FOURTEEN_SCREEN_TAG = 0x2000;
    public static final int FIFTEEN_SCREEN_TAG = 0x4000;
    public static final int SIXTEEN_SCREEN_TAG = 0x8000;
    /**
     * Feature bits OR-ed into playActionMode by setAddImgResourceType; together with
     * PLAY_BACK_SWITCH_TIME (0x20) none of them overlap, so each can be tested on its own with a
     * bitwise AND.
     */
    private static final int PTZ_TAG = 0x0008;
    private static final int VOICE_TAG = 0x0004;
    private static final int RECOED_TAG = 0x0001;
    private static final int TAKE_PHOTO_TAG = 0x0002;
    private static final int SWITCH_STREAM = 0x0010;
    private static final int VR_TAG = 0x0040;
    private static final int RECONNECT_TAG = 0x0080;
    private static final int SCREEN_SCROLL_SWITCH_TAG = 0x0100;
    private static final int SWITCH_MORE_SCREEN_TAG = 0x0200;
    private static final int SAVE_LOCALE_DATA = 0x0400;

    /**
     * Allowed values of mScreenNum, equal to the number of visible cells; computeSixteenPosition,
     * contentDataSort and the paging helpers switch on them, and any other value maps every cell
     * to slot 0.
     */
    public static final int ONE_SCREEN_MODE = 1;
    public static final int FOUR_SCREEN_MODE = 4;
    public static final int NINE_SCREEN_MODE = 9;
    public static final int SIXTEEN_SCREEN_MODE = 16;

    /**
     * Index-to-flag table for the 16 slots; an index from computeSixteenPosition becomes the key
     * used by mPlayerConfigs and DevicePlayer through this array.
     */
    private static final int[] mScreenList = new int[]{ONE_SCREEN_TAG, TWO_SCREEN_TAG,
            THR_SCREEN_TAG, FOUR_SCREEN_TAG, FIVE_SCREEN_TAG, SIX_SCREEN_TAG,
            SEVEN_SCREEN_TAG, EIGHT_SCREEN_TAG, NINE_SCREEN_TAG, TEN_SCREEN_TAG,
            ELEVEN_SCREEN_TAG, TWELVE_SCREEN_TAG, THIRTEEN_SCREEN_TAG, FOURTEEN_SCREEN_TAG,
            FIFTEEN_SCREEN_TAG, SIXTEEN_SCREEN_TAG};

    /**
     * Cell types given to PlayerScreen.setType; VIDEO_DECODE_MODE and CHANGED_STREAM_MODE also
     * serve as the PARAMS_TYPE_KEY values checked in actionRun.
     */
    public static final int CUT_VIDEO_MODE = 0;
    public static final int CUT_PIC_VIDEO_MODE = 2;
    public static final int PLAYER_VIDEO_MODE = 1;
    public static final int VIDEO_DECODE_MODE = 3;
    public static final int CHANGED_STREAM_MODE = 4;

    //获取播放列表常数
    public final static int PRE_VIEW = 1;
    /**
     * Resource types passed to setAddImgResourceType; the chosen value decides the feature bits,
     * and it is part of the SharedPreferences file name, so each type keeps its own saved list.
     */
    public final static int PLAY_BACK = 2;
    public final static int DIRECT = 3;
    public final static int SN = 5;
    public final static int SN_VR = 6;

    public static final int VR = 4;                  //VR探头

    /**
     * VR view modes accepted by setVRMode; each one writes static display and eye settings on
     * GLFrameRenderer.
     */
    public static final int VR_DEFAULT_MODE = 0x0000;
    //原始视角模式
    public static final int VR_SENSOR_MODE = 0x0001;
    //传感模式
    public static final int VR_FISH_MODE = 0x0002;//鱼眼模式
    public static final int VR_DAN_ZHAN_MODE = 0x0003;//单站模式
    public static final int VR_SI_PING_MODE = 0x0004;//四屏模式
    public static final int VR_SHUANG_ZHAN_MODE = 0x0005;//双站模式
    public static final int VR_YUAN_TONG_MODE = 0x0006;//圆筒模式
    public static final int VR_BI_GUA_MODE = 0x0007;//壁挂模式
    public static final int VR_JIAO_ZHENG_MODE = 0x0008;//校正模式
    public static final int VR_GUANG_JIAO_MODE = 9;//广角

    /**
     * Result codes compared with the result extra of a status intent; any value other than
     * DECODE_OK takes the failure branch in actionRun.
     */
    public static final int DECODE_OK = 0;
    public static final int DECODE_NO = 1;

    /**
     * Current layout size and the cell index of the selected cell; in one-screen mode the slot
     * comes from mPage instead, so mScreenPosition is not used there to pick a slot.
     */
    private int mScreenNum = ONE_SCREEN_MODE;
    private int mScreenPosition = 0;

    /**
     * Selected cell; getId on it gives the cell index and getID the slot flag, as view2Screen sets
     * them.
     */
    private PlayerScreen mChooseScreen;
    /**
     * Layouts inflated once per size by getContentView and reused on later switches, so cell views
     * are not inflated again.
     */
    private View mOneScreenView;
    private View mFourScreenView;
    private View mNineScreenView;
    private View mSixteenScreenView;
    /**
     * Cell index to PlayerScreen for the visible layout; view2Screen clears and refills it, so its
     * keys run from 0 to mScreenNum - 1.
     */
    private Map<Integer, PlayerScreen> mScreenCache = new HashMap<>();

    /**
     * Slot flag to PlayerConfig; contentDataSort fills it, saveLocalContentData stores it and
     * DevicePlayer receives it through setConfigs.
     */
    private Map<Integer, PlayerConfig> mPlayerConfigs = Collections.synchronizedMap(new HashMap<Integer, PlayerConfig>());

    /**
     * Copy of mPlayerConfigs taken before new content is laid out in a multi-cell layout;
     * requestNowPagePlayer clears it once it has requested the visible slots.
     */
    private Map<Integer, PlayerConfig> mPlayerConfigsBackup = Collections.synchronizedMap(new HashMap<Integer, PlayerConfig>());

    /**
     * Slot flag to number of automatic reconnect attempts; addReconnectTag caps it at 2, and a
     * successful decode or an opened player removes the entry.
     */
    private Map<Integer, Integer> mReconnectTag = new HashMap<>();

    /**
     * Device channels the user has chosen, kept as ChooseItems; the add paths skip items whose
     * device id and mode already appear here.
     */
    private List<ChooseItem> playerContentBackup = Collections.synchronizedList(new ArrayList<ChooseItem>());

    private ChooseScreenChangedListener listener;

    /**
     * Set while a multi-cell content change is pending and cleared once requestNowPagePlayer has
     * run.
     */
    private boolean isShouldIntercept = false;

    /**
     * One-based page; in one-screen mode it is the slot number 1 to 16, in four-screen mode 1 to
     * 4, in nine-screen mode 1 or 2, and in sixteen-screen mode always 1.
     */
    private int mPage = 1;

    /**
     * isSingScreen tracks one-screen mode for switchScreenH, and switchAfternum remembers the last
     * multi-cell size so a double-click in one-screen mode can return to it.
     */
    private boolean isSingScreen = false;
    private int switchAfternum = 0;
    /**
     * Swipe tracking for dispatchTouchEvent: sums of absolute movement since ACTION_DOWN, plus the
     * previous and the latest sample.
     */
    private int sumX = 0;
    private int lastX = 0;
    private int moveX = 0;

    private int sumY = 0;
    private int lastY = 0;
    private int moveY = 0;

    /**
     * Bits for mContsts: a first finger went down, and a second pointer went down during the
     * gesture, which blocks page swipes and panning.
     */
    private static final int mContstsDown = 0x0001;
    private static final int mContstsPointerDown = 0x0002;

    private int mContsts = 0;

    /**
     * Accumulated pan offset of the selected cell; it is not reset on ACTION_DOWN, so it keeps the
     * pan position across gestures, and dispatchTouchEvent clamps it.
     */
    private int sumXS = 0;

    private int sumYS = 0;

    /**
     * Device used by the SN modes; when non-null the list is not saved locally and titles use the
     * CH number.
     */
    private EqupInfo info;

    private int resourceType = PRE_VIEW;

    /**
     * Feature bitmask built from the *_TAG bits by setAddImgResourceType; methods that need a
     * feature return early when its bit is absent.
     */
    private int playActionMode = 0;

    /**
     * Owns the players and their views; every slot key passed to it is a slot flag, not a cell
     * index.
     */
    private DevicePlayer devicePlayer;

    /**
     * Name used for the background snapshot taken on a successful decode in DIRECT mode; when
     * empty, no snapshot is taken.
     */
    private String directImgName = "";

    /**
     * The 0x20 feature bit in playActionMode, set for PLAY_BACK and SN; getPlayerCalendar and
     * setBackplayTag return early without it.
     */
    private final static int PLAY_BACK_SWITCH_TIME = 32;

    private ExecutorService executorService = Executors.newSingleThreadExecutor();


    public FrameLayoutScreenView(Context context) {
        this(context, null);
    }

    public FrameLayoutScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the DevicePlayer on the application context and registers this view as its status
     * listener before building the one-screen layout, because view2Screen hands that DevicePlayer
     * to every PlayerScreen it creates.
     */
    public FrameLayoutScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        devicePlayer = new DevicePlayer();
        devicePlayer.init(context.getApplicationContext());
        devicePlayer.setPlayStatusListener(this);

        ctx = context;
        view2Screen();
        if (mScreenView != null)
            addView(mScreenView);
    }

    /**
     * Fills the grid from the single device in info. Model codes of 2000 or more get one
     * ChooseItem per channel, capped at 16 because the loop stops after i == 15; other codes get
     * one item and the one-screen layout. For example a model of 2150 gives 8 channels from
     * createTotalChannel and items with modes 0 to 7. New device-channel pairs go into
     * playerContentBackup, then setContentData lays the items onto slots; playback is not started
     * here. A non-numeric model throws NumberFormatException, which the catch prints.
     */
    public void snMode(){
        if (info == null)
            return;
        try {
            List<ChooseItem> playerContent = new ArrayList<>();
            if (Integer.parseInt(info.getEquoModle()) >= 2000) {

                int total = createTotalChannel(info.getEquoModle());
                for (int i = 0; i < total; i++) {
                    ChooseItem obj = new ChooseItem();
                    obj.setInfo(info);
                    obj.setMode(i);

                    obj.setLocalePlayer(info.isLocalePlayer());

                    playerContent.add(obj);
                    if (i == 15) {
                        break;
                    }
                }

            } else {
                // switchScreen only changes the layout when SWITCH_MORE_SCREEN_TAG is set, so
                // modes without that bit keep their current size.
                switchScreen(1);
                ChooseItem obj = new ChooseItem();
                obj.setInfo(info);

                obj.setLocalePlayer(info.isLocalePlayer());

                playerContent.add(obj);
            }

            if (playerContent.size() == 0)
                return;

            // Keeps a copy of the current configs and marks the change as pending before content
            // is replaced; requestNowPagePlayer later clears both.
            if (mScreenNum != ONE_SCREEN_MODE) {
                mPlayerConfigsBackup.clear();
                mPlayerConfigsBackup.putAll(mPlayerConfigs);
                isShouldIntercept = true;
            }

            if (playerContentBackup.size() > 0) {

                List<ChooseItem> otherChoose = new ArrayList<>();
                for (ChooseItem c : playerContent) {

                    boolean isExist = false;
                    for (ChooseItem object : playerContentBackup) {
                        // A new item is added only when no existing entry has the same device
                        // and channel.
                        if (object.getInfo().getEqupId().equals(c.getInfo().getEqupId()) &&
                                object.getMode() == c.getMode()) {

                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist)
                        otherChoose.add(c);
                }
                playerContentBackup.addAll(otherChoose);
            } else {
                playerContentBackup.addAll(playerContent);
            }

            setContentData(playerContent);
            devicePlayer.setConfigs(mPlayerConfigs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowNoSupportToast(boolean s) {
        devicePlayer.setShowNoSupportToast(s);
    }

    public void setPreView(boolean pView) {
        devicePlayer.setPreView(pView);
    }

    public void setNativeHandler() {
        devicePlayer.setNativeHandler();
    }

    /**
     * Stores the device; for model codes below 2000 the first cell shows the play icon instead of
     * the add icon. This expects a cell at index 0, and a non-numeric model is caught and printed.
     */
    public void setInfo(EqupInfo mInfo) {
        info = mInfo;
        if (info != null) {
            try {
                if (Integer.parseInt(info.getEquoModle()) < 2000) {
                    PlayerScreen objP = mScreenCache.get(0);
                    objP.setAddActionImgResource(R.drawable.play_ico);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearConfig() {
        if (mPlayerConfigs != null)
            mPlayerConfigs.clear();
    }

    public Map<Integer, PlayerConfig> getmPlayerConfigs() {
        return mPlayerConfigs;
    }

    /**
     * Adopts the caller's map as mPlayerConfigs after setting each entry's playback flag from
     * resourceType, pushes it to DevicePlayer and takes a fresh backup copy. A null map leaves
     * everything unchanged.
     */
    public void setmPlayerConfigs(Map<Integer, PlayerConfig> mPlayerConfigs) {
        if (mPlayerConfigs == null)
            return;

        for (Map.Entry<Integer, PlayerConfig> obj : mPlayerConfigs.entrySet()) {
            obj.getValue().setPlayback(resourceType == PLAY_BACK);
        }

        this.mPlayerConfigs = mPlayerConfigs;
        devicePlayer.setConfigs(mPlayerConfigs);

        mPlayerConfigsBackup.clear();
        mPlayerConfigsBackup.putAll(mPlayerConfigs);
    }

    public int getmScreenPosition() {
        return mScreenPosition;
    }

    /**
     * Also picks the selected cell from the cache, so the position must be a cell index of the
     * current layout; an index with no cell sets mChooseScreen to null.
     */
    public void setmScreenPosition(int mScreenPosition) {
        this.mScreenPosition = mScreenPosition;
        mChooseScreen = mScreenCache.get(mScreenPosition);
    }

    public void setmPage(int mPage) {
        this.mPage = mPage;
    }

    public int getmPage() {
        return mPage;
    }

    /**
     * Sets resourceType and its feature bits, then loads saved lists or device data as the type
     * needs. Extra arguments depend on the type: PLAY_BACK takes a PlaybackListener and optionally
     * an EqupInfo, and SN and SN_VR take an EqupInfo. Calling with no extras passes an empty array
     * rather than null, so in DIRECT mode only an explicit null enables multi-screen switching,
     * while an empty array leaves both that bit and directImgName unset.
     */
    public void setAddImgResourceType(int type, Object... mInfos) {
        resourceType = type;
        switch (resourceType) {
            case PRE_VIEW:
                playActionMode = RECOED_TAG;
                playActionMode |= TAKE_PHOTO_TAG;
                playActionMode |= VOICE_TAG;
                playActionMode |= PTZ_TAG;
                playActionMode |= SWITCH_STREAM;
                playActionMode |= RECONNECT_TAG;                 //重连功能：支持
                playActionMode |= SCREEN_SCROLL_SWITCH_TAG;      //滑动换页：支持
                playActionMode |= SWITCH_MORE_SCREEN_TAG;        //切换多屏：支持
                playActionMode |= SAVE_LOCALE_DATA;              //保存数据：支持
                // readLocalContentData runs after playActionMode is built because it returns early
                // when SAVE_LOCALE_DATA is absent.
                readLocalContentData();
                break;
            case PLAY_BACK:
                playActionMode = RECOED_TAG;
                playActionMode |= TAKE_PHOTO_TAG;
                playActionMode |= VOICE_TAG;
                playActionMode |= PTZ_TAG;
                playActionMode |= SWITCH_STREAM;
                playActionMode |= PLAY_BACK_SWITCH_TIME;
                playActionMode |= RECONNECT_TAG;
                playActionMode |= SWITCH_MORE_SCREEN_TAG;
                playActionMode |= SAVE_LOCALE_DATA;
                readLocalContentData();
                // Turns on playback for the loaded configs, then hides the BDHD control on every
                // cell, matching view2Screen, which shows it for every type except PLAY_BACK.
                setBackplayTag(true);

                for (Map.Entry<Integer, PlayerScreen> obj : mScreenCache.entrySet()) {
                    obj.getValue().showBDHD(false);
                }

                if (mInfos != null && mInfos.length > 0) {

                    DevicePlayer.PlaybackListener playerListener = (DevicePlayer.PlaybackListener) mInfos[0];
                    devicePlayer.setPlaybackListener(playerListener);

                    if (mInfos.length >= 2) {
                        if (mInfos[1] != null) {

                            info = (EqupInfo) mInfos[1];
                            if (info != null) {
                                snMode();
                            }
                        }
                    }

                }
                break;
            case DIRECT:
                playActionMode = RECOED_TAG;
                playActionMode |= TAKE_PHOTO_TAG;
                playActionMode |= SWITCH_STREAM;
                playActionMode |= VR_TAG;
                playActionMode |= RECONNECT_TAG;
                playActionMode |= SCREEN_SCROLL_SWITCH_TAG;
                playActionMode |= SAVE_LOCALE_DATA;
                if (mInfos == null) {
                    playActionMode |= SWITCH_MORE_SCREEN_TAG;
                } else {
                    if (mInfos.length > 0)
                        directImgName = String.valueOf(mInfos[0]);
                }

                // DIRECT always starts in the one-screen layout; switchScreenH is called directly
                // so the change happens even when multi-screen switching is off.
                switchScreenH(1);

                readLocalContentData();
                break;
            case SN:
                playActionMode = RECOED_TAG;
                playActionMode |= TAKE_PHOTO_TAG;
                playActionMode |= VOICE_TAG;
                playActionMode |= PTZ_TAG;
                playActionMode |= SWITCH_STREAM;
                playActionMode |= PLAY_BACK_SWITCH_TIME;
                playActionMode |= RECONNECT_TAG;
                playActionMode |= SCREEN_SCROLL_SWITCH_TAG;
                playActionMode |= SWITCH_MORE_SCREEN_TAG;
                if (mInfos != null) {
                    if (mInfos.length > 0) {

                        info = (EqupInfo) mInfos[0];
                        snMode();
                    }
                }
                break;
            case SN_VR:
                playActionMode = RECOED_TAG;
                playActionMode |= TAKE_PHOTO_TAG;
                playActionMode |= VOICE_TAG;
                playActionMode |= VR_TAG;
                playActionMode |= RECONNECT_TAG;
                if (mInfos != null) {
                    info = (EqupInfo) mInfos[0];
                    snMode();
                }
                break;
            case CHANGED_STREAM_MODE:
                playActionMode = RECOED_TAG;
                playActionMode |= TAKE_PHOTO_TAG;
                playActionMode |= VOICE_TAG;
                playActionMode |= SWITCH_STREAM;
                playActionMode |= VR_TAG;
                playActionMode |= RECONNECT_TAG;
                playActionMode |= SAVE_LOCALE_DATA;
                readLocalContentData();
                break;
            default:
                break;
        }
    }

    /**
     * Start time of the selected slot's config, or null when the mode lacks PLAY_BACK_SWITCH_TIME
     * or the slot has no config.
     */
    public Calendar getPlayerCalendar() {
        if ((playActionMode & PLAY_BACK_SWITCH_TIME) == 0) {
            return null;
        }

        PlayerConfig config = mPlayerConfigs.get(mScreenList[computeSixteenPosition(mScreenPosition)]);
        if (config == null) {
            return null;
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(config.getStartTime());
        return instance;
    }

    public Calendar getBackPlayNowTime() {
        return devicePlayer.getBackPlayNowTime(mScreenList[computeSixteenPosition(mScreenPosition)]);
    }

    public List<TVideoFile> getChooseBackplayRecordTime() {
        return devicePlayer.getbackplayTime(mScreenList[computeSixteenPosition(mScreenPosition)]);
    }

    public void skipTime(Calendar calendar) {

        if (calendar == null) {
            return;
        }
        devicePlayer.skipBackplay(calendar, mScreenList[computeSixteenPosition(mScreenPosition)]);
    }

    /**
     * Restarts playback of the selected slot from a new time: resets and closes it, writes the
     * start time into both the local config and DevicePlayer's copy, clears the local end time and
     * reconnects, which only proceeds when RECONNECT_TAG is set.
     */
    public void backplayTimeChanged(Calendar calendar) {

        if (calendar == null) {
            return;
        }

        if (mChooseScreen != null) {
            mChooseScreen.reset();
            devicePlayer.closePlayer(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
        }

        PlayerConfig config = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);

        if (config != null) {

            mPlayerConfigs.get(mScreenList[computeSixteenPosition(mChooseScreen.getId())]).
                    setStartTime(calendar.getTimeInMillis());
            mPlayerConfigs.get(mScreenList[computeSixteenPosition(mChooseScreen.getId())]).
                    setEndTime(0);

            config.setStartTime(calendar.getTimeInMillis());
            reConnect(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
        }
    }

    public void setChooseScreenChangedListener(ChooseScreenChangedListener chooseScreen) {
        listener = chooseScreen;
    }

    /**
     * Counts one more reconnect attempt for a slot and allows at most two: a count of 0 becomes 1
     * and 1 becomes 2, both returning true, while a count of 2 returns false and stays unchanged.
     */
    public boolean addReconnectTag(int mKey) {
        int reconnDataTag = getReconnectTagNum(mKey);

        if (reconnDataTag == 2) {
            return false;
        }

        reconnDataTag++;
        mReconnectTag.put(mKey, reconnDataTag);
        return true;

    }

    /**
     * Current attempt count for a slot, or 0 when the key is null or absent.
     */
    private int getReconnectTagNum(Integer data) {

        if (data == null)
            return 0;

        if (mReconnectTag.containsKey(data))
            return mReconnectTag.get(data);
        else
            return 0;
    }

    /**
     * Keeps the activity screen on while DevicePlayer holds any view and clears the flag
     * otherwise; nothing happens when the context is not an Activity.
     */
    private void screenOn() {

        if (ctx != null) {
            if (ctx instanceof Activity) {

                Window w = ((Activity) ctx).getWindow();
                if (w == null)
                    return;

                if (isPlaying()) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }

    }

    /**
     * Status callback from DevicePlayer and the cells; it may arrive on another thread, so the
     * work is posted to this view's handler unless the call is already on the main thread, because
     * actionRun touches views.
     */
    @Override
    public void action(final Intent intent) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            actionRun(intent);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    actionRun(intent);
                }
            });
        }

    }

    /**
     * Forwards the intent to the listener, then handles three cases: device deletion, the
     * reconnect action, and any other action as a status for one slot. The status case only acts
     * on slots visible on the current page, and afterwards every cell's recording icon is
     * refreshed from DevicePlayer.
     */
    private void actionRun(final Intent intent) {
        screenOn();
        if (intent != null) {

            if (listener != null) {
                listener.action(intent);
            }

            String mAction = intent.getAction();
            if (PlayerClient.delDeviceAction.equals(mAction)) {
                Bundle bundle = intent.getBundleExtra(PlayerClient.actionResponseDataKey);
                if (bundle != null) {
                    String equId = bundle.getString(PlayerClient.actionResponseDataKey);
                    if (!TextUtils.isEmpty(equId)) {

                        delCacheData(equId);
                        if (listener != null) {
                            listener.reConnectStatus(isCanReConnect());
                            listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
                        }
                    }
                }
            } else if (RECONNECT_ACTION.equals(mAction)) {
                int source = intent.getIntExtra(PlayerClient.actionResponseDataKey, -1);

                // Visible slot range; for four-screen page 2 this is indexes 4 to 7, flags 0x10 to
                // 0x80. Because flags grow with the index, comparing flags tells whether the
                // source slot is on screen.
                int mStartScreen = computeSixteenPosition(0);
                int mEndScreen = computeSixteenPosition(mScreenNum - 1);
                int requstScreen = computeScreenPosition(source);

                PlayerScreen sci = mScreenCache.get(requstScreen);

                // The slot is closed whether or not it is visible; its cell is reset only when
                // visible.
                devicePlayer.closePlayer(source);

                boolean isChoose = false;

                if (mScreenNum == ONE_SCREEN_MODE) {
                    if (source == mScreenList[mPage - 1])
                        isChoose = true;
                } else {
                    if (source >= mScreenList[mStartScreen] && source <= mScreenList[mEndScreen])
                        isChoose = true;
                }

                if (sci != null && isChoose) {
                    sci.reset();
                }

                PlayerConfig config = mPlayerConfigs.get(source);

                // Playback slots are not retried here; only the listener is updated.
                if (config != null && config.isPlayback()) {
                    if (listener != null) {
                        listener.reConnectStatus(isCanReConnect());
                        listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
                    }
                    return;
                }

                // The third and later failures of a slot stop here because addReconnectTag returns
                // false; a successful decode clears the count.
                if (addReconnectTag(source))
                    reConnect(source);

                if (listener != null) {
                    listener.reConnectStatus(isCanReConnect());
                    listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
                }

            } else {
                int startScreen = computeSixteenPosition(0);
                int endScreen = computeSixteenPosition(mScreenNum - 1);

                int chPosition = intent.getIntExtra(playerStatusBroadcastReceiverIntentScreenPositionKey, -1);
                int resultCode = intent.getIntExtra(playerStatusBroadcastReceiverIntentResultKey, -1);
                int actionKey = intent.getIntExtra(PARAMS_TYPE_KEY, -1);
                boolean isChoose = false;
                if (mScreenNum == ONE_SCREEN_MODE) {
                    if (chPosition == mScreenList[mPage - 1])
                        isChoose = true;
                } else {
                    if (chPosition >= mScreenList[startScreen] && chPosition <= mScreenList[endScreen])
                        isChoose = true;
                }

                if (!isChoose) {
                    return;
                }

                // A stream change only updates the cell's stream label, and only when the result
                // is DECODE_OK.
                if (actionKey == CHANGED_STREAM_MODE) {
                    if (resultCode == DECODE_OK) {
                        int streamCode = intent.getIntExtra(streamIDKey, -1);

                        setScreenStream(chPosition, streamCode);
                    }
                } else if (actionKey == VIDEO_DECODE_MODE) {

                    int key = computeScreenPosition(chPosition);
                    PlayerScreen mChoose = mScreenCache.get(key);
                    if (resultCode == DECODE_OK) {

                        // On success the frame is saved as a background snapshot in PRE_VIEW, or
                        // in DIRECT when a name was given, and the slot's retry count is cleared.
                        if (resourceType == PRE_VIEW) {
                            devicePlayer.takePhotoDeviceBackground(chPosition);
                        } else if (resourceType == DIRECT) {

                            if (!TextUtils.isEmpty(directImgName))
                                devicePlayer.takePhotoDeviceBackground(chPosition, directImgName);
                        }

                        mReconnectTag.remove(chPosition);
                        if (mChoose != null) {

                            mChoose.showLoadingBar(false);
                            PlayerConfig objConfig = mPlayerConfigs.get(chPosition);
                            if (objConfig != null) {

                                // Title is the device name, plus ",CH n" with n one more than
                                // tMode for model codes of 2001 or above when in DIRECT or a
                                // device is set, otherwise plus the channel name; tMode 2 gives
                                // "Name,CH3".
                                String nText = objConfig.getDeviceName();

                                if (objConfig.getMode() >= 2001) {

                                    if (resourceType == DIRECT || info != null) {
                                        nText += ",CH" + (objConfig.gettMode() + 1);
                                    } else {
                                        nText += "," + objConfig.getChannelName();
                                    }
                                }

                                mChoose.setStreamText(objConfig.getStream());
                                mChoose.setTitle(nText);

                                // The player view is attached only when the cell has none, so a
                                // repeated success does not attach it again.
                                if (mChoose.getGlView() == null) {
                                    mChoose.play(devicePlayer.getPlayerView(chPosition));
                                }
                            }
                        }
                    } else {

                        // On failure a visible cell is reset, and if DevicePlayer still holds a
                        // view for the slot the view and title are shown again; the player is then
                        // closed and the listener told.
                        if (mChoose != null && isSureValue(chPosition)) {

                            mChoose.reset();
                            PlayerConfig playerConfig = mPlayerConfigs.get(chPosition);
                            if (playerConfig != null) {

                                String mText = playerConfig.getDeviceName();
                                if (playerConfig.getMode() >= 2001) {

                                    if (resourceType == DIRECT || info != null) {
                                        mText += ",CH" + (playerConfig.gettMode() + 1);
                                    } else
                                        mText += "," + playerConfig.getChannelName();
                                }
                                mChoose.setStreamText(playerConfig.getStream());

                                if (devicePlayer.getPlayerView(chPosition) != null) {

                                    mChoose.play(devicePlayer.getPlayerView(chPosition));
                                    mChoose.setTitle(mText);
                                } else {
                                    mChoose.reset();
                                }

                            }

                            intent.getIntExtra(playerFaild, -1);
                        }

                        devicePlayer.closePlayer(chPosition);

                        if (listener != null) {
                            listener.playFaild();
                        }
                    }

                    if (listener != null) {
                        listener.reConnectStatus(isCanReConnect());
                        listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
                    }
                }

                // Cache keys are cell indexes, so each is mapped back to its slot flag before
                // asking DevicePlayer about recording.
                for (Map.Entry<Integer, PlayerScreen> obj : mScreenCache.entrySet()) {

                    if (devicePlayer.isRecording(mScreenList[computeSixteenPosition(obj.getKey())])) {
                        obj.getValue().showRecordingImg(true);
                    } else {
                        obj.getValue().showRecordingImg(false);
                    }
                }
            }
        }

    }

    /**
     * Adds chosen items and plays them: snapshots the configs in multi-cell layouts, appends
     * unseen device-channel pairs to playerContentBackup, lays the items onto slots with
     * setContentData and starts playback. A null or empty list does nothing.
     */
    public void setContentDataAndPlay(List<ChooseItem> datas) {

        if (datas != null && datas.size() != 0) {
            if (mScreenNum != ONE_SCREEN_MODE) {
                mPlayerConfigsBackup.clear();
                mPlayerConfigsBackup.putAll(mPlayerConfigs);
                isShouldIntercept = true;
            }

            if (playerContentBackup.size() > 0) {

                List<ChooseItem> otherChoose = new ArrayList<>();
                for (ChooseItem c : datas) {

                    boolean isExist = false;
                    for (ChooseItem object : playerContentBackup) {
                        if (object.getInfo().getEqupId().equals(c.getInfo().getEqupId()) &&
                                object.getMode() == c.getMode()) {

                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist)
                        otherChoose.add(c);
                }
                playerContentBackup.addAll(otherChoose);
            } else {
                playerContentBackup.addAll(datas);
            }

            setContentData(datas);
            startPlay();
        }
    }

    /**
     * Walks playerContentBackup with an explicit iterator so items can be removed during the loop,
     * removing each item that the test below selects by comparing its device id with getDeviceId
     * and its mode with gettMode. A slot with no config leaves the list as it is.
     */
    private void removePlayerContentBackup(int chooseID) {
        try {
            PlayerConfig config = mPlayerConfigs.get(chooseID);
            if (config != null) {
                for (Iterator<ChooseItem> it = playerContentBackup.iterator(); it.hasNext(); ) {
                    ChooseItem mChooseItem = it.next();
                    if (!mChooseItem.getInfo().getEqupId().equals(config.getDeviceId()) &&
                            mChooseItem.getMode() == config.gettMode()) {

                        it.remove();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slot flag of the selected cell; mChooseScreen must be set.
     */
    public int getChooseID() {
        return mScreenList[computeSixteenPosition(mChooseScreen.getId())];
    }

    public Calendar getNowPlayCalender() {

        PlayerConfig config = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
        if (config == null) {
            return null;
        }
        long time = config.getStartTime();
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(time);
        return instance;
    }

    /**
     * True when DevicePlayer holds any view, so a slot that is still loading counts;
     * isPlayingAndLoading asks the same for one slot flag.
     */
    public boolean isPlaying() {
        return devicePlayer.getViews().size() > 0;
    }

    public boolean isPlayingAndLoading(int id) {
        return devicePlayer.getViews().containsKey(id);
    }

    public boolean isPlayingBest() {
        return devicePlayer.isPlaying();
    }


    public boolean isChoosePlaying() {
        return devicePlayer.isplaying(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
    }

    /**
     * Retries the whole page when logged in, when a device is set, in PRE_VIEW, or when the
     * selected slot's config is a local player.
     */
    public void reConnect(){
        PlayerConfig config = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mScreenPosition)]);
        if (PlayerClient.getInstance().isLogin() || info != null || resourceType == PRE_VIEW ||
                (config != null && config.isLocalePlayer())) {
            startPlay();
        }
    }

    /**
     * Closes the selected slot, passing true to closePlayer, and clears its retry count; outside
     * SN mode and with no device set it also forgets the slot's config and saves the list, so the
     * slot stays empty when the list is read back.
     */
    public void closeChooseScreen() {

        if (mChooseScreen != null) {
            mChooseScreen.reset();
            devicePlayer.closePlayer(mScreenList[computeSixteenPosition(mChooseScreen.getId())], true);
            mReconnectTag.remove(mScreenList[computeSixteenPosition(mChooseScreen.getID())]);

            if (resourceType != SN && info == null) {
                removePlayerContentBackup(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
                mPlayerConfigs.remove(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
                saveLocalContentData();
            }
            if (listener != null)
                listener.reConnectStatus(isCanReConnect());
        }
    }

    /**
     * Resets every cell and closes every player but keeps mPlayerConfigs, so reConnect can start
     * them again.
     */
    public void closeAllScreen() {
        for (Map.Entry<Integer, PlayerScreen> obj : mScreenCache.entrySet()) {
            obj.getValue().reset();
        }
        devicePlayer.closeAll();
        devicePlayer.resetScroll();
        mReconnectTag.clear();

        if (listener != null)
            listener.reConnectStatus(isCanReConnect());

        screenOn();
    }

    private void allScreenReset() {
        for (Map.Entry<Integer, PlayerScreen> obj : mScreenCache.entrySet()) {
            obj.getValue().reset();
        }

        if (listener != null)
            listener.reConnectStatus(isCanReConnect());
    }

    /**
     * Pinch scaling is forwarded only in one-screen mode, for the slot of the current page.
     */
    @Override
    public void scale(int nChannelId, int value) {
        if (isSingScreen()) {
            devicePlayer.scale(mScreenList[computeSixteenPosition(0)], nChannelId, value);
        }
    }

    public boolean isSingScreen() {
        return mScreenNum == ONE_SCREEN_MODE ? true : false;
    }

    public boolean isOpeningVoice() {

        return devicePlayer.isOpeningVoice(mScreenList[computeSixteenPosition(mScreenPosition)]);
    }


    /**
     * After a layout change, waits 500 ms on this view's handler and then re-requests the visible
     * slots if any config exists; the requests measure the cells again when they run.
     */
    public void hvChanged() {

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isCanconn()) {
                    if (mScreenNum == ONE_SCREEN_MODE) {
                        requestSingPagePlayer();
                    } else {
                        requestNowPagePlayer();
                    }
                }
            }
        }, 500);

    }

    /**
     * Sets the playback flag on every config that lacks it and re-sends the configs; entries
     * already marked keep their flag, so passing false never clears one.
     */
    public void setBackplayTag(boolean isBackplay) {
        if ((playActionMode & PLAY_BACK_SWITCH_TIME) == 0) {
            return;
        }

        for (Map.Entry<Integer, PlayerConfig> obj : mPlayerConfigs.entrySet()) {
            if (!obj.getValue().isPlayback())
                obj.getValue().setPlayback(isBackplay);
        }

        devicePlayer.setConfigs(mPlayerConfigs);
    }

    /**
     * Sets the local-player flag only on configs that are not playback, then re-sends the configs.
     */
    public void setLocaleplayTag(boolean isLocale) {

        for (Map.Entry<Integer, PlayerConfig> obj : mPlayerConfigs.entrySet()) {
            if (!obj.getValue().isPlayback())
                obj.getValue().setLocalePlayer(isLocale);
        }

        devicePlayer.setConfigs(mPlayerConfigs);
    }

    /**
     * Sends the configs to DevicePlayer and requests the visible slots; nothing happens while
     * mPlayerConfigs is empty.
     */
    private void startPlay() {

        if (isCanconn()) {
            devicePlayer.setConfigs(mPlayerConfigs);
            if (mScreenNum == ONE_SCREEN_MODE) {
                requestSingPagePlayer();
            } else {
                requestNowPagePlayer();
            }
        }

    }

    /**
     * Applies a VR view mode to the selected slot's renderer. The display, eye, degree and depth
     * values are static fields of GLFrameRenderer, so they apply to every renderer, and FHSDK
     * reads the shared hwin handle. Most modes clear the surface's isRun flag, and VR_SI_PING_MODE
     * then calls runSmooth. Unknown modes and views that are not GLFrameSurface change nothing.
     */
    public void setVRMode(int mode) {
        GLSurfaceView.Renderer mRenderer = devicePlayer.getRenderer(mScreenList[computeSixteenPosition(mScreenPosition)]);
        GLSurfaceView playerView = devicePlayer.getPlayerView(mScreenList[computeSixteenPosition(mScreenPosition)]);

        if (mRenderer == null || playerView == null) {
            return;
        }
        if (mRenderer instanceof GLFrameRenderer
                && playerView instanceof GLFrameSurface) {
            GLFrameSurface mSurface = (GLFrameSurface) playerView;
            switch (mode) {
                case VR_DEFAULT_MODE:
                    GLFrameRenderer.vDegrees = 0;
                    GLFrameRenderer.hDegrees = 0;
                    break;
                case VR_SENSOR_MODE:                           //传感模式
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 3;

                    GLFrameRenderer.vDegrees = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
                    mSurface.isRun = false;
                    break;
                case VR_FISH_MODE:
                    GLFrameRenderer.displayMode = 0;                    //鱼眼模式
                    GLFrameRenderer.eyeMode = 0;
                    mSurface.isRun = false;
                    break;
                case VR_DAN_ZHAN_MODE:
                    GLFrameRenderer.displayMode = 3;                    //单组模式
                    GLFrameRenderer.eyeMode = 0;
                    break;
                case VR_SI_PING_MODE:                          //四屏模式
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 2;
                    mSurface.isRun = false;
                    mSurface.runSmooth();
                    break;
                case VR_SHUANG_ZHAN_MODE:
                    GLFrameRenderer.displayMode = 0x4;                  //双组模式
                    GLFrameRenderer.eyeMode = 0;
                    mSurface.isRun = false;
                    break;
                case VR_YUAN_TONG_MODE:
                    GLFrameRenderer.displayMode = 5;                    //圆筒模式
                    GLFrameRenderer.eyeMode = 0;
                    break;
                case VR_BI_GUA_MODE:
                    GLFrameRenderer.displayMode = 6;                    //壁挂模式
                    GLFrameRenderer.eyeMode = 0;
                    mSurface.isRun = false;
                    break;

                case VR_JIAO_ZHENG_MODE:
                    GLFrameRenderer.displayMode = 7;                   //校正模式
                    GLFrameRenderer.eyeMode = 0;
                    mSurface.isRun = false;
                    break;
                case VR_GUANG_JIAO_MODE:
                    FHSDK.setImagingType(GLFrameRenderer.hwin, 1);
                    GLFrameRenderer.displayMode = 6;
                    GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hwin);
                    mSurface.isRun = false;
                    break;
            }
        }

    }

    /**
     * Clears isRun on the selected slot's GLFrameSurface and returns it, so the result is false on
     * both paths.
     */
    public boolean setXunHang() {
        GLSurfaceView playerView = devicePlayer.getPlayerView(mScreenList[computeSixteenPosition(mScreenPosition)]);
        if (playerView != null && playerView instanceof GLFrameSurface) {
            GLFrameSurface mSurface = (GLFrameSurface) playerView;
            mSurface.isRun = false;
            return mSurface.isRun;
        } else {
            return false;
        }
    }


    public int talkClick() {
        return devicePlayer.voiceTalkAction(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
    }

    public void closeTalk() {
        devicePlayer.closeTalk();
    }

    private boolean isPlaying(int mID) {

        return devicePlayer.isplaying(mID);
    }

    /**
     * Rebuilds mPlayerConfigs from the previous map and new content. contentDataSort assigns items
     * to slot flags; placeholder items keep the slot's old config unless the same device and
     * channel also appear in the new content, in which case the slot is closed and left empty;
     * real items become new configs. Slots not named by contentDataSort are dropped because the
     * map is cleared first. The result is saved when no device is set and always sent to
     * DevicePlayer.
     */
    private void setContentData(List<ChooseItem> mContent) {
        if (mContent == null && mContent.size() == 0)
            return;

        Map<Integer, PlayerConfig> mConfigCache = new HashMap<>();

        Map<Integer, PlayerConfig> data;

        data = new HashMap<>();

        data.putAll(mPlayerConfigs);
        mPlayerConfigs.clear();

        Map<Integer, ChooseItem> cos = contentDataSort(mContent, mScreenPosition);
        if (cos != null && cos.size() > 0) {
            for (Map.Entry<Integer, ChooseItem> obj : cos.entrySet()) {

                int mKey = obj.getKey();
                ChooseItem chooseItem = obj.getValue();

                PlayerConfig playerConfig;
                if (chooseItem.isNULLChoose()) {

                    playerConfig = data.get(mKey);
                    // Only the first content item with the placeholder's device id decides: a
                    // different tMode keeps the old config, and an equal one closes the slot and
                    // drops it.
                    for (int i = 0; i < mContent.size(); i++) {
                        if (playerConfig == null || !playerConfig.getDeviceId().equals(mContent.get(i).getInfo().getEqupId())) {

                            continue;
                        }

                        if (playerConfig.gettMode() != Integer.valueOf(mContent.get(i).getMode())) {
                            break;
                        }

                        PlayerScreen sc = mScreenCache.get(computeScreenPosition(mKey));
                        sc.reset();
                        devicePlayer.closePlayer(mKey);
                        playerConfig = null;
                        break;
                    }

                } else {
                    playerConfig = ChooseItem2PlayerConfig(chooseItem);

                    isSamePlayerConfigDel(playerConfig);
                }

                if (playerConfig != null) {

                    if (resourceType == PLAY_BACK) {
                        playerConfig.setPlayback(true);
                    }
                    mConfigCache.put(mKey, playerConfig);
                }
            }

            mPlayerConfigs.putAll(mConfigCache);
        }

        if (mPlayerConfigs.size() > 0 && info == null) {
            saveLocalContentData();
        }
        devicePlayer.setConfigs(mPlayerConfigs);
    }

    /**
     * Closes, removes from DevicePlayer and the backup list, and drops the first slot whose config
     * equals the given one, returning true if one was found; the loop returns right after the
     * removal, so the iterator is not advanced again.
     */
    private boolean isSamePlayerConfigDel(PlayerConfig config) {

        if (config == null)
            return false;

        for (Map.Entry<Integer, PlayerConfig> obj : mPlayerConfigs.entrySet()) {
            if (config.equals(obj.getValue())) {
                devicePlayer.closePlayer(obj.getKey(), true);
                devicePlayer.rmConfig(obj.getKey());
                removePlayerContentBackup(obj.getKey());
                mPlayerConfigs.remove(obj.getKey());
                return true;
            }
        }

        return false;
    }

    /**
     * Maps slot flags to items in play order, using a LinkedHashMap so iteration follows
     * insertion. One-screen mode puts item i on slot i. Multi-cell layouts put the first item on
     * the selected cell's slot, fill the rest of the page while keeping a placeholder for slots
     * already loading or playing, then use slots after the page up to 15, then slots before it;
     * leftovers replace placeholders and close those players. Example: four-screen page 2,
     * selected cell 1, slot 6 playing, six items give slot 5 item 0, slot 4 item 1, slot 6
     * placeholder, slot 7 item 2, slots 8 to 10 items 3 to 5.
     */
    private Map<Integer, ChooseItem> contentDataSort(List<ChooseItem> mContent, int mScreenPosition) {

        if (mContent == null || mContent.size() == 0)
            return null;

        Map<Integer, ChooseItem> mSotreData;

        mSotreData = new LinkedHashMap<>();
        int mContentDataIndex = 0;
        int mSize = mContent.size();
        switch (mScreenNum) {
            case ONE_SCREEN_MODE:
                // Precondition: at most 16 items, since mScreenList has 16 entries; snMode stops
                // adding at 16.
                for (int i = 0; i < mContent.size(); i++) {
                    mSotreData.put(mScreenList[i], mContent.get(i));
                }

                break;
            case FOUR_SCREEN_MODE:
            case NINE_SCREEN_MODE:
            case SIXTEEN_SCREEN_MODE:

                int startScreen = computeSixteenPosition(0);
                int endScreen = computeSixteenPosition(mScreenNum - 1);

                mContentDataIndex = 0;

                // The selected cell's slot always takes the first item, even if that slot is
                // already playing.
                mSotreData.put(mScreenList[computeSixteenPosition(mScreenPosition)], mContent.get(mContentDataIndex));
                mContentDataIndex++;

                for (int i = startScreen; i <= endScreen; i++) {
                    if (i != computeSixteenPosition(mScreenPosition)) {

                        if (isPlayingAndLoading(mScreenList[i])) {

                            ChooseItem chooseItem = new ChooseItem();
                            chooseItem.setNULLChoose(true);
                            mSotreData.put(mScreenList[i], chooseItem);
                        } else if (mContentDataIndex < mSize) {
                            mSotreData.put(mScreenList[i], mContent.get(mContentDataIndex));
                            mContentDataIndex++;
                        }
                    }
                }

                // Items not placed on the page go to slots after it and then to slots before it,
                // so each item gets a slot while free ones remain.
                if (endScreen <= 15) {
                    for (int i = endScreen + 1; i <= 15; i++) {
                        if (mContentDataIndex < mSize) {
                            mSotreData.put(mScreenList[i], mContent.get(mContentDataIndex));
                            mContentDataIndex++;
                        }
                    }
                }

                if (startScreen > 0) {
                    for (int i = 0; i < startScreen; i++) {
                        if (mContentDataIndex < mSize) {
                            mSotreData.put(mScreenList[i], mContent.get(mContentDataIndex));
                            mContentDataIndex++;
                        }
                    }
                }

                // Replacing the value of an existing key in a LinkedHashMap with insertion order
                // is not a structural change, so this loop can continue after each put; every
                // placeholder replaced here has its cell reset and its player closed.
                if (mContentDataIndex < mSize) {

                    for (Map.Entry<Integer, ChooseItem> obj : mSotreData.entrySet()) {

                        if (obj.getValue().isNULLChoose()) {

                            if (mContentDataIndex < mSize) {
                                mSotreData.put(obj.getKey(), mContent.get(mContentDataIndex));
                                PlayerScreen objSc = mScreenCache.get(computeScreenPosition(obj.getKey()));
                                objSc.reset();
                                devicePlayer.closePlayer(obj.getKey(), true);
                                mContentDataIndex++;
                            }
                        }
                    }
                }

                break;
        }

        return mSotreData;
    }

    /**
     * Builds a PlayerConfig for one item. For direct devices it copies server, stream and port
     * details from the device info, and unless remote play is on it replaces the last two
     * characters of the connect server with the channel mode, so "xyz01" with mode 3 becomes
     * "xyz3"; a value ending in "/" is left alone. This writes back into the item's EqupInfo. Mode
     * -1 stands for the whole device: channel 0 with createTotalChannel's count; any other mode is
     * that channel with a total of 0.
     */
    private PlayerConfig ChooseItem2PlayerConfig(ChooseItem object) {
        if (object == null)
            return null;

        if (object.getInfo() == null)
            return null;

        if (object.getInfo().isDirect()) {
            String serNo = object.getInfo().getDeviceConnectServer();
            if (!object.getInfo().isRemotePlay()) {
                if (!TextUtils.isEmpty(serNo)) {
                    if (!serNo.endsWith("/")) {
                        serNo = serNo.substring(0, serNo.length() - 2) + object.getMode();
                        object.getInfo().setDeviceConnectServer(serNo);
                    }
                }
            }
            object.setPrivateServer(object.getInfo().getPrivateServer());

            object.setDeviceStreams(object.getInfo().getDeviceStreams());

            object.setPort(object.getInfo().getPort());
        }
        // An empty model code becomes "0", which createTotalChannel maps to 4 and which stays
        // below the 2001 threshold used for titles.
        String eModle = object.getInfo().getEquoModle();

        if (TextUtils.isEmpty(eModle)) {
            eModle = "0";
        }

        PlayerConfig config;

        if (object.getMode() == -1) {

            config = new PlayerConfig(object.getMode() + 1, Integer.valueOf(eModle), object.getInfo().getEqupId(),
                    createTotalChannel(eModle), object.getInfo().getDeviceName(), object.getPrivateName(),
                    object.getPrivatePwd(), object.getPrivateServer(), 0,
                    object.getInfo().getDeviceName(),
                    object.getInfo().getLocalUser(),
                    object.getInfo().getLocalPwd());
            config.setChannel(object.getMode() + 1);
        } else {
            config = new PlayerConfig(object.getMode(), Integer.valueOf(eModle), object.getInfo().getEqupId(),
                    0, object.getInfo().getDeviceName(), object.getPrivateName(),
                    object.getPrivatePwd(), object.getPrivateServer(), 0,
                    object.getInfo().getDeviceName(),
                    object.getInfo().getLocalUser(),
                    object.getInfo().getLocalPwd());
            config.setChannel(object.getMode());
        }

        config.setLocalePlayer(object.getInfo().isLocalePlayer());
        config.setLocaleDeviceIp(object.getInfo().getLocaleDeviceIp());
        config.setLocaleDevicePost(object.getInfo().getLocaleDevicePort());

        // A config counts as direct when the resource type is DIRECT, the device is direct or it
        // has a connect server; those configs carry URL, port and tMode, and the others get a
        // channel name only when no device is set.
        if (resourceType == DIRECT || object.getInfo().isDirect() ||
                !TextUtils.isEmpty(object.getInfo().getDeviceConnectServer())) {

            config.setTypeString(object.getInfo().getDeviceType());
            config.setDirect(true);
            config.setRemotePlay(object.getInfo().isRemotePlay());
            config.setUrl(object.getInfo().getDeviceConnectServer());
            config.settMode(object.getMode());
            config.setPrivatePort(object.getPort());
        } else {

            if (info == null)
                config.setChannelName(object.getInfo().getChannelOrderNamePlay(object.getMode() + 1));
        }

        if (resourceType == PLAY_BACK) {
            config.setPlayback(true);
        }

        return config;
    }

    /**
     * Channel count from a numeric model code by range: 2050 or 4050 give 4, 2150 or 4150 give 8,
     * 2250 or 4250 give 16, 2350 gives 24, 2450 or 4450 give 32, 4350 or 4550 give 25, 4650 gives
     * 9, 4750 gives 36, 4850 gives 64, and anything else, 2000 included, gives 4. A non-numeric
     * code throws NumberFormatException.
     */
    private int createTotalChannel(String modle) {
        int m = Integer.parseInt(modle);
        if (m > 2000 && m < 2101 ||
                (m > 4000 && m < 4101))
            return 4;
        else if (m > 2100 && m < 2201 ||
                (m > 4100 && m < 4201))
            return 8;
        else if (m > 2200 && m < 2301 ||
                (m > 4200 && m < 4301))
            return 16;
        else if (m > 2300 && m < 2401)
            return 24;
        else if (m > 2400 && m < 2501 ||
                (m > 4400 && m < 4501))
            return 32;
        else if (m > 4500 && m < 4601 ||
                (m > 4300 && m < 4401))
            return 25;
        else if (m > 4600 && m < 4701)
            return 9;
        else if (m > 4700 && m < 4801)
            return 36;
        else if (m > 4800 && m < 4901)
            return 64;
        return 4;
    }

    /**
     * True when any slot on the visible page has a config; in one-screen mode that is the slot of
     * the current page.
     */
    private boolean isCanReConnect() {
        if (mScreenNum == ONE_SCREEN_MODE) {
            return mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(0)]);
        } else {
            int startScreen = computeSixteenPosition(0);
            int endScreen = computeSixteenPosition(mScreenNum - 1);
            for (int i = startScreen; i <= endScreen; i++) {
                // i is already a 16-slot index, so it is used directly.
                if (mPlayerConfigs.containsKey(mScreenList[i]))
                    return true;
            }
            return false;
        }
    }

    public Map<Integer, PlayerScreen> getScreen() {
        return mScreenCache;
    }

    /**
     * Changes the layout size only when it differs from the current one and SWITCH_MORE_SCREEN_TAG
     * is set; switchScreenH does the work without those checks.
     */
    public void switchScreen(int num) {

        if (mScreenNum == num) {
            return;
        }

        if ((playActionMode & SWITCH_MORE_SCREEN_TAG) != 0) {
            switchScreenH(num);
        }
    }

    /**
     * Switches to num cells and picks the page holding the selected slot: selected slot 10 gives
     * page 11 in one-screen mode, 3 in four-screen, 2 in nine-screen and 1 in sixteen-screen. The
     * previous multi-cell size goes into switchAfternum unless already in one-screen mode. The
     * layout view is then rebuilt, the page requested when playing is allowed, and the listener
     * told the new size.
     */
    private void switchScreenH(int num) {
        devicePlayer.resetScroll();
        // Read before mScreenNum changes, because computeSixteenPosition depends on the old size
        // and page.
        int choose = computeSixteenPosition(mScreenPosition);

        if (!isSingScreen) {
            switchAfternum = mScreenNum;
        }
        mScreenNum = num;
        isSingScreen = false;

        switch (mScreenNum) {
            case 1:
                mPage = choose + 1;
                isSingScreen = true;
                break;
            case 4:
                mPage = choose / 4 + 1;
                break;
            case 9:

                if (choose <= 8) {
                    mPage = 1;
                } else {
                    mPage = 2;
                }
                break;
            case 16:
                mPage = 1;
                break;
        }

        view2Screen();
        if (mScreenView != null) {
            removeAllViews();
            addView(mScreenView);
        }

        if (PlayerClient.getInstance().isLogin() || info != null || resourceType == PRE_VIEW)
            if (mScreenNum == ONE_SCREEN_MODE) {
                requestSingPagePlayer();
            } else {
                requestNowPagePlayer();
            }
        if (listener != null) {
            listener.reConnectStatus(isCanReConnect());
            listener.screenNumberChanged(mScreenNum);
        }

    }

    /**
     * Calls the native close for handles 1 to 16 directly, without going through DevicePlayer or
     * resetting the cells.
     */
    public void closeAll() {

        for (int i = 0; i < 16; i++) {
            NativeMediaPlayer.JniCloseVideoPlay(i + 1, "");
        }
    }

    public int getStream() {
        return devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]);
    }

    public PlayerConfig getPlayerConfig() {

        return devicePlayer.getConfig(mScreenList[computeSixteenPosition(mScreenPosition)]);
    }

    public int getScreenSize() {
        return mScreenNum;
    }

    /**
     * Shows the slot of the current page in cell 0. The cell is reset before the request and again
     * inside the posted task, then gets the title, recording icon, loading bar and player view,
     * and the listener receives the slot's stream or -1 when it has no config.
     */
    private void requestSingPagePlayer() {

        devicePlayer.resetScroll();

        // Page n plays slot n - 1, so page 3 plays flag 0x0004.
        final int ID = mScreenList[mPage - 1];

        mChooseScreen = mScreenCache.get(0);

        if (mChooseScreen != null) {
            mChooseScreen.reset();
        }

        // Posting runs the request after layout, when getMeasuredWidth and getMeasuredHeight hold
        // the cell's real size.
        mChooseScreen.getVideoLayout().post(new Runnable() {
            @Override
            public void run() {
                int w = mChooseScreen.getVideoLayout().getMeasuredWidth();
                int h = mChooseScreen.getVideoLayout().getMeasuredHeight();

                boolean isOpen = devicePlayer.requestPlayer(ID, w, h);
                GLSurfaceView glView = devicePlayer.getPlayerView(ID);
                PlayerConfig data = mPlayerConfigs.get(ID);

                if (mChooseScreen != null) {
                    mChooseScreen.reset();
                }

                if (mChooseScreen != null && glView != null) {

                    if (data != null) {
                        String nText = data.getDeviceName();
                        if (data.getMode() >= 2001) {
                            if (resourceType == DIRECT || info != null) {
                                nText += ",CH" + (data.gettMode() + 1);
                            } else
                                nText += "," + data.getChannelName();
                        }

                        mChooseScreen.setStreamText(data.getStream());

                        mChooseScreen.setTitle(nText);
                    }

                    if (devicePlayer.isRecording(ID)) {
                        mChooseScreen.showRecordingImg(true);
                    } else {
                        mChooseScreen.showRecordingImg(false);
                    }
                    // The loading bar follows requestPlayer's result; actionRun hides it on a
                    // successful decode.
                    mChooseScreen.showLoadingBar(isOpen);

                    if (!data.isVR()) {
                        mChooseScreen.play(glView);
                    }
                }

                devicePlayer.closeAllVoice(ID);


                if (listener != null) {
                    listener.reConnectStatus(isCanReConnect());

                    if (data != null)
                        listener.chooseScreenChanged(data.getStream());
                    else
                        listener.chooseScreenChanged(-1);
                }
            }
        });
    }

    /**
     * Requests the player again for the current page's slot at cell 0's new size, without
     * resetting the cell or attaching its view, and reports stream -1.
     */
    public void vrHvChange() {
        devicePlayer.resetScroll();
        final int ID = mScreenList[mPage - 1];

        mChooseScreen = mScreenCache.get(0);

        mChooseScreen.getVideoLayout().post(new Runnable() {
            @Override
            public void run() {
                int w = mChooseScreen.getVideoLayout().getMeasuredWidth();
                int h = mChooseScreen.getVideoLayout().getMeasuredHeight();

                devicePlayer.requestPlayer(ID, w, h);

                if (listener != null) {
                    listener.reConnectStatus(isCanReConnect());
                    listener.chooseScreenChanged(-1);
                }
            }
        });
    }

    /**
     * Requests every visible slot in order, pairing cell k with slot computeSixteenPosition(0) +
     * k, using cell 0's measured size for all cells. Slots that have a view are OR-ed into
     * currentShowID, so slots 4 and 6 give 0x0050, which is passed to savePlayer. It then ends the
     * pending content change and notifies the listener.
     */
    private void requestNowPagePlayer() {
        devicePlayer.resetScroll();

        PlayerScreen objScreen = mScreenCache.get(0);

        if (objScreen == null)
            return;

        final PlayerScreen ps = objScreen;
        ps.getVideoLayout().post(new Runnable() {
            @Override
            public void run() {
                int w = ps.getVideoLayout().getMeasuredWidth();
                int h = ps.getVideoLayout().getMeasuredHeight();

                int mStartPosition = computeSixteenPosition(0);
                int mSceenPosition = 0;
                int currentShowID = 0;
                while (true) {

                    // Stops after the page's last slot or after mScreenNum cells, whichever comes
                    // first.
                    if (mStartPosition > computeSixteenPosition(mScreenNum - 1) ||
                            mSceenPosition >= mScreenNum) {
                        break;
                    } else {

                        final int ID = mScreenList[mStartPosition];

                        boolean isOpen = devicePlayer.requestPlayer(ID, w, h);
                        GLSurfaceView playerView = devicePlayer.getPlayerView(ID);
                        PlayerConfig item = mPlayerConfigs.get(ID);
                        PlayerScreen sc = mScreenCache.get(mSceenPosition);

                        if (sc != null) {
                            sc.reset();
                        }
                        if (sc != null && playerView != null) {
                            currentShowID |= ID;
                            if (item != null) {
                                String nText = item.getDeviceName();
                                if (item.getMode() >= 2001) {
                                    if (resourceType == DIRECT || info != null) {
                                        nText += ",CH" + (item.gettMode() + 1);
                                    } else
                                        nText += "," + item.getChannelName();
                                }
                                sc.setStreamText(item.getStream());

                                sc.setTitle(nText);

                                if (devicePlayer.isRecording(ID)) {
                                    sc.showRecordingImg(true);
                                } else {
                                    sc.showRecordingImg(false);
                                }
                            }
                            sc.showLoadingBar(isOpen);

                            if (item != null && !item.isVR())
                                sc.play(playerView);

                            // A slot that opened clears its retry count here, as a decoded one
                            // does in actionRun.
                            if (isOpen)
                                mReconnectTag.remove(ID);
                        }
                        mStartPosition++;
                        mSceenPosition++;
                    }
                }

                // The content change is finished once the page is requested, so the backup
                // snapshot is dropped.
                isShouldIntercept = false;
                mPlayerConfigsBackup.clear();

                devicePlayer.savePlayer(currentShowID);

                for (Map.Entry<Integer, PlayerScreen> obj : mScreenCache.entrySet()) {
                    obj.getValue().getGlView();
                }

                if (listener != null) {
                    listener.reConnectStatus(isCanReConnect());
                    listener.screenNumberChanged(mScreenNum);
                }
            }
        });
    }

    /**
     * Requests one slot again and refreshes its cell, when RECONNECT_TAG is set and the slot maps
     * to a cached cell. In one-screen mode, except in DIRECT, the cell is refreshed only if the
     * slot is the one on screen, but the player is requested either way.
     */
    private void reConnect(final int source) {
        if ((playActionMode & RECONNECT_TAG) == 0) {
            return;
        }

        final int requstScreen = computeScreenPosition(source);

        devicePlayer.resetScroll();

        final PlayerScreen sc = mScreenCache.get(requstScreen);

        if (sc == null)
            return;

        sc.getVideoLayout().post(new Runnable() {
            @Override
            public void run() {
                int w = sc.getVideoLayout().getMeasuredWidth();
                int h = sc.getVideoLayout().getMeasuredHeight();


                final int ID = source;
                boolean isOpen = devicePlayer.requestPlayer(ID, w, h);

                if (mScreenNum == ONE_SCREEN_MODE && resourceType != DIRECT) {
                    if (source != mChooseScreen.getID())
                        return;
                }

                GLSurfaceView playerView = devicePlayer.getPlayerView(ID);

                PlayerConfig item = mPlayerConfigs.get(ID);

                if (sc != null) {
                    sc.reset();
                }

                if (sc != null && playerView != null) {
                    if (item != null) {
                        String nText = item.getDeviceName();
                        if (item.getMode() >= 2001) {
                            if (resourceType == DIRECT || info != null) {
                                nText += ",CH" + (item.gettMode() + 1);
                            } else
                                nText += "," + item.getChannelName();
                        }

                        sc.setStreamText(item.getStream());

                        sc.setTitle(nText);

                        if (devicePlayer.isRecording(ID)) {
                            sc.showRecordingImg(true);
                        } else {
                            sc.showRecordingImg(false);
                        }
                    }
                    sc.showLoadingBar(isOpen);

                    if (!item.isVR())
                        sc.play(playerView);
                }

                if (listener != null)
                    listener.reConnectStatus(isCanReConnect());

            }
        });
    }

    /**
     * Whether a slot flag lies on the visible page, comparing flags as numbers since they grow
     * with the index. Four-screen page 2 accepts 0x0010 to 0x0080, nine-screen page 1 accepts
     * slots 0 to 8 and page 2 slots 8 to 15.
     */
    private boolean isSureValue(int id) {

        boolean isContent = false;

        switch (mScreenNum) {
            case ONE_SCREEN_MODE:
                if (id == mScreenList[mPage - 1]) {
                    isContent = true;
                }
                break;
            case FOUR_SCREEN_MODE:

                if (id >= mScreenList[(mPage - 1) * mScreenNum] && id <= mScreenList[mScreenNum * mPage - 1])
                    isContent = true;
                break;
            case NINE_SCREEN_MODE:
                if (mPage == 1) {
                    if (id >= mScreenList[0] && id <= mScreenList[8])
                        isContent = true;
                } else if (mPage == 2) {
                    if (id >= mScreenList[8] && id <= mScreenList[15]) {
                        isContent = true;
                    }
                }
                break;
            case SIXTEEN_SCREEN_MODE:
                if (id >= mScreenList[0] && id <= mScreenList[15]) {
                    isContent = true;
                }
                break;

        }
        return isContent;
    }

    /**
     * Inflates or reuses the layout for mScreenNum and creates a PlayerScreen for each cell,
     * giving it the cell index through setId and the slot flag through setID. In one-screen mode
     * the single cell is selected and the method returns before notifying the listener. In
     * multi-cell modes the cells are found by the ids frame_screen1 to frame_screenN, and the cell
     * holding the previously shown slot becomes the selection.
     */
    private void view2Screen() {

        int loseChoose = 0;

        // A one-entry cache means one-screen mode; its slot flag decides which cell is selected in
        // the new layout.
        if (mScreenCache.size() == 1) {
            loseChoose = mChooseScreen.getID();
        }

        mScreenView = getContentView();

        if (mScreenView == null)
            return;

        mScreenCache.clear();

        switch (mScreenNum) {
            case 1:
                PlayerScreen sc = findScreen(mScreenView);
                if (sc != null) {
                    sc.setID(mScreenList[computeSixteenPosition(0)]);
                    sc.setId(0);
                    sc.setType(0);
                    sc.getVideoLayout().setScrollSmallBig(true);

                    sc.showBDHD(resourceType != PLAY_BACK);

                    mChooseScreen = sc;
                    mChooseScreen.showChooseShape(true);
                    sc.getVideoLayout().setScreenPosition(0);

                    sc.reset();

                    mScreenCache.put(0, sc);
                    return;
                }
                break;
            case 4:
            case 9:
            case 16:

                for (int i = 1; i <= mScreenNum; i++) {
                    int resource = getResources().getIdentifier("frame_screen" + i, "id", ctx.getPackageName());
                    if (resource == 0)
                        continue;

                    View item = mScreenView.findViewById(resource);
                    if (item != null) {
                        sc = findScreen(item);
                        if (sc != null) {
                            sc.setId(i - 1);
                            sc.setID(mScreenList[computeSixteenPosition(i - 1)]);

                            sc.showBDHD(resourceType != PLAY_BACK);
                            if (mScreenNum == 4) {
                                sc.setType(PLAYER_VIDEO_MODE);
                            } else if (mScreenNum == 2) {
                                sc.setType(CUT_PIC_VIDEO_MODE);
                            } else if (mScreenNum == 3) {
                                sc.setType(VIDEO_DECODE_MODE);
                            }
                            sc.getVideoLayout().setScreenPosition(i - 1);

                            sc.reset();

                            mScreenCache.put(i - 1, sc);

                        }
                    }
                }
                // computeScreenPosition maps the remembered flag to the cell that shows it, so
                // flag 0x0400 in four-screen mode selects cell 2; with no remembered flag cell 0
                // is selected.
                mChooseScreen = mScreenCache.get(loseChoose == 0 ? 0 : computeScreenPosition(loseChoose));
                mScreenPosition = mChooseScreen.getId();
                for (Map.Entry<Integer, PlayerScreen> obj : mScreenCache.entrySet()) {
                    if (obj.getValue() == mChooseScreen) {
                        obj.getValue().showChooseShape(true);
                    } else {
                        obj.getValue().showChooseShape(false);
                    }
                }
                break;
        }

        if (listener != null) {
            listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
        }

    }

    public boolean isNvr() {

        return isNvr(mScreenList[computeSixteenPosition(mScreenPosition)]);
    }

    private boolean isNvr(int ID) {

        PlayerConfig data = mPlayerConfigs.get(ID);
        return data != null && data.getMode() >= 2001;
    }

    /**
     * Returns the cached layout for the size or inflates and caches it; an unknown size returns
     * null, which view2Screen treats as nothing to build.
     */
    private View getContentView() {
        View manager = null;
        switch (mScreenNum) {
            case ONE_SCREEN_MODE:

                if (mOneScreenView != null) {
                    return mOneScreenView;
                }

                manager = View.inflate(ctx, R.layout.video_conn_item_layout, null);
                mOneScreenView = manager;
                break;
            case FOUR_SCREEN_MODE:

                if (mFourScreenView != null) {
                    return mFourScreenView;
                }

                manager = View.inflate(ctx, R.layout.frame_two_screen_layout, null);
                mFourScreenView = manager;
                break;
            case NINE_SCREEN_MODE:

                if (mNineScreenView != null) {
                    return mNineScreenView;
                }

                manager = View.inflate(ctx, R.layout.frame_thr_screen_layout, null);
                mNineScreenView = manager;
                break;
            case SIXTEEN_SCREEN_MODE:
                if (mSixteenScreenView != null) {
                    return mSixteenScreenView;
                }

                manager = View.inflate(ctx, R.layout.frame_four_screen_layout, null);
                mSixteenScreenView = manager;
                break;
        }
        return manager;
    }


    /**
     * Wraps a cell view in a PlayerScreen that shares this DevicePlayer and routes its clicks to
     * this class.
     */
    private PlayerScreen findScreen(View view) {

        PlayerScreen object;

        if (view == null)
            return null;

        object = new PlayerScreen(view, devicePlayer);

        object.setScreenClickListener(this);

        return object;
    }

    /**
     * Maps a slot flag to a cell index of the current layout from its highest set bit. Four-screen
     * uses the index modulo 4, nine-screen page 2 subtracts 7, and a slot outside the nine-screen
     * page gives cell 0. Example: 0x0400 is slot 10, which is cell 2 in four-screen mode and cell
     * 3 on nine-screen page 2. An id of 0 reads as slot 0 and -1 as slot 15.
     */
    private int computeScreenPosition(int id) {
        int screenID = 0;
        int max = 0;
        for (int i = 0; i < mScreenList.length; i++) {
            if ((mScreenList[i] & id) != 0) {
                max = i;
            }
        }

        switch (mScreenNum) {
            case 1:
                screenID = max;
                break;
            case 4:
                if (max >= 4)
                    screenID = max % 4;
                else
                    screenID = max;
                break;
            case 9:
                if (mPage == 1) {
                    if (max >= 0 && max < 9) {
                        screenID = max;
                    } else {
                        screenID = 0;
                    }
                } else if (mPage == 2) {

                    if (max >= 7 && max < 16) {
                        max -= 7;
                        screenID = max;
                    } else {
                        screenID = 0;
                    }
                }
                break;
            case 16:
                screenID = max;
                break;
        }
        return screenID;
    }

    /**
     * Maps a cell index to a slot index for the current layout and page: one-screen ignores the
     * cell and uses mPage - 1, four-screen adds 4 per page, nine-screen page 2 starts at slot 7,
     * and sixteen-screen uses the cell as it is. Example: four-screen page 3, cell 2 gives slot
     * 10. Results are clamped into 0 to 15.
     */
    public int computeSixteenPosition(int id) {

        int index = 0;
        switch (mScreenNum) {
            case 1:
                index = mPage - 1;
                break;
            case 4:
                index = 4 * (mPage - 1);
                index += id;
                break;
            case 9:
                if (mPage == 1) {
                    index = id;
                } else if (mPage == 2) {
                    index = id + 7;
                }
                break;
            case 16:
                index = id;
                break;
        }
        if (index < 0)
            index = 0;
        if (index > 15)
            index = 15;
        return index;
    }

    /**
     * Callbacks for the hosting screen: the selected slot's stream or -1, whether the page has
     * anything to reconnect, layout size changes, play failures, forwarded status intents and
     * requests to open the add view.
     */
    public interface ChooseScreenChangedListener {

        void chooseScreenChanged(int streamMode);

        void reConnectStatus(boolean isSuccess);

        void screenNumberChanged(int number);

        void playFaild();

        void action(Intent intent);

        void clickAddView(Intent intent, int type);
    }

    /**
     * Moves the selection highlight to the clicked cell and reports its stream. In one-screen mode
     * mScreenPosition is left unchanged, since the slot there comes from mPage.
     */
    @Override
    public void chooseScreenListener(PlayerScreen choose) {
        if (choose != null && mChooseScreen != choose) {
            for (Map.Entry<Integer, PlayerScreen> obj : mScreenCache.entrySet()) {
                if (obj.getValue() == choose) {
                    obj.getValue().showChooseShape(true);
                } else {
                    obj.getValue().showChooseShape(false);
                }
            }

            mChooseScreen = choose;

            if (mScreenNum != ONE_SCREEN_MODE)
                mScreenPosition = choose.getId();

            if (listener != null) {
                listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
            }
        }
    }

    /**
     * Opens the add flow through clickAddView with type 2 when playing is allowed, or starts the
     * login activity if one resolves; either way the clicked cell becomes the selection.
     */
    @Override
    public void addImgClickListener(PlayerScreen play) {

        PlayerConfig playerConfig = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mScreenPosition)]);
        if (PlayerClient.getInstance().isLogin() || info != null || resourceType == DIRECT ||
                (playerConfig != null && playerConfig.isLocalePlayer())) {
            Intent chooseAct = new Intent();

            if (listener != null) {
                listener.clickAddView(chooseAct, 2);
            }
        } else {

            Intent intent = new Intent(PlayerClient.loginActivityIntent);
            if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                ctx.startActivity(intent);
            }
        }

        mChooseScreen = play;
        mScreenPosition = play.getId();

        if (listener != null)
            listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));

    }

    /**
     * Toggles between one-screen mode and the last multi-cell size for the clicked cell when
     * SWITCH_MORE_SCREEN_TAG is set; devices with a model code below 2000 stay as they are. The
     * clicked cell becomes the selection first, so switchScreenH pages to its slot.
     */
    @Override
    public void screenDoubleClickListener(PlayerScreen play) {

        if ((playActionMode & SWITCH_MORE_SCREEN_TAG) == 0) {
            return;
        }

        if (info != null) {
            try {
                if (Integer.parseInt(info.getEquoModle()) < 2000)
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mChooseScreen = play;
        mScreenPosition = play.getId();

        // Going back to the multi-cell size clears the cell's pan first.
        if (!isSingScreen) {
            switchScreen(ONE_SCREEN_MODE);
        } else {
            if (mChooseScreen != null) {
                mChooseScreen.getVideoLayout().clearScroll();
            }
            mScreenPosition = play.getId();
            switchScreen(switchAfternum);
        }

        if (listener != null) {
            listener.chooseScreenChanged(devicePlayer.getStream(mScreenList[computeSixteenPosition(mScreenPosition)]));
        }

    }

    /**
     * Toggles the PTZ controls only in one-screen mode with the selected slot playing.
     */
    public void ptzAction() {
        if (isSingScreen() && isChoosePlaying()) {
            if (mChooseScreen.ptzIsShowing()) {
                mChooseScreen.showPtz(false);
            } else {
                mChooseScreen.showPtz(true);
            }
        }
    }

    /**
     * Number of pages per layout: 16 single slots, four pages of four, two pages of nine and one
     * of sixteen.
     */
    private int maxPage() {
        switch (mScreenNum) {
            case ONE_SCREEN_MODE:
                return 16;
            case FOUR_SCREEN_MODE:
                return 4;
            case NINE_SCREEN_MODE:
                return 2;
            case SIXTEEN_SCREEN_MODE:
                return 1;
        }
        return 0;
    }

    /**
     * Moves to the previous page. Swipes are always allowed in one-screen mode and need
     * SCREEN_SCROLL_SWITCH_TAG otherwise. In one-screen mode it searches downward for the nearest
     * page whose slot has a config and goes back to the original page when none is found or that
     * slot has no player view; from page 5 with configs only on slots 0 and 1 it moves to page 2.
     * Multi-cell layouts select cell 0 and request the new page.
     */
    private void scrollUpPage() {

        if ((playActionMode & SCREEN_SCROLL_SWITCH_TAG) == 0 && mScreenNum != ONE_SCREEN_MODE) {
            return;
        }

        if (mPage > 1) {
            mPage--;

            switch (mScreenNum) {
                case 1:
                    // page to return to when no playable page is found
                    int page = mPage;
                    if (!mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(mPage - 1)])) {
                        boolean isBoolean = true;
                        int count = mPage;
                        while (count > 0) {
                            mPage = count;
                            if (mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(count - 1)])) {
                                isBoolean = false;
                                count = 0;
                            }
                            count--;
                        }
                        int ID = mScreenList[computeSixteenPosition(mPage - 1)];

                        GLSurfaceView playerView = devicePlayer.getPlayerView(ID);

                        if (playerView == null) {
                            mPage = page + 1;
                            return;
                        }

                        if (!isBoolean) {
                            mChooseScreen.setID(mScreenList[mPage - 1]);

                            requestSingPagePlayer();

                        } else {
                            mPage = page + 1;
                        }
                    } else {

                        int ID = mScreenList[computeSixteenPosition(mPage - 1)];
                        GLSurfaceView playerView = devicePlayer.getPlayerView(ID);
                        if (playerView == null) {
                            mPage = page + 1;
                            return;
                        }
                        mChooseScreen.setID(mScreenList[mPage - 1]);

                        requestSingPagePlayer();
                    }
                    break;
                case 4:
                case 9:
                case 16:
                    mScreenPosition = 0;

                    requestNowPagePlayer();
                    break;
            }
        }
    }

    /**
     * Mirror of scrollUpPage toward maxPage: in one-screen mode it searches upward to slot 16 for
     * a config and returns to the original page when none is found or the slot has no player view.
     */
    private void scrollDownPage() {

        if ((playActionMode & SCREEN_SCROLL_SWITCH_TAG) == 0 && mScreenNum != ONE_SCREEN_MODE) {
            return;
        }

        if (mPage < maxPage()) {
            mPage++;
            switch (mScreenNum) {
                case 1:
                    // page to return to when no playable page is found
                    int page = mPage;
                    if (!mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(mPage - 1)])) {
                        int count = mPage;
                        boolean isBoolean = true;
                        while (count <= 16) {
                            mPage = count;
                            if (mPlayerConfigs.containsKey(mScreenList[computeSixteenPosition(mPage - 1)])) {
                                isBoolean = false;
                                count = 17;
                            }
                            count++;
                        }


                        int ID = mScreenList[computeSixteenPosition(mPage - 1)];
                        GLSurfaceView playerView = devicePlayer.getPlayerView(ID);
                        if (playerView == null) {
                            mPage = page - 1;
                            return;
                        }

                        if (!isBoolean) {
                            mChooseScreen.setID(mScreenList[mPage - 1]);
                            requestSingPagePlayer();
                        } else {
                            mPage = page - 1;
                        }
                    } else {

                        int ID = mScreenList[computeSixteenPosition(mPage - 1)];
                        GLSurfaceView playerView = devicePlayer.getPlayerView(ID);
                        if (playerView == null) {
                            mPage = page - 1;
                            return;
                        }
                        mChooseScreen.setID(mScreenList[mPage - 1]);
                        requestSingPagePlayer();
                    }
                    break;
                case 4:
                case 9:
                case 16:
                    mScreenPosition = 0;

                    requestNowPagePlayer();
                    break;
            }
        }
    }

    /**
     * Tracks single-finger swipes to change pages and, while the selected cell's layout refuses
     * page switching, single-finger drags to pan it. Multi-finger events go first to the video
     * layout and are consumed when it handles them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        VideoLayoutFrameLayout vi = null;

        if (mChooseScreen != null) {
            vi = mChooseScreen.getVideoLayout();
        }

        boolean isSwitch = true;
        if (vi != null) {
            isSwitch = vi.requestSwitchPage();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the swipe sums and the second-pointer bit and starts from
                // the touch point.
                mContsts = 0;
                mContsts |= mContstsDown;

                lastX = 0;
                lastY = 0;

                moveX = 0;
                moveY = 0;

                sumX = 0;
                sumY = 0;

                lastX = (int) ev.getX();
                lastY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With two or more fingers the swipe samples are dropped, so a pinch does not
                // count toward a page swipe.
                if (ev.getPointerCount() > 1) {

                    lastX = 0;
                    lastY = 0;

                    moveX = 0;
                    moveY = 0;

                    sumX = 0;
                    sumY = 0;
                } else if (ev.getPointerCount() == 1) {
                    if (moveX != 0)
                        lastX = moveX;
                    if (moveY != 0)
                        lastY = moveY;

                    moveY = (int) ev.getY();
                    moveX = (int) ev.getX();

                    sumY += Math.abs(moveY - lastY);

                    sumX += Math.abs(moveX - lastX);

                    // Pan offsets are clamped to x between -getmComputeLessWidth and 0 and y
                    // between 0 and getmComputeLessHeight; the pan is applied only when the stream
                    // is more than 5 px larger than the cell in either direction, with y sent
                    // negated.
                    if (!isSwitch && vi != null && vi.getChildCount() > 0) {
                        if (ev.getPointerCount() == 1) {
                            if ((mContsts & mContstsPointerDown) == 0) {

                                int sX = moveX - lastX;
                                int sY = moveY - lastY;
                                sumXS += sX;
                                sumYS += sY;

                                if (sumXS > 0) {
                                    sumXS = 0;
                                }

                                if (Math.abs(sumXS) > vi.getmComputeLessWidth()) {
                                    sumXS = -vi.getmComputeLessWidth();
                                }

                                if (sumYS < 0) {
                                    sumYS = 0;
                                }

                                if (sumYS > vi.getmComputeLessHeight()) {
                                    sumYS = vi.getmComputeLessHeight();
                                }
                                mChooseScreen.getVideoLayout().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int w = mChooseScreen.getVideoLayout().getMeasuredWidth();
                                        int h = mChooseScreen.getVideoLayout().getMeasuredHeight();
                                        PlayerConfig config = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mScreenPosition)]);
                                        int ww = config.getWidth();
                                        int hh = config.getHeight();

                                        if (ww - w > 5 || hh - h > 5) {

                                            devicePlayer.changedScreenXY(mScreenList[computeSixteenPosition(mScreenPosition)],
                                                    sumXS, -sumYS);

                                        }

                                    }
                                });

                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                // A swipe counts when page switching is allowed, horizontal travel is at least the
                // vertical, no second pointer came down and horizontal travel exceeds 350 px; the
                // direction comes from the last two samples only, so a swipe that reverses at its
                // end goes the other way.
                if (isSwitch && (Math.abs(sumX) >= Math.abs(sumY))
                        && ((mContsts & mContstsPointerDown) == 0)) {

                    if (Math.abs(sumX) > 350) {
                        //向左切换
                        if (moveX < lastX) {
                            scrollDownPage();
                        } else if (moveX > lastX) {
                            //向右切换
                            scrollUpPage();
                        }

                        if (listener != null)
                            listener.reConnectStatus(isCanReConnect());
                    }
                }
                break;
            // A second finger marks the gesture so ACTION_UP does not switch pages and drags do
            // not pan.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                mContsts |= mContstsPointerDown;
                break;
        }

        if (ev.getPointerCount() > 1) {
            if (mChooseScreen != null && vi != null) {
                if (vi.dispatchTouchEvent(ev)) {
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Updates the local user name and password on every slot of the same device as the given slot,
     * then backs up, saves and re-sends the configs; blank values or an unknown slot change
     * nothing.
     */
    public void changedAccountPassword(int data, String uName, String uPwd) {
        if (TextUtils.isEmpty(uName) || TextUtils.isEmpty(uPwd))
            return;

        if (mPlayerConfigs.containsKey(data)) {

            PlayerConfig config = mPlayerConfigs.get(data);
            if (config == null)
                return;

            for (Map.Entry<Integer, PlayerConfig> obj : mPlayerConfigs.entrySet()) {
                if (config.getDeviceId().equals(obj.getValue().getDeviceId())) {
                    obj.getValue().setLocalName(uName);
                    obj.getValue().setLocalPwd(uPwd);
                }
            }

            mPlayerConfigsBackup.clear();
            mPlayerConfigsBackup.putAll(mPlayerConfigs);

            saveLocalContentData();

            devicePlayer.setConfigs(mPlayerConfigs);
        }
    }

    /**
     * Drops every slot that belongs to the device, collecting keys first so the map is not changed
     * while iterating, then frees their player resources and saves; it needs SAVE_LOCALE_DATA.
     */
    public void delCacheData(String equId) {

        if (TextUtils.isEmpty(equId))
            return;

        if ((playActionMode & SAVE_LOCALE_DATA) == 0)
            return;

        List<Integer> removeInL = new ArrayList<>();

        for (Map.Entry<Integer, PlayerConfig> obj : mPlayerConfigs.entrySet()) {
            if (obj.getValue() != null) {

                if (equId.equals(obj.getValue().getDeviceId())) {
                    removeInL.add(obj.getKey());
                }
            }
        }

        if (removeInL.size() > 0) {

            for (Integer id : removeInL) {
                removePlayerContentBackup(id);
                mPlayerConfigs.remove(id);
                devicePlayer.delResourse(id);
            }

            saveLocalContentData();
        }
    }

    /**
     * Saves mPlayerConfigs as JSON unless a device is set or saving is off for this mode.
     */
    private void saveLocalContentData() {

        if (info != null || (playActionMode & SAVE_LOCALE_DATA) == 0)
            return;

        String content = playerList2String(mPlayerConfigs);
        if (TextUtils.isEmpty(content)) {
            return;
        }

        savePlayerListString(content);
    }

    /**
     * Merges the saved list for this mode and user into mPlayerConfigs when saving is on and the
     * user is logged in, then sets each channel from tMode, with -1 becoming 0, and records each
     * slot as a ChooseItem in playerContentBackup. The configs go to DevicePlayer and the listener
     * learns whether any exist.
     */
    public void readLocalContentData() {

        if ((playActionMode & SAVE_LOCALE_DATA) == 0)
            return;

        if (!PlayerClient.getInstance().isLogin())
            return;

        String content = readPlayerListString();
        if (!TextUtils.isEmpty(content)) {

            Map<Integer, PlayerConfig> playerConfigs = new HashMap<>();
            playerConfigs.putAll(PlayerConfig.parase(content));
            if (playerConfigs.size() > 0) {
                mPlayerConfigs.putAll(playerConfigs);
            }
        }

        for (Map.Entry<Integer, PlayerConfig> obj : mPlayerConfigs.entrySet()) {
            if (obj.getValue().gettMode() == -1) {
                obj.getValue().setChannel(obj.getValue().gettMode() + 1);
            } else {
                obj.getValue().setChannel(obj.getValue().gettMode());
            }

            ChooseItem chooseItem = new ChooseItem();

            EqupInfo mInfo = new EqupInfo();

            mInfo.setEqupId(obj.getValue().getDeviceId());
            chooseItem.setInfo(mInfo);
            chooseItem.setMode(obj.getValue().gettMode());

            playerContentBackup.add(chooseItem);
        }

        devicePlayer.setConfigs(mPlayerConfigs);

        if (listener != null)
            listener.reConnectStatus(mPlayerConfigs.size() <= 0 ? false : true);
    }

    /**
     * Builds {"playerlist": [...]} from each config's createJSONStr with its slot flag, with
     * commas between entries; a null map gives an empty string, which the save path ignores.
     */
    private String playerList2String(Map<Integer, PlayerConfig> playerConfigs) {

        if (playerConfigs == null) {
            return "";
        }

        StringBuilder ss = new StringBuilder();
        ss.append("{\"playerlist\": [");

        int count = 0;
        for (Map.Entry<Integer, PlayerConfig> obj : playerConfigs.entrySet()) {
            count++;
            ss.append(obj.getValue().createJSONStr(obj.getKey()));
            if (count < playerConfigs.size()) {
                ss.append(",");
            }
        }

        ss.append("]" + "}");

        return ss.toString();
    }

    public boolean isCanconn() {
        return mPlayerConfigs.size() > 0 ? true : false;
    }

    /**
     * The file name joins PLAYER_LIST_KEY, the resource type and the user name, so each mode and
     * user keeps a separate list; apply writes in the background.
     */
    private void savePlayerListString(String jsonStr) {

        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        SharedPreferences.Editor edit = ctx.getSharedPreferences(PLAYER_LIST_KEY + resourceType + PlayerClient.getInstance().getUserName(),
                Context.MODE_PRIVATE).edit();
        edit.putString(PLAYER_LIST_KEY, jsonStr);
        edit.apply();
    }

    /**
     * Returns the stored JSON, or an empty string when nothing has been saved for this mode and
     * user.
     */
    public String readPlayerListString() {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences(PLAYER_LIST_KEY + resourceType + PlayerClient.getInstance().getUserName(),
                Context.MODE_PRIVATE);

        return sharedPreferences.getString(PLAYER_LIST_KEY, "");
    }


    /**
     * Switches the selected, playing slot to another stream: closes it, sets the stream on both
     * the local and DevicePlayer configs, resets the cell and reconnects. Asking for the current
     * stream changes nothing.
     */
    @Override
    public void directChangeStream(int stream) {

        if (isChoosePlaying()) {
            PlayerConfig config = mPlayerConfigs.get(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
            PlayerConfig inConfig = devicePlayer.getConfig(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
            if (config != null && inConfig.getStream() != stream) {

                int key = mScreenList[computeSixteenPosition(mChooseScreen.getId())];
                devicePlayer.closePlayer(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
                config.setStream(stream);
                inConfig.setStream(stream);

                mChooseScreen.reset();
                reConnect(key);
            }
        }
    }


    /**
     * Updates the stream label of the cell that shows a slot flag; a slot with no cell is ignored.
     */
    public void setScreenStream(int id, int code) {

        PlayerScreen sc = mScreenCache.get(computeScreenPosition(id));
        if (sc == null)
            return;

        sc.setStreamText(code);
    }

    public void changedStream(int stream) {

        devicePlayer.changedStream(mScreenList[computeSixteenPosition(mChooseScreen.getId())], stream);
    }

    public boolean takePhoto() {

        return devicePlayer.takePhoto(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
    }

    public boolean isRecording() {
        return devicePlayer.isRecording(mScreenList[computeSixteenPosition(mChooseScreen.getId())]);
    }

    /**
     * A result of 0 from actionRecord means recording started, so the icon shows and a toast
     * appears; any other result hides the icon.
     */
    public int recordAction() {
        int ID = mScreenList[computeSixteenPosition(mChooseScreen.getId())];

        int actionID = devicePlayer.actionRecord(ID);
        if (actionID == 0) {
            mChooseScreen.showRecordingImg(true);
            Toast.makeText(ctx, getResources().getString(R.string.beginRecord), Toast.LENGTH_SHORT).show();
        } else {
            mChooseScreen.showRecordingImg(false);
        }

        return actionID;
    }

    public int voiceAction() {
        int ID = mScreenList[computeSixteenPosition(mChooseScreen.getId())];
        return devicePlayer.voiceAction(ID);
    }

    /**
     * Closes every cell and player, clears DevicePlayer and forgets all configs; the saved lists
     * stay in SharedPreferences.
     */
    public void clearResource() {
        closeAllScreen();

        if (devicePlayer != null)
            devicePlayer.clear();

        if (mPlayerConfigs != null)
            mPlayerConfigs.clear();
    }

}
