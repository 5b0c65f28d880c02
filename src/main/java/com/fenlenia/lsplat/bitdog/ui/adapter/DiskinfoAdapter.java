/*
 * Lists storage entries from Diskinfo records; each row shows available capacity over total
 * capacity and has a format area. Both capacities are turned into readable sizes by
 * DateToWeekUtil.getPrintSize and joined with a slash. Tapping the format area forwards the row
 * position and its Diskinfo to the FormatClickListener, which has to be set before any tap.
 * setData does not refresh the list.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.DateToWeekUtil;
import com.fenlenia.lsplat.work.mode.Diskinfo;

import java.util.List;

public class DiskinfoAdapter extends RecyclerView.Adapter<DiskinfoAdapter.ViewHolder> {

    private Context mContext;
    private List<Diskinfo> datas;
    private FormatClickListener listener=null;

    public DiskinfoAdapter(Context ctx){
        this.mContext=ctx;
    }

    public void setData(List<Diskinfo> datas){
        this.datas=datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.disinfo_adapter_item_layout,null);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final Diskinfo diskinfo=datas.get(position);
        // A null record returns early, so the recycled row keeps the text and click handler from
        // its previous bind.
        if(diskinfo==null)return;
        String total=DateToWeekUtil.getPrintSize(diskinfo.getDiskTotalCap());
        String available=DateToWeekUtil.getPrintSize(diskinfo.getDiskAvlCap());
        // The text is the available size, then "/", then the total size, in whatever units
        // getPrintSize produces.
        holder.disInfo.setText(available+"/"+total);
        holder.cardFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the record up again at click time by the bind-time position instead of
                // using the captured diskinfo.
                listener.onItemClick(position,datas.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas==null?0:datas.size();
    }

    public void setCardFormatClickListener(FormatClickListener listener){
        this.listener=listener;
    }

    /**
     * Receives the row position and the record that was at that position when the tap happened.
     */
    public interface FormatClickListener{
        void onItemClick(int position,Diskinfo diskinfo);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView disInfo;
        RelativeLayout cardFormat;
        public ViewHolder(View view) {
            super(view);
            disInfo=(TextView)view.findViewById(R.id.storage_total);
            cardFormat=(RelativeLayout)view.findViewById(R.id.card_format);
        }
    }
}
