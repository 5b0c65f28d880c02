/*
 * Shows history strings in a RecyclerView, where each row has a text, a delete icon and a
 * clickable row layout. Taps are forwarded to a DelHistoryListener with the row's position: the
 * delete icon calls delHistory and the row calls clickItem. Removing the entry and refreshing the
 * list are left to the listener. setItemClickListener has to be called before any row is tapped,
 * because both click handlers call the listener directly.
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

import com.fenlenia.lsplat.bitdog.R;

import java.util.List;

public class DelLoginHistoryAdapter extends RecyclerView.Adapter<DelLoginHistoryAdapter.ViewHolder> {

    private List<String> histories;
    private Context context;
    private DelHistoryListener listener;


    public void setItemClickListener(DelHistoryListener listener){
        this.listener = listener;
    }

    public DelLoginHistoryAdapter(Context context,List<String> histories){
        this.context = context;
        this.histories = histories;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the XML's layout params apply and
        // RecyclerView does the attaching itself.
        View view = LayoutInflater.from(context).inflate(R.layout.del_login_history_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.localeText.setText(histories.get(position));

        // The index handed to the listener is the position at bind time, so the caller's list must
        // still be in the adapter's order when delHistory or clickItem runs.
        holder.delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.delHistory(position);
            }
        });

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return histories==null?0:histories.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView localeText;
        ImageView delImg;
        LinearLayout layout;
        public ViewHolder(View view){
            super(view);
            localeText = (TextView)view.findViewById(R.id.str);
            delImg = (ImageView)view.findViewById(R.id.del);
            layout = (LinearLayout)view.findViewById(R.id.history_layout);
        }
    }

    /**
     * Both callbacks receive an index into the list passed to the constructor.
     */
    public interface DelHistoryListener{
        void delHistory(int index);
        void clickItem(int index);
    }

}
