/*
 * Binds alarm event messages into a recycler of cards showing the device name with an alarm-type
 * label, the event time and a snapshot. Tapping a card opens its detail screen, or in choose mode
 * toggles it in chooseList. Every selection change goes through dateChanged, which redraws and
 * tells the ChooseStatusListener the selected count against the size of files. datas is the
 * adapter's own copy used for binding and clicks, while files keeps the list object passed to
 * setData and is the source for chooseAll and the total count.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.EventDetailActivity;
import com.fenlenia.lsplat.bitdog.utils.GlideRoundTransform;
import com.fenlenia.lsplat.bitdog.utils.TimeUtils;
import com.fenlenia.lsplat.work.mode.EventMsg;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import java.util.ArrayList;
import java.util.List;

public class EventGroupAdapter extends RecyclerView.Adapter<EventGroupAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Copy filled by setData; binding and click positions index into it.
     */
    private List<EventMsg> datas = new ArrayList<>();
    /**
     * The caller's own list object from setData, so clear() empties that caller-side list too.
     */
    private List<EventMsg> files = new ArrayList<>();
    private boolean canChoose = false;
    private List<EventMsg> chooseList = new ArrayList<>();
    private ChooseStatusListener listener;

    public EventGroupAdapter(Context context) {
        this.mContext = context;
    }

    public List<EventMsg> getChoose(){
        return chooseList;
    }

    public void setChooseStatusListener(ChooseStatusListener listener){
        this.listener  = listener;
    }

    /**
     * Does not call notifyDataSetChanged itself.
     */
    public void setData(List<EventMsg> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        this.files=datas;
    }

    public void clear() {
        this.datas.clear();
        if (this.files != null) {
            this.files.clear();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Turning choose mode on still goes through dateChanged, so the select icons appear and the
     * listener gets the current counts; turning it off clears the selection.
     */
    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
        if(!canChoose){
            removeAllChoose();
        }else{
            dateChanged();
        }
    }

    /**
     * Ignores null and skips an event already in chooseList by equals, so addChoose adds no
     * duplicate.
     */
    public void addChoose(EventMsg eventMsg) {
        if(eventMsg == null){
            return;
        }
        if (!chooseList.contains(eventMsg)) {
            chooseList.add(eventMsg);
        }
        dateChanged();
    }

    public void chooseAll() {
        chooseList.clear();
        // Chooses nothing until setData has been called; files is empty until then.
        chooseList.addAll(files);
        dateChanged();
    }

    public void removeChoose(EventMsg eventMsg) {
        if(eventMsg == null){
            return;
        }
        // Removal matches by equals, unlike isChoose, which compares am_id and create_time.
        chooseList.remove(eventMsg);
        dateChanged();
    }

    public void removeAllChoose() {
        chooseList.clear();
        dateChanged();
    }

    /**
     * Outside choose mode every event counts as unchosen. In choose mode an event matches when
     * both its am_id and create_time equal those of a chosen entry, so a different EventMsg object
     * for the same event still counts as chosen.
     */
    public boolean isChoose(EventMsg eventMsg) {
        if (canChoose) {
            if(eventMsg == null){
                return false;
            }
            for (EventMsg eventData : chooseList) {
                if(eventData.getAm_id().equals(eventMsg.getAm_id()) && eventData.getCreate_time().equals(eventMsg.getCreate_time())){
                    return true;
                }
            }
        }
        return false;
    }

    private void dateChanged(){
        notifyDataSetChanged();
        if(listener!=null){
            listener.chooseStatus(chooseList.size(),files.size());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.event_group_recycle_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EventMsg msg = null;
        // An out-of-range position is caught and leaves msg null, so nothing in the holder is
        // rebound.
        try {
            msg = datas.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        KLog.getInstance().e("EventGroupActivity----msg----- %s",  msg).print();
        if (msg != null) {
            String TAG="";
            // Type "2" gets the infrared label, "3" the smoke label and anything else the generic
            // alarm label. For example, device "Door" of type "3" shows as "Door_" followed by the
            // smoke alarm string.
            if(msg.getType().equals("2")){
               TAG=mContext.getString(R.string.infrared_alarm);
            }else if(msg.getType().equals("3")){
                TAG=mContext.getString(R.string.smoke_alarm);
            }else{
                TAG=mContext.getString(R.string.alarm_str);
            }
            String deviceName=msg.getDevice_name()+"_"+TAG;
            holder.name.setText(deviceName);
            holder.time.setText(TimeUtils.getStringToDate(msg.getCreate_time(), "HH:mm:ss"));
            //Glide加载图片
            Glide.with(mContext).load(msg.getPic()).transform(new CenterCrop(mContext),new GlideRoundTransform(mContext,3)).placeholder(R.drawable.event_group_zhanwei_img).dontAnimate().into(holder.img);
            if (canChoose) {
                holder.selectImg.setVisibility(View.VISIBLE);
            } else {
                holder.selectImg.setVisibility(View.GONE);
            }
            // Chosen cards get the gray tint and checked icon; the else branch resets both so
            // recycled holders don't carry them.
            if (canChoose && isChoose(datas.get(position))) {
                holder.img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                holder.selectImg.setBackgroundResource(R.drawable.icon_checked_3x);
            } else {
                holder.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);
                holder.img.clearColorFilter();
            }

            // The position is stored under the event_img key and read back on click, with a bounds
            // check against datas because the list may have shrunk since binding.
            holder.img.setTag(R.id.event_img, position);
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag(R.id.event_img) != null && view.getTag(R.id.event_img) instanceof Integer) {
                        int position = (int) view.getTag(R.id.event_img);
                        if (position >= datas.size()) {
                            return;
                        }
                        // In choose mode a tap toggles the event, and addChoose or removeChoose
                        // then redraws and reports the counts.
                        if (canChoose) {
                            if (isChoose(datas.get(position))) {
                                removeChoose(datas.get(position));
                            } else {
                                addChoose(datas.get(position));
                            }
                        } else {
                            // 事件消息详情跳转
                            EventDetailActivity.start(mContext, datas.get(position));
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Holds the four views of event_group_recycle_item, looked up once per created holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView name;
        ImageView img;
        ImageView selectImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.event_time);
            name = (TextView) itemView.findViewById(R.id.event_device_name);
            img = (ImageView) itemView.findViewById(R.id.event_img);
            selectImg = (ImageView) itemView.findViewById(R.id.select_img);
        }
    }


    public interface ChooseStatusListener{
        void chooseStatus(int isChooseNum, int datasNum);
    }

}
