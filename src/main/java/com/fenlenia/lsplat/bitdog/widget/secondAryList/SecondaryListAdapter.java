/*
 * Flattens dataTrees into list positions on every query: each group takes one position, followed
 * by all its sub items if its index is in expanded. locate, getItemCount and getItemViewType all
 * derive from that same walk, so they stay consistent after any toggle without a cached position
 * table. Clicks are wired in onBindViewHolder; toggling a group edits expanded and rebinds the
 * whole list, which refreshes every captured position.
 */
package com.fenlenia.lsplat.bitdog.widget.secondAryList;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Two-level list: group rows, each followed by its sub rows while it is expanded. A tap on a group
 * with sub items expands or collapses it; a tap on a group without any, or on a sub row, goes to
 * the subclass.
 */
public abstract class SecondaryListAdapter<K, V> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_SUB = 1;

    /**
     * Must not be null, because getItemCount reads its size. setData replaces the list but keeps
     * expanded, so indexes expanded before stay expanded in the new data, and indexes past its end
     * are never read.
     */
    protected List<DataTree<K, V>> dataTrees = new ArrayList<>();
    /**
     * Indexes of the expanded groups.
     */
    private final Set<Integer> expanded = new HashSet<>();

    public void setData(List<DataTree<K, V>> data) {
        dataTrees = data;
        notifyDataSetChanged();
    }

    protected abstract RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parent);

    protected abstract RecyclerView.ViewHolder subItemViewHolder(ViewGroup parent);

    protected abstract void onGroupItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex, boolean isExpanded);

    protected abstract void onSubItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex, int subItemIndex);

    protected abstract void onGroupItemClick(int groupItemIndex);

    protected abstract void onSubItemClick(int groupItemIndex, int subItemIndex);

    private int shownSubCount(int group) {
        return expanded.contains(group) ? dataTrees.get(group).getSubItems().size() : 0;
    }

    /**
     * The group index and the sub index (-1 for the group row) of a list position.
     */
    private int[] locate(int position) {
        // Example: A expanded with 3 subs, B collapsed with 2, then C gives positions A, A0, A1,
        // A2, B, C. locate(5) takes 1 + 3 for A, then 1 for B, leaving 0 at C, so it returns {2,
        // -1}.
        for (int group = 0; group < dataTrees.size(); group++) {
            if (position == 0) {
                return new int[]{group, -1};
            }
            position--;
            if (position < shownSubCount(group)) {
                return new int[]{group, position};
            }
            position -= shownSubCount(group);
        }
        // Reached only for a position at or past getItemCount.
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int group = 0; group < dataTrees.size(); group++) {
            // Linear in the number of groups, as is each call to locate.
            count += 1 + shownSubCount(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_SUB;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? groupItemViewHolder(parent) : subItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // location is final so the click listeners below can read it; it holds the position at
        // bind time, which stays right because every toggle calls notifyDataSetChanged.
        final int[] location = locate(position);
        if (location[1] >= 0) {
            onSubItemBindViewHolder(holder, location[0], location[1]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubItemClick(location[0], location[1]);
                }
            });
            return;
        }
        onGroupItemBindViewHolder(holder, location[0], expanded.contains(location[0]));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int group = location[0];
                if (dataTrees.get(group).getSubItems().isEmpty()) {
                    onGroupItemClick(group);
                } else {
                    // Set.remove returns false when the group was collapsed, and then it is added;
                    // either way the item count and positions change, so the whole list is
                    // rebound.
                    if (!expanded.remove(group)) {
                        expanded.add(group);
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * One group item with its sub items.
     */
    public static class DataTree<K, V> {
        private final K groupItem;
        private final List<V> subItems;

        public DataTree(K groupItem, List<V> subItems) {
            this.groupItem = groupItem;
            this.subItems = subItems;
        }

        public K getGroupItem() {
            return groupItem;
        }

        public List<V> getSubItems() {
            return subItems;
        }
    }
}
