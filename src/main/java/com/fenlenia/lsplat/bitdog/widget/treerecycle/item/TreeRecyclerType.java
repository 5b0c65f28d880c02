package com.fenlenia.lsplat.bitdog.widget.treerecycle.item;

/**
 * Which children of the tree's groups are listed.
 */
public enum TreeRecyclerType {
    /**
     * Every child.
     */
    SHOW_ALL,
    /**
     * The children of chosen groups.
     */
    SHOW_CHOOSE,
    /**
     * The children of expanded groups.
     */
    SHOW_EXPAND
}
