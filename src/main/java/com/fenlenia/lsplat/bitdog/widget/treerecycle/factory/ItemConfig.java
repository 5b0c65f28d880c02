/*
 * Keeps a static registry, shared across the process, from integer view types to TreeItem classes;
 * addTreeHolderType fills it and getTreeViewHolderType reads it back, giving null for any
 * unregistered type.
 */
package com.fenlenia.lsplat.bitdog.widget.treerecycle.factory;

import android.util.SparseArray;

import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItem;

/**
 * Recycle树类型相关设置
 */
public class ItemConfig {
    private static SparseArray<Class<? extends TreeItem>> treeViewHolderTypes = new SparseArray<>();

    public static Class<? extends TreeItem> getTreeViewHolderType(int viewType) {
        return treeViewHolderTypes.get(viewType);
    }

    /**
     * 添加自定义树结点的ViewHolder
     *
     * @param viewType      自定义ViewHolder的类型
     * @param treeItemClass 自定义的TreeItem类
     */
    public static void addTreeHolderType(int viewType, Class<? extends TreeItem> treeItemClass) {
        // Null classes are ignored; registering a view type again replaces its earlier class.
        if (treeItemClass == null) {
            return;
        }
        treeViewHolderTypes.put(viewType, treeItemClass);
    }

}
