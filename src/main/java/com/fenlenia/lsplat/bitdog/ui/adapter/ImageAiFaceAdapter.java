/*
 * Shows face records as list items of two kinds, chosen by getType. "face_capture_attr" items show
 * a captured picture beside a fixed stranger image with age, gender, glasses, hat and date rows.
 * "face_compare_result" items show the library picture beside the captured one with name,
 * similarity and date. Pictures load with Glide from files under FileManager.getMediaImgDir(5). In
 * choose mode check marks appear, and a tap toggles the item in chooseFaceAttrInfos, redraws only
 * that item and reports chosen and total counts to the listener.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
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
import com.fenlenia.lsplat.bitdog.utils.TimeUtils;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAiFaceAdapter extends RecyclerView.Adapter<ImageAiFaceAdapter.ViewHolder> {
    private final Context ctx;
    /**
     * Can be null; getItemCount then reports 0.
     */
    private List<FaceAttrInfo> faceAttrInfos;
    /**
     * Chosen records, tested with contains and remove, so FaceAttrInfo's equals decides
     * membership.
     */
    private List<FaceAttrInfo> chooseFaceAttrInfos = new ArrayList<>();
    private boolean canChoose = false;
    private ChooseStatusListener listener;

    public ImageAiFaceAdapter(Context ctx, List<FaceAttrInfo> faceAttrInfos){
        this.ctx = ctx;
        this.faceAttrInfos = faceAttrInfos;
    }

    public void setChooseStatusListener(ChooseStatusListener listener){
        this.listener = listener;
    }

    /**
     * New data always empties the selection, so no record from the old list stays chosen.
     */
    public void setData(List<FaceAttrInfo> faceAttrInfos){
        this.faceAttrInfos = faceAttrInfos;
        chooseFaceAttrInfos.clear();
        notifyDataSetChanged();
    }

    /**
     * Switching mode in either direction empties the selection.
     */
    public void setCanChoose(boolean canChoose){
        this.canChoose = canChoose;
        chooseFaceAttrInfos.clear();
        notifyDataSetChanged();
    }

    public void allChoose(){
        // Chooses nothing while faceAttrInfos is null, which the constructor or setData can allow.
        if (faceAttrInfos == null) {
            return;
        }
        // Adds each record not yet chosen, so calling this twice still keeps one entry per record;
        // the listener is not called here.
        for (FaceAttrInfo faceAttrInfo : faceAttrInfos){
            if (!chooseFaceAttrInfos.contains(faceAttrInfo)){
                chooseFaceAttrInfos.add(faceAttrInfo);
            }
        }
        notifyDataSetChanged();
    }

    public void clearAllChoose(){
        chooseFaceAttrInfos.clear();
        notifyDataSetChanged();
    }

    public List<FaceAttrInfo> getChoose(){
        return chooseFaceAttrInfos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("ResourceType") View view = LayoutInflater.from(ctx).inflate(R.layout.item_ai_face_image_adapter, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder ho, int position) {
        // Stores the position on the tapped layout so the click handler reads the index bound
        // here.
        ho.imageLl.setTag(position);
        if (faceAttrInfos.get(position).getType().equals("face_capture_attr")){
            ho.libImage.setScaleType(ImageView.ScaleType.FIT_XY);
            ho.compareImage.setScaleType(ImageView.ScaleType.CENTER);
            // The file path is the directory string joined directly to getCapturePicName, with no
            // separator added here.
            Glide.with(ctx)
                    .load(new File(FileManager.getMediaImgDir(5) + faceAttrInfos.get(position).getCapturePicName()))
                    .dontAnimate()
                    .into(ho.libImage);
            ho.compareImage.setImageResource(R.drawable.stranger);
            ho.firstLow.setText(String.format("%s%d",
                    ctx.getString(R.string.age), faceAttrInfos.get(position).getAge()));
            // A sex of 3 shows "--"; 1 shows the male text and any other value the female text.
            if (faceAttrInfos.get(position).getSex() == 3){
                ho.secondLow.setText(String.format("%s%s",
                        ctx.getString(R.string.gender), "--"));
            }else{
                ho.secondLow.setText(String.format("%s%s",
                        ctx.getString(R.string.gender), faceAttrInfos.get(position).getSex() == 1 ? ctx.getString(R.string.male) : ctx.getString(R.string.female)));
            }
            // An eyeocc of 5 shows "--"; 1 shows the "no" text and any other value "yes".
            if (faceAttrInfos.get(position).getEyeocc() == 5){
                ho.thirdLow.setText(String.format("%s%s",
                        ctx.getString(R.string.glasses), "--"));
            }else {
                ho.thirdLow.setText(String.format("%s%s",
                        ctx.getString(R.string.glasses), faceAttrInfos.get(position).getEyeocc() == 1 ? ctx.getString(R.string.no) : ctx.getString(R.string.yes)));
            }
            // A headwear of 6 shows "--"; 1 shows "yes" and any other value "no".
            if (faceAttrInfos.get(position).getHeadwear() == 6){
                ho.forthLow.setText(String.format("%s%s",
                        ctx.getString(R.string.hat), "--"));
            }else{
                ho.forthLow.setText(String.format("%s%s",
                        ctx.getString(R.string.hat), faceAttrInfos.get(position).getHeadwear() == 1 ? ctx.getString(R.string.yes) : ctx.getString(R.string.no)));
            }
            ho.fifthLow.setText(String.format("%s：%s",ctx.getString(R.string.date), TimeUtils.timeMillisecond(String.valueOf(faceAttrInfos.get(position).getTime()))));
            // Rows three to five are made visible here because a holder recycled from a compare
            // result may have them hidden.
            ho.fifthLow.setVisibility(View.VISIBLE);
            ho.thirdLow.setVisibility(View.VISIBLE);
            ho.forthLow.setVisibility(View.VISIBLE);
        } else if (faceAttrInfos.get(position).getType().equals("face_compare_result")){
            ho.libImage.setScaleType(ImageView.ScaleType.FIT_XY);
            ho.compareImage.setScaleType(ImageView.ScaleType.FIT_XY);
            ho.firstLow.setText(String.format("%s%s", ctx.getString(R.string.name),
                    faceAttrInfos.get(position).getName()));
            // The %% writes a literal percent sign, so a similarity of 87 shows the similar label
            // followed by "87%".
            ho.secondLow.setText(String.format("%s%d%%", ctx.getString(R.string.similar),
                    faceAttrInfos.get(position).getSimilarity()));
            ho.thirdLow.setVisibility(View.VISIBLE);
            ho.thirdLow.setText(String.format("%s：%s", ctx.getString(R.string.date),
                    TimeUtils.timeMillisecond(String.valueOf(faceAttrInfos.get(position).getTime()))));
            // Compare results use only three rows, so rows four and five are hidden.
            ho.forthLow.setVisibility(View.GONE);
            ho.fifthLow.setVisibility(View.GONE);
            Glide.with(ctx)
                    .load(new File(FileManager.getMediaImgDir(5) + faceAttrInfos.get(position).getCompareLibPicName()))
                    .dontAnimate()
                    .into(ho.libImage);
            Glide.with(ctx)
                    .load(new File(FileManager.getMediaImgDir(5) + faceAttrInfos.get(position).getCompareCapPicName()))
                    .dontAnimate()
                    .into(ho.compareImage);
        }
        ho.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);
        // Check marks are visible only in choose mode.
        if (canChoose){
            ho.selectImg.setVisibility(View.VISIBLE);
        } else {
            ho.selectImg.setVisibility(View.GONE);
        }
        // A chosen item is dimmed with a multiply filter that scales each colour channel by
        // 0x88/0xff, so 255 becomes 136. Otherwise the filter is cleared so a recycled view is not
        // left dimmed.
        if (canChoose && chooseFaceAttrInfos.contains(faceAttrInfos.get(position))){
            ho.imageView.setColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);
            ho.selectImg.setBackgroundResource(R.drawable.icon_checked_3x);
        } else {
            ho.imageView.clearColorFilter();
            ho.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);
        }
        ho.imageLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int)v.getTag();
                // Outside choose mode a tap changes nothing.
                if (canChoose) {
                    if (chooseFaceAttrInfos.contains(faceAttrInfos.get(position))) {
                        chooseFaceAttrInfos.remove(faceAttrInfos.get(position));
                    } else {
                        chooseFaceAttrInfos.add(faceAttrInfos.get(position));
                    }
                    // Only the tapped item is redrawn, since a choice changes just its own check
                    // mark and filter.
                    notifyItemChanged(position);
                    listener.chooseStatus(chooseFaceAttrInfos.size(),faceAttrInfos.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return faceAttrInfos == null ? 0 : faceAttrInfos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout imageLl;
        ImageView libImage;
        ImageView imageView;
        ImageView compareImage;
        ImageView selectImg;
        TextView firstLow;
        TextView secondLow;
        TextView thirdLow;
        TextView forthLow;
        TextView fifthLow;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            libImage = itemView.findViewById(R.id.libImage);
            compareImage = itemView.findViewById(R.id.compareImage);
            imageView = itemView.findViewById(R.id.image_view);
            selectImg = itemView.findViewById(R.id.select_img);
            firstLow = itemView.findViewById(R.id.firstLow);
            secondLow = itemView.findViewById(R.id.secondLow);
            thirdLow = itemView.findViewById(R.id.thirdLow);
            forthLow = itemView.findViewById(R.id.fourthLow);
            fifthLow = itemView.findViewById(R.id.fifthLow);
            imageLl = itemView.findViewById(R.id.image_ll);
        }
    }

    public interface ChooseStatusListener{
        void chooseStatus(int choose,int totle);
    }

}
