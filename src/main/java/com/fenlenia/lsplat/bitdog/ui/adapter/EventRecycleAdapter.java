/*
 * Shows one card per alarm device, with its latest snapshot, its name and its last event time,
 * bound from a list of AlarmDeviceInfo. Tapping a card starts the event group screen for that
 * device, passing the device id, last time and limit days captured at bind time.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.utils.GlideRoundTransform;
import com.fenlenia.lsplat.bitdog.utils.TimeUtils;
import com.fenlenia.lsplat.work.mode.AlarmDeviceInfo;

import java.util.List;

public class EventRecycleAdapter extends RecyclerView.Adapter<EventRecycleAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Null until setData is called; getItemCount then reports zero.
     */
    private List<AlarmDeviceInfo> datas;

    public EventRecycleAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Stores the caller's list by reference and does not redraw; notifyDataSetChanged is left to
     * the caller.
     */
    public void setData(List<AlarmDeviceInfo> datas) {
        this.datas = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.event_recycle_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final AlarmDeviceInfo deviceList = datas.get(position);

        // A null entry returns early, so the holder keeps whatever it showed before.
        if (deviceList == null) {
            return;
        }
        // The snapshot passes through CenterCrop and then GlideRoundTransform, with a placeholder
        // shown until it loads.
        Glide.with(mContext).load(deviceList.getPic()).transform(new CenterCrop(mContext),new GlideRoundTransform(mContext,3)).placeholder(R.drawable.icon_jietu_zhan_3x).dontAnimate().into(holder.img);
        holder.name.setText(deviceList.getDevice_name());
        // Appends three zeros to last_time before formatting, so "1234" becomes "1234000", a
        // factor of 1000 on the numeric string.
        holder.time.setText(TimeUtils.getStringToDate(deviceList.getLast_time() + "000"));
        // Copied into finals at bind time, so the click opens the device this card was bound to.
        final String deviceId=deviceList.getDevice_id();
        final String lastTime=deviceList.getLast_time();
        final String limitDays=deviceList.getLimit_days();
        holder.device_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action.startEventGroupActivity(mContext,deviceId,lastTime,limitDays,"0");
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Caches the views of event_recycle_item; taps are handled on device_relative.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        ImageView vip;
        TextView name;
        TextView msg;
        TextView time;
        LinearLayout device_relative;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.event_device_icon);
            vip= (ImageView) itemView.findViewById(R.id.vip_img);
            name = (TextView) itemView.findViewById(R.id.device_name);
            msg = (TextView) itemView.findViewById(R.id.device_msg);
            time = (TextView) itemView.findViewById(R.id.msg_time);
            device_relative = (LinearLayout) itemView.findViewById(R.id.device_relative);
        }
    }
}
