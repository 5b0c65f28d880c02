/*
 * Shows image and video entries in a grid, each with a thumbnail, device name, capture time and,
 * for videos, a play icon. Selection state lives in the parent ImageAdapter: getView asks it
 * whether an entry is chosen, and clickAction toggles entries there. This adapter only holds the
 * choose-mode flag. setAeeaylist opens the image browser over the non-video entries and maps the
 * tapped grid position into that filtered list.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.utils.GlideRoundTransform;
import com.fenlenia.lsplat.bitdog.utils.TimeUtils;
import com.fenlenia.lsplat.work.mode.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {
    private Context mContext;
    private ImageAdapter parentAdapter;
    private List<ImageInfo> gridItems;

    private boolean canChoose = false;

    /**
     * Reused for each browse launch, and cleared and refilled by setAeeaylist.
     */
    ArrayList<String> images=new ArrayList<>();

    public GridAdapter(Context mContext, ImageAdapter parentAdapter) {
        this.mContext = mContext;
        this.parentAdapter = parentAdapter;
    }

    public void setData(List<ImageInfo> list) {
        this.gridItems = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gridItems == null ? 0 : gridItems.size();
    }

    @Override
    public Object getItem(int position) {
        return gridItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        ImageView selectImg;
        ImageView img;

        TextView imgName;
        TextView imgTime;
        ImageView playIcon;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.image_grid_adapter_item, null);
            viewHolder.img = (ImageView) view.findViewById(R.id.image_view);
            viewHolder.selectImg = (ImageView) view.findViewById(R.id.select_img);

            viewHolder.imgName = (TextView) view.findViewById(R.id.img_name);
            viewHolder.imgTime = (TextView) view.findViewById(R.id.img_time);
            viewHolder.playIcon = (ImageView) view.findViewById(R.id.play_view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.imgName.setText(gridItems.get(position).getdName());
        viewHolder.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);
        // getTime must hold a numeric string, because Long.valueOf throws on anything else and
        // nothing here catches it.
        String date = TimeUtils.getDateToString(Long.valueOf(gridItems.get(position).getTime()), "HH:mm:ss");
        viewHolder.imgTime.setText(date);

        String path = gridItems.get(position).getImgPath();
        // Tag 2 marks a video entry: it shows the play icon here and is left out of the browse
        // list in setAeeaylist.
        if(gridItems.get(position).getTag() == 2){
            viewHolder.playIcon.setVisibility(View.VISIBLE);
        }else {
            viewHolder.playIcon.setVisibility(View.GONE);
        }
        // The thumbnail is loaded from the local file at getImgPath through CenterCrop and then
        // GlideRoundTransform.
        Glide.with(mContext).load(new File(path)).transform(new CenterCrop(mContext),
                new GlideRoundTransform(mContext,3)).into(viewHolder.img);
        if (canChoose) {
            viewHolder.selectImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectImg.setVisibility(View.GONE);
        }

        if (canChoose && parentAdapter.isChoose(gridItems.get(position))) {
            viewHolder.img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            viewHolder.selectImg.setBackgroundResource(R.drawable.icon_checked_3x);
        } else {
            viewHolder.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);
            viewHolder.img.clearColorFilter();
        }
        return view;
    }

    /**
     * Only sets the flag; select icons show or hide on the grid's next redraw.
     */
    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
    }

    /**
     * Does nothing outside choose mode or without a parent. Otherwise it toggles the entry in the
     * parent's selection; this method itself does not redraw.
     */
    public void clickAction(int position) {
        if (!canChoose) {
            return;
        }
        if (parentAdapter != null) {
            if (parentAdapter.isChoose(gridItems.get(position))) {
                parentAdapter.removeChoose(gridItems.get(position));
            } else {
                parentAdapter.addChoose(gridItems.get(position));
            }
        }
    }

    /**
     * Collects the paths of entries not tagged 2 and counts tagged entries before position, so
     * position minus that count indexes the same entry in the filtered list. For example, tags
     * [1,2,1,2,1] with position 4 give three images and a count of 2, so the browser opens at
     * index 2, which is entry 4. mContext must be an Activity for the cast.
     */
    public void setAeeaylist(int position) {
        images.clear();
        int video=0;
        List<ImageInfo> imageInfos=new ArrayList<>();
        for (int i = 0; i <gridItems.size() ; i++) {
            if(gridItems.get(i).getTag()!=2) {
                images.add(gridItems.get(i).getImgPath());
                ImageInfo path = gridItems.get(i);
                imageInfos.add(path);
            }else{
                if(i<position){
                    video++;
                }
            }
        }
        Action.startImageBrowseActivity((Activity) mContext,images,(position-video),imageInfos);
    }
}
