/*
 * Shows one alarm event: its picture, device name and serial, creation time and alarm type. The
 * event comes either as a serialized EventMsg extra, shown at once, or as an id under "am_id",
 * which sends command 4005 through BitdogInterface; the JpushSingleEventMsg reply reaches the
 * @Subscribe method and is then displayed. Intent extras also set two flags that make both the
 * title back button and the system back key open LoadingActivity instead of closing. onNewIntent
 * rereads the intent so a reused screen shows the new event.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.TimeUtils;
import com.fenlenia.lsplat.work.mode.EventMsg;
import com.fenlenia.lsplat.work.mode.event.JpushSingleEventMsg;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class EventDetailActivity extends BaseActivity {
    /**
     * Intent key carrying the event id that is used to request event details when no full EventMsg
     * is passed.
     */
    private static final String EVENT_MSG_KEY = "am_id";
    private TitleView mTitle;
    private ImageView mEventImg;
    private TextView mDeviceName;
    private TextView mDeviceSerial;
    private TextView mDate;
    private TextView mAlarmTypeTx;
    /**
     * Set from the intent or from a successful 4005 reply; the picture click listener reads this
     * field at click time, so it opens the latest event's picture.
     */
    private EventMsg eventMsg;
    private Context context;
    private String am_id;
    /**
     * Reused by each picture click and cleared first, so it only ever holds one URL.
     */
    private ArrayList<String> images = new ArrayList<>();
    private String type = "";


    // 这个标志位是判断从推送那里进来的,在这个页面时,点击返回按钮,点击手机上的物理键返回,都会返回到进度条页面,如果不是,则直接关闭当前页面
    private boolean backLoadingPage = false;
    // 这个标志位是判断从推送过来,不是所有的推送都过来就为true
    private boolean isFromMobPush = false;

    /**
     * Passes the whole EventMsg as the "event_msg" extra, so the screen can show it without a
     * server request.
     */
    public static void start(Context context, EventMsg eventMsg) {
        KLog.getInstance().d("event msg amid cmd").ws(3).print();
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("event_msg", eventMsg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout exists, so it can only store the event, send the request or
        // finish; initView displays any stored event afterwards.
        getIntentData();
        setContentView(R.layout.activity_event_detail);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // BaseActivity.onNewIntent has made the new intent this screen's intent, so its flags
        // and extras are read.
        getIntentData();
        if (eventMsg != null)
            showContent(eventMsg);
    }

    private void getIntentData() {
        // Both flags are reset on each read, so a later intent without push extras does not keep
        // earlier back behaviour.
        backLoadingPage = false;
        isFromMobPush = false;
        Intent intent = getIntent();
        KLog.getInstance().d("Google onMessageReceived remoteMessage getIntentData").pIntent(intent).tag("FCM").print();
        if (intent != null) {
            if (intent.hasExtra("bt_from_mob_push")) {
                // The extra's value must equal its own key string; the back navigation below sends
                // "bt_from_mp" to LoadingActivity, which does not match this check.
                if ("bt_from_mob_push".equals(intent.getStringExtra("bt_from_mob_push"))) {
                    isFromMobPush = true;
                }
            }

            if (intent.hasExtra("am_id_link_res")) {
                if ("mob_push".equals(intent.getStringExtra("am_id_link_res"))) {
                    backLoadingPage = true;
                }
            }

            // A full "event_msg" extra wins; the "am_id" path runs only when it is absent.
            if (intent.hasExtra("event_msg")) {
                eventMsg = (EventMsg) getIntent().getSerializableExtra("event_msg");
            } else if (intent.hasExtra(EVENT_MSG_KEY)) {
                am_id = intent.getStringExtra(EVENT_MSG_KEY);
                if (am_id != null) {
                    KLog.getInstance().d("event msg amid cmd").ws(3).print();
                    // Sends command 4005 with the id in a JSON body; the answer comes back
                    // asynchronously to requestGroupInfo.
                    BitdogInterface.getInstance().exec(4005,
                            String.format("{\"am_id\":\"%s\"}", am_id), 1);
                }
            }
        } else {
            // Without an intent there is nothing to show, so the screen closes.
            finish();
        }

    }

    private void initView() {
        context = this;
        mTitle = findViewById(R.id.event_detail_title);
        mEventImg = findViewById(R.id.event_img);
        mDeviceName = findViewById(R.id.device_name);
        mDeviceSerial = findViewById(R.id.device_serial);
        mDate = findViewById(R.id.date);
        mAlarmTypeTx = findViewById(R.id.alarm_type_tx);
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: push-launched screens go to LoadingActivity and this
                // activity is not finished, otherwise it just closes.
                if (backLoadingPage) {
                    Intent intent = new Intent(EventDetailActivity.this, LoadingActivity.class);
                    if (isFromMobPush) {
                        intent.putExtra("bt_from_mob_push", "bt_from_mp");
                    }
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });
        if (eventMsg != null)
            showContent(eventMsg);
    }

    private void showContent(EventMsg eventMsg) {
        // mEventImg is null until initView runs, so a call that arrives earlier returns and the
        // event is shown once initView runs.
        if (eventMsg == null || mEventImg == null)
            return;


        mEventImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                images.clear();
                images.add(EventDetailActivity.this.eventMsg.getPic());
                Action.startImageBrowseActivity(EventDetailActivity.this, images, -2, true);
            }
        });


        // Loading with the application context ties the Glide request to the app's lifetime rather
        // than this activity's.
        Glide.with(getApplicationContext())
                .load(eventMsg.getPic())
                .dontAnimate()
                .placeholder(R.drawable.event_group_zhanwei_img)
                .into(mEventImg);
        // The device id stands in for an empty name; if both are empty, the name field keeps
        // whatever text it had.
        if (!TextUtils.isEmpty(eventMsg.getDevice_name())) {
            mDeviceName.setText(eventMsg.getDevice_name());
        } else if (!TextUtils.isEmpty(eventMsg.getDevice_id())) {
            mDeviceName.setText(eventMsg.getDevice_id());
        }

        if (!TextUtils.isEmpty(eventMsg.getDevice_id()))
            mDeviceSerial.setText(eventMsg.getDevice_id());

        if (!TextUtils.isEmpty(eventMsg.getCreate_time())) {
            try {
                // A time string that fails to parse is caught, leaving the date field unchanged.
                mDate.setText(TimeUtils.getStringToDate(eventMsg.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(eventMsg.getType())) {
            // Type "2" maps to infrared, "3" to smoke and any other non-empty value to the generic
            // alarm text; an empty type leaves the title and label untouched.
            if (eventMsg.getType().equals("2")) {
                type = getString(R.string.infrared_alarm);
            } else if (eventMsg.getType().equals("3")) {
                type = getString(R.string.smoke_alarm);
            } else {
                type = getString(R.string.alarm_str);
            }
            mTitle.setTitle(type);
            mAlarmTypeTx.setText(type);
        }
    }

    @Subscribe
    public void requestGroupInfo(JpushSingleEventMsg info) {
        if (info == null) return;
        KLog.getInstance().e("requestGroupInfo----info----- %s", info).print();
        // Only replies to command 4005 are handled; other commands are ignored.
        if (info.getCmd() == 4005) {
            if (info.getResultCode() == 0) {
                eventMsg = info.getEventMsgs();
                // The event is stored first and then displayed through BitdogInterface.post rather
                // than directly inside the subscriber.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        showContent(eventMsg);
                    }
                }, 3);
            } else {
                // A non-zero result leaves eventMsg unchanged and passes the code, command and
                // message to handleError.
                handleError(info.getResultCode(), info.getCmd(), info.getErrMsg());
                return;
            }
        }


    }

    @Override
    public void onBackPressed() {
        if (backLoadingPage) {
            Intent intent = new Intent(EventDetailActivity.this, LoadingActivity.class);
            if (isFromMobPush) {
                intent.putExtra("bt_from_mob_push", "bt_from_mp");
            }
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }
}
