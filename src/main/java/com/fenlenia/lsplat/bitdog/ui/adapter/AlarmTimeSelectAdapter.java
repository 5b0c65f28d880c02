/*
 * Lists one day's alarm periods from a list that may hold motion periods or smart periods. Each
 * bind picks the kind from the item's class and shows its start and end. A tap hands the listener
 * the current row and that kind, so the host knows which set the period came from.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.work.mode.Motdata;
import com.fenlenia.lsplat.work.mode.Smartdata;

import java.util.List;

/**
 * The alarm periods of one day, motion (Motdata.AlarmTime) or smart (Smartdata.SmartTime), each
 * shown as "start - end". A tap reports the row and the kind: 1 motion, 2 smart.
 */
public class AlarmTimeSelectAdapter extends RecyclerView.Adapter<AlarmTimeSelectAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Wildcard list: every element that is not a Motdata.AlarmTime is cast to Smartdata.SmartTime,
     * so only those two classes may appear.
     */
    private List<?> datas;
    private SelectTimeClickListener listener;

    public AlarmTimeSelectAdapter(Context context) {
        this.mContext = context;
    }

    public interface SelectTimeClickListener {
        void onItemClick(int position, int type);
    }

    /**
     * Must be called before a row is tapped, since the listener is read at click time.
     */
    public void chooseTimeClickListener(SelectTimeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given periods at once.
     */
    public void setData(List<?> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.alarm_time_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object item = datas.get(position);
        final int type;
        // The kind is fixed per item at bind time and captured by the click listener, e.g. a
        // SmartTime row reports type 2.
        if (item instanceof Motdata.AlarmTime) {
            type = 1;
            Motdata.AlarmTime time = (Motdata.AlarmTime) item;
            holder.time.setText(String.format("%s - %s", time.getMotst(), time.getMotet()));
        } else {
            type = 2;
            Smartdata.SmartTime time = (Smartdata.SmartTime) item;
            holder.time.setText(String.format("%s - %s", time.getSmartst(), time.getSmartet()));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.getAdapterPosition(), type);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.alarm_time_tx);
        }
    }
}
