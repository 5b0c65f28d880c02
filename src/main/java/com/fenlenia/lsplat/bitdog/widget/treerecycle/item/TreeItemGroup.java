/*
 * Extends TreeItem with a child list and two depth-first flattenings of it: every descendant, or
 * only those reachable through expanded child groups.
 */
package com.fenlenia.lsplat.bitdog.widget.treerecycle.item;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node with child nodes, which subclasses fill (for example with
 * ItemHelperFactory.createTreeItemList). Its expanded state lives in the factory, under the key of
 * its data.
 */
public class TreeItemGroup extends TreeItem {

    protected List<TreeItem> childs = new ArrayList<>();

    public List<TreeItem> getChilds() {
        return childs;
    }

    public int getChildCount() {
        return childs.size();
    }

    public boolean isExpand() {
        // The key is String.valueOf(data), so null data uses the key "null", and groups whose data
        // gives the same string share one state.
        return itemHelperFactory != null && itemHelperFactory.isExpand(String.valueOf(data));
    }

    /**
     * Every node under this group, at any depth, parents before their children.
     */
    public List<TreeItem> getAllChilds() {
        List<TreeItem> all = new ArrayList<>();
        for (TreeItem child : childs) {
            all.add(child);
            if (child instanceof TreeItemGroup) {
                all.addAll(((TreeItemGroup) child).getAllChilds());
            }
        }
        return all;
    }

    /**
     * The nodes under this group that show: its children, and below each expanded child group its
     * own shown nodes.
     */
    public List<TreeItem> getExpandChilds(TreeRecyclerType treeRecyclerType) {
        // Only the children's expanded state is checked, not this group's own. Example: children
        // A, expanded with a1 and a2, and B, collapsed with b1, give A, a1, a2, B.
        List<TreeItem> shown = new ArrayList<>();
        for (TreeItem child : childs) {
            shown.add(child);
            if (child instanceof TreeItemGroup && ((TreeItemGroup) child).isExpand()) {
                shown.addAll(((TreeItemGroup) child).getExpandChilds(treeRecyclerType));
            }
        }
        return shown;
    }
}
