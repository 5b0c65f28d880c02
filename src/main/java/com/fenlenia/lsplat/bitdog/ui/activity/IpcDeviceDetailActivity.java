/*
 * Shows and edits the settings of one camera device, which arrives as the "equpInfo" intent extra.
 * Facts carried by that object are drawn at creation, and on each resume an online device is
 * queried through BitdogInterface with a "cmd_get_param" request. Replies arrive as EventBus
 * Result events, and getTheResult dispatches them by command code to redraw the alarm schedules,
 * stream coding, storage, push-image and face-mode sections. Each user change sends a
 * "cmd_set_param" JSON request and first records in setDeviceType which section the reply should
 * refresh, while the `type` field tells the shared sure/cancel handler which popup is open. Two
 * bit flags in canCloseDialog keep the progress dialog up until both the device reply and the
 * share-member list have arrived.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.AlarmTimeSelectAdapter;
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
import com.fenlenia.lsplat.work.mode.DeviceNativeInfo;
import com.fenlenia.lsplat.work.mode.DeviceStream;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.FrameRate;
import com.fenlenia.lsplat.work.mode.Member;
import com.fenlenia.lsplat.work.mode.Motdata;
import com.fenlenia.lsplat.work.mode.Smartdata;
import com.fenlenia.lsplat.work.mode.StreamEnable;
import com.fenlenia.lsplat.work.mode.event.MemberList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for most setting rows and also for the sure/cancel buttons of the
 * unbind, rename and time-picker popups, so onClick tells those popups apart by the `type` field
 * rather than by the clicked view alone.
 */
public class IpcDeviceDetailActivity extends BaseActivity implements  View.OnClickListener {
    private TitleView mTitle;
    private TextView mDeviceType;
    private TextView mSerialNumber;   //设备序列号
    private TextView mDeviceStatus;   //设备状态
    private ImageView mDeviceStatusImg;  //设备状态图标
    private TextView mDeviceName;     //设备名称
    private LinearLayout mDeviceNameRelay;
    private TextView mDeviceGroup;    //设备分组
    private LinearLayout mGroupRelay;
    private View mDeviceShareView;
    private TextView mDeviceShare;    //设备分享
    private RelativeLayout mDeviceShareRelay;
    private SwitchButton mAlarmSwitch;//告警开关
    private LinearLayout mDeviceInfoLl;
    private TextView mAlarmWeekTv;    //告警的星期
    private RelativeLayout mAlarmWeekSelect;
    private LinearLayout mAlarmWeekLl;
    private SwitchButton mSmartAlarm; //智能事件
    private TextView mSmartAlarmWeekTv;    //智能事件的星期
    private RelativeLayout mSmartAlarmWeekSelect;
    private LinearLayout mSmartAlarmLl;


    private TextView mStorageTotal;   //存储总量
    private LinearLayout mStorageTotalRelay;
    private RelativeLayout mCardFormat; //SD卡格式化
    private LinearLayout mStorageSettingLinear;
    private RelativeLayout mServicePrivilege;  //服务特权
    private RelativeLayout mCloudVideo; //云视频服务


    private RelativeLayout mFactoryReset;
    private RelativeLayout mRestartDevice;
    private LinearLayout mAdvancedSettingLinear;

    private LinearLayout mServiceLinear;
    private TextView mCurrentModeTx;


    /**
     * Created anew by showAccountPop for each reset, reboot, format or credential check.
     * factoryReset dismisses it after sending, so that path has to be entered through the popup.
     */
    private AccountPopup accountPopup;
    private List<Member> members;

    private DoubleDatePickerPopup timePop;
    private LoginOutPop unBindPop;
    private EditPopup editPopup;
    /**
     * Holds the name typed into the edit popup until the rename reply arrives; on success the
     * reply handler writes this value into mDeviceName rather than reading a name back from the
     * reply.
     */
    private String newDevicename;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView playback_type_choose_tv;//回放视频类型
    private TextView code_stream_tv; //回放码流
    private LinearLayout playback_type_linear; //回放视频线性
    private LinearLayout playback_coding_linear; //回放码流线性

    /**
     * Refilled from deviceNativeInfo each time the encoding-format row is tapped; its size limits
     * how many entries of codeFormatId are offered.
     */
    private List<DeviceStream> stream;//码流列表
    private LinearLayout mAiFaceAttrToDeviceLl;
    private LinearLayout mAllCodingLinear;
    private TextView encoding_format_id; //编码格式id
    private RelativeLayout encoding_format_rel;

    private LinearLayout h264_ll;
    private TextView h264_check_tv;
    private SwitchButton h264_switch;
    private RelativeLayout coding_type_rel;
    private TextView h264_type_tv; //如 H264 高清/H264＋

    private LinearLayout resolution_rel;
    private TextView resolution_tv;//分辨率，形如M*N
    private LinearLayout graphics_quality_rel;
    private TextView graphics_quality_tv; //图像质量
    private SeekBar rate_seekbar; //帧率
    private TextView rate_tv;

    private LinearLayout mDevicePushImage;//推图开关
    private SwitchButton mPushSwitch;
    private LinearLayout mUpdateDevice; //设备升级
    private TextView mDeviceVersion; //设备版本
    private TextView mPushTime;
    private RelativeLayout mOldPush;
    private LinearLayout mNewPush;
    private LinearLayout mAlarmAreaLl;
    private LinearLayout mAiSetting;
    private LinearLayout mAiFaceLl;




    private AlarmTimeSelectAdapter alarmAdapter; //时间选择适配器

    private RecyclerView alarm_time_select_recy;
    private ChannelSelectPopup channelSelectPopup;//一周或推图时间的选择

    private ChannelSelectPopup codeFormatPop;  //码流的选择

    /**
     * These resource arrays are loaded in initData. codeFormatId is indexed by streamPosition and
     * qualityId by the stream's quality value, so both arrays need at least as many entries as the
     * device reports.
     */
    private String[] codeFormatId;
    private String[] qualityId;
    private String[] weeksId;
    private String[] replayCodeFormatId;
    private String[] replayVideos;

    private DownloadPopup downloadPopup;//设备升级弹框
    //请求当前设备的参数信息
    private static final int REQUEST_DEVICE_INFO = 2;
    //请求分享的成员列表
    private static final int REQUEST_SHARE_LIST = 4;
    //重启设备
    private static final int RESTART_DEVICE = 1;
    //复原出厂设置
    private static final int FACTORY_RESET = 0;
    /**
     * These three values only mark the state of requestDeviceInfo and are never sent to the
     * device; onResume compares against them to decide whether to query again.
     */
    private static final int HAS_DEVICE_INFO = 436;
    private static final int NO_DEVICE_INFO = 568;
    private static final int DEFAULT_DEVICE_INFO = 447;
    private static final int CKECK_PWD = 3;
    /**
     * Starts at DEFAULT. The first onResume moves it to NO_DEVICE_INFO and queries. A reply
     * without alarm schedule data moves it to HAS_DEVICE_INFO, which makes every later resume
     * query again, while NO_DEVICE_INFO stops further automatic queries. For example, a first
     * reply with schedules leaves it at NO, so returning from the member screen sends no new
     * query.
     */
    private int requestDeviceInfo = DEFAULT_DEVICE_INFO; //全部都未请求到
    private static final int CHANGE_DEVICE_GROUP_REQUEST = 283;

    /**
     * The popup-type constants share numeric values with the SET_* constants (10 to 14). POP_*
     * values travel through chooseType and setCodingParameters, and SET_* values only through
     * setDeviceType, so the two groups must never be compared with each other.
     */
    private static final int POP_CODE_TYPE_SHOW = 11;
    private static final int POP_CODE_FORMAT_SHOW = 10;
    private static final int POP_QUALITY_SHOW = 13;
    private static final int POP_RESOLUTION_SHOW = 12;
    /**
     * A SET_* value is stored in setDeviceType just before a set request is sent, and the 1002
     * reply branch reads it to pick what to redraw, then resets it to -1.
     */
    private static final int SET_CODE_STREAM = 12; // 设置码流
    private static final int SET_CODE_ENABLE = 13; //设置码流是否开启
    private static final int SET_TIME = 10; //设置告警时间
    private static final int SET_ALARM = 11; //设置告警开关与周
    private static final int CHANGE_DEVICE_CHANNEL_REQUEST = 1215;   //重命名
    private static final int POP_PUSH_TIME_INDEX = 16;
    /**
     * Although it equals REQUEST_DEVICE_INFO, this value is only used as an action type for
     * showAccountPop and factoryReset, next to FACTORY_RESET (0), RESTART_DEVICE (1) and CKECK_PWD
     * (3); those four must stay distinct.
     */
    private static final int CARD_FORMAT = 2; //SD卡格式化
    private static final int SET_CARD_FORMAT = 14; //设置SD卡格式化
    private EqupInfo info;
    /**
     * Index of the time slot tapped in the alarm list, set by showTimePickerPop; setTime uses it
     * to choose which entry of the day's list to overwrite.
     */
    private int schedulId;
    /**
     * Index into both deviceNativeInfo's stream list and codeFormatId. Only the encoding-format
     * popup changes it, and it is sent as "stream" with frame-rate, resolution and quality
     * requests so those settings apply to the stream on screen.
     */
    private int streamPosition = 0;//选择码流的编码格式位置

    /**
     * A bit set. Bit REQUEST_DEVICE_INFO (2) marks that a Result event was handled, or that
     * onResume skipped the query. Bit REQUEST_SHARE_LIST (4) marks that a member list arrived.
     * Each handler dismisses the dialog only when the other bit is already set: 0 becomes 2 after
     * the device reply, then 6 when the list arrives, and 6 & 2 != 0 dismisses. Bits are only ever
     * added, so once both are set every later event dismisses at once.
     */
    private int canCloseDialog = 0;
    private static final int POP_REPLAY_VIDEO_TYPE_SHOW = 15;
    private static final int POP_REPLAY_CODE_TYPE_SHOW = 14;
    private boolean isDeviceOn = false;
    /**
     * Last frame rate shown while dragging, raised to at least 1; onStopTrackingTouch sends this
     * value.
     */
    private int seekBarProgress = 0;
    /**
     * Zero-based index of the video-type popup, while EqupInfo stores the type one-based: position
     * 0 is saved as 1.
     */
    private int replayVideoTypeId; //回放视频类型的id
    private List<String> replayVideoTypes = new ArrayList<>(); //回放视频类型

    private static final int SET_PUSH_IMAGE = 20;//设置推图开关
    /**
     * Set when a parameter reply brings a non-empty schedule list. The SET_ALARM reply shows the
     * week row only while this is true.
     */
    private boolean hasMotData = false;//是否有告警周期数据，即告警时是否有回复
    private List<String> weeks = new ArrayList<>();
    /**
     * Shared day index into weeks, the device's motdata list and its smartdata list.
     * initRecycleView sets it to today and the week popup changes it; setTime also sends it as
     * "week_day".
     */
    private int weekDay;
    /**
     * Chooses which schedule list setTime edits and which JSON keys it writes: smartst/smartet for
     * smart events, motst/motet for normal alarms.
     */
    private boolean clickSmartTime;//是否点击了智能时间比如周二，则改变智能时间，否则改变普通告警
    private List<Smartdata.SmartTime> alarmTime2;
    private List<Motdata.AlarmTime> alarmTime1;
    private static final int POP_FACE_MODE_SHOW = 17;

    private List<String> codingType = new ArrayList<>(); //回放码流的选择
    private int replayCodeId; //回放码流选择的id
    private DeviceNativeInfo deviceNativeInfo;
    private StreamEnable enable;
    private DeviceStream deviceStream;
    /**
     * Current code-type index taken from the stream enable info; setCodeType uses it to pick the
     * label from exist_code_type.
     */
    private int code_type;
    private List<Motdata> motdataList;
    private List<DeviceStream> deviceStreams;
    /**
     * Reset to -1 once consumed, so a set reply that arrives with nothing pending only updates the
     * upgrade and face-mode views.
     */
    private int setDeviceType; //当前的设置请求类型
    /**
     * 1 means the unbind popup, 2 the rename popup and 4 the time picker. Each popup sets it when
     * shown, and the shared cancel/sure cases in onClick read it.
     */
    private int type; //当前弹框类型

    /**
     * Started by deviceRestartEnd after a restart reply. It runs for 3 seconds with 1-second
     * ticks, shows the progress dialog on each tick and closes the screen when it ends.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_device_detail);
        // initView has to run first, because showContent, called from initData, writes into the
        // views found there and registers listeners on their switches.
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
        mDeviceShareView = findViewById(R.id.device_share_view);
        mDeviceShare = findViewById(R.id.device_share);
        mDeviceShareRelay = findViewById(R.id.device_share_relay);
        mAlarmSwitch = findViewById(R.id.alarm_switch);
        mDeviceInfoLl = findViewById(R.id.device_info_ll);
        mAlarmWeekTv = findViewById(R.id.alarm_week_tv);
        mAlarmWeekSelect = findViewById(R.id.alarm_week_select);
        mAlarmWeekLl = findViewById(R.id.alarm_week_ll);
        mSmartAlarm = findViewById(R.id.smart_alarm);
        mSmartAlarmWeekTv = findViewById(R.id.smart_alarm_week_tv);
        mSmartAlarmWeekSelect = findViewById(R.id.smart_alarm_week_select);
        mSmartAlarmLl = findViewById(R.id.smart_alarm_ll);
        mStorageTotal = findViewById(R.id.storage_total);
        mStorageTotalRelay = findViewById(R.id.storage_total_relay);
        mCardFormat = findViewById(R.id.card_format);
        mStorageSettingLinear = findViewById(R.id.storage_setting_linear);
        mServicePrivilege = findViewById(R.id.service_privilege);
        mCloudVideo = findViewById(R.id.cloud_video);
        mServiceLinear = findViewById(R.id.service_linear);
        mFactoryReset = findViewById(R.id.factory_reset);
        mRestartDevice = findViewById(R.id.restart_device);
        mAdvancedSettingLinear = findViewById(R.id.advanced_setting_linear);
        swipeRefreshLayout = findViewById(R.id.device_info_refresh);
        playback_coding_linear = findViewById(R.id.playback_coding_linear);
        code_stream_tv = findViewById(R.id.code_stream_tv);
        playback_type_linear = findViewById(R.id.playback_type_linear);
        playback_type_choose_tv = findViewById(R.id.playback_type_choose_tv);
        mAiFaceAttrToDeviceLl = findViewById(R.id.ai_face_attr_to_device_ll);

        mAllCodingLinear = findViewById(R.id.coding_linear);
        encoding_format_rel = findViewById(R.id.encoding_format_rel);
        encoding_format_id = findViewById(R.id.encoding_format_id);
        h264_ll = findViewById(R.id.h264_ll);
        h264_check_tv = findViewById(R.id.h264_check_tv);
        h264_switch = findViewById(R.id.h264_switch);
        coding_type_rel = findViewById(R.id.coding_type_rel);
        h264_type_tv = findViewById(R.id.h264_type_tv);
        resolution_rel = findViewById(R.id.resolution_rel);
        resolution_tv = findViewById(R.id.resolution_tv); //M*N
        graphics_quality_rel = findViewById(R.id.graphics_quality_rel);
        graphics_quality_tv = findViewById(R.id.graphics_quality_tv);
        rate_seekbar = findViewById(R.id.rate_seekbar);
        rate_tv = findViewById(R.id.rate_tv);
        mDevicePushImage = findViewById(R.id.device_push_image);
        mPushSwitch = findViewById(R.id.push_switch);
        mUpdateDevice = findViewById(R.id.update_device);
        mDeviceVersion = findViewById(R.id.device_version);
        mPushTime = findViewById(R.id.push_time);
        mOldPush = findViewById(R.id.old_push);
        mNewPush = findViewById(R.id.new_push);
        mAlarmAreaLl = findViewById(R.id.alarm_area_ll);
        mCurrentModeTx = findViewById(R.id.current_mode_tx);
        mAiFaceLl = findViewById(R.id.ai_face_ll);
        mAiSetting = findViewById(R.id.ai_setting);

        encoding_format_rel.setOnClickListener(this);
        coding_type_rel.setOnClickListener(this);
        resolution_rel.setOnClickListener(this);
        graphics_quality_rel.setOnClickListener(this);
        mDeviceNameRelay.setOnClickListener(this);
        mGroupRelay.setOnClickListener(this);
        mDeviceShareRelay.setOnClickListener(this);
        mAlarmWeekSelect.setOnClickListener(this);
        mSmartAlarm.setOnClickListener(this);
        mSmartAlarmWeekSelect.setOnClickListener(this);
        mCardFormat.setOnClickListener(this);
        mServicePrivilege.setOnClickListener(this);
        mCloudVideo.setOnClickListener(this);
        mFactoryReset.setOnClickListener(this);
        mRestartDevice.setOnClickListener(this);
        playback_coding_linear.setOnClickListener(this);
        playback_type_linear.setOnClickListener(this);
        mUpdateDevice.setOnClickListener(this);
        mNewPush.setOnClickListener(this);
        mAlarmAreaLl.setOnClickListener(this);
        mAiFaceLl.setOnClickListener(this);
        mAiFaceAttrToDeviceLl.setOnClickListener(this);

        mTitle.setTitle(getString(R.string.device_detail));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitle.setTitleRightText(getString(R.string.delete));
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUnBindPop();
            }
        });

        initRecycleView();
        // Converts 24 dp to pixels for the end position of the refresh spinner.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // A manual pull sends the parameter query directly and bypasses the requestDeviceInfo
        // state checked in onResume.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestDeviceInfo();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // When the extra is missing, info stays null and initData closes the screen without
            // loading any resources.
            if (intent.hasExtra("equpInfo")) {
                info = (EqupInfo) intent.getSerializableExtra("equpInfo");
            }
        }
        KLog.getInstance().d("requestDeviceInfo---info----%s", info).print();
        if (info != null) {
            // weeks, replayVideoTypes and codingType are list copies of these arrays used as popup
            // items, so their order defines the index sent to the device or stored in info.
            codeFormatId = getResources().getStringArray(R.array.codeformat_array);
            replayCodeFormatId = getResources().getStringArray(R.array.replay_codeformat_array);
            qualityId = getResources().getStringArray(R.array.quality_array);//图像质量id的数组
            weeksId = getResources().getStringArray(R.array.week_array);//设置的一周的周几和选择一样
            weeks.addAll(Arrays.asList(weeksId));
            replayVideos = getResources().getStringArray(R.array.replay_video_type_array);//回放视频类型数组
            replayVideoTypes.addAll(Arrays.asList(replayVideos));
            codingType.addAll(Arrays.asList(replayCodeFormatId)); //回放码流
            // showContent indexes codingType and replayVideoTypes, so it has to run after those
            // lists are filled.
            showContent();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cateId of "1" takes the else branch, which hides the third child of both playback rows
        // and disables those rows and pull-to-refresh. Every other category shows sharing and
        // queries the device when it is online.
        if (!info.getCateId().equals("1")) {
            showShare();
            if (isDeviceOn) {
                swipeRefreshLayout.setEnabled(true);

                // From DEFAULT the state moves to NO_DEVICE_INFO before querying, so only the
                // first resume queries unless a reply set HAS_DEVICE_INFO. When no query is sent,
                // the device-info bit is still set so that the share-list reply can close the
                // dialog.
                if ((requestDeviceInfo == DEFAULT_DEVICE_INFO)||(requestDeviceInfo == HAS_DEVICE_INFO)) {
                    if (requestDeviceInfo == DEFAULT_DEVICE_INFO) {
                        requestDeviceInfo = NO_DEVICE_INFO;
                    }
                    requestDeviceInfo();
                } else {
                    canCloseDialog = canCloseDialog | REQUEST_DEVICE_INFO;
                }
            } else {
                //设备不在线就不能拉取远端数据.
                swipeRefreshLayout.setEnabled(false);
            }
            // Command 2033 goes out with only the device id on every resume for categories other
            // than "1", whether or not the device is online.
            String device = info.getEqupId();
            if (device != null) {
                BitdogInterface.getInstance().exec(2033, String.format("{\"device_id\":\"%s\"}", device), 1);
            }
        } else {
            playback_coding_linear.getChildAt(2).setVisibility(View.GONE);
            playback_type_linear.getChildAt(2).setVisibility(View.GONE);
            playback_type_linear.setClickable(false);
            playback_coding_linear.setClickable(false);
            swipeRefreshLayout.setClickable(false);
            swipeRefreshLayout.setEnabled(false);
        }
    }

    //请求设备的参数信息
    private void requestDeviceInfo() {
        // Embeds the id and local credentials with String.format into a "cmd_get_param" request.
        // The answer comes back later as a Result with cmd 1001 and is handled in getTheResult.
        BitdogInterface.getInstance().exec(1001, String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\"}", "cmd_get_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd()), 1);
    }

    /**
     * "%s" prints the boolean as a bare true/false JSON literal for motDetOn. The progress dialog
     * opens only when exec reports 0 at once; any other code shows nothing here.
     */
    private void setDeviceSetting(boolean enable) {
        Result result = BitdogInterface.getInstance().exec(1002, String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\",\"motDetOn\":%s}", "cmd_set_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd(), enable), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Same request shape with push_image. The reply comes back as 1002, and with setDeviceType at
     * SET_PUSH_IMAGE it sets the push switch from the reply.
     */
    private void setPushImageSetting(boolean enable) {
        Result result = BitdogInterface.getInstance().exec(1002, String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\",\"push_image\":%s}", "cmd_set_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd(), enable), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    //重命名－上送或者更改设备属性
    private void changeDeviceName(String name) {
        // JSONObject.quote adds the surrounding quotes and escapes the name, which is why the
        // format string has no quotes around the device_name value.
        Result result = BitdogInterface.getInstance().exec(2030, String.format("{\"device_id\":\"%s\",\"device_name\":%s}", info.getEqupId(), JSONObject.quote(name)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private void unBindDevice() {
        // The 2031 reply dismisses the dialog and, on success, closes this screen.
        Result result = BitdogInterface.getInstance().exec(2031, String.format("{\"device_id\":\"%s\"}", info.getEqupId()), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    //处理各请求的结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTheResult(Result result) {
        // The device-info bit is set before the null check, so even a null event counts toward
        // closing the dialog.
        canCloseDialog = canCloseDialog | REQUEST_DEVICE_INFO;
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("requestDeviceInfo---result----%s", result).print();
        // 2036 answers the credential request sent from the account popup in CKECK_PWD mode; on
        // success the screen closes.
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
            // Stops the pull-to-refresh spinner for every 1001 reply, whether it succeeded or
            // failed.
            swipeRefreshLayout.setRefreshing(false);
            if (result.getExecResult() == 0) {
                KLog.getInstance().d("REQUEST_DEVICE---result----%s", result).print();
                deviceNativeInfo = (DeviceNativeInfo) result.getObj();

                if (deviceNativeInfo != null) {
                    //设备升级
                    if (deviceNativeInfo.isHasDeviceUpdate()) {
                        // Check status 1 shows the update badge, and onClick uses that badge to
                        // decide whether the upgrade popup may open. Status 2 shows a toast and
                        // closes the screen, returning before anything else is refreshed. Any
                        // other status hides the badge.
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
                    motdataList = deviceNativeInfo.getMotdata();
                    KLog.getInstance().d("requestDeviceInfo---motdataList----%s", motdataList).print();
                    // With schedule data the whole page is redrawn: switches through
                    // updateDevicedata, the day's slots through loadingMotdata, storage through
                    // refreshOther, then the coding section if streams exist. Without schedule
                    // data only updateDevicedata runs, and the state becomes HAS_DEVICE_INFO so
                    // the next resume queries again.
                    if (motdataList != null && motdataList.size() > 0) {//有告警周期
                        hasMotData = true;
                        updateDevicedata(deviceNativeInfo);
                        loadingMotdata();
                        refreshOther(false);
                        deviceStreams = deviceNativeInfo.getStream();//获取码流信息
                        // Returning here skips showCodingParams, which reads the selected stream,
                        // and leaves the coding section as it was.
                        if (deviceStreams == null || deviceStreams.size() == 0) {
                            return;
                        }
                        showCodingParams();
                    } else {//没有告警周期
                        requestDeviceInfo = HAS_DEVICE_INFO;
                        updateDevicedata(deviceNativeInfo);
                    }
                }

            } else if (result.getExecResult() == 402) {//密码错误
                // Failure codes: 402 reopens the credential popup in CKECK_PWD mode, 401 and 442
                // drop this device's native session through NativeMediaPlayer, -1 shows a failure
                // toast and -14040 closes the screen. Any other code is ignored in this branch.
                showAccountPop(CKECK_PWD);
            } else if ((result.getExecResult() == 401) || (result.getExecResult() == 442)) {
                NativeMediaPlayer.JniDeleteDevSession(info.getEqupId());

            } else if (result.getExecResult() == -1) {
                ToastUtils.ToastMessage(this, getString(R.string.request_device_info_failed));
            } else if (result.getExecResult() == -14040) {
                finish();
            }
        } else if (result.getCmd() == 1002) {
            if (result.getExecResult() == 0) {
                KLog.getInstance().d("SETTING_DEVICE---result----%s", result).print();
                // The set reply carries the device's current values. A restart flag hands off to
                // deviceRestartEnd, which closes the screen after three seconds.
                DeviceNativeInfo obj = (DeviceNativeInfo) result.getObj();
                if (obj == null) return;
                if (obj.isReStart()) {
                    deviceRestartEnd();
                } else {
                    dismissProgressDialog();
                    // Repeats the upgrade-badge logic of the 1001 branch, but reads the stored
                    // deviceNativeInfo rather than the reply object.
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

                    // Each SET_* branch consumes setDeviceType by resetting it to -1. It copies
                    // only the part of the reply that its request changed into deviceNativeInfo,
                    // then redraws, so a later reply with nothing pending does not redraw these
                    // sections.
                    if (setDeviceType == SET_TIME) {//设置告警时间
                        setDeviceType = -1;
                        if ((obj.getMotdata() != null) && (obj.getMotdata().size() > 0)) {
                            deviceNativeInfo.setMotdata(obj.getMotdata());
                            List<Motdata.AlarmTime> time = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                            alarmAdapter.setData(time);
                        }
                    } else if (setDeviceType == SET_ALARM) {//设置开关和周可是显示了才能动
                        // The reply's motDetOn decides the switch state. When it is on and
                        // schedule data was seen before, the week label, today's slots and the
                        // coding section are redrawn; otherwise the week row is hidden.
                        setDeviceType = -1;
                        if ((obj.getMotdata() != null) && (obj.getMotdata().size() > 0)) {
                            deviceNativeInfo.setMotdata(obj.getMotdata());
                        }
                        deviceNativeInfo.setMotDetOn(obj.isMotDetOn());
                        if (deviceNativeInfo.isMotDetOn()) {
                            mAlarmSwitch.setChecked(true);
                            if (hasMotData) {
                                mAlarmWeekTv.setText(weeks.get(weekDay));
                                mAlarmWeekLl.setVisibility(View.VISIBLE);
                                List<Motdata.AlarmTime> time = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                                alarmAdapter.setData(time);
                                if ((deviceNativeInfo.getStream() != null) && (deviceNativeInfo.getStream().size() > 0)) {
                                    showCodingParams();
                                }
                            } else {
                                mAlarmWeekLl.setVisibility(View.GONE);
                            }
                        } else {
                            mAlarmSwitch.setChecked(false);
                            mAlarmWeekLl.setVisibility(View.GONE);
                        }
                    } else if (setDeviceType == SET_CODE_STREAM) {//请请求码流
                        // Refreshes the day's slots, replaces the stream list from the reply when
                        // one is present, then showCodingParams redraws using the current
                        // streamPosition.
                        setDeviceType = -1;
                        List<Motdata.AlarmTime> time = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                        alarmAdapter.setData(time);
                        if ((obj.getStream() != null) && (obj.getStream().size() > 0)) {
                            deviceNativeInfo.setStream(obj.getStream());
                        }
                        showCodingParams();
                    } else if (setDeviceType == SET_CODE_ENABLE) {//请请求码流开关
                        setDeviceType = -1;
                        List<Motdata.AlarmTime> time = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                        alarmAdapter.setData(time);
                        if ((obj.getEnable() != null)) {
                            deviceNativeInfo.setEnable(obj.getEnable());
                        }
                        if ((obj.getStream() != null) && (obj.getStream().size() > 0)) {
                            deviceNativeInfo.setStream(obj.getStream());
                        }
                        showCodingParams();
                    } else if (setDeviceType == SET_CARD_FORMAT) {//请请求sd卡格式化,不需要查询数据
                        // After a card format no new query is made; refreshOther(true) draws the
                        // card as fully available.
                        setDeviceType = -1;
                        refreshOther(true);
                    } else if (setDeviceType == SET_PUSH_IMAGE) {//请请求推图开关
                        setDeviceType = -1;
                        // The push switch follows the reply's push_image flag, so a refused change
                        // shows the device's actual state.
                        if ((obj != null) && obj.isPushImage()) {
                            mPushSwitch.setChecked(true);
                        } else {
                            mPushSwitch.setChecked(false);
                        }
                    }
                    // Face modes in any successful set reply replace the stored list and current
                    // index and redraw through updateDevicedata, whatever setDeviceType was.
                    if (obj.getFaceModes() != null) {
                        deviceNativeInfo.setFaceModes(obj.getFaceModes());
                        deviceNativeInfo.setCurrentFaceMode(obj.getCurrentFaceMode());
                        updateDevicedata(deviceNativeInfo);
                    }
                }
            } else {
                // -14040 closes the screen for set requests as well; other failures go to
                // handleError with the command and the reply object.
                if (result.getExecResult() == -14040) {
                    finish();
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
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
                // The new name is written inside a runnable queued through BitdogInterface.post.
                // info's own name is not touched here, so the rename popup's same-name check still
                // compares against the name the screen opened with.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceName.setText(newDevicename);
                    }
                }, 3);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 4007) {
            // 4007 answers setReplayCodeType. On success the label shows codingType at
            // replayCodeId and info stores that same index; choosing position 2 stores 2.
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        code_stream_tv.setText(codingType.get(replayCodeId));
                        info.setReplay_data_rate(replayCodeId);
                    }
                }, 3);

            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 4008) {
            // 4008 answers setReplayVideoType. The label uses index 0 for position 0 and index 1
            // otherwise, and info stores position + 1, so 0 becomes 1 and 1 becomes 2, matching
            // showContent's rule that a stored 1 means the first label.
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (replayVideoTypeId == 0) {
                            playback_type_choose_tv.setText(replayVideoTypes.get(0));
                        } else {
                            playback_type_choose_tv.setText(replayVideoTypes.get(1));
                        }
                        info.setReplay_video_type(replayVideoTypeId + 1);
                    }
                }, 3);

            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }

        // Closes the dialog here only after a share-member list has also arrived; before that, the
        // 2031, 2030, 4007 and 4008 branches close it through their own dismiss calls.
        if ((canCloseDialog & REQUEST_SHARE_LIST) != 0) {
            dismissProgressDialog();
        }
    }


    /**
     * Builds "available/total" with a G suffix from the card capacities. With total 32 and
     * available 10 it shows "10G/32G", and with cardFormat true it shows "32G/32G". Within this
     * class, this is also the only place that makes the advanced and storage sections visible.
     */
    private void refreshOther(boolean cardFormat) {
        String total = deviceNativeInfo.getTfCardTotalCap() + "G";
        String subscribe = deviceNativeInfo.getTfCardAvlCap() + "G";
        if (cardFormat) {
            subscribe = total;
        }
        mStorageTotal.setText(subscribe + "/" + total);
        mAdvancedSettingLinear.setVisibility(View.VISIBLE);
        mStorageSettingLinear.setVisibility(View.VISIBLE);
    }

    //加载告警周期
    private void loadingMotdata() {
        // Shows the day's slots only while the alarm switch is on. A null slot list leaves the row
        // as it was, and weekDay selects both the label and the schedule.
        if (mAlarmSwitch.isChecked()) {
            mAlarmWeekTv.setText(weeks.get(weekDay));
            List<Motdata.AlarmTime> time = deviceNativeInfo.getMotdata().get(weekDay).getTime();
            if (time != null) {
                alarmAdapter.setData(time);
                mAlarmWeekLl.setVisibility(View.VISIBLE);
            }
        } else {
            mAlarmWeekLl.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus's default thread mode delivers on the posting thread, so the count reaches the view
     * through BitdogInterface.post instead of directly. The count is "0" for a null or empty list.
     * The dialog then closes only if the device-reply bit is already set.
     */
    @Subscribe
    public void getShareMember(MemberList memberList) {
        canCloseDialog = canCloseDialog | REQUEST_SHARE_LIST;
        if (memberList == null) {
            if ((canCloseDialog & REQUEST_DEVICE_INFO) != 0) {
                dismissProgressDialog();
            }
            return;
        }
        if (memberList.getResultCode() == 0) {
            members = memberList.getMembers();
            String listSize = "0";
            if (members != null && members.size() > 0) {
                int size = members.size();
                listSize = String.valueOf(size);
            }
            String finalListSize = listSize;
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mDeviceShare.setText(finalListSize);
                }
            }, 3);

        } else {
            handleError(memberList.getResultCode(), memberList.getCmd(), memberList.getErrMsg());
        }
        if ((canCloseDialog & REQUEST_DEVICE_INFO) != 0) {
            dismissProgressDialog();
        }
    }
    /**
     * Stores any non-null DeviceNativeInfo event as the current state without redrawing; the next
     * redraw or click handler reads it.
     */
    @Subscribe
    public void getDeviceNativeInfo(DeviceNativeInfo deviceNativeInfo) {
        if (deviceNativeInfo != null) {
            this.deviceNativeInfo = deviceNativeInfo;
        }
    }

    /**
     * Reads only the given object. The motion section is shown when control is supported, with the
     * switch set from motDetOn and the area row shown only when area alarm data exists; otherwise
     * the section is hidden.
     */
    private void updateDevicedata(DeviceNativeInfo deviceNativeInfo) {
        if (deviceNativeInfo.isSupportMotDetOn()) {/*能否可以控制告警*/
            mDeviceInfoLl.setVisibility(View.VISIBLE);
            findViewById(R.id.detection_setting).setVisibility(View.VISIBLE);
            if (deviceNativeInfo.isMotDetOn()) {/*已打开告警*/
                mAlarmSwitch.setChecked(true);
            } else {/*未打开告警*/
                mAlarmSwitch.setChecked(false);
            }
            if (deviceNativeInfo.getAreaAlarm() != null) {
                mAlarmAreaLl.setVisibility(View.VISIBLE);
            } else {
                mAlarmAreaLl.setVisibility(View.GONE);
            }
        } else {
            mDeviceInfoLl.setVisibility(View.GONE);
            findViewById(R.id.detection_setting).setVisibility(View.GONE);
        }
        // The current mode is an index into faceModes, not a mode value: with faceModes [0, 1, 3]
        // and current index 2, the label is the one for mode 3. The attribute row is shown only
        // for smart device type 2 and is never hidden again here.
        if (deviceNativeInfo.getFaceModes() != null) {
            mAiSetting.setVisibility(View.VISIBLE);
            mAiFaceLl.setVisibility(View.VISIBLE);
            mCurrentModeTx.setText(intReplaceStringFaseMode(deviceNativeInfo.getFaceModes().get(deviceNativeInfo.getCurrentFaceMode())));
            if (deviceNativeInfo.getSmartDeviceType() == 2) {
                mAiFaceAttrToDeviceLl.setVisibility(View.VISIBLE);
            }
        }
        // Push-image support 0 shows the on/off switch, and 1 shows the interval row, where an
        // interval of 0 reads as "close". Any other value hides the whole push section.
        if (deviceNativeInfo.isSupportPushImage() == 0) {//老设备
            mDevicePushImage.setVisibility(View.VISIBLE);
            mOldPush.setVisibility(View.VISIBLE);
            mNewPush.setVisibility(View.GONE);

            if (deviceNativeInfo.isPushImage()) {//是否开启推图
                mPushSwitch.setChecked(true);
            } else {
                mPushSwitch.setChecked(false);
            }
        } else if (deviceNativeInfo.isSupportPushImage() == 1) {//新设备
            mDevicePushImage.setVisibility(View.VISIBLE);
            mOldPush.setVisibility(View.GONE);
            mNewPush.setVisibility(View.VISIBLE);
            ((TextView) mNewPush.getChildAt(0)).setText(getString(R.string.push_image) + "(min)");//设置推图的文本

            if (deviceNativeInfo.getCurrentPushTime() == 0) {
                mPushTime.setText(getString(R.string.close));
            } else {
                mPushTime.setText(deviceNativeInfo.getCurrentPushTime() + "");
            }
        } else {
            mDevicePushImage.setVisibility(View.GONE);
        }
    }

    private void showShare() {
        mDeviceShareRelay.setVisibility(View.VISIBLE);
        mDeviceShareView.setVisibility(View.VISIBLE);
    }

    /**
     * Also sets weekDay to today, and this runs before initData and any reply, so the first
     * schedule drawn is today's.
     */
    private void initRecycleView() {
        alarm_time_select_recy = findViewById(R.id.alarm_time_select_recy);
        alarm_time_select_recy.setHasFixedSize(true);
        alarm_time_select_recy.setNestedScrollingEnabled(false);
        alarmAdapter = new AlarmTimeSelectAdapter(this);
        alarm_time_select_recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        alarm_time_select_recy.setAdapter(alarmAdapter);
        weekDay = DateToWeekUtil.DataToWeek();//获取今天周几
        // A tapped slot opens the time picker with that slot's current start and end. selectType 1
        // picks the normal motion schedule and any other value the smart-event schedule, both for
        // the day in weekDay; clickSmartTime remembers the choice for setTime.
        alarmAdapter.chooseTimeClickListener(new AlarmTimeSelectAdapter.SelectTimeClickListener() {
            @Override
            public void onItemClick(int opsition, int selectType) {
                //普通告警
                if (selectType == 1) {
                    clickSmartTime = false;
                    alarmTime1 = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                    if (alarmTime1 != null) {
                        String pushTimeSt = alarmTime1.get(opsition).getMotst(); //一周每天的时间
                        String pushTimeEt = alarmTime1.get(opsition).getMotet();
                        showTimePickerPop(pushTimeSt, pushTimeEt, opsition);
                    }
                } else {
                    clickSmartTime = true;
                    alarmTime2 = deviceNativeInfo.getSmartdata().get(weekDay).getTime();//智能事件的时间
                    if (alarmTime2 != null) {
                        String pushTimeSt = alarmTime2.get(opsition).getSmartst(); //一周每天的时间
                        String pushTimeEt = alarmTime2.get(opsition).getSmartet();
                        showTimePickerPop(pushTimeSt, pushTimeEt, opsition);
                    }
                }
            }
        });
    }

    private void showContent() {
        mDeviceType.setText(info.getDeviceDetatilTypeName());
        mSerialNumber.setText(info.getEqupId());
        // Online state comes only from the intent's info. isDeviceOn gates the alarm switch and
        // the remote query in onResume, and no reply updates it.
        if ("1".equals(info.getIfOnLine())) {//在线
            isDeviceOn = true;
            mDeviceStatus.setText(getString(R.string.on_line));
            mDeviceStatusImg.setBackgroundResource(R.drawable.device_online_status);
        } else {//离线
            isDeviceOn = false;
            mDeviceStatus.setText(getString(R.string.off_line));
            mDeviceStatusImg.setBackgroundResource(R.drawable.device_offline_status);
        }
        mDeviceName.setText(info.getDeviceName());
        mDeviceGroup.setText(info.getCateName());
        // The service section appears only when cloud storage can be bought, and the cloud video
        // row only when cloud storage is already in use; category "1" skips both.
        if (!info.getCateId().equals("1")) {
            if ("1".equals(info.getCanUseCloudStorage())) { //可以购买
                mServiceLinear.setVisibility(View.VISIBLE);
                if ("1".equals(info.getUseCloudStorage())) { //是否已购买云存储
                    mCloudVideo.setVisibility(View.VISIBLE);
                    findViewById(R.id.service_line_view).setVisibility(View.VISIBLE);
                }
            }
        }
        // An alarm change is sent only while the device is online. Offline, a toast is shown and
        // the switch is left where the user put it.
        mAlarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (!isDeviceOn) {//设备不在线
                    ToastUtils.ToastMessage(IpcDeviceDetailActivity.this, getString(R.string.device_is_off));
                } else {
                    setDeviceType = SET_ALARM;
                    setDeviceSetting(isChecked);
                }
            }
        });
        // The push switch sends its request without checking whether the device is online.
        mPushSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setDeviceType = SET_PUSH_IMAGE;
                setPushImageSetting(isChecked);
            }
        });
        // replayCodeId is used directly as an index into codingType, so the rate stored in info
        // has to fall inside that list.
        replayCodeId = info.getReplay_data_rate();
        KLog.getInstance().d("requestDeviceInfo---replayCodeId----%s", replayCodeId).print();
        //回放信息的显示
        code_stream_tv.setText(codingType.get(replayCodeId));
        replayVideoTypeId = info.getReplay_video_type();
        KLog.getInstance().d("requestDeviceInfo---replayVideoTypeId----%s", replayVideoTypeId).print();
        // A stored video type of 1 shows the first label, and any other value shows the second.
        if (replayVideoTypeId == 1) {
            playback_type_choose_tv.setText(replayVideoTypes.get(0));
        } else {
            playback_type_choose_tv.setText(replayVideoTypes.get(1));
        }
    }

    /**
     * 升级版本
     */
    private void showDownloadPop() {
        // Only one upgrade popup at a time. Confirming shows the progress dialog and calls
        // updateVersion, whose answer arrives as an ordinary 1002 result.
        if ((downloadPopup != null) && (downloadPopup.isShowing())) {
            return;
        }
        downloadPopup = (DownloadPopup) new DownloadPopup(IpcDeviceDetailActivity.this).createPopup();
        downloadPopup.setTitleText(deviceNativeInfo.getNewVersion());
        downloadPopup.tipContent();
        downloadPopup.setTipLog(getString(R.string.update_version));
        downloadPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                downloadPopup.dismiss();
                updateVersion();
            }
        });
        downloadPopup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPopup.dismiss();
            }
        });
        if (downloadPopup != null && !downloadPopup.getPopupWindow().isShowing()) {
            downloadPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        List<String> strings;
        switch (v.getId()) {
            case R.id.device_name_relay:
                showEditPop();
                break;
            case R.id.encoding_format_rel: //编码格式
                // Offers the first N names of codeFormatId, where N is the number of streams; two
                // streams offer only the first two. Choosing one only changes streamPosition on
                // this screen.
                stream = deviceNativeInfo.getStream();
                if ((stream == null) || (stream.size() == 0)) {
                    return;
                }
                strings = new ArrayList<>(Arrays.asList(codeFormatId).subList(0, stream.size()));
                showCodingFormatPop(POP_CODE_FORMAT_SHOW, strings);
                break;
            case R.id.coding_type_rel: //编码类型,子码流小的时候没有
                // The code-type options come straight from the device's exist_code_type list, and
                // nothing opens when that list is empty.
                List<String> exist_code_type = deviceNativeInfo.getEnable().getExist_code_type();
                if ((exist_code_type == null) || (exist_code_type.size() == 0)) {
                    return;
                } else {
                    strings = exist_code_type;
                }
                showCodingFormatPop(POP_CODE_TYPE_SHOW, strings);
                break;
            case R.id.resolution_rel: //分辨率
                // Resolution options belong to the stream at streamPosition. An out-of-range
                // position or an empty list opens nothing.
                if ((deviceNativeInfo.getStream() == null) || (streamPosition >= deviceNativeInfo.getStream().size())
                        || (streamPosition < 0)) {
                    strings = null;
                } else {
                    strings = deviceNativeInfo.getStream().get(streamPosition).getResolution();
                }
                if ((strings == null) || (strings.size() == 0)) {
                    return;
                }
                showCodingFormatPop(POP_RESOLUTION_SHOW, strings);
                break;
            case R.id.group_relay: //所属分组
                // Group editing is offered only for categories other than "1"; the new group name
                // comes back through onActivityResult with CHANGE_DEVICE_GROUP_REQUEST.
                if (!info.getCateId().equals("1")) {
                    Intent intent = new Intent(this, DeviceGroupEditActivity.class);
                    intent.putExtra("check_type", 1);
                    intent.putExtra("group_name", mDeviceGroup.getText());
                    intent.putExtra("equip_id", info.getEqupId());
                    startActivityForResult(intent, CHANGE_DEVICE_GROUP_REQUEST);
                }
                break;
            case R.id.graphics_quality_rel:
                showCodingFormatPop(POP_QUALITY_SHOW, new ArrayList<>(Arrays.asList(qualityId)));
                break;
            case R.id.playback_coding_linear:
                showCodingFormatPop(POP_REPLAY_CODE_TYPE_SHOW, codingType);
                break;
            case R.id.playback_type_linear: //回放信息中的视频类型
                List<String> lists = new ArrayList<>();
                lists.add(replayVideoTypes.get(0));
                lists.add(replayVideoTypes.get(1));
                showCodingFormatPop(POP_REPLAY_VIDEO_TYPE_SHOW, lists); //显示回放视频类型的弹出框
                break;
            case R.id.device_share_relay: //管理成员
                Action.startDeviceShareMemberActivity(this, info);
                break;
            case R.id.alarm_week_select: //移动侦测周选择
                // selectType 2 makes the week popup change weekDay and reload that day's slots;
                // nothing is sent to the device.
                selectType = 2;
                showChannelPop(selectType, weeks);
                break;
            case R.id.card_format: //格式化
                // Format, reset and restart all require the device credentials to be entered again
                // in the account popup, which passes the action type on to factoryReset.
                showAccountPop(CARD_FORMAT);
                break;
            case R.id.factory_reset: //复原出厂设置
                showAccountPop(FACTORY_RESET);
                break;
            case R.id.restart_device: //重启设备
                showAccountPop(RESTART_DEVICE);
                break;
            // The cancel and sure buttons are shared by three popups, so `type`, set when each
            // popup was shown, decides which popup to close and what to send.
            case R.id.cancel:
                if (type == 1) {
                    unBindPop.dismiss();
                } else if (type == 2) {
                    editPopup.dismiss();
                }

                break;
            case R.id.sure:
                if (type == 1) {
                    unBindDevice();
                    unBindPop.dismiss();
                } else if (type == 2) {
                    // An empty name keeps the popup open with a toast; an unchanged name closes it
                    // without sending anything.
                    newDevicename = editPopup.getEditText();
                    if (TextUtils.isEmpty(newDevicename)) {
                        ToastUtils.ToastMessage(IpcDeviceDetailActivity.this, getString(R.string.set_device_name_tips));
                        return;
                    }
                    if (info.getDeviceName().equals(newDevicename)) {
                        editPopup.dismiss();
                        return;
                    }
                    changeDeviceName(newDevicename);
                    editPopup.dismiss();
                } else if (type == 4) {
                    // setTime still reads the chosen start and end from timePop after this
                    // dismissal.
                    timePop.dismiss();
                    setTime();
                }
                break;
            case R.id.cloud_video:
                Action.startCloudVideoActivity(this, info.getEqupId(), "1");
                break;
            case R.id.service_privilege:
                Action.startCloudDeviceActivity(this, info, 1);
                break;
            case R.id.update_device://设备软件升级
                // The upgrade popup opens only when the update badge is visible, which happens
                // when the last parameter reply had check status 1.
                if (findViewById(R.id.update_image).getVisibility() == View.VISIBLE) {
                    showDownloadPop();
                } else {
                    ToastUtils.ToastMessage(this, getString(R.string.new_version));
                }
                break;
            case R.id.new_push: // 推图时间
                // Each push interval of 0 is listed as "close" and the others as numbers. The
                // chosen position, not the minutes, is sent as push_time_subscript.
                selectType = 4;
                List<String> strings1 = new ArrayList<>();
                List<Integer> pushTimes = deviceNativeInfo.getPushTimes();
                for (int i = 0; i < pushTimes.size(); i++) {
                    if (pushTimes.get(i) == 0) {
                        strings1.add(getString(R.string.close));
                    } else {
                        strings1.add(pushTimes.get(i) + "");
                    }
                }
                showChannelPop(selectType, strings1);
                break;
            case R.id.alarm_area_ll: //告警区域
                Action.startAlarmAreaActivity(this, deviceNativeInfo, null, info);
                break;
            case R.id.ai_face_ll: //人脸识别设置
                // Lists a label for each face mode; the tapped position is sent as face_mode.
                if ((deviceNativeInfo != null) && (deviceNativeInfo.getFaceModes() != null)) {
                    List<Integer> faceModes = deviceNativeInfo.getFaceModes();
                    List<String> strings2 = new ArrayList<>();
                    for (int i = 0; i < faceModes.size(); i++) {
                        strings2.add(intReplaceStringFaseMode(faceModes.get(i)));
                    }
                    showCodingFormatPop(POP_FACE_MODE_SHOW, strings2);
                }
                break;
            case R.id.ai_face_attr_to_device_ll:
                Action.startAiFaceAttrToDeviceActivity(this, info);
                break;
            default:
                break;
        }
    }

    /**
     * Maps modes 0 to 3 to their labels; any other value gives an empty string.
     */
    private String intReplaceStringFaseMode(int faceMode) {
        switch (faceMode) {
            case 0:
                return getString(R.string.no);
            case 1:
                return getString(R.string.capture);
            case 2:
                return getString(R.string.compared);
            case 3:
                return getString(R.string.all);
            default:
                return "";
        }
    }

    //设备升级命令
    private void updateVersion() {
        // Asks the device to upgrade by sending device_update true on channel 0. The 1002 reply is
        // handled like any other set reply, using whatever setDeviceType is pending.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", info.getLocalUser());
            jsonObject.put("device_id", info.getEqupId());
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", info.getLocalPwd());
            jsonObject.put("channel", 0);
            jsonObject.put("device_update", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(1002, jsonObject.toString(), 1);
    }

    /*
         * type 0 -复原出厂设置
         * type 1 -重启设备
         * type 2 -SD卡格式化
         * */
    private void factoryReset(final int type) {
        //使用jsonobject对象传参数
        JSONObject jsonObject = new JSONObject();
        // Sends one flag per action. Only a card format sets setDeviceType, so that its reply
        // redraws storage; reset and restart replies go through the general restart check in the
        // 1002 branch.
        try {
            jsonObject.put("dev_username", info.getLocalUser());
            jsonObject.put("device_id", info.getEqupId());
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", info.getLocalPwd());
            jsonObject.put("channel", 0);
            if (type == FACTORY_RESET) {
                jsonObject.put("factory_reset", true);
            } else if (type == RESTART_DEVICE) {
                jsonObject.put("restart", true);
            } else if (type == CARD_FORMAT) { //SD卡格式化
                setDeviceType = SET_CARD_FORMAT;
                jsonObject.put("tfCardFormat", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The exec result is not checked here; the caller already opened the progress dialog
        // before calling.
        BitdogInterface.getInstance().exec(1002, jsonObject.toString(), 1);
        // The account popup closes after the send, whether or not the request went out.
        if (accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    /**
     * The native session for this device is dropped before the three-second countdown to closing
     * the screen starts.
     */
    private void deviceRestartEnd() {
        ToastUtils.ToastMessage(this, getString(R.string.device_restart_tips));
        NativeMediaPlayer.JniDeleteDevSession(info.getEqupId());
        timer.start();
    }

    private void setTime() { //设置告警时间
        setDeviceType = SET_TIME; //设置告警时间
        // Times are compared as HHmm integers, and start must be before end unless start is 00:00.
        // For example 08:30 to 07:00 gives 830 >= 700 and is rejected, while 00:00 to 00:00 passes
        // because of that exception. The SET_TIME mark above stays even when the check rejects the
        // times.
        if ((Integer.valueOf((timePop.getStartTimeText()).replace(":", "")) >= Integer.valueOf(timePop.getEndTimeText().replace(":", ""))) && (!(timePop.getStartTimeText().replace(":", "").equals("0000")))) {
            ToastUtils.ToastMessage(this, getString(R.string.time_error));
        } else {
            String startTimeText = timePop.getStartTimeText();
            String endTimeText = timePop.getEndTimeText();

            List<Motdata.AlarmTime> time = new ArrayList<>();//一周每天的时间
            List<Smartdata.SmartTime> smartime = new ArrayList<>();//一周每天的智能时间
            // The edit is made in place on the list held by deviceNativeInfo, so the new times are
            // in the local model before the device answers. When schedule data is missing or
            // alarms are off, the list stays empty and the send step below shows a failure toast
            // and returns.
            if (!clickSmartTime) {//点击了普通告警时间
                if ((deviceNativeInfo.getMotdata() != null) && (deviceNativeInfo.isMotDetOn())) {//有告警数据才能改
                    time = deviceNativeInfo.getMotdata().get(weekDay).getTime();  //表示已经确定，接下来只是修改而已
                    time.get(schedulId).setMotst(startTimeText); //开始事件
                    time.get(schedulId).setMotet(endTimeText);  //结束时间
                    hasMotData = true;
                }
            } else {
                if ((deviceNativeInfo.getSmartdata() != null) && (deviceNativeInfo.isMotDetOn())) {//有告警数据才能改
                    smartime = deviceNativeInfo.getSmartdata().get(weekDay).getTime();  //表示已经确定，接下来只是修改而已
                    smartime.get(schedulId).setSmartst(startTimeText); //开始事件
                    smartime.get(schedulId).setSmartet(endTimeText);  //结束时间
                }

            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_id", info.getEqupId());
                jsonObject.put("dev_username", info.getLocalUser());
                jsonObject.put("cmd_type", "channel_info");
                jsonObject.put("cmd", "cmd_set_param");
                // The whole day's slot list is sent, not only the edited slot. An end of "23:59"
                // goes out as "24:00", so a slot shown as 22:00-23:59 reaches the device as
                // 22:00-24:00.
                if (!clickSmartTime) {
                    JSONArray jsonArray = new JSONArray();
                    if (time != null && time.size() != 0) {
                        for (int i = 0; i < time.size(); i++) {
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("motst", time.get(i).getMotst());
                            if (time.get(i).getMotet().equals("23:59")) {
                                jsonObject1.put("motet", "24:00");
                            } else {
                                jsonObject1.put("motet", time.get(i).getMotet());
                            }
                            jsonArray.put(jsonObject1);
                        }
                        jsonObject.put("time", jsonArray);
                    } else {
                        ToastUtils.ToastMessage(this, getString(R.string.request_device_info_failed));
                        return;
                    }
                } else {
                    if (smartime != null && smartime.size() != 0) {
                        //一个星期每天的事件的时间，这个是智能事件的时间
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < smartime.size(); i++) {
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("smartst", smartime.get(i).getSmartst());
                            if (smartime.get(i).getSmartet().equals("23:59")) {
                                jsonObject1.put("smartet", "24:00");
                            } else {
                                jsonObject1.put("smartet", smartime.get(i).getSmartet());
                            }
                            jsonArray.put(jsonObject1);
                        }
                        jsonObject.put("time", jsonArray);
                    } else {
                        ToastUtils.ToastMessage(this, getString(R.string.request_device_info_failed));

                        return;
                    }

                }

                jsonObject.put("channel_id", 0);
                jsonObject.put("dev_passwd", info.getLocalPwd());
                jsonObject.put("channel", 0);
                // week_day names the day this list belongs to. Under SET_TIME the reply's schedule
                // replaces the stored one and that day's slots are loaded into the adapter.
                jsonObject.put("week_day", weekDay);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Result result = BitdogInterface.getInstance().exec(1002, jsonObject.toString(), 1);
            if (result.getExecResult() == 0) {
                showProgressDialog();

            }
        }

    }

    private void showUnBindPop() {
        // `type` is set to 1 before showing, so the shared sure handler unbinds. The warning text
        // is different when cloud storage is in use.
        type = 1;
        unBindPop = (LoginOutPop) new LoginOutPop(this).createPopup();
        if ("1".equals(info.getUseCloudStorage())) {//已购买云存储
            unBindPop.setContentText(getString(R.string.ensuredelete_isVIP));

        } else {
            unBindPop.setContentText(getString(R.string.ensuredelete));
        }
        unBindPop.cancelTextOnClickListener(this)
                .sureTextOnClickListener(this);
        unBindPop.showAtLocation(findViewById(R.id.device_detail_layout), Gravity.CENTER, 0, 0);
    }

    /**
     * 选择时间
     *
     * @param pushTimeEt
     */
    private void showTimePickerPop(String pushTimeSt, String pushTimeEt, int position) {
        // Records `type` 4 and the slot index, so the shared sure handler calls setTime for this
        // slot.
        type = 4;
        schedulId = position;
        timePop = (DoubleDatePickerPopup) new DoubleDatePickerPopup(this, pushTimeSt, pushTimeEt)
                .createPopup();
        timePop.sureTextOnClickListener(this);
        timePop.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    private void showAccountPop(final int action_type) {

        // While a popup is already showing, a second request is ignored and the first action type
        // stays in effect.
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        accountPopup = (AccountPopup) new AccountPopup(IpcDeviceDetailActivity.this).createPopup();
        accountPopup.setTitleText(info.getEqupId());
        accountPopup.setAccount(info.getLocalUser());
        // isDirect decides whether the account field can be edited.
        accountPopup.setAccountEnable(info.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountPopup.getAccount().trim();
                String password = accountPopup.getPassword().trim();

                if (TextUtils.isEmpty(account)) {
                    ToastUtils.ToastMessage(IpcDeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.account).requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.ToastMessage(IpcDeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.password).requestFocus();
                    return;
                }
                // In CKECK_PWD mode the entered credentials are sent as local_user and local_pwd
                // with command 2036, quoted by JSONObject.quote, and the reply closes the screen
                // on success. Every other action only compares the entries with info's stored
                // credentials on the phone, runs factoryReset on a match and sends nothing on a
                // mismatch.
                if (action_type == CKECK_PWD) {
                    Result result = BitdogInterface.getInstance().exec(2036, String.format("{\"device_id\":\"%s\",\"local_user\":%s,\"local_pwd\":%s}", info.getEqupId(), JSONObject.quote(account), JSONObject.quote(password)), 1);
                    if (result.getExecResult() == 0) {
                        showProgressDialog();

                    }
                    accountPopup.dismiss();
                } else {
                    if (account.equals(info.getLocalUser()) && password.equals(info.getLocalPwd())) {
                        showProgressDialog();

                        factoryReset(action_type);
                    } else {
                        ToastUtils.ToastMessage(IpcDeviceDetailActivity.this, getString(R.string.device_account_password_error));
                    }
                }
            }
        });
        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing()) {
            accountPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        }
    }

    /**
     * 2 selects the week popup and 4 the push-interval popup; onClick stores it here and passes it
     * to showChannelPop as its type.
     */
    private int selectType; //例如分组

    /**
     * Each call builds a new popup. Types 2 and 3 share the week title, but only types 2 and 4 act
     * on a tap.
     */
    private void showChannelPop(final int type, final List<String> strings) {

        channelSelectPopup = (ChannelSelectPopup) new ChannelSelectPopup(IpcDeviceDetailActivity.this, strings).createPopup();
        switch (type) {
            case 2:// 显示周选择
            case 3:
                channelSelectPopup.setTitleText(getString(R.string.week));
                break;
            case 4:// 显示推图时间
                channelSelectPopup.setTitleText(getString(R.string.push_time_setting));
                break;
            default:
                break;
        }
        channelSelectPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        channelSelectPopup.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                channelSelectPopup.dismiss();

                if (type == 2) { //选择星期
                    // Choosing a week only changes local state and redraws; no request is sent.
                    weekDay = position;
                    mAlarmWeekTv.setText(strings.get(position));
                    loadingMotdata();

                } else if (type == 4) {//推图的时间
                    // The label changes before the device answers. setDeviceType is not set here,
                    // so the reply is handled by whatever mark is pending.
                    mPushTime.setText(strings.get(position));
                    setCodingParameters(position, POP_PUSH_TIME_INDEX);
                }
            }
        });
    }

    /**
     * 显示编辑弹出框
     */
    private void showEditPop() {
        type = 2;
        editPopup = (EditPopup) new EditPopup(IpcDeviceDetailActivity.this).createPopup();
        editPopup.setTitleText(getString(R.string.device_name));
        editPopup.setEditHint(getString(R.string.set_device_name_tips));
        // Pre-fills the name as shown on screen, which includes an earlier successful rename.
        editPopup.setNameEdit(mDeviceName.getText().toString());
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == CHANGE_DEVICE_GROUP_REQUEST) { //设备组发生改变
                String change_group_only = data.getStringExtra(DeviceGroupEditActivity.CHANGE_GROUP_KEY);
                if (change_group_only != null) {
                    mDeviceGroup.setText(change_group_only);
                }
            } else if (requestCode == CHANGE_DEVICE_CHANNEL_REQUEST) { //重命名
                Bundle bundle = data.getBundleExtra("change_channel_name");
                if (bundle == null) {
                    return;
                }
                // Replaces info with the bundled object; nothing is redrawn here.
                info = (EqupInfo) bundle.getSerializable("info");
            }
        }
    }

    /**
     * Takes the stream at streamPosition into deviceStream, which keeps its earlier value when the
     * position is out of range. It then draws the format name, code type, resolution, frame rate
     * and quality. setCodeType has to run before setResolutionText, because the latter reads
     * h264_type_tv to detect MJPEG on the first stream.
     */
    private void showCodingParams() {
        mAllCodingLinear.setVisibility(View.VISIBLE);
        if ((deviceNativeInfo.getStream() == null) || (deviceNativeInfo.getStream().size() == 0)) {
            resolution_rel.setVisibility(View.GONE);//没有码流就不显示分辨率
        }
        if ((deviceNativeInfo.getStream() == null) || (streamPosition >= deviceNativeInfo.getStream().size())
                || (streamPosition < 0)) {
            resolution_rel.setVisibility(View.GONE);
        } else {
            resolution_rel.setVisibility(View.VISIBLE);
            deviceStream = deviceNativeInfo.getStream().get(streamPosition); //码流信息

        }
        enable = deviceNativeInfo.getEnable();
        code_type = enable.getNow_code_type();
        encoding_format_id.setText(codeFormatId[streamPosition]);
        setCodeType(code_type);
        setResolutionText();
        setFrameRate(deviceStream);//设置帧率
        // The stream's quality value is used directly as an index into qualityId.
        graphics_quality_tv.setText(qualityId[deviceStream.getQuality()]);
        // The listener is registered again on every redraw. A toggle marks SET_CODE_ENABLE and
        // sends the new isopen state.
        h264_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setDeviceType = SET_CODE_ENABLE;
                setH264Switch(isChecked);
            }
        });
    }

    private void setResolutionText() {
        // For the first stream using MJPEG the label is fixed at 1920*1080, the row is disabled
        // and its arrow hidden. Otherwise the label is the entry of the stream's resolution list
        // at now_resolution.
        if (("MJPEG".equals(h264_type_tv.getText().toString()) && (streamPosition == 0))) {//第一个码流（默认是主码
            // 流），并且是MJPEG编码格式就不能修改分辨率
            findViewById(R.id.resolution_image).setVisibility(View.GONE);
            resolution_rel.setEnabled(false);
            resolution_tv.setText("1920*1080");
        } else {
            findViewById(R.id.resolution_image).setVisibility(View.VISIBLE);
            resolution_rel.setEnabled(true);
            List<String> resolution = deviceStream.getResolution();
            int nowResolution = deviceStream.getNow_resolution();
            resolution_tv.setText(resolution.get(nowResolution));
        }
    }


    //设置编码类型
    private void setCodeType(int code_type) {
        // The code-type label uses the current type, and the check label adds "+", giving for
        // example "H264" and "H264+". The plus row shows only when the device supports it; an
        // empty type list leaves both labels unchanged.
        List<String> exist_code_type = deviceNativeInfo.getEnable().getExist_code_type();
        if ((exist_code_type == null) || (exist_code_type.size() == 0)) {
            return;
        } else {
            h264_type_tv.setText(exist_code_type.get(code_type));
            h264_check_tv.setText(exist_code_type.get(code_type) + "+");
            if (enable != null) {
                if (enable.isIssupport()) {
                    h264_ll.setVisibility(View.VISIBLE);
                    h264_switch.setChecked(enable.isIsopen());
                } else {
                    h264_ll.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * The seek bar's maximum is the total rate, so a total of 25 with a current rate of 15 shows
     * "15/25". Dragging to 0 shows and sends 1, because seekBarProgress is raised to at least 1.
     */
    private void setFrameRate(DeviceStream stream) {
        FrameRate frame_rate = stream.getFrame_rate();
        final String total = String.valueOf(frame_rate.getTotle_rate());
        final String now_rate = String.valueOf(frame_rate.getNow_rate());
        rate_seekbar.setMax(frame_rate.getTotle_rate());
        rate_seekbar.setProgress(frame_rate.getNow_rate());
        rate_tv.setText(now_rate + "/" + total);
        rate_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarProgress = progress;
                if (seekBarProgress == 0) {
                    seekBarProgress = 1;
                }
                rate_tv.setText(seekBarProgress + "/" + total);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The rate is sent only when the finger is lifted, marked SET_CODE_STREAM so that
                // the reply redraws the streams.
                setDeviceType = SET_CODE_STREAM;
                setFrameRateProgress(seekBarProgress);
            }
        });
    }

    private void setFrameRateProgress(int progress) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", info.getLocalUser());
            jsonObject.put("device_id", info.getEqupId());
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", info.getLocalPwd());
            jsonObject.put("channel", 0);
            // "stream" carries streamPosition so the new rate applies to the stream on screen.
            jsonObject.put("stream", streamPosition);
            jsonObject.put("now_rate", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(1002, jsonObject.toString(), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();

        }
    }

    private void setH264Switch(boolean isChecked) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", info.getLocalUser());
            jsonObject.put("device_id", info.getEqupId());
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            // Sends enable true with isopen carrying the switch state. Unlike the other setters,
            // the exec result is not checked and no progress dialog opens, though the reply is
            // still handled under SET_CODE_ENABLE.
            jsonObject.put("enable", true);
            jsonObject.put("dev_passwd", info.getLocalPwd());
            jsonObject.put("channel", 0);
            jsonObject.put("isopen", isChecked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(1002, jsonObject.toString(), 1);
    }

    /**
     * Sends the common cmd_set_param header plus one field chosen by type; resolution and quality
     * also carry streamPosition. An unknown type sends the header alone.
     */
    private void setCodingParameters(int position, int type) {// 完成码流选择，质量选择的设置
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("dev_username", info.getLocalUser());
            jsonObject.put("device_id", info.getEqupId());
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", info.getLocalPwd());
            jsonObject.put("channel", 0);

            switch (type) {
                case POP_CODE_TYPE_SHOW: //编码类型
                    jsonObject.put("enable", true);
                    jsonObject.put("now_code_type", position);
                    break;
                case POP_RESOLUTION_SHOW: //分辨率
                    jsonObject.put("stream", streamPosition);
                    jsonObject.put("now_resolution", position);
                    break;
                case POP_QUALITY_SHOW:
                    jsonObject.put("stream", streamPosition);
                    jsonObject.put("quality", position);
                    break;
                case POP_PUSH_TIME_INDEX:
                    jsonObject.put("push_time_subscript", position);
                    break;
                case POP_FACE_MODE_SHOW:
                    jsonObject.put("face_mode", position);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(1002, jsonObject.toString(), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * chooseType fixes both the popup title and what a tap does; a new popup is built on each
     * call.
     */
    private void showCodingFormatPop(final int chooseType, List<String> list) {

        //初始化codeFormatPop弹出框
        codeFormatPop = (ChannelSelectPopup) new ChannelSelectPopup(IpcDeviceDetailActivity.this, list).createPopup();
        switch (chooseType) {
            case POP_CODE_FORMAT_SHOW: //编码格式
                codeFormatPop.setTitleText(getString(R.string.encoding_format));
                break;
            case POP_CODE_TYPE_SHOW: //编码类型
                codeFormatPop.setTitleText(getString(R.string.coding_type));
                break;
            case POP_RESOLUTION_SHOW: //分辨率
                codeFormatPop.setTitleText(getString(R.string.resolution));
                break;
            case POP_REPLAY_CODE_TYPE_SHOW: //设置回放的码流
                codeFormatPop.setTitleText(getString(R.string.video_standard));
                break;
            case POP_REPLAY_VIDEO_TYPE_SHOW: //设置回放视频的类型
                codeFormatPop.setTitleText(getString(R.string.video_type));
                break;
            case POP_FACE_MODE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.face_mode));
                break;
        }
        codeFormatPop.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        codeFormatPop.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                codeFormatPop.dismiss();
                switch (chooseType) {
                    case POP_CODE_FORMAT_SHOW: //编码格式,如高清流
                        // Choosing a format only redraws the section for another stream; no
                        // request is sent.
                        streamPosition = position;
                        showCodingParams();
                        break;
                    case POP_CODE_TYPE_SHOW: //编码类型，如H264
                        setDeviceType = SET_CODE_ENABLE;
                        setCodingParameters(position, POP_CODE_TYPE_SHOW);
                        break;
                    case POP_RESOLUTION_SHOW: //分辨率
                        setDeviceType = SET_CODE_STREAM;
                        setCodingParameters(position, POP_RESOLUTION_SHOW);
                        break;
                    case POP_QUALITY_SHOW:
                        setDeviceType = SET_CODE_STREAM;
                        setCodingParameters(position, POP_QUALITY_SHOW);
                        break;
                    case POP_REPLAY_CODE_TYPE_SHOW://回放码流
                        // The index is stored before the request so that the 4007 and 4008 reply
                        // handlers can set the label and info from it.
                        replayCodeId = position;
                        setReplayCodeType(position);
                        break;
                    case POP_REPLAY_VIDEO_TYPE_SHOW://回放视频类型
                        replayVideoTypeId = position;
                        setReplayVideoType(position);
                        break;
                    case POP_FACE_MODE_SHOW:
                        setCodingParameters(position, POP_FACE_MODE_SHOW);
                        break;
                    default:
                        break;
                }
            }
        });

    }


    //回放视频类型
    private void setReplayVideoType(int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The device id goes out as a JSON number through Long.parseLong, which throws
            // NumberFormatException for an id that is not all digits. Unlike the cmd_set_param
            // requests, channel is 1 here, and video_type is one-based.
            jsonObject.put("device_id", Long.parseLong(info.getEqupId()));
            jsonObject.put("channel", 1);
            jsonObject.put("video_type", position + 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(4008, jsonObject.toString(), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();

        }
    }

    //回放的码流
    private void setReplayCodeType(int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", Long.parseLong(info.getEqupId()));
            jsonObject.put("channel", 1);
            // data_rate is the zero-based popup position, the same index the 4007 reply later
            // stores in info.
            jsonObject.put("data_rate", position); //位置
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(4007, jsonObject.toString(), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

}
