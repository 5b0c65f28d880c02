/*
 * Backs a grid of DemoInfo items with a BaseAdapter and reuses cell views through a ViewHolder
 * stored as the view's tag. Each cell shows the device name, play count and type, plus a cover
 * image that Glide loads from a cache-directory file named after the device. VR items show the
 * cover in a circular image inside vrLin, and other items show it in a plain background image.
 * Tapping a cell reads its position back from the tag on itemParent and opens the demo player for
 * that device. setData does not notify the view, so new data shows only after the caller triggers
 * a refresh.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.ui.view.CircleImageView;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.DemoInfo;

import java.io.File;
import java.util.List;

public class DemoGridAdapter extends BaseAdapter
{
    private List<DemoInfo> datas = null;

    private Context ctx;

    public DemoGridAdapter(Context ctx)
    {
        this.ctx = ctx;
    }

    public void setData(List<DemoInfo> datas)
    {
        this.datas = datas;
    }

    @Override
    public int getCount()
    {
        return datas==null?0:datas.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Only called for positions below getCount, which is zero while datas is null.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids follow list order and do not stay with an item
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A cell is inflated only when the grid passes no recycled view; the holder is then
        // attached as the tag, so later calls skip findViewById.
        if(convertView==null)
        {
            holder = new ViewHolder();
            convertView = View.inflate(ctx,R.layout.demo_adapter_item_layout,null);
            holder.bgImage = (ImageView)convertView.findViewById(R.id.background_img);
            holder.deviceName = (TextView)convertView.findViewById(R.id.demodevice_name);
            holder.itemParent = (RelativeLayout)convertView.findViewById(R.id.item_parent);
            holder.playNum = (TextView)convertView.findViewById(R.id.play_num);
            holder.deviceType = (TextView)convertView.findViewById(R.id.device_type);
            holder.vrLin = (RelativeLayout)convertView.findViewById(R.id.vrLin);
            holder.cirImg = (CircleImageView)convertView.findViewById(R.id.vrdeviceBg);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position goes on the tag so the click handler can tell which cell was tapped after
        // this view is reused for another position.
        holder.itemParent.setTag(position);
        // The path is the cache directory, then the device name, then ".jpeg", with no separator
        // inserted; e.g. a device named lobby gives the cache directory string followed by
        // lobby.jpeg.
        final String localPath = FileManager.getCacheFileDir()+datas.get(position).getDevice_name()+".jpeg";
        final File file = new File(localPath);
        // VR and normal cells swap the visibility of bgImage and vrLin, so a recycled view never
        // shows both.
        if(datas.get(position).isVr()){
            holder.bgImage.setVisibility(View.GONE);
            holder.vrLin.setVisibility(View.VISIBLE);
            // Disk and memory caching are off, so a cover file rewritten at the same path is read
            // again on every bind. The default drawable shows while loading and when the file is
            // missing or cannot be decoded.
            Glide.with(ctx).load(file)
                    .placeholder(R.drawable.demo_bg_default_3x)
                    .error(R.drawable.demo_bg_default_3x)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.cirImg);

        }else{
            holder.vrLin.setVisibility(View.GONE);
            holder.bgImage.setVisibility(View.VISIBLE);
            Glide.with(ctx).load(file)
                    .placeholder(R.drawable.demo_bg_default_3x)
                    .error(R.drawable.demo_bg_default_3x)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.bgImage);
        }
        holder.deviceName.setText(datas.get(position).getDevice_name());
        holder.playNum.setText(datas.get(position).getNum());
        holder.deviceType.setText(datas.get(position).getDeviceType());
        holder.itemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the tag as it stands when tapped and checks the range, so an index past
                // the end of the current list does nothing.
                int index = (int)v.getTag();
                if(index>=0&&index<datas.size()){
                    Action.startDemoPlayActivity(ctx,datas.get(index).getDevice_name(),datas.get(index).isVr());
                }
            }
        });
        return convertView;
    }


    private class ViewHolder{

        ImageView bgImage;
        RelativeLayout itemParent;
        TextView deviceName;
        TextView playNum;
        TextView deviceType;
        RelativeLayout vrLin;
        CircleImageView cirImg;

    }
}
