/*
 * Shows cloud recordings with a download status on each row. The host sets the list and passes
 * each download report to notifyItemData, which keeps the newest report per video URL and redraws
 * the matching row. onBindViewHolder turns that report into the download text and decides whether
 * it can be tapped. Reports are held apart from the list, so a reloaded list keeps showing earlier
 * progress.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.downloaded.DownloadInfo;
import com.fenlenia.lsplat.bitdog.ui.activity.CloudVideoPlayActivity;
import com.fenlenia.lsplat.bitdog.utils.TimeUtils;
import com.fenlenia.lsplat.work.mode.CloudVideoBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloud recordings of a channel, newest page last. A row tap plays the recording; its download
 * text asks the host to download it and then shows the progress DownloadHelper reports.
 */
public class CloudVideoAdapter extends RecyclerView.Adapter<CloudVideoAdapter.ViewHolder> {

    private Context mContext;
    private List<CloudVideoBean> datas;
    /**
     * Latest download report per recording URL.
     */
    private Map<String, DownloadInfo> downloads = new HashMap<>();
    private VideoDownloadClickListener listener;

    public CloudVideoAdapter(Context context) {
        this.mContext = context;
    }

    public interface VideoDownloadClickListener {
        void onItemClick(int position);
    }

    public void setDownloadClickListener(VideoDownloadClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not redraw; the host must notify after setting a new list.
     */
    public void setData(List<CloudVideoBean> datas) {
        this.datas = datas;
    }

    /**
     * Keeps the report and redraws the row of the recording it belongs to.
     */
    public void notifyItemData(DownloadInfo info) {
        // Stored even when no row matches, so a row added later with the same URL shows the
        // report.
        downloads.put(info.getUrl(), info);
        // Only the first row with this URL is redrawn; getItemCount is 0 when no list is set, so
        // datas is never read while null.
        for (int i = 0; i < getItemCount(); i++) {
            if (info.getUrl().equals(datas.get(i).getVideo_url())) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cloud_video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CloudVideoBean bean = datas.get(position);
        holder.time.setText(TimeUtils.timedate(bean.getCreate_time()));
        DownloadInfo info = downloads.get(bean.getVideo_url());
        // No report offers a download, and a failed one offers it again with the failed text; both
        // keep the text tappable.
        if (info == null || info.getState() == DownloadInfo.FAILED) {
            holder.download.setText(info == null ? R.string.popups_download : R.string.popups_download_failed);
            holder.download.setEnabled(true);
        } else if (info.getState() == DownloadInfo.DONE) {
            holder.download.setText(R.string.popups_downloaded);
            holder.download.setEnabled(false);
        } else {
            // Percent when the size is known, e.g. 3 of 12 MB shows "25%"; bytes so far otherwise.
            holder.download.setText(info.getTotal() > 0
                    ? String.format("%d%%", info.getProgress() * 100 / info.getTotal())
                    : Formatter.formatFileSize(mContext, info.getProgress()));
            holder.download.setEnabled(false);
        }
        // The listener is read at click time and gets the row's current adapter position.
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the recording captured at bind time, not one looked up at tap time.
                CloudVideoPlayActivity.startCouldVideoPlayActivity(mContext, bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView download;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.cloud_video_time);
            download = itemView.findViewById(R.id.cloud_video_download);
        }
    }
}
