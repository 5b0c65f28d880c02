/*
 * Lists recorded video files, each with device name, start date and a start–end time range. Taps
 * on a row's download button go to a VideoDownloadClickListener as the row index. setData swaps
 * the list without notifying, so the caller refreshes the view itself.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.TimeUtils;
import com.pellarel.player.bean.TVideoFile;

import java.util.List;

public class VideoBackupAdapter extends RecyclerView.Adapter<VideoBackupAdapter.ViewHolder> {
    private Context mContext;
    private List<TVideoFile> videoFiles;
    private VideoDownloadClickListener listener = null;

    public VideoBackupAdapter(Context context, List<TVideoFile> datas) {
        mContext = context;
        this.videoFiles = datas;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged; the caller must trigger the refresh.
     */
    public void setData(List<TVideoFile> datas) {
        videoFiles = datas;
    }

    public void setDownloadClickListener(VideoDownloadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_backup_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry is skipped, and the recycled holder keeps its previous text.
        TVideoFile tVideoFile = videoFiles.get(position);
        if (tVideoFile == null) {
            return;
        }
        // getEqupInfo() is dereferenced directly, so every non-null file needs its equipment info
        // set.
        holder.deviceName.setText(tVideoFile.getEqupInfo().getDeviceName());
        holder.timeYear.setText(TimeUtils.getDateToString(tVideoFile.getStartTime(), "yyyy.MM.dd"));
        // Both fields format the same start time with different patterns. The hour field adds the
        // end time, e.g. a file from 09:00:00 to 09:30:00 shows "09:00:00 - 09:30:00".
        holder.timeHour.setText(TimeUtils.getDateToString(tVideoFile.getStartTime(), "HH:mm:ss")
                + " - " + TimeUtils.getDateToString(tVideoFile.getEndTime(), "HH:mm:ss"));
        // The row index is stored as a tag, and the click handler reads it back into a local that
        // hides the bind parameter.
        holder.downloadImg.setTag(position);
        holder.downloadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                // The listener must be set before a download button is tapped.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoFiles == null ? 0 : videoFiles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView downloadImg;
        TextView deviceName;
        TextView timeYear;
        TextView timeHour;
        public ViewHolder(View itemView) {
            super(itemView);
            downloadImg = itemView.findViewById(R.id.download_img);
            deviceName = itemView.findViewById(R.id.device_name);
            timeYear = itemView.findViewById(R.id.time_year);
            timeHour = itemView.findViewById(R.id.time_hour);
        }
    }

    public interface VideoDownloadClickListener {
        void onItemClick(int position);
    }
}
