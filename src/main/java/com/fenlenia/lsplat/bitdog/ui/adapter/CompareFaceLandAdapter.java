/*
 * Renders a list of FaceAttrInfo records in a RecyclerView and styles each row by the record's
 * type string. A null type gives a placeholder row with a stranger icon and "--" for all four text
 * lines. "face_capture_attr" loads one captured picture and shows age, gender, glasses and hat.
 * "face_compare_result" loads a library picture and a capture picture side by side, with a name
 * and a similarity percentage. Pictures are loaded with Glide from files under
 * FileManager.getMediaImgDir(5). setData swaps the list reference and redraws every row.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;

import java.io.File;
import java.util.List;

public class CompareFaceLandAdapter extends RecyclerView.Adapter<CompareFaceLandAdapter.ViewHolder>{

    /**
     * Kept by reference, not copied; getItemCount reports zero while it is null, so no row is
     * bound until a list is set.
     */
    private List<FaceAttrInfo> compares;
    private Context ctx;

    public CompareFaceLandAdapter(Context ctx, List<FaceAttrInfo> compares)
    {
        this.ctx = ctx;
        this.compares = compares;


    }

    /**
     * notifyDataSetChanged rebinds every visible row rather than animating per-item changes.
     */
    public void setData(List<FaceAttrInfo> compares)
    {
        this.compares = compares;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View root = LayoutInflater.from(ctx).inflate(R.layout.item_adapter_compare_land,null);
        ViewHolder viewHolder = new ViewHolder(root);
        return viewHolder;
    }

    /**
     * Any type string other than the two handled leaves the recycled holder showing whatever its
     * previous row bound.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {
        if(compares.get(position).getType()==null)
        {
            //陌生人，空定位
            Glide.clear(holder.libImage);
            Glide.clear(holder.compareImage);
            // Both views were cleared just above, so a Glide load still pending for the row this
            // holder showed before cannot later replace these placeholders.
            holder.libImage.setImageResource(R.color.compare_bg);
            holder.compareImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.compareImage.setImageResource(R.drawable.stranger);

            // Visibility is reset here because the compare-result branch hides the third and
            // fourth lines, and a recycled holder may still carry that state.
            holder.firstLow.setVisibility(View.VISIBLE);
            holder.secondLow.setVisibility(View.VISIBLE);
            holder.thirdLow.setVisibility(View.VISIBLE);
            holder.forthLow.setVisibility(View.VISIBLE);
            // Each line is the label string followed directly by "--", with no separator added
            // between them.
            holder.firstLow.setText(String.format("%s%s",ctx.getString(R.string.age),"--"));
            holder.secondLow.setText(String.format("%s%s",ctx.getString(R.string.gender),"--"));
            holder.thirdLow.setText(String.format("%s%s",ctx.getString(R.string.glasses),"--"));
            holder.forthLow.setText(String.format("%s%s",ctx.getString(R.string.hat),"--"));
        }
        else  if(compares.get(position).getType().equals("face_capture_attr"))
        {//面部属性，
            // Scale types are set on every bind because each branch sets them differently on the
            // same recycled views.
            holder.libImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.compareImage.setScaleType(ImageView.ScaleType.CENTER);
            // The path is the directory string concatenated straight onto the picture name, with
            // no separator inserted.
            Glide.with(ctx).
                    load(new File(FileManager.getMediaImgDir(5) + compares.get(position).getCapturePicName()))
                    .dontAnimate()
                    .into(holder.libImage);
            holder.compareImage.setImageResource(R.drawable.stranger);
            // %d appends the age number directly, e.g. an age of 25 shows as the age label
            // followed by 25.
            holder.firstLow.setText(String.format("%s%d",ctx.getString(R.string.age),compares.get(position).getAge()));
            // A sex value of 3 shows "--"; otherwise 1 shows male and every other value shows
            // female.
            if(compares.get(position).getSex()==3){
                holder.secondLow.setText((String.format("%s%s",ctx.getString(R.string.gender),"--")));
            } else{
                holder.secondLow.setText((String.format("%s%s",ctx.getString(R.string.gender),
                        compares.get(position).getSex()==1?ctx.getString(R.string.male):
                                ctx.getString(R.string.female))));
            }
            // An eyeocc value of 5 shows "--"; otherwise 1 shows no and every other value shows
            // yes.
            if(compares.get(position).getEyeocc()==5){
                holder.thirdLow.setText((String.format("%s%s",ctx.getString(R.string.glasses),"--")));
            } else{
                holder.thirdLow.setText((String.format("%s%s",ctx.getString(R.string.glasses),
                        compares.get(position).getEyeocc()==1?ctx.getString(R.string.no):ctx.getString(R.string.yes))));
            }
            // A headwear value of 6 shows "--"; otherwise 1 shows yes and every other value shows
            // no.
            if(compares.get(position).getHeadwear()==6){
                holder.forthLow.setText((String.format("%s%s",ctx.getString(R.string.hat),"--")));
            } else{
                holder.forthLow.setText((String.format("%s%s",ctx.getString(R.string.hat),
                        compares.get(position).getHeadwear()==1?ctx.getString(R.string.yes):ctx.getString(R.string.no))));
            }
            // Lines three and four are restored because the compare-result branch hides them; no
            // branch hides the first two lines.
            holder.thirdLow.setVisibility(View.VISIBLE);
            holder.forthLow.setVisibility(View.VISIBLE);
        }
        else if(compares.get(position).getType().equals("face_compare_result")){
            holder.libImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.compareImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.firstLow.setText(String.format("%s%s",ctx.getString(R.string.name),compares.get(position).getName()));
            // %d%% appends the number and a literal percent sign, e.g. 87 shows as the similar
            // label followed by 87%.
            holder.secondLow.setText(String.format("%s%d%%",ctx.getString(R.string.similar),compares.get(position).getSimilarity()));
            // INVISIBLE keeps the space of both lines, so the other views in the row do not move.
            holder.thirdLow.setVisibility(View.INVISIBLE);
            holder.forthLow.setVisibility(View.INVISIBLE);
            Glide.with(ctx).
                    load(new File(FileManager.getMediaImgDir(5) + compares.get(position).getCompareLibPicName()))
                    .dontAnimate()
                    .into(holder.libImage);
            Glide.with(ctx).
                    load(new File(FileManager.getMediaImgDir(5) + compares.get(position).getCompareCapPicName()))
                    .dontAnimate()
                    .into(holder.compareImage);
        }

    }

    /**
     * Returns the default type for every position, so all rows share one holder layout and the
     * styling is decided only in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return compares==null?0:compares.size();
    }


    /**
     * Looks up the row's views once per inflated item, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView libImage,compareImage;
        TextView firstLow,secondLow,thirdLow,forthLow;
        public ViewHolder(View hl)
        {
            super(hl);
            libImage = (ImageView)hl.findViewById(R.id.libImage);
            compareImage = (ImageView)hl.findViewById(R.id.compareImage);
            firstLow = (TextView)hl.findViewById(R.id.firstLow);
            secondLow = (TextView)hl.findViewById(R.id.secondLow);
            thirdLow = (TextView)hl.findViewById(R.id.thirdLow);
            forthLow = (TextView)hl.findViewById(R.id.fourthLow);
        }
    }
}
