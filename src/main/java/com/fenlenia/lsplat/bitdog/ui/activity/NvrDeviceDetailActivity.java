/*
 * Shows and edits the settings of one multi-channel recorder, whose EqupInfo arrives in the
 * "equpInfo" extra. onResume asks for the share member list unless the category id is "1".
 * getShareMember then calls requestDeviceInfo for an online device, which sends both the channel
 * info request and the device parameter request. getTheResult sorts each Result by its command
 * number and redraws the matching views. Rows and popups build JSON commands that go out through
 * BitdogInterface.exec, and an exec result of 0 shows a progress dialog that a later Result
 * closes. The code shares info, the 1-based channelID, nvrChannelInfo and deviceNativeInfo, and
 * the type and selectType fields decide what each popup pick or confirm button does.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.AlarmTimeSelectAdapter;
import com.fenlenia.lsplat.bitdog.ui.adapter.DiskinfoAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.DateToWeekUtil;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.AccountPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.ChannelSelectPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.DoubleDatePickerPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.DownloadPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.EditPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.LoginOutPop;
import com.fenlenia.lsplat.bitdog.widget.switchbutton.SwitchButton;
import com.fenlenia.lsplat.work.mode.ChannelInfoEntity;
import com.fenlenia.lsplat.work.mode.DeviceNativeInfo;
import com.fenlenia.lsplat.work.mode.DeviceStream;
import com.fenlenia.lsplat.work.mode.Diskinfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.FrameRate;
import com.fenlenia.lsplat.work.mode.Member;
import com.fenlenia.lsplat.work.mode.Motdata;
import com.fenlenia.lsplat.work.mode.NvrChannelInfo;
import com.fenlenia.lsplat.work.mode.Smartdata;
import com.fenlenia.lsplat.work.mode.StreamEnable;
import com.fenlenia.lsplat.work.mode.event.MemberList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves both the layout rows and the confirm and cancel buttons of the edit, unbind
 * and time popups, which all register this activity as their listener; the type field tells those
 * buttons apart.
 */
public class NvrDeviceDetailActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;
    private TextView mDeviceType;
    private TextView mSerialNumber;
    private TextView mDeviceStatus;
    private ImageView mDeviceStatusImg;
    private TextView mDeviceName;
    private LinearLayout mDeviceNameRelay;
    private TextView mDeviceGroup;
    private LinearLayout mGroupRelay;
    private TextView mDeviceShare;
    private RelativeLayout mDeviceShareRelay, mServicePrivilege, mCloudVideo;
    private View mServiceLineView;
    private LinearLayout mServiceLinear;
    private TextView mStorageTotal;
    private LinearLayout mStorageSettingLinear;
    private TextView mChannelId, mChannelName;
    private RelativeLayout mChannelNumberRl, mChannelNameRl;
    private SwitchButton mAlarmSwitch;
    private SwitchButton mSmartAlarmSwitch;
    private LinearLayout mDeviceInfoLl;
    private LinearLayout mChannelSetting;
    private RelativeLayout mFactoryReset, mRestartDevice;
    private RelativeLayout mAifaceStorage;
    private LinearLayout mAiFaceLl;
    private RelativeLayout mChannelConfiguration;
    private LinearLayout mAdvancedSettingLinear;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Confirmation popup for deleting the device; its sure and cancel buttons come back to onClick
     * with type 1.
     */
    private LoginOutPop unBindPop;
    private RelativeLayout smart_alarm_week_select;
    private RelativeLayout alarm_week_select;
    private LinearLayout mDeviceDetailLayout, alarm_week_ll, smart_alarm_ll, smart_alarm_week_ll, mNewPush;
    private TextView alarm_week_tv, smart_alarm_week_tv;
    private LinearLayout mDevicePushImage;
    private SwitchButton mPushSwitch;
    private TextView mPushTime;
    private RelativeLayout mOldPush;
    private LinearLayout mAllCodingLinear;
    private RelativeLayout encoding_format_rel, coding_type_rel, resolution_rel;
    private LinearLayout graphics_quality_rel, playback_coding_linear, playback_type_linear;
    private TextView encoding_format_id, h264_check_tv, h264_type_tv, resolution_tv, graphics_quality_tv, playback_type_choose_tv, code_stream_tv;
    private LinearLayout h264_ll;
    private SwitchButton h264_switch;
    private SeekBar rate_seekbar;
    private TextView rate_tv;

    /**
     * Device record that every request reads for its id, local user and password. It is replaced
     * when an EqupInfo event arrives and when the channel detail screen returns a new one.
     */
    private EqupInfo info;
    /**
     * Last device parameter answer from a 1001 or 1002 Result; the disk list, push times, update
     * state and the AI face screen all read it.
     */
    private DeviceNativeInfo deviceNativeInfo;
    private LinearLayout mUpdateDevice;
    private TextView mDeviceVersion;
    private DoubleDatePickerPopup timePop;
    private RecyclerView alarm_time_select_recy, smart_alarm_time_select_recy, disinfoRecy;
    private AlarmTimeSelectAdapter alarmAdapter, smartAlarmAdapter;
    /**
     * Time rows of the chosen day, taken when a schedule row is clicked; alarmTime1 holds the
     * motion rows and alarmTime2 the smart rows.
     */
    private List<Motdata.AlarmTime> alarmTime1;
    private List<Smartdata.SmartTime> alarmTime2;
    private DiskinfoAdapter adapter;
    private EditPopup editPopup;
    /**
     * Channel info from a successful 4003 or 4004 Result. The schedule, coding and cloud methods
     * dereference it, so they can run only after such a reply.
     */
    private NvrChannelInfo nvrChannelInfo;
    private DeviceStream nvrChannelStream;
    private String newDevicename;
    private String newChannelName;
    private AccountPopup accountPopup;
    private DownloadPopup downloadPopup;
    private ChannelSelectPopup channelSelectPopup;
    private Context mContext;
    /**
     * Channel numbers from the member list reply, compared with the 1-based channelID to decide
     * whether the cloud rows are shown.
     */
    private List<Integer> channel_boughts;
    /**
     * Disk picked in the disk list, kept until the credential popup confirms a format, which then
     * sends its DiskPort.
     */
    private Diskinfo chooseDisk;
    private List<Member> members;
    /**
     * Per-channel motion flags from a non-smart device, indexed from 0, so channel 3 is entry 2.
     */
    private List<Boolean> nvrDeOnList;
    private List<DeviceStream> stream;
    /**
     * Label arrays loaded from resources. codeFormatId is indexed by streamPosition,
     * replayCodeFormatId by replay data rate, qualityId by stream quality and weeksId by day
     * index.
     */
    private String[] codeFormatId;
    private String[] replayCodeFormatId;
    private String[] qualityId;
    private String[] weeksId;
    private String[] replayVideos;
    /**
     * Current channel number, starting at 1. Requests of the channel_info kind send it minus one,
     * while the rename, cloud and replay requests send it as it is.
     */
    private int channelID;
    /**
     * Replay data rate, used as an index into codingType.
     */
    private int replayCodeId;
    /**
     * Replay video type from the channel entity or from the last popup pick; the two use different
     * numbering (see refreshReplaySettiing).
     */
    private int replayVideoTypeId;
    /**
     * Owner of the shared sure and cancel buttons: 1 unbind, 2 device name, 3 channel name, 4
     * schedule time picker.
     */
    private int type;

    /**
     * 恢复出厂设置
     */
    private static final int FACTORY_RESET = 0;
    /**
     * 重启设备
     */
    private static final int RESTART_DEVICE = 1;
    /**
     * 格式化SD卡
     */
    private static final int CARD_FORMAT = 2;
    /**
     * Equals the curPosition value 3 that showAccountPop handles as a change of the stored local
     * credentials.
     */
    private static final int CKECK_PWD = 3;
    /**
     * share list
     */
    private static final int REQUEST_SHARE_LIST = 4;
    /**
     * 设备数据
     */
    private static final int REQUEST_DEVICE_INFO = 2;
    /**
     * 有设备数据
     */
    private static final int HAS_DEVICE_INFO = 436;
    /**
     * 请求空设备数据
     */
    private static final int DEFAULT_DEVICE_INFO = 447;
    /**
     * 无设备数据
     */
    private static final int NO_DEVICE_INFO = 568;
    /**
     * 修改设备分组
     */
    private static final int CHANGE_DEVICE_GROUP_REQUEST = 283;
    /**
     * 修改通道名称
     */
    private static final int CHANGE_DEVICE_CHANNEL_REQUEST = 1214 + 1;
    /**
     * Choice codes for showCodingFormatPop. They set the popup title and the action taken on a
     * pick, and setCodingParameters switches on them to pick the JSON keys. POP_PUSH_TIME_INDEX is
     * passed only to setCodingParameters. Only their distinctness matters.
     */
    private static final int POP_CODE_FORMAT_SHOW = 10;
    private static final int POP_CODE_TYPE_SHOW = 11;
    private static final int POP_RESOLUTION_SHOW = 12;
    private static final int POP_QUALITY_SHOW = 13;
    private static final int POP_REPLAY_CODE_TYPE_SHOW = 14;
    private static final int POP_REPLAY_VIDEO_TYPE_SHOW = 15;
    private static final int POP_PUSH_TIME_INDEX = 16;

    /**
     * Request state used by getShareMember: DEFAULT_DEVICE_INFO until the first request,
     * NO_DEVICE_INFO after it, and HAS_DEVICE_INFO when a 1001 reply carries three or fewer motion
     * flags.
     */
    private int requestDeviceInfo = DEFAULT_DEVICE_INFO;
    /**
     * Last frame rate shown while the seek bar moves, raised to 1 when the bar is at 0; it is sent
     * when the drag stops.
     */
    private int seekBarProgress = 0;
    /**
     * Stream chosen in the encoding format popup. It indexes nvrChannelInfo's stream list and
     * codeFormatId, and it is sent as "stream".
     */
    private int streamPosition = 0;
    /**
     * Channel picked on a smart device, counted from 0; it becomes channelID only when the 4003
     * reply arrives.
     */
    private int channelPosition = 0;
    /**
     * Which list showChannelPop is showing: 1 channel, 2 motion week, 3 smart week, 4 push
     * interval.
     */
    private int selectType = -1;
    /**
     * Bit set of replies seen so far, using REQUEST_DEVICE_INFO (2) and REQUEST_SHARE_LIST (4) as
     * separate bits.
     */
    private int canCloseDialog = 0;
    /**
     * Day index for the motion schedule and, below it, for the smart schedule; both index the
     * per-day lists in nvrChannelInfo.
     */
    private int weekDay = 0;
    private int smartWeekDay = 0;
    /**
     * Set by loadingCloudService; decides whether the service row opens the cloud screen or only
     * shows a tip.
     */
    private boolean serviceTips = false;
    /**
     * Set when a schedule row is clicked, so that setTime edits and sends the smart list rather
     * than the motion list.
     */
    private boolean clickSmartTime = false;
    private boolean isSmartAlarm = false;
    /**
     * Online state taken from info in showContent; an offline device never sends the device info
     * request from getShareMember.
     */
    private boolean isDeviceOn = false;
    /**
     * Taken from the 1001 reply. It chooses per-channel 4004 commands rather than the whole-list
     * 1002 motion command, and it chooses the deferred channel switch in setChannelId.
     */
    private boolean isSmart = false;
    private List<String> weeks = new ArrayList<>();
    /**
     * Coding type labels the device reports; loadingCloudService replaces the list and the coding
     * type popup shows it.
     */
    private List<String> existCodeingType = new ArrayList<>();
    private List<String> codingType = new ArrayList<>();
    private List<String> replayVideoTypes = new ArrayList<>();

    /**
     * Channel labels last offered in the channel popup, "1" to the channel count.
     */
    private List<String> channelDatas;
    private ChannelSelectPopup codeFormatPop;
    /**
     * Current coding type index from nvrChannelInfo's enable block, used to index the coding type
     * labels.
     */
    private int code_type;
    /**
     * Row index of the schedule entry being edited, set when the time picker opens.
     */
    private int schedulId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because showContent inside initData writes to the
        // views and puts listeners on the switches that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_device_detail);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {

        mTitle = findViewById(R.id.device_detail_title);
        mDeviceType = findViewById(R.id.device_type);
        mSerialNumber = findViewById(R.id.serial_number);
        mDeviceStatus = findViewById(R.id.device_status);
        mDeviceStatusImg = findViewById(R.id.device_status_img);
        mDeviceName = findViewById(R.id.device_name);
        mDeviceNameRelay = findViewById(R.id.device_name_relay);
        mDeviceGroup = findViewById(R.id.device_group);
        mGroupRelay = findViewById(R.id.group_relay);
        mDeviceShare = findViewById(R.id.device_share);
        mDeviceShareRelay = findViewById(R.id.device_share_relay);
        mServicePrivilege = findViewById(R.id.service_privilege);
        mServiceLineView = findViewById(R.id.service_line_view);
        mCloudVideo = findViewById(R.id.cloud_video);

        mServiceLinear = findViewById(R.id.service_linear);
        mStorageTotal = findViewById(R.id.storage_total);
        mStorageSettingLinear = findViewById(R.id.storage_setting_linear);
        mChannelId = findViewById(R.id.channel_id);
        mChannelNumberRl = findViewById(R.id.channel_number_rl);
        mChannelName = findViewById(R.id.channel_name);
        mChannelNameRl = findViewById(R.id.channel_name_rl);
        mAlarmSwitch = findViewById(R.id.alarm_switch);
        mSmartAlarmSwitch = findViewById(R.id.smart_alarm);
        mDeviceInfoLl = findViewById(R.id.device_info_ll);
        mChannelSetting = findViewById(R.id.channel_setting);
        mFactoryReset = findViewById(R.id.factory_reset);
        mRestartDevice = findViewById(R.id.restart_device);
        mAifaceStorage = findViewById(R.id.aiface_storage);
        mAiFaceLl = findViewById(R.id.ai_face_ll);
        mChannelConfiguration = findViewById(R.id.channel_configuration);
        mAdvancedSettingLinear = findViewById(R.id.advanced_setting_linear);
        swipeRefreshLayout = findViewById(R.id.device_info_refresh);
        mDeviceDetailLayout = findViewById(R.id.device_detail_layout);
        smart_alarm_week_select = findViewById(R.id.smart_alarm_week_select);
        alarm_week_select = findViewById(R.id.alarm_week_select);
        alarm_week_tv = findViewById(R.id.alarm_week_tv);
        smart_alarm_week_tv = findViewById(R.id.smart_alarm_week_tv);
        alarm_week_ll = findViewById(R.id.alarm_week_ll);
        smart_alarm_ll = findViewById(R.id.smart_alarm_ll);
        smart_alarm_week_ll = findViewById(R.id.smart_alarm_week_ll);
        mDevicePushImage = findViewById(R.id.device_push_image);
        mPushSwitch = findViewById(R.id.push_switch);
        mPushTime = findViewById(R.id.push_time);
        mOldPush = findViewById(R.id.old_push);
        mNewPush = findViewById(R.id.new_push);

        mAllCodingLinear = findViewById(R.id.coding_linear);
        encoding_format_rel = findViewById(R.id.encoding_format_rel);
        encoding_format_id = findViewById(R.id.encoding_format_id);
        h264_ll = findViewById(R.id.h264_ll);
        h264_check_tv = findViewById(R.id.h264_check_tv);
        h264_switch = findViewById(R.id.h264_switch);
        coding_type_rel = findViewById(R.id.coding_type_rel);
        h264_type_tv = findViewById(R.id.h264_type_tv);
        resolution_rel = findViewById(R.id.resolution_rel);
        resolution_tv = findViewById(R.id.resolution_tv);
        graphics_quality_rel = findViewById(R.id.graphics_quality_rel);
        graphics_quality_tv = findViewById(R.id.graphics_quality_tv);
        rate_seekbar = findViewById(R.id.rate_seekbar);
        rate_tv = findViewById(R.id.rate_tv);

        playback_coding_linear = findViewById(R.id.playback_coding_linear);
        code_stream_tv = findViewById(R.id.code_stream_tv);
        playback_type_linear = findViewById(R.id.playback_type_linear);
        playback_type_choose_tv = findViewById(R.id.playback_type_choose_tv);

        mUpdateDevice = findViewById(R.id.update_device);
        mDeviceVersion = findViewById(R.id.device_version);

        // The adapters must exist before the disk and schedule click listeners can be attached to
        // them.
        initRecycleView();
        // Moves the refresh spinner to 24dp converted to pixels, so on a density of 3.0 it ends at
        // 72px; the float result is truncated by the cast.
        swipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                                getResources().getDisplayMetrics()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Once members are loaded the device info is asked for again directly. Otherwise
                // the member list is asked for first, because its handler is what sends the device
                // info request.
                if (members != null) {
                    requestDeviceInfo();
                } else {
                    requestShareMember();
                }
            }
        });

        // Every row routes to onClick, which tells them apart by view id.
        mDeviceNameRelay.setOnClickListener(this);
        mGroupRelay.setOnClickListener(this);
        mDeviceShareRelay.setOnClickListener(this);
        mServicePrivilege.setOnClickListener(this);
        mAifaceStorage.setOnClickListener(this);
        mCloudVideo.setOnClickListener(this);
        mChannelNameRl.setOnClickListener(this);
        mChannelNumberRl.setOnClickListener(this);
        mFactoryReset.setOnClickListener(this);
        mRestartDevice.setOnClickListener(this);
        alarm_week_select.setOnClickListener(this);
        smart_alarm_week_select.setOnClickListener(this);
        mChannelConfiguration.setOnClickListener(this);
        mUpdateDevice.setOnClickListener(this);
        mNewPush.setOnClickListener(this);
        encoding_format_rel.setOnClickListener(this);
        coding_type_rel.setOnClickListener(this);
        resolution_rel.setOnClickListener(this);
        graphics_quality_rel.setOnClickListener(this);
        playback_coding_linear.setOnClickListener(this);
        playback_type_linear.setOnClickListener(this);
        mTitle.setTitle(getString(R.string.device_detail));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The right title text opens the delete confirmation; deletion itself happens only on its
        // sure button.
        mTitle.setTitleRightText(getString(R.string.delete));
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showUnBindPop();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // The extra must be a Serializable EqupInfo. Without it info stays null, and finishing
        // inside onCreate sends the activity straight to its destruction, so onResume never reads
        // the null info.
        if (intent != null && intent.hasExtra("equpInfo")) {
            info = (EqupInfo) intent.getSerializableExtra("equpInfo");
        }
        KLog.getInstance().d("requestDeviceInfo---info----%s", info).print();
        if (info == null) {
            finish();
            return;
        }
        // Load the fixed label lists once. Popups and text updates later index into these by
        // position.
        codeFormatId = getResources().getStringArray(R.array.codeformat_array);
        replayCodeFormatId = getResources().getStringArray(R.array.replay_codeformat_array);
        qualityId = getResources().getStringArray(R.array.quality_array);
        weeksId = getResources().getStringArray(R.array.week_array);
        // The week labels must follow DateToWeekUtil numbering, because positions picked in the
        // week popups become weekDay and smartWeekDay.
        weeks.addAll(Arrays.asList(weeksId));
        replayVideos = getResources().getStringArray(R.array.replay_video_type_array);
        replayVideoTypes.addAll(Arrays.asList(replayVideos));
        codingType.addAll(Arrays.asList(replayCodeFormatId));

        showContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Category id "1" has no share row and no member request. Refresh is disabled, the third
        // child of both playback rows is hidden and the rows stop taking clicks. Every other
        // category asks for members on each resume, for example after coming back from the channel
        // detail screen.
        if (!info.getCateId().equals("1")) {
            showShare();
            requestShareMember();
        } else {
            swipeRefreshLayout.setEnabled(false);
            playback_coding_linear.getChildAt(2).setVisibility(View.GONE);
            playback_type_linear.getChildAt(2).setVisibility(View.GONE);
            playback_type_linear.setClickable(false);
            playback_coding_linear.setClickable(false);
        }
    }

    private void requestShareMember() {
        // Sends command 2033 with only the device id; the answer arrives as a MemberList event in
        // getShareMember.
        BitdogInterface.getInstance().exec(2033, String.format("{\"device_id\":\"%s\"}", info.getEqupId()), 1);
    }

    /**
     * Handles the member list reply. Under the default EventBus thread mode it runs on the posting
     * thread, and the view updates are handed to BitdogInterface.post rather than done here.
     */
    @Subscribe
    public void getShareMember(MemberList memberList) {
        // canCloseDialog is a two-bit handshake between the two async replies. REQUEST_SHARE_LIST
        // means the share member list has arrived, and REQUEST_DEVICE_INFO means a Result has
        // arrived. The progress dialog is dismissed only when the other reply's bit is already set,
        // so whichever reply lands second closes it.
        canCloseDialog = canCloseDialog | REQUEST_SHARE_LIST;
        if (memberList == null) {
            if ((canCloseDialog & REQUEST_DEVICE_INFO) != 0) {
                dismissProgressDialog();
            }
            return;
        }
        // A result code of 0 means the members and the bought channels can be read; any other code
        // goes to handleError.
        if (memberList.getResultCode() == 0) {
            members = memberList.getMembers();
            if (memberList.getChannelInfo() != null) {
                // When the reply has no channel block, the channel list from an earlier reply is
                // kept.
                channel_boughts = memberList.getChannelInfo().getChannels_were_bought();
            }
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (members != null && members.size() > 0) {
                        mDeviceShare.setText(String.valueOf(members.size()));
                    } else {
                        mDeviceShare.setText("0");
                    }
                    // The cloud video row is hidden only when a non-empty bought list lacks the
                    // current channel; a null or empty list leaves the row as it was.
                    if (channel_boughts != null && channel_boughts.size() > 0) {
                        if (!channel_boughts.contains(channelID)) {
                            mCloudVideo.setVisibility(View.GONE);
                        }
                    }
                    if (isDeviceOn) {
                        swipeRefreshLayout.setEnabled(true);
                        // requestDeviceInfo moves from DEFAULT_DEVICE_INFO to NO_DEVICE_INFO on
                        // the first request. The request is sent again only while the state is
                        // DEFAULT_DEVICE_INFO or HAS_DEVICE_INFO. In any other state no request
                        // goes out, so REQUEST_DEVICE_INFO is set here in place of a Result reply,
                        // and the dialog can still close.
                        if (requestDeviceInfo == DEFAULT_DEVICE_INFO || requestDeviceInfo == HAS_DEVICE_INFO) {
                            if (requestDeviceInfo == DEFAULT_DEVICE_INFO) {
                                requestDeviceInfo = NO_DEVICE_INFO;
                            }
                            requestDeviceInfo();
                        } else {
                            canCloseDialog = canCloseDialog | REQUEST_DEVICE_INFO;
                        }
                    } else {
                        // An offline device cannot be refreshed, so the spinner is stopped and
                        // pull-to-refresh is turned off.
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }, 3);
        } else {
            // Error reporting is left to the base class with the reply's code, command and
            // message.
            handleError(memberList.getResultCode(), memberList.getCmd(), memberList.getErrMsg());
        }
        // Closes the dialog when a Result has already arrived; this also covers the error path
        // above.
        if ((canCloseDialog & REQUEST_DEVICE_INFO) != 0) {
            dismissProgressDialog();
        }
    }

    /**
     * Sends two requests: 4003 for the current channel's info, then 1001 for the device
     * parameters. Both answers land in getTheResult, and this method shows no progress dialog
     * itself.
     */
    private void requestDeviceInfo() {
        requestChannelInfo(channelID);
        BitdogInterface.getInstance().exec(1001, String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\"}", "cmd_get_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd()), 1);
    }

    /**
     * Builds the channel_info read request for any channel. The channel goes out counted from 0 in
     * both channel_id and channel, so channel 1 becomes 0. A JSONException is only printed, and
     * the request is sent anyway.
     */
    private void requestChannelInfo(int channelId) {
        String c_type = "channel_info";
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("dev_username", info.getLocalUser());
            reqParams.put("device_id", info.getEqupId());
            reqParams.put("cmd_type", c_type);
            reqParams.put("cmd", "cmd_get_param");
            reqParams.put("channel_id", channelId - 1);
            reqParams.put("dev_passwd", info.getLocalPwd());
            reqParams.put("channel", channelId - 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(4003, reqParams.toString(), 1);
    }

    /**
     * Sends one boolean motDetOn through 1002; the progress dialog appears only when exec reports
     * 0.
     */
    private void setDeviceSetting(boolean isOn) {
        if (BitdogInterface.getInstance().exec(1002, String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\",\"motDetOn\":%s}", "cmd_set_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd(), isOn), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Per-channel switch used on smart devices. The flag picks the key, smartswitch or motswitch,
     * and the 4004 reply stores the new channel info and redraws the schedules.
     */
    public void channelAlarmSwitch(boolean isOn, int channelId, boolean isSmartAlarm) {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("dev_username", info.getLocalUser());
            reqParams.put("device_id", info.getEqupId());
            reqParams.put("cmd_type", "channel_info");
            reqParams.put("cmd", "cmd_set_param");
            reqParams.put("channel_id", channelId - 1);
            reqParams.put("dev_passwd", info.getLocalPwd());
            reqParams.put("channel", channelId - 1);
            if (isSmartAlarm) {
                reqParams.put("smartswitch", isOn);
            } else {
                reqParams.put("motswitch", isOn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(4004, reqParams.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Non-smart path: the whole flag list is sent, with the current channel's entry replaced. A
     * List is formatted through its toString, so four flags with channel 2 turned off become
     * "motDetOn":[true, false, true, true]. A channel number outside the list changes no entry,
     * and the old list is sent.
     */
    public void channelAlarm(boolean isOn, int channelId) {
        // A 1001 reply sets the switch before it keeps the list: nothing to send then.
        if (nvrDeOnList == null) {
            return;
        }
        for (int i = 0; i < nvrDeOnList.size(); i++) {
            if (i == channelId - 1) {
                nvrDeOnList.set(i, isOn);
            }
        }
        if (BitdogInterface.getInstance().exec(1002, String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\",\"motDetOn\":%s}", "cmd_set_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd(), nvrDeOnList), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Rename request 2046 carries the channel as the 1-based number in a string, unlike the
     * 0-based channel_info commands. Its reply is applied in getTheResult only while
     * newChannelName is set.
     */
    private void updateChannleName(String str, String deviceId, String channelId) {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("device_id", deviceId);
            reqParams.put("channel", channelId);
            reqParams.put("channel_name", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(2046, reqParams.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Sends 2030; the name on screen changes only when the reply succeeds, using the newDevicename
     * field set in onClick.
     */
    private void changeDeviceName(String newDevicename) {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("device_id", info.getEqupId());
            reqParams.put("device_name", newDevicename);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(2030, reqParams.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Sends 2031 to delete the device; a successful reply finishes the activity.
     */
    private void unBindDevice() {
        if (BitdogInterface.getInstance().exec(2031, String.format("{\"device_id\":\"%s\"}", info.getEqupId()), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Any EqupInfo posted on the bus replaces the current record on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEqupInfo(EqupInfo equInfo) {
        this.info = equInfo;
    }

    /**
     * Single handler for every command's Result, told apart by getCmd. Most branches close the
     * dialog or hand the error code to handleError.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTheResult(Result result) {
        // This is the Result side of the canCloseDialog handshake. Setting REQUEST_DEVICE_INFO here
        // lets the member list handler close the dialog if it arrives later, and the check at the
        // end of this method closes it if the member list came first.
        canCloseDialog = canCloseDialog | REQUEST_DEVICE_INFO;
        // Any reply, even a failed or null one, ends the pull-to-refresh spinner.
        swipeRefreshLayout.setRefreshing(false);
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("requestDeviceInfo---result----%s", result).print();

        // 2036 answers the credential change sent from showAccountPop mode 3; success leaves the
        // screen.
        if (result.getCmd() == 2036) {
            KLog.getInstance().e("PreviewFragment----changeDvicePwd--result--- %s", result).print();
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.action_success));
                finish();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 1001) {
            if (result.getExecResult() == 0) {
                KLog.getInstance().d("REQUEST_DEVICE---result----%s", result).print();
                deviceNativeInfo = (DeviceNativeInfo) result.getObj();
                if (deviceNativeInfo != null) {
                    updateDevicedata(deviceNativeInfo);
                    // A flag list longer than three takes the recorder path: with four flags
                    // isSmart is read, while with one flag HAS_DEVICE_INFO is recorded. This path
                    // returns early, so it skips the channel refresh and the dialog check at the
                    // end.
                    if (deviceNativeInfo.getMotNVRDetOn() != null && deviceNativeInfo.getMotNVRDetOn().size() > 3) {
                        isSmart = deviceNativeInfo.isIssmart();
                        if (isSmart) {
                            // Update check status 1 shows the new-version badge and status 2 shows
                            // a toast and leaves the screen; any other status hides the badge.
                            if (deviceNativeInfo.isHasDeviceUpdate()) {
                                mUpdateDevice.setVisibility(View.VISIBLE);
                                mDeviceVersion.setText(deviceNativeInfo.getCurrentVersion());
                                if (deviceNativeInfo.getCheckStatus() == 1) {
                                    findViewById(R.id.update_image).setVisibility(View.VISIBLE);
                                } else if (deviceNativeInfo.getCheckStatus() == 2) {
                                    findViewById(R.id.update_image).setVisibility(View.GONE);
                                    ToastUtils.ToastMessage(this, getString(R.string.update_tip));
                                    finish();
                                    return;
                                } else {
                                    findViewById(R.id.update_image).setVisibility(View.GONE);
                                }
                            } else {
                                mUpdateDevice.setVisibility(View.GONE);
                            }
                            loadingSmartdata();
                        } else {
                            // Keep the flag list for channelAlarm and setChannelId, and show the
                            // switch for the current channel (entry channelID - 1).
                            nvrDeOnList = deviceNativeInfo.getMotNVRDetOn();
                            mDeviceInfoLl.setVisibility(View.VISIBLE);
                            mAlarmSwitch.setChecked(nvrDeOnList.get(channelID - 1));
                        }
                        return;
                    } else {
                        // Lets the next member list reply send the device info request again.
                        requestDeviceInfo = HAS_DEVICE_INFO;
                    }
                }
            } else if (result.getExecResult() == 402) {
                // Exec result 402 opens the credential popup in mode 3, which sends new local
                // credentials through 2036.
                showAccountPop(3);
            } else if (result.getExecResult() == 401 || result.getExecResult() == 442) {
                // For 401 and 442 the native session for this device is deleted; nothing is shown.
                NativeMediaPlayer.JniDeleteDevSession(info.getEqupId());
            } else if (result.getExecResult() == -14040) {
                finish();
            }
        } else if (result.getCmd() == 1002) {
            if (result.getExecResult() == 0) {
                KLog.getInstance().d("SETTING_DEVICE---result----%s", result).print();
                deviceNativeInfo = (DeviceNativeInfo) result.getObj();
                // A reply that reports a restart ends here: deviceRestartEnd starts the timer that
                // keeps the dialog up and then finishes, so the dialog is not closed yet.
                if (deviceNativeInfo.isReStart()) {
                    deviceRestartEnd();
                    return;
                }
                dismissProgressDialog();
                // Same update badge rules as the 1001 branch, checked before the device data is
                // redrawn.
                if (deviceNativeInfo.isHasDeviceUpdate()) {
                    mUpdateDevice.setVisibility(View.VISIBLE);
                    mDeviceVersion.setText(deviceNativeInfo.getCurrentVersion());
                    if (deviceNativeInfo.getCheckStatus() == 1) {
                        findViewById(R.id.update_image).setVisibility(View.VISIBLE);
                    } else if (deviceNativeInfo.getCheckStatus() == 2) {
                        findViewById(R.id.update_image).setVisibility(View.GONE);
                        ToastUtils.ToastMessage(this, getString(R.string.update_tip));
                        finish();
                        return;
                    } else {
                        findViewById(R.id.update_image).setVisibility(View.GONE);
                    }
                }
                updateDevicedata(deviceNativeInfo);
                // After a whole-list motion change the returned flags replace nvrDeOnList and set
                // the switch for the current channel.
                if (deviceNativeInfo.getMotNVRDetOn() != null && deviceNativeInfo.getMotNVRDetOn().size() > 3) {
                    nvrDeOnList = deviceNativeInfo.getMotNVRDetOn();
                    mAlarmSwitch.setChecked(nvrDeOnList.get(channelID - 1));
                    return;
                }
            } else if (result.getExecResult() == -14040) {
                finish();
                return;
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 2031) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                finish();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 2030) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                // The text change is posted with the name kept in newDevicename when the request
                // was sent.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceName.setText(newDevicename);
                    }
                }, 3);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 2046 && newChannelName != null) {
            // Only this screen's own rename sets newChannelName; a rename made in
            // ChannelDetailActivity comes back through onActivityResult.
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                // Rebuilds the full name list with only the current channel replaced; with 4
                // channels and channelID 2 it becomes [name 1, new name, name 3, name 4].
                List<String> names = new ArrayList<>();
                for (int i = 1; i <= info.getChannelSum(); i++) {
                    names.add(i == channelID ? newChannelName : info.getChannelOrderName(i));
                }
                info.setChannelNames(names);
                mChannelName.setText(newChannelName);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
            // Cleared on success and failure alike, so a later 2046 reply without a pending rename
            // on this screen is not applied here.
            newChannelName = null;
        } else if (result.getCmd() == 4004) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                // The 4004 reply carries the channel's updated info, which replaces the stored
                // copy before the refresh below.
                nvrChannelInfo = (NvrChannelInfo) result.getObj();
            } else if (result.getExecResult() == -14040) {
                finish();
                return;
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 4003) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                // Every successful 4003 replaces the stored channel info, including the one sent
                // by requestDeviceInfo and the one sent after a channel pick.
                nvrChannelInfo = (NvrChannelInfo) result.getObj();
                // a smart device takes the channel picked in setChannelId with its info
                if (isSmart) {
                    channelID = channelPosition + 1;
                }
                // On non-smart devices channelID is unchanged here, so the labels are only
                // redrawn.
                mChannelId.setText(channelID + "");
                mChannelName.setText(info.getChannelOrderName(channelID));
            } else {
                if (result.getExecResult() == -1) {
                    // Exec result -1 gets its own toast; -14040 leaves the screen, and other codes
                    // go to handleError.
                    ToastUtils.ToastMessage(this, getString(R.string.request_device_info_failed));
                } else if (result.getExecResult() == -14040) {
                    finish();
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            }
        }
        // The channel's info (4003) or the recorder's answer to a change of it (4004) is drawn;
        // the schedules show today again, so weekDay goes back to it.
        if ((result.getCmd() == 4003 || result.getCmd() == 4004) && result.getExecResult() == 0) {
            weekDay = DateToWeekUtil.DataToWeek();
            smartWeekDay = weekDay;
            // The order matters: loadingCloudService reloads the coding type list that setCodeType
            // reads, and loadingMyTimeData sets the alarm switch that refreshCodingLinear checks.
            loadingCloudService();
            loadingMyTimeData();
            refreshCodingLinear();
        }
        // Closes the dialog only if the member list has already arrived; otherwise getShareMember
        // closes it when the list lands.
        if ((canCloseDialog & REQUEST_SHARE_LIST) != 0) {
            dismissProgressDialog();
        }
    }

    /**
     * Sets cloud row visibility and serviceTips from the channel's coding type and the bought
     * list. For example, with code type 7, bought [1, 3] and channel 2, the cloud video row is
     * hidden and serviceTips becomes true.
     */
    private void loadingCloudService() {
        // The coding type labels are replaced on every channel refresh, so the coding type popup
        // follows the current channel.
        existCodeingType = nvrChannelInfo.getEnable().getExist_code_type();
        if (nvrChannelInfo.getCode_type() == 7 || nvrChannelInfo.getCode_type() == 8) {
            if (channel_boughts != null) {
                if (channel_boughts.contains(channelID)) {
                    mCloudVideo.setVisibility(View.VISIBLE);
                } else {
                    mCloudVideo.setVisibility(View.GONE);
                }
            }
            serviceTips = true;
        } else {
            // For other coding types the service section is hidden when there is no bought list or
            // the channel is not in it. With a list present, the cloud video row is still shown.
            if (channel_boughts != null) {
                if (!channel_boughts.contains(channelID)) {
                    mServiceLinear.setVisibility(View.GONE);
                }
                mCloudVideo.setVisibility(View.VISIBLE);
            } else {
                mServiceLinear.setVisibility(View.GONE);
            }
            serviceTips = false;
        }
    }

    /**
     * Fills both schedules for today's index, matching the weekDay reset done just before this
     * call. The per-day lists must have an entry at that index.
     */
    private void loadingMyTimeData() {
        if (nvrChannelInfo.isMotswitch()) {
            mAlarmSwitch.setChecked(true);
            alarm_week_tv.setText(weeks.get(DateToWeekUtil.DataToWeek()));
            if (nvrChannelInfo.getMotdata() != null) {
                // Today's motion rows go to the adapter; the section stays hidden when the day has
                // no rows list.
                List<Motdata.AlarmTime> timeList = nvrChannelInfo.getMotdata().get(DateToWeekUtil.DataToWeek()).getTime();
                if (timeList != null) {
                    alarmAdapter.setData(timeList);
                    alarm_week_ll.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mAlarmSwitch.setChecked(false);
            alarm_week_ll.setVisibility(View.GONE);
        }
        // The smart schedule is only handled for device types whose name contains "XVR"; for other
        // types its views are not touched.
        if (info.getDeviceDetatilType().contains("XVR")) {
            if (nvrChannelInfo.getSmartdata() != null && nvrChannelInfo.getSmartdata().size() > 0) {
                smart_alarm_ll.setVisibility(View.VISIBLE);
                if (nvrChannelInfo.isSmartswitch()) {
                    mSmartAlarmSwitch.setChecked(true);
                    smart_alarm_week_tv.setText(weeks.get(DateToWeekUtil.DataToWeek()));
                    List<Smartdata.SmartTime> timeList = nvrChannelInfo.getSmartdata().get(DateToWeekUtil.DataToWeek()).getTime();
                    if (timeList != null) {
                        smartAlarmAdapter.setData(timeList);
                        smart_alarm_week_ll.setVisibility(View.VISIBLE);
                    }
                } else {
                    mSmartAlarmSwitch.setChecked(false);
                    smart_alarm_week_ll.setVisibility(View.GONE);
                }
            } else {
                smart_alarm_ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recorder path of the 1001 reply: shows the advanced settings, syncs the switch with any
     * channel info already stored, and fills the disk list. With no disks the storage section is
     * hidden and the adapter is not updated.
     */
    private void loadingSmartdata() {
        mAdvancedSettingLinear.setVisibility(View.VISIBLE);
        if (nvrChannelInfo != null) {
            mAlarmSwitch.setChecked(nvrChannelInfo.isMotswitch());
        }
        mDeviceInfoLl.setVisibility(View.VISIBLE);
        List<Diskinfo> diskinfos = deviceNativeInfo.getDiskinfo();
        if (diskinfos == null || diskinfos.size() < 1) {
            mStorageSettingLinear.setVisibility(View.GONE);
            return;
        }
        mStorageSettingLinear.setVisibility(View.VISIBLE);
        adapter.setData(diskinfos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the motion switch, the AI face row and the push image rows from a device parameter
     * answer.
     */
    private void updateDevicedata(DeviceNativeInfo deviceNativeInfo) {
        if (deviceNativeInfo.isSupportMotDetOn()) {
            // channelID is 1-based, the list is 0-based
            if (deviceNativeInfo.getMotNVRDetOn().get(channelID - 1)) {
                mAlarmSwitch.setChecked(true);
            } else {
                mAlarmSwitch.setChecked(false);
            }
        }
        if (deviceNativeInfo.getFaceAttrLibrary() != null) {
            mAiFaceLl.setVisibility(View.VISIBLE);
        }
        // Push support 0 shows the on/off switch, 1 shows the interval row labelled with "(min)",
        // and any other value hides push settings.
        if (deviceNativeInfo.isSupportPushImage() == 0) {
            mDevicePushImage.setVisibility(View.VISIBLE);
            mOldPush.setVisibility(View.VISIBLE);
            mNewPush.setVisibility(View.GONE);
            if(deviceNativeInfo.isPushImage()) {
                mPushSwitch.setChecked(true);
            } else {
                mPushSwitch.setChecked(false);
            }
        } else if (deviceNativeInfo.isSupportPushImage() == 1) {
            mDevicePushImage.setVisibility(View.VISIBLE);
            mOldPush.setVisibility(View.GONE);
            mNewPush.setVisibility(View.VISIBLE);
            ((TextView)(mNewPush.getChildAt(0))).setText(getString(R.string.push_image) + "(min)");
            // A current push time of 0 is shown with the close label rather than "0".
            if(deviceNativeInfo.getCurrentPushTime() == 0) {
                mPushTime.setText(getString(R.string.close));
            } else {
                mPushTime.setText(deviceNativeInfo.getCurrentPushTime() + "");
            }
        } else {
            mDevicePushImage.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the disk list and the two schedule lists, and records today's index as the starting
     * day for both schedules.
     */
    private void initRecycleView() {
        disinfoRecy = findViewById(R.id.diskinfo_recyle);
        disinfoRecy.setHasFixedSize(true);
        disinfoRecy.setNestedScrollingEnabled(false);
        adapter = new DiskinfoAdapter(this);
        disinfoRecy.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        disinfoRecy.setAdapter(adapter);
        // Formatting a disk first asks for credentials: mode 2 (CARD_FORMAT) in showAccountPop
        // ends in factoryReset, which sends the chosen disk's DiskPort.
        adapter.setCardFormatClickListener(new DiskinfoAdapter.FormatClickListener() {
            @Override
            public void onItemClick(int position, Diskinfo diskinfo) {
                chooseDisk = diskinfo;
                showAccountPop(2);
            }
        });

        alarm_time_select_recy = findViewById(R.id.alarm_time_select_recy);
        alarm_time_select_recy.setHasFixedSize(true);
        alarm_time_select_recy.setNestedScrollingEnabled(false);
        alarmAdapter = new AlarmTimeSelectAdapter(this);
        alarm_time_select_recy.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        alarm_time_select_recy.setAdapter(alarmAdapter);

        smart_alarm_time_select_recy = findViewById(R.id.smart_alarm_time_select_recy);
        smart_alarm_time_select_recy.setHasFixedSize(true);
        smart_alarm_time_select_recy.setNestedScrollingEnabled(false);
        smartAlarmAdapter = new AlarmTimeSelectAdapter(this);
        smart_alarm_time_select_recy.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        smart_alarm_time_select_recy.setAdapter(smartAlarmAdapter);

        weekDay = DateToWeekUtil.DataToWeek();
        smartWeekDay = weekDay;
        // Both adapters get the same listener. The type the adapter reports, not which adapter
        // fired, picks the list: 1 for the motion rows of weekDay, anything else for the smart
        // rows of smartWeekDay. nvrChannelInfo must already be loaded.
        alarmAdapter.chooseTimeClickListener(new AlarmTimeSelectAdapter.SelectTimeClickListener() {
            @Override
            public void onItemClick(int position, int type) {
                if (type == 1) {
                    clickSmartTime = false;
                    alarmTime1 = nvrChannelInfo.getMotdata().get(weekDay).getTime();
                    if (alarmTime1 != null) {
                        // The clicked row's start and end times seed the picker, and the row
                        // position becomes schedulId for setTime.
                        String startTime = alarmTime1.get(position).getMotst();
                        String endTime = alarmTime1.get(position).getMotet();
                        showTimePickerPop(startTime, endTime, position);
                    }
                } else {
                    clickSmartTime = true;
                    alarmTime2 = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
                    if (alarmTime2 != null) {
                        String startTime = alarmTime2.get(position).getSmartst();
                        String endTime = alarmTime2.get(position).getSmartet();
                        showTimePickerPop(startTime, endTime, position);
                    }
                }
            }
        });

        smartAlarmAdapter.chooseTimeClickListener(new AlarmTimeSelectAdapter.SelectTimeClickListener() {
            @Override
            public void onItemClick(int position, int type) {
                if (type == 1) {
                    clickSmartTime = false;
                    alarmTime1 = nvrChannelInfo.getMotdata().get(weekDay).getTime();
                    if (alarmTime1 != null) {
                        String startTime = alarmTime1.get(position).getMotst();
                        String endTime = alarmTime1.get(position).getMotet();
                        showTimePickerPop(startTime, endTime, position);
                    }
                } else {
                    clickSmartTime = true;
                    alarmTime2 = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
                    if (alarmTime2 != null) {
                        String startTime = alarmTime2.get(position).getSmartst();
                        String endTime = alarmTime2.get(position).getSmartet();
                        showTimePickerPop(startTime, endTime, position);
                    }
                }
            }
        });
    }

    /**
     * Shows the share row and its divider, which only categories other than "1" get.
     */
    private void showShare() {
        findViewById(R.id.device_share_relay).setVisibility(View.VISIBLE);
        findViewById(R.id.device_share_view).setVisibility(View.VISIBLE);
    }

    /**
     * Fills the fixed parts of the screen from info and always starts on channel 1. A device
     * counts as online only when getIfOnLine is "1".
     */
    private void showContent() {
        mDeviceType.setText(info.getDeviceDetatilType());
        channelID = 1;
        mChannelId.setText(channelID + "");
        mChannelName.setText(info.getChannelOrderName(channelID));
        mSerialNumber.setText(info.getEqupId());
        if ("1".equals(info.getIfOnLine())) {
            isDeviceOn = true;
            mDeviceStatus.setText(getString(R.string.on_line));
            mDeviceStatusImg.setBackgroundResource(R.drawable.device_online_status);
        } else {
            isDeviceOn = false;
            mDeviceStatus.setText(getString(R.string.off_line));
            mDeviceStatusImg.setBackgroundResource(R.drawable.device_offline_status);
        }
        mDeviceName.setText(info.getDeviceName());
        mDeviceGroup.setText(info.getCateName());

        mAlarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Smart devices switch the current channel through 4004 with motswitch; other
                // devices send the whole flag list through channelAlarm.
                if (isSmart) {
                    isSmartAlarm = false;
                    channelAlarmSwitch(isChecked, channelID, isSmartAlarm);
                } else {
                    channelAlarm(isChecked, channelID);
                }

            }
        });
        mSmartAlarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The smart switch always uses the 4004 smartswitch key, whatever the device kind.
                isSmartAlarm = true;
                channelAlarmSwitch(isChecked, channelID, isSmartAlarm);
            }
        });
        // The push image on/off goes through 1002 with the push_image key.
        mPushSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setPushImageSetting(isChecked);
            }
        });

        refreshReplaySettiing();
    }

    /**
     * Sends push_image through 1002; the progress dialog appears only when exec reports 0.
     */
    private void setPushImageSetting(boolean isOpen) {
        if (BitdogInterface.getInstance().exec(1002, String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\",\"push_image\":%s}", "cmd_set_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd(), isOpen), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Shows the replay settings of the first entity whose channel equals channelID. Video type 0
     * shows label 0, 4 shows label 2 and others show id - 1, so ids 1, 2 and 4 map to labels 0, 1
     * and 2, the same ids the popup sends for positions 0, 1 and 2.
     */
    private void refreshReplaySettiing() {
        if (info.getInfoEntitys() != null) {
            for (ChannelInfoEntity entity : info.getInfoEntitys()) {
                if ((entity != null) && (entity.getChannel() == channelID)) {
                    replayCodeId = entity.getReplay_data_rate();
                    code_stream_tv.setText(codingType.get(replayCodeId));
                    replayVideoTypeId = entity.getReplay_video_type();
                    if (replayVideoTypeId == 0) {
                        playback_type_choose_tv.setText(replayVideoTypes.get(0));
                    } else if (replayVideoTypeId == 4) {
                        playback_type_choose_tv.setText(replayVideoTypes.get(replayVideoTypeId - 2));
                    } else {
                        playback_type_choose_tv.setText(replayVideoTypes.get(replayVideoTypeId - 1));
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_name_relay:
                showEditPop();
                break;
            case R.id.cloud_video:
                // The cloud screen gets the channel as its 1-based number in a string.
                Action.startCloudVideoActivity(this, info.getEqupId(), String.valueOf(channelID));
                break;
            case R.id.group_relay:
                // Category "1" cannot change group; the new group name comes back through
                // onActivityResult.
                if (!info.getCateId().equals("1")) {
                    Intent intent = new Intent(this, DeviceGroupEditActivity.class);
                    intent.putExtra("check_type", 1);
                    intent.putExtra("group_name", mDeviceGroup.getText());
                    intent.putExtra("equip_id", info.getEqupId());
                    startActivityForResult(intent, CHANGE_DEVICE_GROUP_REQUEST);
                }
                break;
            case R.id.device_share_relay:
                Action.startDeviceShareMemberActivity(this, info);
                break;
            case R.id.service_privilege:
                // serviceTips from loadingCloudService decides between opening the cloud screen
                // and showing a tip. Before opening, the cloud storage flag on info is set to "1"
                // only for a bought channel.
                if (serviceTips) {
                    if (channel_boughts == null || !channel_boughts.contains(channelID)) {
                        info.setUseCloudStorage("0");
                    } else {
                        info.setUseCloudStorage("1");
                    }
                    Action.startCloudDeviceActivity(this, info, channelID);
                } else {
                    ToastUtils.ToastMessage(this, getString(R.string.channel_cloud_service_tips));
                }
                break;
            case R.id.update_device:
                // The visible badge, set from update check status 1, is the only sign that a
                // download is offered.
                if (findViewById(R.id.update_image).getVisibility() == View.VISIBLE) {
                    showDownloadPop();
                } else {
                    ToastUtils.ToastMessage(mContext, getString(R.string.new_version));
                }
                break;
            case R.id.aiface_storage:
                Action.startNvrAiFaceStorageActivity(this, info, deviceNativeInfo);
                break;
            case R.id.factory_reset:
                showAccountPop(FACTORY_RESET);
                break;
            case R.id.restart_device:
                showAccountPop(RESTART_DEVICE);
                break;
            case R.id.channel_name_rl:
                showChannelNamePop();
                break;
            case R.id.channel_number_rl:
                // Channel labels run "1" to the channel count; with a count of 0 no popup is
                // shown.
                List<String> channelData = new ArrayList<>();
                for (int i = 0; i < info.getChannelSum(); i++) {
                    channelData.add(String.valueOf(i + 1));
                }
                selectType = 1;
                if (channelData.size() > 0) {
                    channelDatas = channelData;
                    showChannelPop(selectType, channelData);
                }
                break;
            case R.id.encoding_format_rel:
                // Offers as many format labels as the channel has streams; two streams offer
                // codeFormatId[0] and [1]. codeFormatId must hold at least that many entries for
                // subList to succeed.
                stream = nvrChannelInfo.getStream();
                if (stream == null || stream.size() == 0) {
                    return;
                }
                List<String> temp = new ArrayList<>();
                temp.addAll(Arrays.asList(codeFormatId).subList(0, stream.size()));
                showCodingFormatPop(POP_CODE_FORMAT_SHOW, temp);
                break;
            case R.id.coding_type_rel:
                showCodingFormatPop(POP_CODE_TYPE_SHOW, existCodeingType);
                break;
            case R.id.resolution_rel:
                // Resolutions come from the stream picked earlier in the encoding format popup.
                List<String> resolution = nvrChannelInfo.getStream().get(streamPosition).getResolution();
                if (resolution == null || resolution.size() == 0) {
                    return;
                }
                showCodingFormatPop(POP_RESOLUTION_SHOW, resolution);
                break;
            case R.id.graphics_quality_rel:
                List<String> qualityList = new ArrayList<>();
                Collections.addAll(qualityList, qualityId);
                showCodingFormatPop(POP_QUALITY_SHOW, qualityList);
                break;
            case R.id.playback_coding_linear:
                showCodingFormatPop(POP_REPLAY_CODE_TYPE_SHOW, codingType);
                break;
            case R.id.playback_type_linear:
                showCodingFormatPop(POP_REPLAY_VIDEO_TYPE_SHOW, replayVideoTypes);
                break;
            case R.id.channel_configuration:
                // Category "1" opens channel detail at once. Other categories need the bought list
                // from the member reply first, and nothing happens until it has arrived. The cast
                // requires the list to be an ArrayList.
                if (info.getCateId().equals("1")) {
                    Intent intent = new Intent(NvrDeviceDetailActivity.this, ChannelDetailActivity.class);
                    intent.putIntegerArrayListExtra("channel_bought", (ArrayList<Integer>) channel_boughts);
                    intent.putExtra("device_info", info);
                    intent.putExtra("device_native_info", deviceNativeInfo);
                    startActivityForResult(intent, CHANGE_DEVICE_CHANNEL_REQUEST);
                } else {
                    if (channel_boughts == null) {
                        return;
                    }
                    Intent intent = new Intent(NvrDeviceDetailActivity.this, ChannelDetailActivity.class);
                    intent.putIntegerArrayListExtra("channel_bought", (ArrayList<Integer>) channel_boughts);
                    intent.putExtra("device_info", info);
                    intent.putExtra("device_native_info", deviceNativeInfo);
                    startActivityForResult(intent, CHANGE_DEVICE_CHANNEL_REQUEST);
                }
                break;
            case R.id.alarm_week_select:
                // Both week rows share the week labels; selectType sends the pick to weekDay or
                // smartWeekDay.
                selectType = 2;
                showChannelPop(selectType, weeks);
                break;
            case R.id.smart_alarm_week_select:
                selectType = 3;
                showChannelPop(selectType, weeks);
                break;
            case R.id.new_push:
                // Push interval choices from the device's list; a 0 entry is shown with the close
                // label, and the picked position is sent as an index.
                selectType = 4;
                List<String> pushTimeData = new ArrayList<>();
                List<Integer> pushTimes = deviceNativeInfo.getPushTimes();
                for (int i = 0;i < pushTimes.size(); i++) {
                    if (pushTimes.get(i) == 0) {
                        pushTimeData.add(getString(R.string.close));
                    } else {
                        pushTimeData.add(pushTimes.get(i) + "");
                    }
                }
                showChannelPop(selectType, pushTimeData);
                break;
            case R.id.sure:
                // Sure button of whichever popup is open, told apart by type.
                if (type == 1) {
                    unBindDevice();
                    unBindPop.dismiss();
                } else if (type == 2) {
                    newDevicename = editPopup.getEditText();
                    if (TextUtils.isEmpty(newDevicename)) {
                        Toast.makeText(this, R.string.set_device_name_tips, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An unchanged name only closes the popup and sends nothing.
                    if (info.getDeviceName().equals(newDevicename)) {
                        editPopup.dismiss();
                        return;
                    }
                    changeDeviceName(newDevicename);
                    editPopup.dismiss();
                } else if (type == 3) {
                    String str = editPopup.getEditText();
                    if (TextUtils.isEmpty(str)) {
                        Toast.makeText(this, R.string.channel_name_tips, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (info.getChannelOrderName(channelID).equals(str)) {
                        editPopup.dismiss();
                        return;
                    }
                    // Stored before sending so the 2046 reply can update info and the label.
                    newChannelName = str;
                    updateChannleName(str, info.getEqupId(), String.valueOf(channelID));
                    editPopup.dismiss();
                } else if (type == 4) {
                    // The time popup is closed first; setTime still reads the text of both times
                    // from it.
                    timePop.dismiss();
                    setTime();
                }
                break;
            case R.id.cancel:
                if (type == 1) {
                    unBindPop.dismiss();
                } else if (type == 2) {
                    editPopup.dismiss();
                } else if (type == 3) {
                    editPopup.dismiss();
                }
                break;
        }
    }

    /**
     * Validates and sends one edited schedule slot for its schedule's day. Times like "08:30" compare as the
     * integers 830. A start of "0000" is always accepted, even when it equals the end. Any other
     * start that is not before the end shows time_error, and nothing is sent.
     */
    private void setTime() {

        String startTime = timePop.getStartTimeText();
        String endTime = timePop.getEndTimeText();
        // Times are compared as numbers without the colon: "22:00" to "06:00" gives 2200 and 600,
        // and the pair is rejected.
        int start = Integer.valueOf(timePop.getStartTimeText().replace(":", ""));
        int end = Integer.valueOf(timePop.getEndTimeText().replace(":", ""));
        if (start >= end && !timePop.getStartTimeText().replace(":", "").equals("0000")) {
            ToastUtils.ToastMessage(this, getString(R.string.time_error));
            return;
        }
        List<Motdata.AlarmTime> timeList = new ArrayList<>();
        List<Smartdata.SmartTime> timeList2 = new ArrayList<>();
        // Only the clicked day's list is changed and sent, and only when that schedule is switched
        // on and its data exists. Otherwise the list stays empty and the request carries an empty
        // time array.
        if (!clickSmartTime) {
            if ((nvrChannelInfo.getMotdata() != null && nvrChannelInfo.isMotswitch())) {

                timeList = nvrChannelInfo.getMotdata().get(weekDay).getTime();
                timeList.get(schedulId).setMotst(startTime);
                timeList.get(schedulId).setMotet(endTime);
            }
        } else {
            if ((nvrChannelInfo.getSmartdata() != null && nvrChannelInfo.isSmartswitch())) {

                timeList2 = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
                timeList2.get(schedulId).setSmartst(startTime);
                timeList2.get(schedulId).setSmartet(endTime);
            }
        }
        String c_type = "channel_info";
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("device_id", info.getEqupId());
            reqParams.put("dev_username", info.getLocalUser());
            reqParams.put("cmd_type", c_type);
            reqParams.put("cmd", "cmd_set_param");
            if (clickSmartTime) {
                JSONArray timeArray = new JSONArray();
                for (int i = 0; i < timeList2.size(); i++) {
                    JSONObject smartData = new JSONObject();
                    smartData.put("smartst", timeList2.get(i).getSmartst());
                    // An end of "23:59" goes to the device as "24:00", so 18:00 to 23:59 is sent
                    // with the end "24:00".
                    if (timeList2.get(i).getSmartet().equals("23:59")) {
                        smartData.put("smartet", "24:00");
                    } else {
                        smartData.put("smartet", timeList2.get(i).getSmartet());
                    }
                    timeArray.put(smartData);
                }
                reqParams.put("time", timeArray);
            } else {
                JSONArray timeArray = new JSONArray();
                for (int i = 0; i < timeList.size(); i++) {
                    JSONObject motData = new JSONObject();
                    motData.put("motst", timeList.get(i).getMotst());
                    if (timeList.get(i).getMotet().equals("23:59")) {
                        motData.put("motet", "24:00");
                    } else {
                        motData.put("motet", timeList.get(i).getMotet());
                    }
                    timeArray.put(motData);
                }
                reqParams.put("time", timeArray);
            }

            reqParams.put("channel_id", channelID - 1);
            reqParams.put("dev_passwd", info.getLocalPwd());
            reqParams.put("channel", channelID - 1);
            // weekDay and smartWeekDay start at DateToWeekUtil.DataToWeek() and change only through
            // their week popups. The one sent therefore indexes the same day the rows were loaded from.
            reqParams.put("week_day", clickSmartTime ? smartWeekDay : weekDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The 4004 reply brings back the channel info, and the schedules are redrawn for today.
        if (BitdogInterface.getInstance().exec(4004, reqParams.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Asks for a firmware update through 1002 with device_update set; the download popup has
     * already shown the progress dialog.
     */
    private void updateVersion() {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("dev_username", info.getLocalUser());
            reqParams.put("device_id", info.getEqupId());
            reqParams.put("cmd", "cmd_get_param");
            reqParams.put("channel_id", channelID - 1);
            reqParams.put("dev_passwd", info.getLocalPwd());
            reqParams.put("channel", channelID - 1);
            reqParams.put("device_update", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(1002, reqParams.toString(), 1);
    }

    /**
     * Sends one device action through 1002, picked by the account popup mode: factory reset,
     * restart, or format of chooseDisk. CARD_FORMAT needs chooseDisk, which the disk list sets.
     * The caller shows the progress dialog.
     */
    private void factoryReset(int action) {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("dev_username", info.getLocalUser());
            reqParams.put("device_id", info.getEqupId());
            reqParams.put("cmd_type", "channel_info");
            reqParams.put("cmd", "cmd_set_param");
            reqParams.put("channel_id", channelID - 1);
            reqParams.put("dev_passwd", info.getLocalPwd());
            reqParams.put("channel", channelID - 1);
            if (action == FACTORY_RESET) {
                reqParams.put("factory_reset", true);
            } else if (action == RESTART_DEVICE) {
                reqParams.put("restart", true);
            } else if (action == CARD_FORMAT) {
                reqParams.put("DiskPort", chooseDisk.getDiskPort());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(1002, reqParams.toString(), 1);
        // Closes the credential popup whether or not the command was sent.
        if (accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    /**
     * Runs for three seconds after a restart reply, showing the progress dialog again on each
     * one-second tick, then closes it and leaves the screen.
     */
    private CountDownTimer timer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            showProgressDialog();
        }

        @Override
        public void onFinish() {
            dismissProgressDialog();
            finish();
        }
    };

    /**
     * After a restart the native session is deleted and the timer is started.
     */
    private void deviceRestartEnd() {
        ToastUtils.ToastMessage(this, getString(R.string.device_restart_tips));
        NativeMediaPlayer.JniDeleteDevSession(info.getEqupId());
        timer.start();
    }

    /**
     * Redraws the smart schedule for smartWeekDay after a week pick; the section is hidden while
     * the smart switch is off.
     */
    private void refreshSmartTime() {
        if (nvrChannelInfo.isSmartswitch()) {
            smart_alarm_week_ll.setVisibility(View.VISIBLE);
            List<Smartdata.SmartTime> timeList = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
            if (timeList != null) {
                smartAlarmAdapter.setData(timeList);
            }
        } else {
            smart_alarm_week_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the motion schedule for the picked weekDay; the section is hidden while the motion
     * switch is off.
     */
    private void refreshAlarmTime() {
        if (nvrChannelInfo.isMotswitch()) {
            alarm_week_ll.setVisibility(View.VISIBLE);
            List<Motdata.AlarmTime> timeList = nvrChannelInfo.getMotdata().get(weekDay).getTime();
            if (timeList != null) {
                alarmAdapter.setData(timeList);
            }
        } else {
            alarm_week_ll.setVisibility(View.GONE);
        }
    }

    /**
     * On smart devices the channel is remembered as channelPosition, a progress dialog is shown and
     * the channel's info is asked for; channelID, the labels and the switch change with its answer
     * (4003). On other devices the label text is parsed back into a 1-based channel number.
     */
    private void setChannelId(List<String> channelData, int position) {
        // A position past the end of the list is ignored.
        if (channelData != null && channelData.size() > position) {
            if (isSmart) {
                channelPosition = position;
                showProgressDialog();
                requestChannelInfo(channelPosition + 1);
            } else {
                // A label "3" makes channelID 3, which reads nvrDeOnList entry 2.
                channelID = Integer.parseInt(channelData.get(position));
                mChannelName.setText(info.getChannelOrderName(channelID));
                mChannelId.setText(channelID + "");
                if (nvrDeOnList != null) {
                    mAlarmSwitch.setChecked(nvrDeOnList.get(channelID - 1));
                }
                // A bought channel shows the cloud video row; any other channel hides both the row
                // and the service section. A null or empty list changes nothing.
                if (channel_boughts != null && channel_boughts.size() > 0) {
                    if (channel_boughts.contains(channelID)) {
                        mCloudVideo.setVisibility(View.VISIBLE);
                    } else {
                        mServiceLinear.setVisibility(View.GONE);
                        mCloudVideo.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * A new popup is built on every call. The click listener captures the selectType and data
     * parameters, so the pick is routed by the call that opened it.
     */
    private void showChannelPop(int selectType, List<String> data) {
        channelSelectPopup = (ChannelSelectPopup) new ChannelSelectPopup(this, data).createPopup();
        if (selectType == 2 || selectType == 3) {
            channelSelectPopup.setTitleText(getString(R.string.week));
        } else if (selectType == 4) {
            channelSelectPopup.setTitleText(getString(R.string.push_time_setting));
        }
        channelSelectPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        channelSelectPopup.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                channelSelectPopup.dismiss();
                if (selectType == 1) {
                    setChannelId(data, position);
                } else if (selectType == 2) {
                    // A week position becomes weekDay for the motion schedule or smartWeekDay for
                    // the smart schedule, so the later setTime uses the day of the edited list.
                    weekDay = position;
                    alarm_week_tv.setText(data.get(position));
                    refreshAlarmTime();
                } else if (selectType == 3) {
                    smartWeekDay = position;
                    smart_alarm_week_tv.setText(data.get(position));
                    refreshSmartTime();
                } else if(selectType == 4) {
                    mPushTime.setText(data.get(position));
                    // The label shows the picked entry, and its position goes to the device as
                    // push_time_subscript.
                    setCodingParameters(position, POP_PUSH_TIME_INDEX);
                }
            }
        });
    }

    /**
     * Type 4 routes the sure button to setTime, and schedulId remembers which row of the day is
     * being edited.
     */
    private void showTimePickerPop(String startTime, String endTime, int position) {
        type = 4;
        schedulId = position;
        timePop = (DoubleDatePickerPopup) new DoubleDatePickerPopup(this, startTime, endTime).createPopup();
        timePop.sureTextOnClickListener(this);
        timePop.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    /**
     * Credential popup for modes 0 (factory reset), 1 (restart), 2 (disk format) and 3 (change
     * stored credentials). A second call while it is showing does nothing.
     */
    private void showAccountPop(int curPosition) {
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        accountPopup = (AccountPopup) new AccountPopup(this).createPopup();
        accountPopup.setTitleText(info.getEqupId());
        accountPopup.setAccount(info.getLocalUser());
        // Whether the account field is editable follows info.isDirect().
        accountPopup.setAccountEnable(info.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountPopup.getAccount().trim();
                String password = accountPopup.getPassword().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.ToastMessage(NvrDeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.account).requestFocus();
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.ToastMessage(NvrDeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.password).requestFocus();
                } else {
                    // Mode 3 sends the entered credentials through 2036 without comparing them
                    // with the stored ones.
                    if (curPosition == 3) {
                        JSONObject reqParams = new JSONObject();
                        try {
                            reqParams.put("device_id", info.getEqupId());
                            reqParams.put("local_user", account);
                            reqParams.put("local_pwd", password);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (BitdogInterface.getInstance().exec(2036, reqParams.toString(), 1).getExecResult() == 0) {
                            showProgressDialog();
                        }
                        accountPopup.dismiss();
                        return;
                    }

                    // Modes 0 to 2 go ahead only when the entered account and password equal the
                    // stored local ones.
                    if (account.equals(info.getLocalUser()) && (password.equals(info.getLocalPwd()))) {
                        showProgressDialog();
                        factoryReset(curPosition);
                    } else {
                        ToastUtils.ToastMessage(NvrDeviceDetailActivity.this, getString(R.string.device_account_password_error));
                    }
                }
            }
        });
        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing()) {
            accountPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        }
    }

    /**
     * Type 3 routes the sure button to the channel rename; the field starts with the current
     * channel's name.
     */
    private void showChannelNamePop() {
        type = 3;
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.update_channel_name)).setNameEdit(info.getChannelOrderName(channelID));
        editPopup.setEditHint(getString(R.string.input_channel_name));
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    /**
     * Type 2 routes the sure button to the device rename; the field starts with the name on
     * screen.
     */
    private void showEditPop() {
        type = 2;
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.device_name));
        editPopup.setEditHint(getString(R.string.set_device_name_tips));
        editPopup.setNameEdit(mDeviceName.getText().toString());
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    private void showUnBindPop() {
        type = 1;
        unBindPop = (LoginOutPop) new LoginOutPop(this).createPopup();
        // A device whose cloud storage flag is "1" gets a different delete warning.
        if ("1".equals(info.getUseCloudStorage())) {
            unBindPop.setContentText(getString(R.string.ensuredelete_isVIP));
        } else {
            unBindPop.setContentText(getString(R.string.ensuredelete));
        }
        unBindPop.cancelTextOnClickListener(this).sureTextOnClickListener(this);
        unBindPop.showAtLocation(findViewById(R.id.device_detail_layout), Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with data changes anything.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case CHANGE_DEVICE_GROUP_REQUEST:
                    String groupName = data.getStringExtra(DeviceGroupEditActivity.CHANGE_GROUP_KEY);
                    if (groupName != null) {
                        mDeviceGroup.setText(groupName);
                    }
                    break;
                case CHANGE_DEVICE_CHANNEL_REQUEST:
                    Bundle bundle = data.getBundleExtra("change_channel_name");
                    if (bundle == null) {
                        return;
                    }
                    // The channel screen returns a whole new EqupInfo in the "change_channel_name"
                    // bundle, and it replaces info, including the channel names.
                    info = (EqupInfo) bundle.getSerializable("info");
                    mChannelName.setText(info.getChannelOrderName(channelID));
                    break;
            }
        }
    }

    /**
     * One popup serves six choices. chooseType sets the title and, on a pick, either changes the
     * shown stream or sends the picked position to the device.
     */
    private void showCodingFormatPop(int chooseType, List<String> data) {
        codeFormatPop = (ChannelSelectPopup) new ChannelSelectPopup(this, data).createPopup();

        switch (chooseType) {
            case POP_CODE_FORMAT_SHOW:
                codeFormatPop.setTitleText(getString(R.string.encoding_format));
                break;
            case POP_RESOLUTION_SHOW:
                codeFormatPop.setTitleText(getString(R.string.resolution));
                break;
            case POP_QUALITY_SHOW:
                codeFormatPop.setTitleText(getString(R.string.graphics_quality));
                break;
            case POP_CODE_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.coding_type));
                break;
            case POP_REPLAY_CODE_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.video_standard));
                break;
            case POP_REPLAY_VIDEO_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.video_type));
                break;
        }
        codeFormatPop.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        codeFormatPop.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                codeFormatPop.dismiss();
                switch (chooseType) {
                    case POP_CODE_FORMAT_SHOW:
                        // Choosing a format only switches which stream is shown; nothing is sent.
                        streamPosition = position;
                        showCodingParams();
                        break;
                    case POP_RESOLUTION_SHOW:
                        setCodingParameters(position, POP_RESOLUTION_SHOW);
                        break;
                    case POP_QUALITY_SHOW:
                        setCodingParameters(position, POP_QUALITY_SHOW);
                        break;
                    case POP_CODE_TYPE_SHOW:
                        setCodingParameters(position, POP_CODE_TYPE_SHOW);
                        break;
                    case POP_REPLAY_CODE_TYPE_SHOW:
                        // The replay data rate goes out as the position itself.
                        replayCodeId = position;
                        setReplayCodeType(position);
                        break;
                    case POP_REPLAY_VIDEO_TYPE_SHOW:
                        replayVideoTypeId = position;
                        // Position 2 is moved to 3, and setReplayVideoType adds 1, so positions 0,
                        // 1 and 2 send video types 1, 2 and 4. replayVideoTypeId keeps the
                        // position before the shift.
                        if (position == 2) {
                            position = position + 1;
                        }
                        setReplayVideoType(position);
                        break;
                }
            }
        });
    }

    /**
     * The coding section appears only while the motion switch is on and the channel has at least
     * one stream.
     */
    private void refreshCodingLinear() {
        if (mAlarmSwitch.isChecked() && (nvrChannelInfo.getStream() != null)
                && (nvrChannelInfo.getStream().size() > 0)) {
            mAllCodingLinear.setVisibility(View.VISIBLE);
            showCodingParams();
        } else {
            mAllCodingLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stream at streamPosition. The quality row only appears for "XVR" device types. The
     * H.264 listener is attached again on every call.
     */
    private void showCodingParams() {
        mAllCodingLinear.setVisibility(View.VISIBLE);
        nvrChannelStream = nvrChannelInfo.getStream().get(streamPosition);
        code_type = nvrChannelInfo.getEnable().getNow_code_type();
        encoding_format_id.setText(codeFormatId[streamPosition]);
        if (info.getDeviceDetatilType().contains("XVR")) {
            showQuality();
        }
        setCodeType(code_type);
        setResolutionText();
        setFrameRate(nvrChannelStream);
        h264_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setH264Switch(isChecked);
            }
        });
    }

    /**
     * Quality is an index into qualityId. Channel type 1 shows it read-only, with the arrow image
     * hidden and the row disabled.
     */
    private void showQuality() {
        graphics_quality_rel.setVisibility(View.VISIBLE);
        findViewById(R.id.graphics_quality_view).setVisibility(View.VISIBLE);
        graphics_quality_tv.setText(qualityId[nvrChannelStream.getQuality()]);
        if (nvrChannelInfo.getChannel_type() == 1) {
            findViewById(R.id.graphics_quality_image).setVisibility(View.GONE);
            graphics_quality_rel.setEnabled(false);
        } else {
            findViewById(R.id.graphics_quality_image).setVisibility(View.VISIBLE);
            graphics_quality_rel.setEnabled(true);
        }
    }

    /**
     * Offers the new version named in the last device answer. Confirming shows the progress dialog
     * and sends the update request.
     */
    private void showDownloadPop() {
        if (downloadPopup != null && downloadPopup.isShowing()) {
            return;
        }
        downloadPopup = (DownloadPopup) new DownloadPopup(this).createPopup();
        downloadPopup.setTitleText(deviceNativeInfo.getNewVersion());
        downloadPopup.tipContent();
        downloadPopup.setTipLog(getString(R.string.update_version));
        downloadPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                downloadPopup.dismiss();
                updateVersion();
            }
        });
        downloadPopup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadPopup.dismiss();
            }
        });
        if (downloadPopup != null && !downloadPopup.getPopupWindow().isShowing()) {
            downloadPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        }
    }

    /**
     * Sends isopen through 4004 without showing a progress dialog.
     */
    private void setH264Switch(boolean isChecked) {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("dev_username", info.getLocalUser());
            reqParams.put("device_id", info.getEqupId());
            reqParams.put("cmd_type", "channel_info");
            reqParams.put("cmd", "cmd_set_param");
            reqParams.put("channel_id", channelID - 1);
            reqParams.put("dev_passwd", info.getLocalPwd());
            reqParams.put("channel", channelID - 1);
            reqParams.put("isopen", isChecked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(4004, reqParams.toString(), 1);
    }

    /**
     * The bar runs from 0 to the total rate and starts at the current one. A drag down to 0 is
     * shown and sent as 1, so with a total of 25 the label reads "1/25".
     */
    private void setFrameRate(DeviceStream stream) {
        FrameRate frameRate = stream.getFrame_rate();
        final String totle = String.valueOf(frameRate.getTotle_rate());
        final String now = String.valueOf(frameRate.getNow_rate());
        rate_seekbar.setMax(frameRate.getTotle_rate());
        rate_seekbar.setProgress(frameRate.getNow_rate());
        rate_tv.setText(now + "/" + totle);
        rate_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarProgress = progress;
                if (seekBarProgress == 0) {
                    seekBarProgress = 1;
                }
                rate_tv.setText(seekBarProgress + "/" + totle);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value goes to the device only when the drag ends, not on each step.
                setFrameRateProgress(seekBarProgress);
            }
        });
    }

    private void setFrameRateProgress(int progress) {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("dev_username", info.getLocalUser());
            reqParams.put("device_id", info.getEqupId());
            reqParams.put("cmd_type", "channel_info");
            reqParams.put("cmd", "cmd_set_param");
            reqParams.put("channel_id", channelID - 1);
            reqParams.put("dev_passwd", info.getLocalPwd());
            reqParams.put("channel", channelID - 1);
            reqParams.put("stream", streamPosition);
            reqParams.put("now_rate", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(4004, reqParams.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private void setResolutionText() {
        List<String> resolution = nvrChannelStream.getResolution();
        // now_resolution is an index into the stream's resolution list.
        resolution_tv.setText(resolution.get(nvrChannelStream.getNow_resolution()));
    }

    /**
     * value indexes the reported coding types, and the "+" label adds a plus sign to the same
     * name, so "X" shows as "X+". The switch row appears only when enable reports support.
     */
    private void setCodeType(int value) {
        List<String> code_types = nvrChannelInfo.getEnable().getExist_code_type();
        if (code_types == null || code_types.size() == 0) {
            return;
        }
        h264_type_tv.setText(code_types.get(value));
        h264_check_tv.setText(code_types.get(value) + "+");
        StreamEnable enable = nvrChannelInfo.getEnable();
        if (enable != null) {
            if (enable.isIssupport()) {
                h264_ll.setVisibility(View.VISIBLE);
                h264_switch.setChecked(enable.isIsopen());
            } else {
                h264_ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends one picked index through 4004. Resolution and quality also carry the stream, the
     * coding type carries only the index, and the push time carries push_time_subscript with no
     * cmd_type.
     */
    private void setCodingParameters(int progress, int chooseType) {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("dev_username", info.getLocalUser());
            reqParams.put("device_id", info.getEqupId());
            reqParams.put("cmd", "cmd_set_param");
            reqParams.put("channel_id", channelID - 1);
            reqParams.put("dev_passwd", info.getLocalPwd());
            reqParams.put("channel", channelID - 1);
            switch (chooseType) {
                case POP_RESOLUTION_SHOW:
                    reqParams.put("cmd_type", "channel_info");
                    reqParams.put("stream", streamPosition);
                    reqParams.put("now_resolution", progress);
                    break;
                case POP_QUALITY_SHOW:
                    reqParams.put("cmd_type", "channel_info");
                    reqParams.put("stream", streamPosition);
                    reqParams.put("quality", progress);
                    break;
                case POP_CODE_TYPE_SHOW:
                    reqParams.put("cmd_type", "channel_info");
                    reqParams.put("now_code_type", progress);
                    break;
                case POP_PUSH_TIME_INDEX:
                    reqParams.put("push_time_subscript", progress);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(4004, reqParams.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Replay video type 4008 sends the device id as a number and the channel as its 1-based value.
     * The id must parse as a long, since only JSONException is caught here.
     */
    private void setReplayVideoType(int progress) {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("device_id", Long.parseLong(info.getEqupId()));
            reqParams.put("channel", channelID);
            reqParams.put("video_type", progress + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(4008, reqParams.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Replay data rate 4007 follows the same id and channel rules as the video type request.
     */
    private void setReplayCodeType(int progress) {
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("device_id", Long.parseLong(info.getEqupId()));
            reqParams.put("channel", channelID);
            reqParams.put("data_rate", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(4007, reqParams.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }
}
