/*
 * Lists downloaded media items as center-cropped, rounded thumbnails and handles swipe and drag
 * callbacks from an item touch helper. Each item's tag chooses the image source. Tag 1 loads the
 * file built from path plus file name. Any other tag derives a .jpeg preview name from the video
 * file name, placed in the media video image directory. Swipes are passed with the current list to
 * OnItemListener, which can then call delete. Drags reorder the list in place and animate the
 * move.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.helper.SimpleItemTouchCallback;
import com.fenlenia.lsplat.bitdog.utils.GlideRoundTransform;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多媒体下载预览数据适配器
 */
public class PreviewRecycleAdapter extends RecyclerView.Adapter<PreviewRecycleAdapter.ViewHolder> implements SimpleItemTouchCallback.OnItemTouchCallbackListener {

    /**
     * Starts empty, but setData replaces it with the caller's list, which getItemCount also allows
     * to be null.
     */
    private List<ImageInfo> datas = new ArrayList<>();
    private Context mContext;
    private OnItemListener listener;

    public PreviewRecycleAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    /**
     * Doesn't notify the view, so the caller has to refresh after setting new data.
     */
    public void setData(ArrayList<ImageInfo> data) {
        this.datas = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.preview_recycle_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PreviewRecycleAdapter.ViewHolder holder, final int position) {
        // A null entry is skipped, and the holder keeps whatever it showed before.
        if (datas.get(position) == null) {
            return;
        }

        String path = null;
        // Tag 1 rows get the icon_jietu_3x badge and other tags get the video badge.
        if (datas.get(position).getTag() == 1) {
            holder.selectImg.setImageResource(R.drawable.icon_jietu_3x);
            path = datas.get(position).getPath() + datas.get(position).getFileName();
        } else {
            holder.selectImg.setImageResource(R.drawable.icon_video_3x);
            path = datas.get(position).getFileName();
            // For example, "dir/clip.h264" becomes "clip.h264" after taking the text past the last
            // slash. Splitting on ".h264" leaves "clip", and the path ends as the media video
            // image directory plus "clip.jpeg". split takes a regular expression, so the dot there
            // matches any character.
            path = path.substring(path.lastIndexOf("/") + 1);
            String[] strArr = path.split(".h264");
            path = FileManager.getMediaVideoImg() + strArr[0] + ".jpeg";
        }

        if (path == null) {
            return;
        }

        // Glide first shows a thumbnail at 10% size, then the full image, center-cropped and then
        // given rounded corners with radius 3.
        Glide.with(mContext).load(new File(path))
                .thumbnail(0.1f)
                .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext, 3)})
                .into(new GlideDrawableImageViewTarget(holder.gridImage) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // When loading fails, this asks the adapter to rebind the same position.
                        notifyItemChanged(position);
                    }

                    // The empty override skips the base class's placeholder handling, so the view
                    // keeps its current drawable while loading.
                    @Override
                    public void onLoadStarted(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                        super.onResourceReady(drawable, anim);
                        holder.gridImage.setImageDrawable(drawable);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return (datas == null) ? 0 : datas.size();
    }

    @Override
    public void onSwiped(int position) {
        // The adapter removes nothing itself; the listener gets the live list and position and can
        // call delete.
        if (datas == null) {
            return;
        }
        // The listener must be set before the user swipes.
        listener.swipeDelete(datas, position);
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        if (datas == null) {
            return;
        }
        // 交换数据
        if (fromPosition < toPosition) {
            // Adjacent swaps carry the dragged item step by step. Moving from 1 to 3 swaps (1,2)
            // and then (2,3), so the item ends at 3 and the two items it passed each shift up by
            // one.
            for (int i = fromPosition; i < toPosition; i++) {
                // 向下拖动
                Collections.swap(datas, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                // 向上拖动
                Collections.swap(datas, i, i - 1);
            }
        }
        // A single move notification matches the net result of the swaps.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes and animates the item; every later position shifts down by one.
     */
    public void delete(int position) {
        datas.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Nothing is done when a drag ends, because onMove has already updated the order.
     */
    @Override
    public void complete(int fromPosition, int toPosition) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView gridImage;
        ImageView playImg;
        ImageView selectImg;
        LinearLayout pictureLl;
        RelativeLayout relativeLayout;
        public ViewHolder(View view) {
            super(view);
            gridImage = view.findViewById(R.id.grid_image);
            playImg = view.findViewById(R.id.play_img);
            selectImg = view.findViewById(R.id.select_img);
            pictureLl = view.findViewById(R.id.picture_ll);
            relativeLayout = view.findViewById(R.id.preview_recycle_layout);
        }
    }

    /**
     * Receives the adapter's own list, so any change the listener makes to it is seen by the
     * adapter.
     */
    public interface OnItemListener {
        void swipeDelete(List<ImageInfo> list, int position);
    }
}
