/*
 * Shows a flat list of ImageInfo records as rows grouped by the date string that
 * TimeUtils.getStringToDate makes from each record's time. Each row holds a date label and a grid
 * whose GridAdapter is given this adapter. setData builds the rows, newest group first. The grid
 * listeners then open, share or select entries, finding the group through the row index stored as
 * the grid's tag. Selection lives in chooseList and only counts while canChoose is set; each
 * change goes through dateChanged, which refreshes all rows and sends the chosen and total counts
 * to the listener.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.view.MyGridView;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.ShareUtil;
import com.fenlenia.lsplat.bitdog.utils.TimeUtils;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private Context mContext;
    private GridAdapter ad;
    /**
     * Rows in display order; each inner list is one date group. sortImageInfo creates every group
     * with one record already in it, so onBindViewHolder can always read entry 0 for the label.
     */
    private ArrayList<List<ImageInfo>> datas;
    /**
     * The flat list last passed to setData, kept for chooseAll and for the total count; clear sets
     * it back to null.
     */
    private List<ImageInfo> files;
    private ChooseStatusListener listener;
    private boolean canChoose;
    /**
     * Chosen records. isChoose matches against them by time, dName and tag, while addChoose and
     * removeChoose rely on the list's own contains and remove.
     */
    private List<ImageInfo> chooseList;

    public ImageAdapter(Context ctx){
        mContext = ctx;
        datas = new ArrayList<>();
        canChoose = false;
        chooseList = new ArrayList<>();
    }

    public void clear(){
        // With files null, later counts report a total of 0 and chooseAll does nothing until
        // setData runs again.
        files = null;
        if (datas != null) {
            datas.clear();
            notifyDataSetChanged();
        }
    }

    public void setChooseStatusListener(ChooseStatusListener listener){
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        @SuppressLint("ResourceType") View view = LayoutInflater.from(mContext).inflate(R.layout.image_adapter_item,null);
        holder = new ViewHolder(view);
        return holder;
    }

    @SuppressWarnings("all")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every record in a group formats to the same date string, so the first one gives the
        // label for the whole row.
        String time = String.valueOf(datas.get(position).get(0).getTime());
        // The listeners below only receive the position inside the grid, so the row index is
        // stored here for them to find the touched group.
        holder.gridView.setTag(position);
        holder.time.setText(TimeUtils.getStringToDate(time));
        // A fresh GridAdapter is made on each bind and given the adapter's current choose mode
        // after its data is set.
        holder.adapter = new GridAdapter(mContext,this);
        holder.gridView.setAdapter(holder.adapter);
        holder.adapter.setData(datas.get(position));
        holder.adapter.setCanChoose(canChoose);
        holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int gridPosition, long id) {
                int i = (int)parent.getTag();
                ad = (GridAdapter) parent.getAdapter();
                if (!canChoose) {
                    // A tag of 1 marks an image record and shares its imgPath; any other tag
                    // shares the mp4Path as a video. In choose mode a long press does nothing.
                    if (datas.get(i).get(gridPosition).getTag() == 1) {
                        ShareUtil.shareImage(mContext, new File(datas.get(i).get(gridPosition).getImgPath()),
                                datas.get(i).get(gridPosition).getFileName());
                    } else {
                        ShareUtil.shareVideo(mContext, new File(datas.get(i).get(gridPosition).getMp4Path()),
                                datas.get(i).get(gridPosition).getFileName());
                    }
                }
                // Returning true consumes the long press in both modes, so no ordinary click
                // follows it.
                return true;
            }
        });
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int gridPosition, long id) {
                int i = (int)parent.getTag();
                ad = (GridAdapter) parent.getAdapter();
                // In choose mode the tap goes to the grid's clickAction; otherwise image records
                // go to the grid adapter's setAeeaylist and other records play their mp4Path.
                if (canChoose) {
                    if (ad != null) {
                        ad.setCanChoose(true);
                        ad.clickAction(gridPosition);
                    }
                } else {
                    if (datas.get(i).get(gridPosition).getTag() == 1){
                        ad.setAeeaylist(gridPosition);
                    }else{
                        MediaUtils.playVideo(mContext,datas.get(i).get(gridPosition).getMp4Path());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public interface ChooseStatusListener{
        void chooseStatus(int choosed,int totle);
    }

    /**
     * Turning choose mode off empties the selection; turning it on keeps any earlier choices and
     * only refreshes and reports the counts.
     */
    public void setCanChoose(boolean b){
        canChoose = b;
        if (!canChoose){
            removeAllChoose();
        } else {
            dateChanged();
        }
    }

    public void addChoose(ImageInfo info){
        if (info == null)
            return;
        // Records already held are skipped, so a repeated add does not raise the chosen count.
        if (!chooseList.contains(info)) {
            chooseList.add(info);
        }
        dateChanged();
    }

    /**
     * Copies every record from files, not just visible rows; with no data loaded it neither
     * changes anything nor notifies.
     */
    public void chooseAll(){
        if (chooseList != null && files != null) {
            chooseList.clear();
            chooseList.addAll(files);
            dateChanged();
        }
    }

    public boolean isChoose(ImageInfo info){
        // Outside choose mode this answers false even when chooseList still holds entries.
        if (canChoose){
            if (info == null) {
                return false;
            }
            for (ImageInfo i : chooseList){
                // A different ImageInfo object with the same time, dName and tag also counts as
                // chosen.
                if (i.getTime() == info.getTime() && i.getdName().equals(info.getdName()) && i.getTag() == info.getTag())
                    return true;
            }
        }
        return false;
    }

    public void removeChoose(ImageInfo info){
        if (info == null)
            return;
        chooseList.remove(info);
        dateChanged();
    }

    public void removeAllChoose(){
        chooseList.clear();
        dateChanged();
    }

    /**
     * This reports files.size() to the listener, or 0 when no list is currently held.
     */
    private void dateChanged(){
        notifyDataSetChanged();
        if (listener != null){
            listener.chooseStatus(chooseList.size(),files == null ? 0 : files.size());
        }
    }

    public void setData(List<ImageInfo> files) {
        // A null list is ignored and the previous rows stay shown.
        if (files == null)
            return;
        this.files = files;
        // Groups come out of a HashMap in no fixed order, so the sort below alone sets the row
        // order.
        HashMap<String, List<ImageInfo>> sortData = sortImageInfo(files);
        List<List<ImageInfo>> sortList = new ArrayList<>();
        Iterator<Map.Entry<String, List<ImageInfo>>> iterator = sortData.entrySet().iterator();
        while (iterator.hasNext()){
            sortList.add(iterator.next().getValue());
        }
        // Orders groups newest first by each group's first record; first times of 200 and 100 make
        // compare return -1, putting the 200 group on top. Records inside a group keep their order
        // from files.
        Collections.sort(sortList, new Comparator<List<ImageInfo>>() {
            @Override
            public int compare(List<ImageInfo> o1, List<ImageInfo> o2) {
                if (o1 != null && o2 != null){
                    if (o1.size() == 0) return -1;
                    if (o2.size() == 0) return 1;
                    long time1 = o1.get(0).getTime();
                    long time2 = o2.get(0).getTime();
                    if (time1 > time2){
                        return -1;
                    } else if (time1 < time2) {
                        return 1;
                    }
                }
                return 0;
            }
        });
        datas.clear();
        datas.addAll(sortList);
        notifyDataSetChanged();
    }

    private HashMap<String, List<ImageInfo>> sortImageInfo(List<ImageInfo> infos){
        if (infos == null)
            return null;
        HashMap<String,List<ImageInfo>> maps = new HashMap<>();
        for (ImageInfo imageInfo : infos){
            // The formatted date is the group key, so records with different times that give the
            // same string share one row.
            String time = TimeUtils.getStringToDate(String.valueOf(imageInfo.getTime()));
            if (!maps.containsKey(time)){
                List<ImageInfo> datas = new ArrayList<>();
                datas.add(imageInfo);
                maps.put(time,datas);
            } else {
                maps.get(time).add(imageInfo);
            }
        }
        return maps;
    }

    private List<ImageInfo> quickSort(List<ImageInfo> list){
        if (list == null)
            return null;
        if (list.size() == 0)
            return list;
        List<ImageInfo> bigList = new ArrayList<>();
        List<ImageInfo> smallList = new ArrayList<>();
        List<ImageInfo> equalList = new ArrayList<>();
        ImageInfo e = list.get(0);
        for (ImageInfo info : list){
            if (info.getTime() < e.getTime()){
                smallList.add(info);
            }
            if (info.getTime() > e.getTime()){
                bigList.add(info);
            }
            if (info != e && info.getTime() == e.getTime())
                equalList.add(info);
        }
        List<ImageInfo> bigData = quickSort(bigList);
        List<ImageInfo> smallData = quickSort(smallList);
        list.clear();
        list.addAll(bigData);
        list.add(e);
        list.addAll(equalList);
        list.addAll(smallData);
        KLog.getInstance().d("after imageAdapter setData data = %s",list).print();
        return list;
    }

    /**
     * Returns the adapter's own list, so a caller's changes alter the selection directly without
     * any refresh.
     */
    public List<ImageInfo> getChoose(){
        return chooseList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView time;
        MyGridView gridView;
        GridAdapter adapter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.date);
            gridView = itemView.findViewById(R.id.grid_image);
        }
    }

}
