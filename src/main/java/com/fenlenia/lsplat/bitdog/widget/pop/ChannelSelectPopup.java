/*
 * Shows a centred, dimmed list of channel ids and reports which row the user taps. The list passed
 * to the constructor is bound by the inner ChannelAdapter into a vertical RecyclerView, whose
 * height initViews sets from the item count. A tap calls the ChannelItemClickListener stored by
 * setDownloadClickListener with the row position. That listener is called without a null check, so
 * it must be set before any row can be tapped. setTitleText uses the title view, which is only
 * assigned in initViews.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.SizeUtils;

import java.util.List;

public class ChannelSelectPopup extends BaseCustomPopup {
    private Context mContext;
    /**
     * Channel ids shown one per row, held by the reference passed in. initViews calls size() on
     * it, so it must be non-null even though getItemCount allows null.
     */
    private List<String> mDatas;
    private RecyclerView mChannelRecycle;
    /**
     * Null until setDownloadClickListener stores a listener.
     */
    public ChannelItemClickListener listener = null;
    private TextView title;

    public ChannelSelectPopup(Context context, List<String> channelIds) {
        super(context);
        mContext = context;
        mDatas = channelIds;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.channel_selecr_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(true)
                .setOutsideTouchable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        mChannelRecycle = view.findViewById(R.id.channel_recycle);
        ViewGroup.LayoutParams layoutParams = mChannelRecycle.getLayoutParams();
        // Each row is given 40 dp, so up to five rows fit exactly; for example, 3 ids give 120 dp.
        // Six or more are capped at 200 dp and the list scrolls. An empty list gives a height of
        // 0.
        if (mDatas.size() > 5) {
            layoutParams.height = SizeUtils.dp2px(200, mContext);
        } else {
            layoutParams.height = SizeUtils.dp2px(40 * mDatas.size(), mContext);
        }
        mChannelRecycle.setLayoutParams(layoutParams);
        title = getView(R.id.title_tv);
        mChannelRecycle.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        ChannelAdapter channelAdapter = new ChannelAdapter();
        mChannelRecycle.setAdapter(channelAdapter);
    }

    public void setDownloadClickListener(ChannelItemClickListener listener) {
        this.listener = listener;
    }

    public interface ChannelItemClickListener {
        public void onItemClick(int position);
    }

    class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.channel_item_layout, null);
            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.deviceId.setText(mDatas.get(position));
            // The handler is attached again on every bind and captures this bind's position. It
            // calls listener directly, so a tap with no listener set throws.
            holder.deviceId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows here.
            return mDatas == null ? 0 : mDatas.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView deviceId;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                deviceId = itemView.findViewById(R.id.channel_id);
            }
        }
    }


    /**
     * A null or empty title keeps the layout's text. Returns this for chaining.
     */
    public ChannelSelectPopup setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.title.setText(title);
        }
        return this;
    }
}
