/*
 * Lists a device's channels, numbered from 1, and renames one through a popup. A tap stores the
 * channel in renameChannel and opens the popup; confirming a changed, non-empty name sends 2046
 * and keeps that name in newName until the reply. A successful reply rebuilds the device's name
 * list with that one name replaced, refreshes the list and sets the activity result, while the
 * screen stays open for more renames.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.EditPopup;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channels of a recorder with their names and whether a cloud plan was bought for them
 * ("channel_bought", may be null). A tapped channel is renamed with 2046; the changed device goes
 * back under "change_channel_name" as "info".
 */
public class ChannelDetailActivity extends BaseActivity implements View.OnClickListener {
    private TitleView mTitle;
    private ChannelAdapter adapter;
    private EditPopup editPopup;
    private EqupInfo info;
    private List<Integer> channelBought;
    /** Channel (from 1) being renamed, and its new name while 2046 runs. */
    private int renameChannel;
    private String newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        info = (EqupInfo) getIntent().getSerializableExtra("device_info");
        // Null when the caller sent no list; the adapter then hides every cloud mark.
        channelBought = getIntent().getIntegerArrayListExtra("channel_bought");
        if (info == null) {
            finish();
            return;
        }
        mTitle = findViewById(R.id.channel_detail_title);
        mTitle.setTitle(getString(R.string.channel_configuration));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.channel_detail_recy);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ChannelAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void showRenamePop(int channel) {
        renameChannel = channel;
        // A new popup is made on every tap, and the field always holds the latest one, which
        // onClick reads and dismisses.
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setNameLength(32);
        editPopup.setTitleText(getString(R.string.update_channel_name))
                .setNameEdit(info.getChannelOrderName(channel))
                .setEditHint(getString(R.string.input_channel_name));
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.channel_detail_layout), 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                editPopup.dismiss();
                break;
            case R.id.sure:
                String name = editPopup.getEditText().trim();
                // An empty name keeps the popup open with a hint instead of sending.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, R.string.channel_name_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                editPopup.dismiss();
                // An unchanged name closes the popup without a request, so no progress dialog
                // appears.
                if (!info.getChannelOrderName(renameChannel).equals(name)) {
                    rename(name);
                }
                break;
        }
    }

    private void rename(String name) {
        newName = name;
        JSONObject reqParams = new JSONObject();
        try {
            reqParams.put("device_id", info.getEqupId());
            // The channel number goes out as a string, counted from 1 as in the list.
            reqParams.put("channel", String.valueOf(renameChannel));
            reqParams.put("channel_name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog shows only when the command is accepted; getTheResult closes it.
        if (BitdogInterface.getInstance().exec(2046, reqParams.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void getTheResult(Result result) {
        // Results of other commands also arrive here and are ignored.
        if (result.getCmd() != 2046) {
            return;
        }
        dismissProgressDialog();
        if (result.getExecResult() != 0) {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<String> names = new ArrayList<>();
                // Names are rebuilt for every channel from 1 to getChannelSum with only the
                // renamed one replaced: renaming channel 2 of 4 keeps names 1, 3 and 4 from info.
                for (int i = 1; i <= info.getChannelSum(); i++) {
                    names.add(i == renameChannel ? newName : info.getChannelOrderName(i));
                }
                info.setChannelNames(names);
                adapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", info);
                Intent intent = new Intent();
                intent.putExtra("change_channel_name", bundle);
                // The result is set after each successful rename, so the caller gets the device
                // with every name changed so far even when the screen is left through the left
                // title button.
                setResult(Activity.RESULT_OK, intent);
                ToastUtils.ToastMessage(ChannelDetailActivity.this, getString(R.string.action_success));
            }
        }, 3);
    }

    private class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(ChannelDetailActivity.this)
                    .inflate(R.layout.channel_detail_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Adapter positions start at 0 and channels at 1, so position 0 is channel 1.
            final int channel = position + 1;
            holder.name.setText(info.getChannelOrderName(channel));
            holder.number.setText(getString(R.string.channel) + channel);
            // The cloud mark shows only when this channel's number, from 1, is in channel_bought.
            holder.cloud.setVisibility(channelBought != null && channelBought.contains(channel) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRenamePop(channel);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per channel, so the list length follows getChannelSum of the device passed
            // in.
            return info.getChannelSum();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView number;
            TextView cloud;

            ViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.channel_detail_name);
                number = view.findViewById(R.id.channel_detail_number);
                cloud = view.findViewById(R.id.channel_detail_cloud);
            }
        }
    }
}
