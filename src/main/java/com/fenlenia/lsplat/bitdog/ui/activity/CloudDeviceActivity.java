/*
 * Shows one device's cloud storage service: a header with icon, name, VIP badge and expiry status,
 * plus two tabs of plans loaded with command 3006. The device comes from the launching intent, and
 * without it the screen closes before anything else is built. Pull-to-refresh and each successful
 * purchase or gift claim call initData again. Its reply is handled in requestOrderItemEvent, which
 * splits the order items by type into moveMap and allMap and hands them to the two
 * AlertPushFragment tabs. Plan switches and purchase confirmations arrive as ChangeOrPayEvent and
 * go out as commands 3007, 3010 or 3011, whose results land in payPalEvent.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.bean.ChangeOrPayEvent;
import com.fenlenia.lsplat.bitdog.ui.adapter.MyFragmentPagerAdapter;
import com.fenlenia.lsplat.bitdog.ui.dialog.AgreementPopUtils;
import com.fenlenia.lsplat.bitdog.ui.fragment.AlertPushFragment;
import com.fenlenia.lsplat.bitdog.ui.view.CircleImageView;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.TimeUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.AppSettingPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.LoginOutPop;
import com.fenlenia.lsplat.work.mode.CouldTypeBean;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.OrderItem;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.mode.event.OrderItemEvent;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the device, channel and latest plan reply as shared state that the EventBus handlers read.
 * That state is set up by onCreate and by earlier replies.
 */
public class CloudDeviceActivity extends BaseActivity {
    private TitleView mTitle;
    private CircleImageView mDeviceIcon;
    private TextView mDeviceName;
    private ImageView mVipImg;
    private ImageView mIvSlide;
    private TextView mServiceStatus;
    private TabLayout mCloudTab;
    private ViewPager mViewpager;
    private LinearLayout mHandle;
    private LinearLayout mContent;
    private SlidingDrawer mSlidingdrawer;
    private TextView mServiceTxt;
    private ClassicsHeader mClassicsHeader;
    private ArrayList<Fragment> mFragments;
    private AlertPushFragment allPushFragment;
    private AlertPushFragment movePushFragment;
    /**
     * Tab titles in page order. The first title goes with movePushFragment and the second with
     * allPushFragment, which is the order they are added to mFragments.
     */
    private int[] mTitleId = {R.string.alert_push, R.string.cloud_video};
    private MyFragmentPagerAdapter adapter;
    /**
     * Device from the intent, read by setContent and by every request payload. Successful payments
     * set its cloud flag to "1" so the next 3006 reply shows the expiry date.
     */
    private EqupInfo equpInfo;
    /**
     * Plan groups from the latest 3006 reply. Only the first two entries are read.
     */
    private List<OrderItem> orderItems;
    private SmartRefreshLayout refreshLayout;
    /**
     * Expiry text from the last 3006 reply. The 3011 success path reuses it.
     */
    private String endTime;
    private String mIsActive;
    private AppSettingPopup mAgreementPop;
    /**
     * Plans for the first tab, keyed "wechatdata" for the CNY list and "PAYPALdata" for the USD
     * list. A value is null when the reply had no item of type "2".
     */
    private Map<String, List<CouldTypeBean>> moveMap = new HashMap<>();
    /**
     * Plans for the second tab, with the same keys, filled from items of type "1". A value is null
     * when no such item came back.
     */
    private Map<String, List<CouldTypeBean>> allMap = new HashMap<>();
    private Context mContext;
    /**
     * Stays -1 unless the intent carries channelID. It is sent as text under "channel" in the
     * 3006, 3007 and 3011 payloads, and as a number under "channelID" in 3010.
     */
    private int mChannelId=-1;
    private LoginOutPop tipsPop;
    private UserInfo users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_device);
        mContext = this;
        initView();
        // initView has already called finish when the intent lacked a device. Returning here stops
        // every later step, all of which dereference equpInfo, from running.
        if (equpInfo == null) {
            return;
        }
        initSlidingdrawer();
        initFragments();
        initViewPager();
        intiTable();
        setPullRefresher();
        // Logged-in user. Only the non-CNY purchase path reads it, for its user_id field.
        users= (UserInfo) BitdogInterface.getInstance().getData("userInfo");
        // Starts the first load. The tabs stay empty until the 3006 reply reaches
        // requestOrderItemEvent.
        initData();
        if (mAgreementPop != null && mAgreementPop.isShowing()) {
            mAgreementPop.dismiss();
        }
        // The agreement popup can close the whole screen through this Runnable. createPop may
        // return null, in which case nothing is shown.
        mAgreementPop = AgreementPopUtils.createPop(this, AgreementPopUtils.CLOUD_STORAGE_POP, null, new Runnable() {
            @Override
            public void run() {
            finish();
            }
        });
        if (mAgreementPop != null) {
            // Posting defers the popup until mContent is attached to a window, which
            // showAtLocation needs.
            mContent.post(new Runnable() {
                @Override
                public void run() {
                    mAgreementPop.showAtLocation(mContent, Gravity.CENTER, 0, 0);
                }
            });
        }
    }

    private void initView() {
        Intent intent=getIntent();
        if (intent!=null){
            if (intent.hasExtra("equpInfo")){
                equpInfo = (EqupInfo) intent.getSerializableExtra("equpInfo");
            }
            if (intent.hasExtra("channelID")){
                // The default of 1 applies only if the key holds no int. Without the key,
                // mChannelId keeps -1.
                mChannelId = intent.getIntExtra("channelID",1);
            }
        }
        // Closes the screen when no device was passed. onCreate checks the same field and stops
        // too.
        if (equpInfo == null) {
            finish();
            return;
        }
        mTitle = findViewById(R.id.cloud_service_title);
        mDeviceIcon = findViewById(R.id.device_icon);
        mDeviceName = findViewById(R.id.device_name);
        mVipImg = findViewById(R.id.service_vip_img);
        mIvSlide = findViewById(R.id.iv_slide);
        mServiceStatus = findViewById(R.id.service_status);
        mCloudTab = findViewById(R.id.cloud_tab);
        mViewpager = findViewById(R.id.cloud_viewpager);
        mHandle = findViewById(R.id.handle);
        mContent = findViewById(R.id.content);
        mSlidingdrawer = findViewById(R.id.slidingdrawer);
        mServiceTxt = findViewById(R.id.service_txt);
        refreshLayout = findViewById(R.id.refreshLayout);
        mContent.setClickable(true);
        mTitle.setTitle(getString(R.string.service));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Underlines the whole layout text of the service link. A 12-character label, for example,
        // gets a span from 0 to 12.
        String str = String.valueOf(mServiceTxt.getText());
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new UnderlineSpan(),0, str.length(), 0);
        mServiceTxt.setText(spannableString);
        mServiceTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WebActivity with no extras, so the page it shows is decided there.
                Intent intent=new Intent();
                intent.setClass(mContext, WebActivity.class);
                mContext.startActivity(intent);
            }
        });
        setContent();
    }
    /**
     * Requests the plan list and service state for this device and channel as command 3006. A
     * JSONException is only printed, leaving the payload partly filled.
     */
    private void initData(){
        showProgressDialog();
        JSONObject object = new JSONObject();
        try {
            object.put("device_id", equpInfo.getEqupId());
            object.put("channel", String.valueOf(mChannelId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(3006, object.toString(), 1);
    }
    private void setPullRefresher() {
        // The refresh header must be a ClassicsHeader or the cast throws. The time pattern comes
        // from the last_update string.
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Empties the old plan list before reloading. The field is then replaced when the
                // reply arrives.
                if (orderItems != null && orderItems.size() > 0) {
                    orderItems.clear();
                }
                initData();
            }
        });
    }

    private void setContent() {
        String devicename = equpInfo.getDeviceDetatilTypeName();
        // With a null type name, the icon and name keep their layout defaults.
        if (devicename != null) {
            // Names containing "IPC" are single cameras and show only the device name. Anything
            // else gets the recorder icon with the channel appended. For example, name "Hall",
            // channel label "CH" and mChannelId 3 give "Hall CH3".
            if (devicename.contains("IPC")) {
                if ("IPC_5".equals(equpInfo.getDeviceDetatilType())) {
                    mDeviceIcon.setImageResource(R.drawable.icon_device_fish_3x);
                } else {
                    mDeviceIcon.setImageResource(R.drawable.icon_device_ipc_3x);
                }
                mDeviceName.setText(equpInfo.getDeviceName());
            } else {
                mDeviceIcon.setImageResource(R.drawable.icon_device_nvr_3x);
                mDeviceName.setText(equpInfo.getDeviceName() + " " + getString(R.string.channel) + mChannelId);
            }
        }
        // With cloud storage active, the status keeps its layout text until a 3006 reply writes
        // the expiry date.
        if ("1".equals(equpInfo.getUseCloudStorage())) {
            mVipImg.setImageResource(R.drawable.service_vip_on3x);
        } else {
            mVipImg.setImageResource(R.drawable.service_vip_off3x);
            mServiceStatus.setText(getString(R.string.service_state));
        }
    }

    private void initSlidingdrawer() {
        // Lets a tap or downward drag on the drawer content close the drawer.
        mContent.setOnTouchListener(new View.OnTouchListener() {
            int lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int upY = (int) event.getRawY();
                        // Closes when the finger lifts at or below where it went down. For
                        // example, down at y 500 and up at 520 gives -20, which is less than 1, so
                        // the drawer closes. Down at 500 and up at 400 gives 100, so it stays
                        // open.
                        if (lastY - upY < 1) {
                            mSlidingdrawer.animateClose();
                        }
                        break;
                }
                // Returning false lets mContent's own touch handling run as well.
                return false;
            }
        });
        // Swaps the handle arrow so it points in the direction the drawer will move next.
        mSlidingdrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                mIvSlide.setImageResource(R.drawable.down);
            }
        });
        mSlidingdrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                mIvSlide.setImageResource(R.drawable.up);
            }
        });
        mSlidingdrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {

            }

            @Override
            public void onScrollEnded() {

            }
        });
    }

    /**
     * Starts empty. The two tab fragments are added only after a successful 3006 reply that
     * carries an expiry time.
     */
    private void initFragments() {
        mFragments = new ArrayList<>();
    }

    private void initViewPager() {
        mViewpager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The adapter shares mFragments, so the tabs are filled later by refilling that list and
        // calling notifyDataSetChanged.
        adapter = new MyFragmentPagerAdapter(this, getSupportFragmentManager(), mFragments, mTitleId);
        mViewpager.setAdapter(adapter);
    }

    private void intiTable() {
        mCloudTab.setupWithViewPager(mViewpager);
        // A limit of 2 keeps both tab pages alive while switching.
        mViewpager.setOffscreenPageLimit(2);
        mViewpager.setCurrentItem(0);
    }
    /**
     * Handles only command 3006 replies. On success it stores the items, expiry and activation
     * flag and, when an expiry came back, rebuilds the tab data. On failure it ends the refresh as
     * failed and passes the code to handleError.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestOrderItemEvent(OrderItemEvent event){
        if (event==null){
            return;
        }
        if (event.getCmd()==3006){
            dismissProgressDialog();
            if (event.getResultCode()==0){
                // Ends the pull animation after 500 ms as a success. The failure path waits 1000
                // ms.
                refreshLayout.finishRefresh(500,true);
                orderItems = event.getOrderItems();
                endTime = event.getmTimeInfo();
                mIsActive = event.getmIsActive();
                // Without an expiry time, the reply changes nothing on screen beyond ending the
                // refresh.
                if (endTime!=null){
                    // Shows the date only while the device is flagged for cloud storage. The
                    // payment handlers set that flag before reloading, so a fresh date appears.
                    if ("1".equals(equpInfo.getUseCloudStorage())){
                        mServiceStatus.setText(String.format(getString(R.string.valid_date),TimeUtils.timedate(endTime)));
                    }
                    // A list stays null when no item carries its type, and that null goes into the
                    // maps.
                    List<CouldTypeBean> movewechatCNYs = null;
                    List<CouldTypeBean> movePAYPALUSDs = null;
                    List<CouldTypeBean> allwechatCNYs = null;
                    List<CouldTypeBean> allPAYPALUSDs = null;
                    // type "1" feeds the second tab, type "2" the first one
                    if (orderItems.size() > 0 && orderItems.get(0).getType().equals("1")){
                        allwechatCNYs = orderItems.get(0).getCouldTypeCNYList();
                        allPAYPALUSDs = orderItems.get(0).getCouldTypeUSDList();
                    }else if (orderItems.size() > 0 && orderItems.get(0).getType().equals("2")) {
                        movewechatCNYs = orderItems.get(0).getCouldTypeCNYList();
                        movePAYPALUSDs = orderItems.get(0).getCouldTypeUSDList();
                    }
                    // The second item can overwrite what the first assigned. For example, two type
                    // "1" items leave only the second item's lists for the second tab.
                    if (orderItems.size() > 1 && orderItems.get(1).getType().equals("1")){
                        allwechatCNYs = orderItems.get(1).getCouldTypeCNYList();
                        allPAYPALUSDs = orderItems.get(1).getCouldTypeUSDList();
                    }else if (orderItems.size() > 1 && orderItems.get(1).getType().equals("2")) {
                        movewechatCNYs = orderItems.get(1).getCouldTypeCNYList();
                        movePAYPALUSDs = orderItems.get(1).getCouldTypeUSDList();
                    }
                    moveMap.put("wechatdata", movewechatCNYs);
                    moveMap.put("PAYPALdata", movePAYPALUSDs);
                    allMap.put("wechatdata", allwechatCNYs);
                    allMap.put("PAYPALdata", allPAYPALUSDs);
                    // A default locale string such as zh_CN picks the CNY list. Any other locale,
                    // for example en_US, picks the USD list.
                    if (String.valueOf(Locale.getDefault()).contains("zh")) {
                        // The fragments are created on the first successful reply. Later replies
                        // push new data into the same instances.
                        if (movePushFragment != null && allPushFragment != null) {
                            movePushFragment.requestData(moveMap, "wechatdata",mIsActive);
                            allPushFragment.requestData(allMap, "wechatdata",mIsActive);
                        } else {
                            movePushFragment = AlertPushFragment.getInstance(moveMap, "wechatdata",mIsActive);
                            allPushFragment = AlertPushFragment.getInstance(allMap, "wechatdata",mIsActive);
                        }
                    } else {
                        if (movePushFragment != null && allPushFragment != null) {
                            movePushFragment.requestData(moveMap, "PAYPALdata",mIsActive);
                            allPushFragment.requestData(allMap, "PAYPALdata",mIsActive);
                        } else {
                            movePushFragment = AlertPushFragment.getInstance(moveMap, "PAYPALdata",mIsActive);
                            allPushFragment = AlertPushFragment.getInstance(allMap, "PAYPALdata",mIsActive);
                        }
                    }
                    // Rebuilds the list after each reply so it holds the two fragments in tab
                    // order.
                    mFragments.clear();
                    mFragments.add(movePushFragment);
                    mFragments.add(allPushFragment);
                    adapter.notifyDataSetChanged();
                }
            }else{
                refreshLayout.finishRefresh(1000,false);
                handleError(event.getResultCode(),event.getCmd(),event.getErrMsg());
            }
        }
    }
    /**
     * Reacts to plan actions. The two pay switches change both tabs' shown list, a gift asks for
     * confirmation, and a purchase sends the payment command. Other function names do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changedEvent(ChangeOrPayEvent event) {
        if (event==null){
            return;
        }
        String mOrderID=event.getmOrderID();
        String mFunction=event.getmFunction();
        switch (mFunction){
            case "wechatpay"://微信切换
                // Passes the CNY key and the selected order id to both tabs, then redraws the
                // pager.
                movePushFragment.changeData("wechatdata",mOrderID);
                allPushFragment.changeData("wechatdata",mOrderID);
                adapter.notifyDataSetChanged();
                break;
            case "paypalpay"://PayPal切换
                movePushFragment.changeData("PAYPALdata",mOrderID);
                allPushFragment.changeData("PAYPALdata",mOrderID);
                adapter.notifyDataSetChanged();
                break;
            case "freegiftorder": //免费赠送弹窗确认
                showEditPop(event);
                break;
            case "confirmpay": //付费确认收货
                CouldTypeBean mTypeBean = event.getmTypeBean();
                // CNY plans go through command 3011 with only the plan id. Any other currency goes
                // through 3010 with the whole plan serialized, plus the user id and the numeric
                // channelID.
                if (mTypeBean.getCurrency().equals("CNY")){
                    showProgressDialog();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("pfe_id", mTypeBean.getPfeId());
                        object.put("device_id", equpInfo.getEqupId());
                        object.put("channel", String.valueOf(mChannelId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BitdogInterface.getInstance().exec(3011, object.toString(), 1);
                }else {
                    showProgressDialog();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("could_type_bean", mTypeBean.toJson(mTypeBean));
                        object.put("user_id", users.getUserId());
                        object.put("device_id", equpInfo.getEqupId());
                        object.put("channelID", mChannelId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BitdogInterface.getInstance().exec(3010, object.toString(), 2);
                }
                break;
        }
    }
    /**
     * Handles results of 3010 (non-CNY purchase), 3007 (free gift) and 3011 (CNY purchase). Each
     * success marks the device active and reloads the plans.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payPalEvent(PayResultEvent event) {
        if (event==null){
            return;
        }
        if (event.getCmd()==3010){
            dismissProgressDialog();
            switch (event.getResultCode()){
                case 0:
                    // The flag is set before initData so that the 3006 reply writes the new expiry
                    // date.
                    equpInfo.setUseCloudStorage("1");
                    mServiceStatus.setText(String.format(getString(R.string.valid_date),TimeUtils.timedate(event.getmTimeInfo())));
                    // If the reply's own flag is not "1", the badge goes off and the status text
                    // reverts, replacing the date just written.
                    if ("1".equals(event.getmUseCloud())){
                        mVipImg.setImageResource(R.drawable.service_vip_on3x);
                    } else {
                        mVipImg.setImageResource(R.drawable.service_vip_off3x);
                        mServiceStatus.setText(getString(R.string.service_state));
                    }
                    initData();
                    ToastUtils.ToastMessage(this,getString(R.string.pay_success));
                    break;
                // Any 3010 code other than 0, 30004, 30005 or 30006 only dismisses the dialog.
                case 30004:
                    ToastUtils.ToastMessage(this,getString(R.string.payment_cancle));
                    break;
                case 30005:
                    ToastUtils.ToastMessage(this,getString(R.string.order_invalid));
                    break;
                case 30006:
                    // Shows the server message only when one came back. Otherwise nothing is
                    // shown.
                    if (event.getErrMsg()!=null){
                        ToastUtils.ToastMessage(this,event.getErrMsg());
                    }
                    break;
            }
        }else if (event.getCmd()==3007){
            // No dismiss on success. initData reopens the dialog, and its 3006 reply dismisses it.
            if (event.getResultCode()==0){
                equpInfo.setUseCloudStorage("1");
                mServiceStatus.setText(String.format(getString(R.string.valid_date),TimeUtils.timedate(event.getmTimeInfo())));
                if ("1".equals(event.getmUseCloud())){
                    mVipImg.setImageResource(R.drawable.service_vip_on3x);
                } else {
                    mVipImg.setImageResource(R.drawable.service_vip_off3x);
                    mServiceStatus.setText(getString(R.string.service_state));
                }
                initData();
                ToastUtils.ToastMessage(this,getString(R.string.get_the_success));
            }else{
                dismissProgressDialog();
                handleError(event.getResultCode(),event.getCmd(),event.getErrMsg());
            }
        }else if (event.getCmd()==3011){
            dismissProgressDialog();
            switch (event.getResultCode()){
                case 0:
                    equpInfo.setUseCloudStorage("1");
                    initData();
                    ToastUtils.ToastMessage(this,getString(R.string.pay_success));
                    // Uses endTime from the previous 3006 reply, because this reply's time is not
                    // read. The reload started above rewrites the date when its reply comes.
                    mServiceStatus.setText(String.format(getString(R.string.valid_date),TimeUtils.timedate(endTime)));
                    if ("1".equals(event.getmUseCloud())){
                        mVipImg.setImageResource(R.drawable.service_vip_on3x);
                    } else {
                        mVipImg.setImageResource(R.drawable.service_vip_off3x);
                        mServiceStatus.setText(getString(R.string.service_state));
                    }
                    break;
                case 30004:
                    ToastUtils.ToastMessage(this,getString(R.string.payment_cancle));
                    break;
                case 30006:
                    if (event.getErrMsg()!=null){
                        ToastUtils.ToastMessage(this,event.getErrMsg());
                    }
                    break;
                // Unlisted codes go to handleError. 30005 also lands here, unlike in the 3010
                // branch.
                default:
                    dismissProgressDialog();
                    handleError(event.getResultCode(),event.getCmd(),event.getErrMsg());
                    break;
            }
        }
    }
    /**
     * Asks before claiming a free plan. Cancel only closes the popup, while confirm sends command
     * 3007 with the plan id carried by the event.
     */
    private void showEditPop(ChangeOrPayEvent changeOrPayEvent) {
        tipsPop = (LoginOutPop) new LoginOutPop(this).createPopup();
        tipsPop.setContentText(getString(R.string.gift_tips))
                .cancelTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipsPop.dismiss();
                    }
                })
                .sureTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the popup before showing progress, so the two are not on screen
                        // together.
                        tipsPop.dismiss();
                        showProgressDialog();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("device_id", equpInfo.getEqupId());
                            object.put("pfe_id", changeOrPayEvent.getmTypeBean().getPfeId());
                            object.put("channel", String.valueOf(mChannelId));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The gift claim result is handled in the 3007 branch of payPalEvent.
                        BitdogInterface.getInstance().exec(3007, object.toString(), 1);
                    }
                });
        // Centres the popup over the root layout of this screen.
        tipsPop.showAtLocation(findViewById(R.id.cloud_device_linear),
                Gravity.CENTER, 0, 0);
    }
}
