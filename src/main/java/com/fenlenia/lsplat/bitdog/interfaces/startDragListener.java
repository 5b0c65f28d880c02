package com.fenlenia.lsplat.bitdog.interfaces;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 拖拽ItemView的回调
 */
public interface startDragListener{
    /**
     * 可拖拽的ViewHolder
     */
    void startDragItem(RecyclerView.ViewHolder ViewHolder);
}
