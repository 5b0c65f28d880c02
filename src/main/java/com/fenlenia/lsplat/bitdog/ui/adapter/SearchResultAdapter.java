/*
 * Lists devices found by a search. Each row shows the device ID, an "ip:port" address and an icon
 * chosen from the device type, and row taps go to a SearchItemClickListener. The list given to the
 * constructor is used directly, so the caller changes that list and then notifies the adapter.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.work.mode.LocalDevice;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {

    private Context mContext;
    private List<LocalDevice> devices;
    private SearchItemClickListener listener = null;

    public SearchResultAdapter(Context context, List<LocalDevice> devices) {
        mContext = context;
        this.devices = devices;
    }

    public void setOnItemClickListener(SearchItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_device_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        LocalDevice localDevice = devices.get(i);
        // The NVR icon and the hidden download area are set first, so a recycled holder never
        // keeps an earlier device's look, even when the entry is null.
        holder.icon.setImageResource(R.drawable.icon_device_nvr_3x);
        holder.downLoadRel.setVisibility(View.GONE);
        if (localDevice != null) {
            holder.deviceId.setText(localDevice.getDeviceId());
            // IP and port are joined with a colon, e.g. port 8000 shows as "<ip>:8000".
            holder.loacalIp.setText(localDevice.getDeviceIp() + ":" + localDevice.getDevicePort());

            String type = localDevice.getDEVICE_TYPE();
            // Types starting with "IPC" get the IPC icon, except exactly "IPC_5", which gets
            // icon_device_fish_3x. Null, empty or any other type falls back to the NVR icon.
            if (!TextUtils.isEmpty(type) && type.startsWith("IPC")) {
                if("IPC_5".equals(type)){
                    holder.icon.setImageResource(R.drawable.icon_device_fish_3x);
                }else{
                    holder.icon.setImageResource(R.drawable.icon_device_ipc_3x);
                }
            } else {
                holder.icon.setImageResource(R.drawable.icon_device_nvr_3x);
            }
        }

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's layout position when the tap happens, so the index matches
                // the row's current place even if items moved without a rebind.
                int position = holder.getLayoutPosition();
                // The listener must be set before rows are tapped, because it is called directly
                // here.
                listener.onItemClick(holder.relativeLayout, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView deviceId;
        TextView loacalIp;
        RelativeLayout relativeLayout;
        RelativeLayout downLoadRel;
        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.device_img);
            deviceId = itemView.findViewById(R.id.device_ID);
            loacalIp = itemView.findViewById(R.id.localIp);
            relativeLayout = itemView.findViewById(R.id.device_layout);
            downLoadRel = itemView.findViewById(R.id.download_rel);
        }
    }

    public interface SearchItemClickListener {
        void onItemClick(View view, int position);
    }
}
