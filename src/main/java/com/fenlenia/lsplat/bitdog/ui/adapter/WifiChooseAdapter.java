/*
 * Lists Wi-Fi scan results in a RecyclerView, each row showing the SSID, a signal-strength icon
 * and a lock icon. When the list is null or empty, getItemCount reports one row and
 * getItemViewType returns EMPTY_TYPE, so onCreateViewHolder inflates the empty-tips layout and
 * onBindViewHolder leaves that row unbound. A tapped row passes its bound position to the listener
 * given to setOnItemClickListener, which is expected to be set before any row is clicked.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;

import java.util.List;

public class WifiChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<ScanResult> datas;
    private wifiChooseListener mOnItemClickListener;
    /**
     * Differs from the default type 0 returned by super.getItemViewType, so the two layouts never
     * share recycled holders.
     */
    private static final int EMPTY_TYPE = 0x13f;  //空页面

    public void setOnItemClickListener(wifiChooseListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public WifiChooseAdapter(Context context, List<ScanResult> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == EMPTY_TYPE){
            View view = LayoutInflater.from(mContext).inflate(R.layout.wifi_empty_tips, null);
            // RecyclerView.ViewHolder is abstract, so the placeholder row uses an empty anonymous
            // subclass; it has no views to bind.
            return new RecyclerView.ViewHolder(view){};
        }else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.wifi_choose_adapter_item, null);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            bindWifiItem(viewHolder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list is reported as one row, so position 0 is then the placeholder; all rows of
        // a non-empty list use the default type.
        if(this.datas == null || this.datas.size() == 0){
            return EMPTY_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        int size = datas == null ? 0 : datas.size();
        // Never returns zero: 0 results (or a null list) give 1 placeholder row, while 3 results
        // give 3 rows.
        return size > 0 ? size : 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView wifiName;
        ImageView isLock;
        ImageView wifiStrong;

        RelativeLayout wifi;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            wifiName = itemView.findViewById(R.id.wifi_name);
            isLock = itemView.findViewById(R.id.isLock);
            wifiStrong = itemView.findViewById(R.id.wifi_strength);
            wifi = itemView.findViewById(R.id.wifi_layout);
        }
    }

    private void bindWifiItem(@NonNull WifiChooseAdapter.ViewHolder viewHolder, int position) {
        viewHolder.wifiName.setText(datas.get(position).SSID);
        // The position is stored as the view's tag at bind time and read back in the click
        // handler.
        viewHolder.wifi.setTag(position);
        setStrongImg(viewHolder.wifiStrong, datas.get(position).level);
        if (isLock(datas.get(position).capabilities).equals("OPEN")) {
            viewHolder.isLock.setVisibility(View.GONE);
        } else {
            viewHolder.isLock.setVisibility(View.VISIBLE);
        }
        viewHolder.wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                mOnItemClickListener.wifiChooose(position);
            }
        });
    }

    /**
     * Buckets the level in dBm. For example, -50 gives the full icon, -55 and -70 give medium, and
     * -85 or -90 give weak, because both comparisons are strict.
     */
    private void setStrongImg(ImageView imageView, int strong){
        if (strong > -55){
            imageView.setImageResource(R.drawable.icon_wifi_power);
        } else if(strong > -85){
            imageView.setImageResource(R.drawable.icon_wifi_medium);
        } else {
            imageView.setImageResource(R.drawable.icon_wifi_weak);
        }
    }

    /**
     * Maps the capabilities string to a label. WPA2 is checked before WPA because "WPA2" also
     * contains "WPA". The caller only compares against "OPEN", so any other label shows the lock.
     */
    private String isLock(String msg){
        String result = "OPEN";
        if(msg.contains("WPA2")) {
            result = "WPA2-PSK";
        } else if (msg.contains("WPA")) {
            result = "WPA-PSK";
        } else if (msg.contains("WEP")) {
            result = "WEP";
        }
        return result;
    }

    /**
     * Receives the adapter position of the clicked row.
     */
    public interface wifiChooseListener{
        void wifiChooose(int position);
    }
}
