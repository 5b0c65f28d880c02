/*
 * Shows the shake search's devices and asks how to add a tapped one; the LAN list reuses the same
 * question. addDevice is static so both screens share it. Its first choice opens the serial bind
 * screen in LAN mode with the device's address, and its second opens direct add with the same
 * address filled in. Nothing is sent from here; whichever screen is chosen makes its own request.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.SearchResultAdapter;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.work.mode.DirectInfo;
import com.fenlenia.lsplat.work.mode.LocalDevice;

import java.util.List;

/**
 * Devices found by the shake search (extra "searchs"); a tap binds one to the account by its
 * serial number or adds it directly by its LAN address.
 */
public class SearchResultActivity extends BaseActivity {
    /** startMode of SerialBindDeivceActivity (how the device was added) for a device found on the LAN. */
    static final int BIND_MODE_LAN = 2;

    private TitleView mTitle;
    private RecyclerView mResultRecycle;
    /**
     * Read once from the "searchs" extra and never changed; taps index into it.
     */
    private List<LocalDevice> searchs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        searchs = getIntent().getParcelableArrayListExtra("searchs");
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.search_result_title);
        mResultRecycle = findViewById(R.id.search_result_recycle);
        mTitle.setTitle(getString(R.string.search_result));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter and the click handler read the same list, so a row's position maps straight
        // to its device.
        SearchResultAdapter adapter = new SearchResultAdapter(this, searchs);
        adapter.setOnItemClickListener(new SearchResultAdapter.SearchItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                addDevice(SearchResultActivity.this, searchs.get(position));
            }
        });
        mResultRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mResultRecycle.setAdapter(adapter);
    }

    /**
     * Asks whether to bind the LAN device by its serial number or add it directly by its address,
     * then opens that screen filled with the device.
     */
    static void addDevice(final Context context, final LocalDevice device) {
        // The order of this array fixes the meaning of which: 0 is the serial choice and 1 the
        // address choice.
        String[] ways = {context.getString(R.string.add_by_serial), context.getString(R.string.add_by_ip)};
        new AlertDialog.Builder(context).setTitle(device.getDeviceId()).setItems(ways, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The port is parsed to an int because the bind screen reads it back as an int
                    // extra.
                    Action.startSerialBindDeivceActivity(context, device.getDeviceId(), BIND_MODE_LAN,
                            device.getDeviceIp(), Integer.parseInt(device.getDevicePort()));
                } else {
                    // For direct add the device id is used as the name, and the port stays a
                    // string.
                    DirectInfo info = new DirectInfo();
                    info.setDeviceType(device.getDEVICE_TYPE());
                    info.setDeviceName(device.getDeviceId());
                    info.setIp(device.getDeviceIp());
                    info.setPort(device.getDevicePort());
                    Action.startDirectAddDeviceActivity(context, DirectAddDeviceActivity.TYPE_ADD, info, null);
                }
            }
        }).show();
    }
}
