/*
 * Shows a pull-to-refresh list of alarm devices. Opening the screen and each pull both send
 * command 3001 through BitdogInterface, and the AlarmDeviceList reply arrives at the @Subscribe
 * method. A successful reply ends the refresh, closes the progress dialog and pushes the list into
 * the adapter; a failed reply ends the refresh as failed and goes to handleError.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.EventRecycleAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.RecyclerViewForEmpty;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.work.mode.AlarmDeviceInfo;
import com.fenlenia.lsplat.work.mode.event.AlarmDeviceList;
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

public class EventDeviceActivity extends BaseActivity {
    private TitleView mTitle;
    private RecyclerViewForEmpty mEventDeviceRecycle;
    private EventRecycleAdapter adapter;
    private List<AlarmDeviceInfo> datas;
    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader mClassicsHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_devcie);
        initView();
        // The refresh listener must be in place before the first request, and the progress dialog
        // shown here is closed by getEventDevice.
        setPullRefresher();
        showProgressDialog();
        refresh();
    }

    private void initView() {
        mTitle = findViewById(R.id.event_device_title);
        mEventDeviceRecycle = findViewById(R.id.event_device_recycle);
        refreshLayout = findViewById(R.id.refreshLayout);
        mTitle.setTitle(getString(R.string.event_msg));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDeviceActivity.this.finish();
            }
        });
        adapter = new EventRecycleAdapter(EventDeviceActivity.this);
        mEventDeviceRecycle.setLayoutManager(new LinearLayoutManager(EventDeviceActivity.this, LinearLayoutManager.VERTICAL, false));
        mEventDeviceRecycle.setAdapter(adapter);
        // The empty view shows whenever the adapter holds no items, including before the first
        // reply.
        mEventDeviceRecycle.setEmptyView(findViewById(R.id.no_msg_text));

    }

    private void setPullRefresher() {
        // The cast requires the layout's refresh header to be a ClassicsHeader; any other header
        // throws ClassCastException here.
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        // The last-update label is formatted with a string resource used as the SimpleDateFormat
        // pattern, under the device's default locale.
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();

            }
        });

    }

    private void refresh() {
        // Sends command 3001 with an empty body; the reply comes back asynchronously to
        // getEventDevice.
        BitdogInterface.getInstance().exec(3001, "", 1);
    }

    @Subscribe
    public void getEventDevice(AlarmDeviceList deviceList) {
        if (deviceList == null) {
            // A null event ends the refresh as failed after a 1000 ms delay and closes the dialog.
            refreshLayout.finishRefresh(1000, false);
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("EventDeviceActivity----deviceList----- %s", deviceList).print();
        // Only replies to command 3001 are handled; other commands are ignored.
        if (deviceList.getCmd() == 3001) {
            if (deviceList.getResultCode() == 0) {
                // On success the refresh header closes after 500 ms, marked as succeeded.
                refreshLayout.finishRefresh(500, true);
                dismissProgressDialog();
                // Stored in a field before posting; the runnable reads the field when it runs.
                datas = deviceList.getAlarmDeviceLists();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {

                        // An empty or null list clears the adapter's earlier data so the empty view
                        // can show.
                        adapter.setData(datas != null ? datas : new ArrayList<AlarmDeviceInfo>());
                        adapter.notifyDataSetChanged();
                    }
                }, 3);


            } else {
                // On failure the refresh closes as failed after 1000 ms, and the result code,
                // command and device list are passed to handleError.
                refreshLayout.finishRefresh(1000, false);
                handleError(deviceList.getResultCode(), deviceList.getCmd(), deviceList.getAlarmDeviceLists());
                return;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyUtils.setString(this);
    }
}
