/*
 * Lists language names with a check mark on one chosen row. Row 0 always shows the auto label from
 * resources, never its own string. The chosen index sits in IMG_SHOW_POSITION and is set either
 * from outside through setChoosePosition or by a tap, which also reports the index to the
 * listener.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<String> datas;
    /**
     * -1 means no row is checked; setChoosePosition ignores negative values, so after any choice
     * this cannot return to -1.
     */
    private int IMG_SHOW_POSITION = -1;
    private OnItemClickListener onItemClickListener;

    public LanguageAdapter(Context ctx, ArrayList<String> datas){
        this.mContext = ctx;
        this.datas = datas;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        onItemClickListener = listener;
    }

    public void setChoosePosition(int position){
        if (position < 0)
            return;
        IMG_SHOW_POSITION = position;
        notifyDataSetChanged();
    }

    public int getChoosePosition(){
        return IMG_SHOW_POSITION;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("ResourceType") View view = LayoutInflater.from(mContext).inflate(R.layout.language_select_item,null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.languageRel.setTag(position);
        holder.chooseImg.setTag(position);
        // Row 0 takes its text from R.string.auto, so datas[0] counts toward getItemCount but its
        // value is never shown.
        if (position == 0){
            holder.name.setText(mContext.getText(R.string.auto));
        } else {
            holder.name.setText(datas.get(position));
        }
        // Every bind sets the image either way, so a recycled row never keeps an old check mark.
        if (IMG_SHOW_POSITION == position && IMG_SHOW_POSITION != -1){
            holder.chooseImg.setImageResource(R.drawable.icon_checked_3x);
        } else {
            holder.chooseImg.setImageResource(R.drawable.icon_uncheck_3x);
        }
        holder.languageRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                // The tapped index is stored before the listener runs, so getChoosePosition
                // already returns it inside onItemClick; the full refresh afterwards clears the
                // check from the previously chosen row.
                IMG_SHOW_POSITION = position;
                onItemClickListener.onItemClick(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout languageRel;
        ImageView chooseImg;
        TextView name;

        public ViewHolder( View itemView) {
            super(itemView);
            languageRel = itemView.findViewById(R.id.language_layout);
            chooseImg = itemView.findViewById(R.id.language_choose);
            name = itemView.findViewById(R.id.language_name);
        }

    }


}
