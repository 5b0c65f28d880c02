/*
 * Portrait layout of the compare-face list: everything except view creation comes from
 * CompareFaceLandAdapter.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;

import java.util.List;

/**
 * Portrait twin of CompareFaceLandAdapter: the same face records and row filling, drawn as cards
 * in a horizontal strip under the video.
 */
public class CompareFaceAdapter extends CompareFaceLandAdapter {

    private Context ctx;

    public CompareFaceAdapter(Context ctx, List<FaceAttrInfo> compares) {
        super(ctx, compares);
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder class is the parent's, so this layout must offer the same view ids that
        // holder looks up.
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_adapter_compare, parent, false));
    }
}
