/*
 * Translates ItemTouchHelper's drag and swipe steps into the three listener calls and tracks one
 * drag from its first step to its end. Each step of a drag is reported at once through onMove, and
 * when the finger lifts, clearView reports the whole span through complete.
 */
package com.fenlenia.lsplat.bitdog.helper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag reorders the items along the list, a swipe across the list removes one; both go
 * to the listener, which owns the data.
 */
public class SimpleItemTouchCallback extends ItemTouchHelper.Callback {
    private final OnItemTouchCallbackListener listener;
    /** adapter positions where the current drag started and where it is now, -1 when none */
    private int dragFrom = -1;
    private int dragTo = -1;

    public SimpleItemTouchCallback(OnItemTouchCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            // In a horizontal list, dragging goes left and right and swiping goes up or down;
            // every other layout, vertical lists included, gets the reverse.
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        // The start is kept only from the first step of a drag and the end from the latest one.
        // Dragging item 2 to 5 gives onMove(2,3), (3,4), (4,5) and then complete(2,5).
        dragTo = target.getAdapterPosition();
        if (dragFrom == -1) {
            dragFrom = from;
        }
        listener.onMove(from, dragTo);
        // Returning true tells ItemTouchHelper the item has moved, so the listener must move it in
        // the adapter during onMove.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView also ends a swipe; dragFrom is still -1 then, so complete is called only after
        // a drag.
        if (dragFrom != -1) {
            listener.complete(dragFrom, dragTo);
        }
        dragFrom = -1;
        dragTo = -1;
    }

    public interface OnItemTouchCallbackListener {
        /** an item dragged one step from fromPosition to toPosition */
        void onMove(int fromPosition, int toPosition);

        /** the item at position was swiped away */
        void onSwiped(int position);

        /** a drag that began at fromPosition ended at toPosition */
        void complete(int fromPosition, int toPosition);
    }
}
