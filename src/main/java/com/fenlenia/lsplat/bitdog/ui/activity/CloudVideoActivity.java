/*
 * Shows the cloud video records of one device channel, lets the user page through them, search
 * from a chosen time and download a record. The device id and channel come from the launching
 * Intent. refresh() asks for the first page with command 3004, and load() asks for the next page
 * using the last record's vl_id as a cursor; both are answered on requestCloudVideoEvent.
 * isRefreshMode, set by whichever of the two ran last, decides whether an answer replaces or
 * extends datas and which pull indicator closes. The date dialog sends command 3005, whose answer
 * replaces the list, and download progress arrives as DownloadInfo events that update adapter
 * rows.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.downloaded.DownloadHelper;
import com.fenlenia.lsplat.bitdog.downloaded.DownloadInfo;
import com.fenlenia.lsplat.bitdog.ui.adapter.CloudVideoAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.wheel.DateChooseWheelViewDialog;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.CloudVideoBean;
import com.fenlenia.lsplat.work.mode.event.CloudVideoEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云存储
 */
public class CloudVideoActivity extends BaseActivity {

    private TitleView mTitle;
    private RecyclerView mRecycle;
    private CloudVideoAdapter adapter;
    /**
     * Records shown by the adapter. The list is cleared and refilled rather than replaced, so
     * paging and search answers all go through this one object.
     */
    private List<CloudVideoBean> datas = new ArrayList<>();
    /**
     * Record picked for download; it is set just before startDownload reads it.
     */
    private CloudVideoBean cloudVideoBean;
    private String devicId;
    private ClassicsHeader mClassicsHeader;
    private SmartRefreshLayout refreshLayout;
    /**
     * True after refresh() and false after load(); requestCloudVideoEvent and finishLoadData read
     * it to tell a first page from a following one.
     */
    private boolean isRefreshMode = false;
    /**
     * Channel number from the Intent, or -1 if none was passed; every query sends it as a string.
     */
    private int channelID = -1;
    private Context context;
    private TextView noContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video);
        context = this;
        initView();
        // When no device id was passed, initView has already called finish(), so none of the
        // loading below starts.
        if (devicId == null) {
            return;
        }
        setPullRefresher();
        refresh();
        checkThePermisson(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1, getString(R.string.write_permi));
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("deviceId")) {
            devicId = (String) intent.getSerializableExtra("deviceId");
        }
        if (intent != null && intent.hasExtra("channelID")) {
            // The channel arrives as a string extra and is converted here; a non-numeric value
            // throws NumberFormatException.
            channelID = Integer.parseInt(intent.getStringExtra("channelID"));
        }
        if (devicId == null) {
            // Without a device id no query can be built, so the screen closes. onCreate stops
            // there as well, since the views were never looked up here.
            finish();
            return;
        }
        mTitle = (TitleView) findViewById(R.id.cloud_video_title);
        mRecycle = (RecyclerView) findViewById(R.id.cloud_video_recycle);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        noContent = (TextView)findViewById(R.id.no_msg_text);
        mTitle.setTitle(getString(R.string.cloud_service_video));
        // The date button starts hidden; updateView shows it only once records exist.
        mTitle.setRightImg(R.drawable.date_sel_3x);
        mTitle.setRightImgVisibility(View.GONE);
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateChooseWheelViewDialog selectChooseWheelViewDialog = new DateChooseWheelViewDialog(context, new DateChooseWheelViewDialog.DateChooseInterface() {
                    @Override
                    public void getDateTime(String time, boolean longOrShort) {
                        // The picked time becomes a ten-digit seconds value. It is sent with the
                        // device id and channel as command 3005, whose answer replaces the list.
                        String dateTime = dataOne(time);
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("device_id", devicId);
                            obj.put("time", dateTime);
                            obj.put("channel",String.valueOf(channelID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BitdogInterface.getInstance().exec(3005, obj
                                .toString(), 1);
                    }
                });
                selectChooseWheelViewDialog.setDateDialogTitle(getString(R.string.search_time));
                selectChooseWheelViewDialog.showDateChooseDialog();
            }
        });

        mRecycle.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));
        adapter = new CloudVideoAdapter(this);
        mRecycle.setAdapter(adapter);
        adapter.setDownloadClickListener(new CloudVideoAdapter.VideoDownloadClickListener() {
            @Override
            public void onItemClick(final int position) {
                cloudVideoBean = datas.get(position);
                startDownload();
            }
        });
        // refresh() has not run yet at this point, so isRefreshMode is still false and load-more
        // is switched on.
        if (isRefreshMode) {
            refreshLayout.setEnableLoadmore(false);
        } else {
            refreshLayout.setEnableLoadmore(true);
        }
    }

    /**
     * date转10位时间戳
     */

    private String dataOne(String time) {
        // Parses a time in the form year-month-day-hour-minute in the device's default time zone.
        // It keeps the first ten digits of the epoch milliseconds, which is the value in seconds
        // while the milliseconds have thirteen digits: 1700000000123 becomes "1700000000". A time
        // that fails to parse returns null.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        String times = null;
        try {
            times = String.valueOf(sdr.parse(time).getTime()).substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    private void startDownload() {
        // The file name joins the device id, vl_id and create time with "&", so each record maps
        // to its own file name.
        String fileName = cloudVideoBean.getDevice_id()+"&"+cloudVideoBean.getVl_id()+"&"+cloudVideoBean.getCreate_time()+".mp4";
        String filePath = FileManager.getMediaVideoDir(4);
        DownloadInfo temp = new DownloadInfo();
        temp.setUrl(cloudVideoBean.getVideo_url());
        temp.setFileName(fileName);
        temp.setFilePath(filePath);
        // DownloadHelper carries out the download; progress comes back as DownloadInfo events on
        // requestDownloadInfo.
        DownloadHelper.getInstance().startDownloading(temp);
    }

    private void setPullRefresher() {
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        // 设置 时间格式
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                load();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyUtils.setString(this);
    }

    private void refresh() {
        // Every refresh shows the progress dialog and asks for the first page by sending "0" as
        // vl_id. With channelID -1 the payload ends in "channel":"-1".
        showProgressDialog();
        isRefreshMode = true;
        String json = String.format("{\"device_id\":\"%s\",\"vl_id\":\"%s\",\"channel\":\"%s\"}", devicId, "0",channelID);
        BitdogInterface.getInstance().exec(3004, json, 1);
    }

    private void load() {
        // Paging continues from the vl_id of the last record held; with no records yet, it falls
        // back to a full refresh.
        if (datas.size() > 0) {
            isRefreshMode = false;
            try {
                String location = datas.get(datas.size() - 1).getVl_id();
                String json = String.format("{\"device_id\":\"%s\",\"vl_id\":\"%s\",\"channel\":\"%s\"}", devicId, location,channelID);
                BitdogInterface.getInstance().exec(3004, json, 1);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                refresh();
            }
        } else refresh();
    }

    @Subscribe
    public void requestDownloadInfo(final DownloadInfo info) {
        if (adapter == null || info == null) {
            return;
        }
        mRecycle.post(new Runnable() {
            @Override
            public void run() {
                // Progress is applied to a row only while the list is idle; events that arrive
                // during a scroll are skipped, not queued.
                if(mRecycle.getScrollState() == RecyclerView.SCROLL_STATE_IDLE){
                    adapter.notifyItemData(info);
                }
            }
        });
    }

    @Subscribe
    public void requestCloudVideoEvent(CloudVideoEvent videoEvent) {
        // Every answer, including failures and 3005 answers, removes the progress dialog first.
        dismissProgressDialog();
        if (videoEvent == null) {
            finishLoadData(1000,false);
            return;
        }
        KLog.getInstance().e("CloudVideoActivity----videoEvent----- %s", videoEvent).print();
        if (videoEvent.getCmd() == 3004) {
            if (videoEvent.getResultCode() == 0) {
                finishLoadData(500,true);
                List<CloudVideoBean> list = videoEvent.getCloudVideoBeans();
                if (datas != null) {
                    // A first-page answer replaces the list. A following page with no records ends
                    // paging with the no-more-data footer and returns before the view is updated.
                    if (isRefreshMode) {
                        datas.clear();
                    } else {
                        if (list.size() == 0) {
                            refreshLayout.finishLoadmoreWithNoMoreData();
                            return;
                        }
                    }
                    datas.addAll(list);
                    adapter.setData(datas);
                }
                // The empty-view state and the adapter refresh are handed to BitdogInterface.post
                // after datas has been changed.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                        adapter.notifyDataSetChanged();
                    }
                }, 3);
            } else {
                finishLoadData(1000,false);
                handleError(videoEvent.getResultCode(),videoEvent.getCmd(),videoEvent.getCloudVideoBeans());
            }
        } else if (videoEvent.getCmd() == 3005){
            if(videoEvent.getResultCode() == 0) {
                List<CloudVideoBean> list = videoEvent.getCloudVideoBeans();
                // For a standard list the empty string form is "[]", two characters, so an empty
                // search answer shows the no-record toast and keeps the current records.
                if (list.toString().length()<=3){
                    ToastUtils.ToastMessage(this,getString(R.string.no_record));
                } else {
                    if (datas == null) {
                        return;
                    }
                    // Search results replace the records in place, so a later load-more continues
                    // from the last vl_id of these results.
                    datas.clear();
                    datas.addAll(list);
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 3);
                }
            }
        }
    }

    private void updateView() {
        // With no records the empty text shows and both the date button and the refresh layout are
        // hidden; with records it is the reverse.
        if (datas.size() == 0) {
            noContent.setVisibility(View.VISIBLE);
            mTitle.setRightImgVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            noContent.setVisibility(View.GONE);
            mTitle.setRightImgVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void finishLoadData(int delayed,boolean success) {
        // Closes the indicator that matches the last request: the refresh header after refresh(),
        // the load-more footer after load().
        if (isRefreshMode) {
            refreshLayout.finishRefresh(delayed,success);
        } else {
            refreshLayout.finishLoadmore(delayed,success);
        }
    }

    @Override
    public void doAction(int result) {
        super.doAction(result);
        // A result of 1 reloads the first page; 1 is also the request number that onCreate passes
        // to checkThePermisson.
        if (result == 1){
            refresh();
        }
    }
}
