/*
 * Lists Member rows with an avatar, a name and a check icon, and keeps a multi-selection in
 * chooseList that is not reset by setData. Tapping a row toggles that member. groupIsChoose tests
 * membership by user id, while addChoose and removeChoose use the list's contains and remove,
 * which compare by equals. Every toggle and every setCanEdit call redraws all rows. setCanEdit
 * only shows or hides the check icons; the row click handler toggles regardless of it.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.CropCircleTransformation;
import com.fenlenia.lsplat.work.mode.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享界面的成员选中适配器。
 */
public class DeviceShareMemberAdapter extends RecyclerView.Adapter<DeviceShareMemberAdapter.ViewHolder> {

    private List<Member> datas;
    private Context mContext;
    /**
     * Chosen members in the order they were tapped; replacing the data list does not clear it.
     */
    private List<Member> chooseList=new ArrayList<>();
    private boolean canChoose;

    public DeviceShareMemberAdapter(Context ctx){
        this.mContext=ctx;
    }

    /**
     * Does not notify; the caller refreshes the list after setting new data.
     */
    public void setData(List<Member> datas){
        this.datas=datas;
    }
    public void setCanEdit(boolean canChoose){
        this.canChoose=canChoose;
        //change Status
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.device_share_recycle_item_layout,null);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null entry skips all binding, so the recycled row keeps what its previous bind drew.
        final Member member = datas.get(position);
        holder.memberRely.setTag(position);//设置tag
        if(member!=null){
            // The avatar is cropped to a circle, and the placeholder shows until the load
            // finishes.
            Glide.with(mContext).load(member.getUserImg())
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .placeholder(R.drawable.share_member_zhanwei_3x)
                    .into(holder.icon);
            // The nickname wins whenever it is non-null, so an empty nickname still hides the real
            // name.
            if(member.getNickName()!=null){
                holder.name.setText(member.getNickName());
            }else{
                holder.name.setText(member.getRealName());
            }
            if(canChoose){
                holder.select.setVisibility(View.VISIBLE);
            }else{
                holder.select.setVisibility(View.GONE);
            }
            // The check state comes from chooseList rather than from the view, so recycled rows
            // show the right state.
            if(groupIsChoose(member)){
                holder.select.setBackgroundResource(R.drawable.icon_checked_3x);
            }else{
                holder.select.setBackgroundResource(R.drawable.icon_uncheck_3x);
            }
            holder.memberRely.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (groupIsChoose(member)){//已经设置过
                        removeChoose(member);
                    }else{
                        addChoose(member);
                    }
                }
            });
            holder.memberRely.requestLayout();
        }
    }

    /**
     * Returns the adapter's own list, so changes the caller makes to it change which rows draw as
     * checked.
     */
    public List<Member> getChoose(){
        return chooseList;
    }

    private void addChoose(Member member){
        if(member==null)return;
        // contains uses equals, so the same member object is never added twice.
        if(!chooseList.contains(member)){
            chooseList.add(member);
        }
        notifyDataSetChanged();
    }

    private void removeChoose(Member member){
        if(member==null)return;
        // List.remove drops the first entry equal to member by equals, while groupIsChoose matches
        // entries by user id.
        chooseList.remove(member);
        notifyDataSetChanged();
    }

    /**
     * Scans chooseList linearly and compares getUserId() values with ==; a null member is never
     * chosen.
     */
    private boolean groupIsChoose(Member member){
        if(member==null){
            return false;
        }else {
            for(Member member1:chooseList){
                if(member1.getUserId() == member.getUserId()) return true;
            }
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return datas==null?0:datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView name;
        ImageView select;
        RelativeLayout memberRely;
        public ViewHolder(View view){
            super(view);
            icon=(ImageView)view.findViewById(R.id.member_icon);
            name=(TextView)view.findViewById(R.id.member_name);
            select=(ImageView)view.findViewById(R.id.member_select);
            memberRely=(RelativeLayout)view.findViewById(R.id.member_rely);
        }
    }
}
