/*
 * Lists LAN devices. search runs the native query on the background thread, then refills the
 * adapter's list on the UI thread. That step also closes the first-load progress dialog and any
 * pull-to-refresh animation. SearchDeviceActivity also uses the static parser searchDevices. A
 * tapped row goes through SearchResultActivity.addDevice to choose how the device is added.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.SearchResultAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.RecyclerViewForEmpty;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.work.mode.LocalDevice;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices the device SDK finds on the LAN, searched on create and on each pull to refresh; a tap
 * binds or adds one. The title's right text opens the shake search.
 */
public class SearchLocalDeviceActivity extends BaseActivity {
    private TitleView mTitle;
    private SmartRefreshLayout refreshLayout;
    private RecyclerViewForEmpty mLocalRecycle;
    private SearchResultAdapter adapter;
    /**
     * The list the adapter was built with; search refills it in place rather than replacing it, so
     * the adapter keeps showing the current rows.
     */
    private final List<LocalDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_local_device);
        initView();
        // Closed in search's UI-thread step, whether or not anything was found.
        showProgressDialog();
        search();
    }

    private void initView() {
        mTitle = findViewById(R.id.search_local_title);
        refreshLayout = findViewById(R.id.refreshLayout);
        mLocalRecycle = findViewById(R.id.search_local_recycle);
        mTitle.setTitle(getString(R.string.lan_search));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTitleRightText(getString(R.string.shake));
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action.startShakeActivity(SearchLocalDeviceActivity.this);
            }
        });
        adapter = new SearchResultAdapter(this, devices);
        adapter.setOnItemClickListener(new SearchResultAdapter.SearchItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes devices, which search changes only on the UI thread, the same
                // thread as this click.
                SearchResultActivity.addDevice(SearchLocalDeviceActivity.this, devices.get(position));
            }
        });
        mLocalRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mLocalRecycle.setAdapter(adapter);
        // Shown while devices is empty, for example after a search that found nothing.
        mLocalRecycle.setEmptyView(findViewById(R.id.no_msg_text));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Each pull starts a fresh search; if pulls overlap, each replaces the list as it
                // finishes and the last one to finish wins.
                search();
            }
        });
    }

    /**
     * Asks the device SDK on the background thread, then shows the answer on the UI thread.
     */
    private void search() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final List<LocalDevice> found = searchDevices();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        devices.clear();
                        devices.addAll(found);
                        adapter.notifyDataSetChanged();
                        // Ends the refresh animation as a success after 500 ms; it is also called
                        // after the first search, which came from no pull.
                        refreshLayout.finishRefresh(500, true);
                        dismissProgressDialog();
                    }
                }, 3);
            }
        }, 1);
    }

    /**
     * The devices the device SDK has found on the LAN ({"devices":[...]}); empty when it answers
     * nothing or something unreadable.
     */
    static List<LocalDevice> searchDevices() {
        List<LocalDevice> list = new ArrayList<>();
        // Both callers reach this only from the thread posted with 1, never the UI thread, because
        // the native call is made synchronously here.
        String lan = NativeMediaPlayer.JniGetLocalDevices();
        if (TextUtils.isEmpty(lan)) {
            return list;
        }
        try {
            // A reply without a "devices" array throws here and leaves the list empty;
            // optJSONObject gives null for entries that are not objects.
            JSONArray array = new JSONObject(lan).getJSONArray("devices");
            for (int i = 0; i < array.length(); i++) {
                LocalDevice device = LocalDevice.parse(array.optJSONObject(i));
                // Entries that LocalDevice.parse rejects are dropped, so the list may be shorter
                // than the array.
                if (device != null) {
                    list.add(device);
                }
            }
        } catch (Exception e) {
            // Devices added before an exception stay in the returned list; the raw reply is
            // logged.
            KLog.getInstance().e("LAN search reply unreadable %s", lan).print();
        }
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyUtils.setString(this);
    }
}
