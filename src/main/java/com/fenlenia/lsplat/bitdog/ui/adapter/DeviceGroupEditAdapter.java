/*
 * Shows a list of Group rows with a single checked row, plus an edit icon that is visible only in
 * edit mode. The checked row is tracked as a list position in IMG_SHOW_POSITION. Tapping a row
 * moves the check there and redraws all rows, except that in edit mode groups with id "1" or "0"
 * are refused with a toast. Tapping the edit icon hands that row's Group to the listener set
 * through setOnItemClickListener. setData and setCanEdit do not notify, so the caller refreshes
 * the list after calling them.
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

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.Group;

import java.util.List;

public class DeviceGroupEditAdapter extends RecyclerView.Adapter<DeviceGroupEditAdapter.ViewHolder> {

    private Context mContext;

    private List<Group> datas;

    /**
     * Position of the checked row, -1 for none. setChoosePosition ignores negative values, so that
     * method can never set it back to -1. The position does not follow a group when the list is
     * replaced.
     */
    private int IMG_SHOW_POSITION=-1;

    private OnRecyclerViewItemClickListener mOnItemClickListener=null;

    /**
     * In edit mode, rows whose group id is "1" or "0" also cannot be checked.
     */
    private boolean canEdit=false;//编辑不隐藏编辑按钮

    public DeviceGroupEditAdapter(Context ctx){
        this.mContext=ctx;
    }

    public void setCanEdit(boolean canEdit){
        this.canEdit=canEdit;
    }

    public void setChoosePosition(int position){
        if(position<0) return;
        IMG_SHOW_POSITION=position;
    }

    public int getChoosePosition(){
        return IMG_SHOW_POSITION;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.device_gropu_edit_item,null);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.edit_img.setTag(position);//设置tag
        // The row click handler reads this tag back instead of using the bound position.
        holder.groupName.setTag(position);
        holder.groupName.setText(datas.get(position).getGroupName());
        // Every other row is reset to unchecked, so a recycled row never keeps an old check icon.
        if(IMG_SHOW_POSITION == position && IMG_SHOW_POSITION!=-1){
        holder.select_img.setBackgroundResource(R.drawable.icon_checked_3x);
        }else{
            holder.select_img.setBackgroundResource(R.drawable.icon_uncheck_3x);
        }
        if(canEdit){
            holder.edit_img.setVisibility(View.VISIBLE);
        }else{
            holder.edit_img.setVisibility(View.GONE);
        }
        holder.edit_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the Group at the bind-time position; the listener has to be set before an
                // edit icon is tapped.
                mOnItemClickListener.onItemClick(v,datas.get(position));
            }
        });
        holder.group_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //编辑时分组ID为"1"或"0"的分组不可选中
                TextView textView = (TextView)view.findViewById(R.id.group_name);
                // The index comes from the groupName tag inside the tapped row, so it reflects the
                // latest bind of that row.
                int index = (int)textView.getTag();
                // A refused tap returns early and leaves the check on the row that already had it.
                if(canEdit && ("1".equals(datas.get(index).getGroupId()) || "0".equals(datas.get(index).getGroupId())) ){
                    ToastUtils.ToastMessage(mContext,mContext.getString(R.string.group_edit_tips));
                    return;
                }
                IMG_SHOW_POSITION = index;
                // Redraws every row, so the row checked before loses its icon and the tapped row
                // gains it.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas==null?0:datas.size();
    }

    public void setData(List<Group> datas){
        this.datas=datas;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener mOnItemClickListener){
        this.mOnItemClickListener=mOnItemClickListener;
    }

    public interface OnRecyclerViewItemClickListener{
        void onItemClick(View view,Group group);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView edit_img;
        ImageView select_img;
        TextView groupName;
        RelativeLayout group_rel;

        public ViewHolder(View view) {
            super(view);
            edit_img=(ImageView)view.findViewById(R.id.edit_device_group_img);
            select_img = (ImageView)view.findViewById(R.id.select_img);
            groupName =(TextView)view.findViewById(R.id.group_name);
            group_rel = (RelativeLayout)view.findViewById(R.id.group_rel);
        }
    }
}
