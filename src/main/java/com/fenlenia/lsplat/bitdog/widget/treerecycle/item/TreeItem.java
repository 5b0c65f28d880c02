/*
 * Plain holder for a node's data, its parent group and the shared ItemHelperFactory, all set
 * through setters after construction. The factory is the one place expand and choose state is
 * stored, so every node of a tree reads the same state.
 */
package com.fenlenia.lsplat.bitdog.widget.treerecycle.item;

import com.fenlenia.lsplat.bitdog.widget.treerecycle.factory.ItemHelperFactory;
import com.fenlenia.lsplat.work.mode.EqupInfo;

/**
 * A node of the device tree: holds one row's data, the group above it and the factory that keeps
 * the tree's expand and choose state. Subclasses need a public no-argument constructor, since the
 * factory creates them by class.
 */
public class TreeItem {

    protected Object data;
    protected TreeItemGroup parentItem;
    protected ItemHelperFactory itemHelperFactory;

    public void setData(Object data) {
        this.data = data;
    }

    public void setParentItem(TreeItemGroup parentItem) {
        this.parentItem = parentItem;
    }

    public void setItemHelperFactory(ItemHelperFactory itemHelperFactory) {
        this.itemHelperFactory = itemHelperFactory;
    }

    /**
     * Whether this node's device is in the factory's choose list.
     */
    public boolean isChoose() {
        // False when there is no factory or when data is not an EqupInfo.
        return itemHelperFactory != null && data instanceof EqupInfo && itemHelperFactory.isChooseDevice((EqupInfo) data);
    }
}
