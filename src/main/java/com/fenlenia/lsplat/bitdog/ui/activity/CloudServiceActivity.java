/*
 * Lists the user's cloud-storage devices as a two-level list of devices and their channels.
 * onCreate builds the views and the pull-to-refresh header, then shows an agreement popup:
 * accepting loads the list and declining closes the screen. Every load goes through refresh(),
 * which sends request 3003 to BitdogInterface; onResume and pulling down also call it. The answer
 * comes back as a CloudDeviceEvent on requestCloudDeviceEvent. That handler stores the server list
 * in datas, rebuilds cloudDevcieIns in place and toggles the empty view.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.dialog.AgreementPopUtils;
import com.fenlenia.lsplat.bitdog.ui.view.RecyclerViewForEmpty;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.AppSettingPopup;
import com.fenlenia.lsplat.bitdog.widget.secondAryList.RecyclerAdapter;
import com.fenlenia.lsplat.bitdog.widget.secondAryList.RvDividerItemDecoration;
import com.fenlenia.lsplat.bitdog.widget.secondAryList.SecondaryListAdapter;
import com.fenlenia.lsplat.work.mode.CloudDeviceBean;
import com.fenlenia.lsplat.work.mode.event.CloudDeviceEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * 云存储
 */
public class CloudServiceActivity extends BaseActivity {

    private TitleView mTitle;
    private RecyclerViewForEmpty mCloudServiceRecycle;
    /**
     * Device list from the latest successful 3003 answer; it is null until then and is cleared
     * before a pull-to-refresh.
     */
    private List<CloudDeviceBean> datas;
    /**
     * Rows the adapter shows, one DataTree per device with its channels as children. The same list
     * object is handed to the adapter in initView and is cleared and refilled in place on each
     * answer.
     */
    private List<SecondaryListAdapter.DataTree<CloudDeviceBean, CloudDeviceBean.CloudChannelBean>> cloudDevcieIns = new ArrayList<>();
    private RecyclerAdapter cloudDeviceAdapter;
    private ClassicsHeader mClassicsHeader;
    private SmartRefreshLayout refreshLayout;
    /**
     * True until the first onResume finishes, so only that first load shows the progress dialog.
     */
    private boolean isFirstEnter = true;
    private FrameLayout noContent;
    private AppSettingPopup mAgreementPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service);
        initView();
        setPullRefresher();
        if (mAgreementPop != null && mAgreementPop.isShowing()) {
            mAgreementPop.dismiss();
        }

        // Accepting shows the progress dialog and loads the device list; declining closes the
        // activity.
        mAgreementPop = AgreementPopUtils.createPop(this, AgreementPopUtils.CLOUD_STORAGE_POP,
                new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
                refresh();
            }
        }, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });

        if (mAgreementPop != null) {
            // Posted to the title view so the popup is shown once the layout is attached to a
            // window, which showAtLocation needs for its anchor view.
            mTitle.post(new Runnable() {
                @Override
                public void run() {
                    mAgreementPop.showAtLocation(mTitle, Gravity.CENTER, 0, 0);
                }
            });
        }
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.cloud_service_title);
        mCloudServiceRecycle = (RecyclerViewForEmpty) findViewById(R.id.cloud_service_recycle);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        noContent = (FrameLayout)findViewById(R.id.no_msg_text);
        mTitle.setTitle(getString(R.string.cloud_device));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cloudDeviceAdapter = new RecyclerAdapter(this);
        mCloudServiceRecycle.setHasFixedSize(true);
        mCloudServiceRecycle.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        layoutManager.setAutoMeasureEnabled(true);
        mCloudServiceRecycle.setLayoutManager(layoutManager);
        mCloudServiceRecycle.addItemDecoration(new RvDividerItemDecoration(this, 1));
        cloudDeviceAdapter.setData(cloudDevcieIns);
        mCloudServiceRecycle.setAdapter(cloudDeviceAdapter);
        // The no_msg_text view, also held in noContent, becomes the list's empty view, and
        // requestCloudDeviceEvent also sets its visibility directly.
        mCloudServiceRecycle.setEmptyView(findViewById(R.id.no_msg_text));
    }

    private void setPullRefresher() {
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        // 设置 时间格式
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Drops the previous server list before asking again; the rows already in
                // cloudDevcieIns stay on screen until the next answer replaces them.
                if (datas != null&&datas.size()>0){
                    datas.clear();
                }
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyUtils.setString(this);
        // Every resume reloads the list, but only the first one shows the progress dialog; later
        // resumes reload without it.
        if (isFirstEnter) {
            showProgressDialog();
        }
        refresh();
        isFirstEnter = false;
    }

    private void refresh() {
        // Sends command 3003 with an empty payload; the result arrives later through
        // requestCloudDeviceEvent rather than as a return value.
        BitdogInterface.getInstance().exec(3003, "", 1);
    }

    @Subscribe
    public void requestCloudDeviceEvent(CloudDeviceEvent deviceEvent) {
        // A null event counts as a failed load: the refresh header closes as failed after 1000 ms
        // and the progress dialog is removed.
        if (deviceEvent == null) {
            refreshLayout.finishRefresh(1000,false);
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("CloudServiceActivity----deviceEvent----- %s", deviceEvent).print();
        // Only answers to command 3003 are handled; a result code of 0 means success and any other
        // code goes to handleError.
        if (deviceEvent.getCmd() == 3003) {
            if (deviceEvent.getResultCode() == 0) {
                // On success the header closes after 500 ms, marked as succeeded, before the rows
                // are rebuilt.
                refreshLayout.finishRefresh(500,true);
                dismissProgressDialog();
                datas = deviceEvent.getCloudDeviceBeans();
                // The rebuild and the visibility changes are handed to BitdogInterface.post rather
                // than run inline.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                    // An empty or missing list shows the empty view and removes the previous rows
                    // from cloudDevcieIns.
                    if (datas == null|| datas.size()<=0) {
                    cloudDevcieIns.clear();
                    cloudDeviceAdapter.setData(cloudDevcieIns);
                    noContent.setVisibility(View.VISIBLE);
                    return;
                }
                // Previous rows are discarded first, so the list mirrors only the latest answer
                // and never repeats devices across refreshes.
                cloudDevcieIns.clear();
                    for (int i = 0; i < datas.size(); i++) {
                        // A device whose model string contains "IPC" gets an empty child list and
                        // so shows no channel rows; every other device shows the channels from
                        // getCloudChannelList. For example, three devices of which one is an IPC
                        // model give three top rows, with children only under the other two.
                        if (datas.get(i).getDevice_model().contains("IPC")){
                        cloudDevcieIns.add(new SecondaryListAdapter.DataTree<CloudDeviceBean, CloudDeviceBean.CloudChannelBean>(datas.get(i), new ArrayList<CloudDeviceBean.CloudChannelBean>()));
                    } else {
                        cloudDevcieIns.add(new SecondaryListAdapter.DataTree<CloudDeviceBean, CloudDeviceBean.CloudChannelBean>(datas.get(i), datas.get(i).getCloudChannelList()));
                    }
                    }
                    if (cloudDevcieIns == null || cloudDevcieIns.toString().length() < 1) {
                        return;
                    }
                    cloudDeviceAdapter.setData(cloudDevcieIns);
                    noContent.setVisibility(View.GONE);
                    }
                }, 3);
            } else {
                // On error the header closes as failed after 1000 ms, and handleError receives the
                // code, the command and the returned list.
                refreshLayout.finishRefresh(1000,false);
                handleError(deviceEvent.getResultCode(),deviceEvent.getCmd(),deviceEvent.getCloudDeviceBeans());
            }
        }
    }

}
