/*
 * Binds GridItem entries to cells sized for three columns, each showing a picture loaded by Glide
 * from getPath with the item's dName as a caption.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.bean.GridItem;
import com.fenlenia.lsplat.bitdog.utils.SizeUtils;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {

    private Context mContext;
    private List<GridItem> gridItems;
    private ImageAdapter imageAdapter;

    public ImageGridAdapter(Context ctx, List<GridItem> gridItems, ImageAdapter imageAdapter){
        this.mContext = ctx;
        this.gridItems = gridItems;
        this.imageAdapter = imageAdapter;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("ResourceType") View view = LayoutInflater.from(mContext).inflate(R.layout.image_grid_adapter_item, null);
        // Width is the screen width minus 40dp (converted by SizeUtils.dip2px), split three ways.
        // On a 1080px screen where dip2px returns 120, each cell is (1080 - 120) / 3 = 320px wide;
        // height follows the content.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams((SizeUtils.getScreenWidth(mContext) - SizeUtils.dip2px(40.0F, mContext)) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(mContext)
                .load(gridItems.get(position).getPath())
                .into(holder.img);
        holder.imgName.setText(gridItems.get(position).getdName());
    }

    @Override
    public int getItemCount() {
        // A null list yields no items.
        return gridItems == null ? 0:gridItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView img;
        TextView imgName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image_view);
            imgName = itemView.findViewById(R.id.img_name);
        }
    }

}
