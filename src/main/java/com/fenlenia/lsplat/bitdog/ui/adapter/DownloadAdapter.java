/*
 * Lists downloaded video files as grid cells, each showing a name and time parsed from the file
 * name plus a first-frame thumbnail read in the background. A tap either plays the file or, in
 * choose mode, toggles it in a selection list of File objects. After a toggle the grid is redrawn
 * and a ChooseStatusListener receives the selected and total counts. getView tags each cell's
 * layout with its position, and both the thumbnail callback and the click handler read that tag
 * back, so a recycled cell only acts on the row it currently shows.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.bitdog.utils.TimeUtils;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {
    /**
     * Must be an Activity, because the thumbnail task casts it to post its result on the UI
     * thread.
     */
    private Context mContext;

    private ChooseStatusListener listener;

    private boolean canChoose = false;

    /**
     * Selected files, compared with File.equals; setDatas does not clear this list.
     */
    private List<File> mChooseList = new ArrayList<>();

    /**
     * May be null, in which case getCount reports zero cells.
     */
    private List<File> gridItems;

    public DownloadAdapter(Context mContext,List<File> gridItems) {
        this.mContext = mContext;
        this.gridItems = gridItems;
    }

    public void setChooseStatusListener(ChooseStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return gridItems == null?0:gridItems.size();
    }

    @Override
    public Object getItem(int i) {
        return gridItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder{
        ImageView playview;
        TextView videoName;       //视频名字
        TextView videoTime;
        RelativeLayout relativeLayout;
        ImageView selectImg;
        ImageView fileImage;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.download_video_grid_item, null);
            viewHolder.playview = (ImageView) view.findViewById(R.id.play_view);
            viewHolder.selectImg = (ImageView) view.findViewById(R.id.select_video);
            viewHolder.videoName = (TextView) view.findViewById(R.id.video_name);
            viewHolder.videoTime = (TextView) view.findViewById(R.id.video_time);
            viewHolder.fileImage = (ImageView)view.findViewById(R.id.video_bg);
            viewHolder.relativeLayout = (RelativeLayout)view.findViewById(R.id.video_rel);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A holder moving to another position drops the previous row's thumbnail.
        if (!Integer.valueOf(position).equals(viewHolder.relativeLayout.getTag())) {
            viewHolder.fileImage.setImageBitmap(null);
        }
        // Read back at click time and by the late thumbnail check; it is set after the comparison
        // above so that check still sees the previous row.
        viewHolder.relativeLayout.setTag(position);
        viewHolder.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);
        try {
            // Names are split on "&": part 0 is shown as the name, and part 2, cut at its first
            // dot, goes to TimeUtils.timedate. For example, "clip&a&12345.mp4" gives "clip" and
            // "12345". A name with fewer than three parts throws, which is caught, so the time
            // text is not set for this row.
            viewHolder.videoName.setText(gridItems.get(position).getName().split("&")[0]);
            viewHolder.videoTime.setText(TimeUtils.timedate(gridItems.get(position).getName().split("&")[2].split("[.]")[0]));

        }catch (Exception e){
            e.printStackTrace();
        }
        final ViewHolder finalViewHolder = viewHolder;
        // The first frame is read off the UI thread, one task per bind; a late result is only
        // shown if the holder is still bound to the same position.
        MyUtils.newCachedThreadPool(5).execute(new Runnable() {
            @Override
            public void run() {
        MediaMetadataRetriever retriever = null;
        try {
            Bitmap bmp = null;
            retriever = new MediaMetadataRetriever();
            // setDatas can swap gridItems before the task runs, so the index is checked against
            // the current list.
            if (position < 0 || position >= gridItems.size()) { return; }
            retriever.setDataSource(gridItems.get(position).getPath());
            // Takes the sync frame nearest time zero; if no frame comes back, the UI is not
            // touched.
            bmp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bmp == null) { return; }
            final Bitmap finalBmp = bmp;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Integer.valueOf(position).equals(finalViewHolder.relativeLayout.getTag())) {
                        finalViewHolder.fileImage.setImageBitmap(finalBmp);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
            }
        });
        if (canChoose) {
            viewHolder.selectImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectImg.setVisibility(View.GONE);
        }
        // Selected cells get a gray multiply tint and the checked icon; the else branch clears the
        // tint so a recycled view does not keep it.
        if(canChoose && isChoosed(gridItems.get(position))){
            viewHolder.fileImage.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            viewHolder.selectImg.setBackgroundResource(R.drawable.icon_checked_3x);
        }
        else{
            viewHolder.fileImage.clearColorFilter();
            viewHolder.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);
        }

        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the tag rather than the getView argument, so a recycled cell acts on the
                // row it now shows.
                int postion = (int)view.getTag();
                if (canChoose) {
                    if(isChoosed(gridItems.get(postion))){
                        mChooseList.remove(gridItems.get(postion));
                    }
                    else{
                        mChooseList.add(gridItems.get(postion));
                    }
                    listener.chooseStatus(mChooseList.size(),gridItems.size());
                    notifyDataSetChanged();
                } else {
                    playVideo(postion);
                }
            }
        });
        return view;
    }

    private boolean isChoosed(File file) {
        return mChooseList.contains(file);
    }

    //视频播放
    public  void playVideo(int position){
        // Plays the file by name from the directory that FileManager.getMediaVideoDir(4) returns,
        // not from the File's own path, so the item is expected to sit in that directory.
        String name = gridItems.get(position).getName();
        String path = FileManager.getMediaVideoDir(4) + name;
        MediaUtils.playVideo(mContext, path);
    }

    /**
     * Turning choose mode off clears the selection and redraws; turning it on only sets the flag,
     * so select icons appear on the next redraw.
     */
    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
        if(!canChoose){
            removeAllChoose();
        }
    }

    /**
     * Replaces any earlier selection with every current item, then redraws and reports equal
     * counts, e.g. 12 of 12.
     */
    public void chooseAll() {
        mChooseList.clear();
        mChooseList.addAll(gridItems);
        dateChanged();
    }

    public void removeAllChoose() {
        mChooseList.clear();
        dateChanged();
    }

    private void dateChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.chooseStatus(mChooseList.size(), gridItems.size());
        }
    }

    public void setDatas(List<File> datas){
        this.gridItems = datas;
        notifyDataSetChanged();
    }

    /**
     * Returns the live selection list, so later toggles and clears show through to the caller.
     */
    public List<File> getChoose(){
        return mChooseList;
    }

    public interface ChooseStatusListener{
        void chooseStatus(int isChooseNum, int datasNum);
    }

}
