/*
 * Holds the state of one tree list: expanded node ids, the devices the user has chosen, a cap on
 * how many may be chosen, and the devices already playing. createTreeItemList wraps raw data into
 * TreeItem nodes, and both getChildItemsWithType overloads flatten groups into the rows to show.
 * Every node they touch is given this factory, so its expand and choose queries read this shared
 * state. chooseAction toggles a device in the chosen list and does nothing while choosing is
 * disabled.
 */
package com.fenlenia.lsplat.bitdog.widget.treerecycle.factory;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItem;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItemGroup;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeRecyclerType;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分区树帮助类，该类用于管理所有节点的数据，提供转换功能
 */
public class ItemHelperFactory {
    /**
     * 保存展开的节点列表
     */
    private Map<String, String> expandList = new HashMap<>();
    /**
     * 选择列表
     */
    private List<EqupInfo> chooseList = new ArrayList<>();
    /**
     * 播放列表
     */
    private List<EqupInfo> playingList = new ArrayList<>();
    /**
     * 可选择最大值
     */
    private int chooseMax = Integer.MAX_VALUE;
    /**
     * 是否需要选择
     */
    private boolean needChoose = false;

    public boolean isNeedChoose() {
        return needChoose;
    }

    public void setNeedChoose(boolean needChoose) {
        this.needChoose = needChoose;
    }

    public void setPlayingList(List<EqupInfo> playingList) {
        this.playingList = playingList;
    }

    /**
     * @param id 展开
     */
    public void expand(String id) {
        // The map serves as a set of ids in which only keys matter, so expanding an id twice
        // leaves one entry and collapse removes it.
        if (!isExpand(id)) {
            expandList.put(id, "");
        }
    }

    /**
     * @param id 收起
     */
    public void collapse(String id) {
        if (isExpand(id)) {
            expandList.remove(id);
        }
    }

    public boolean isExpand(String id) {
        // A null id is always reported as collapsed.
        if (id == null) {
            return false;
        }
        return expandList.containsKey(id);
    }

    public List<EqupInfo> getChooseList() {
        return chooseList;
    }

    public void setChooseMax(int chooseMax) {
        this.chooseMax = chooseMax;
    }

    /**
     * Toggles a device: if isChoose finds it, it is removed; otherwise it is added only when
     * online, absent from playingList and below chooseMax, and an offline device is ignored
     * without a toast. A -2 result, meaning the same id and abs mode with a different local-save
     * flag, changes nothing. isChooseTip decides whether refusals show a toast.
     */
    public void chooseAction(EqupInfo data, boolean isChooseTip) {
        if (data == null) {
            return;
        }
        if (!isNeedChoose()) {
            return;
        }
        int index = isChoose(data);
        if (index == -1) {
            if (data.isOnLine()) {
                //这里需要对playList进行判断
                if (playingList != null) {
                    for (EqupInfo item : playingList) {
                        // Here a playing match compares getMode, while the choose lookups compare
                        // getAbsMode.
                        if (item.getEqupId().equals(data.getEqupId()) && item.getMode() == data.getMode()) {
                            if (isChooseTip) {
                                ToastUtils.ToastMessageRes(BitdogInterface.getInstance().getApplicationContext(), R.string.playing_tips);
                            }
                            return;
                        }
                    }
                }
                // With chooseMax 4 and four devices chosen, a fifth is refused; the default
                // Integer.MAX_VALUE leaves the list effectively uncapped.
                if (chooseList.size() < chooseMax) {
                    chooseList.add(data);
                } else {
                    //提示最大数量
                    if (isChooseTip) {
                        ToastUtils.ToastMessageRes(BitdogInterface.getInstance().getApplicationContext(), R.string.add_vr_is);
                    }
                }
            }
        } else if (index >= 0 && index < chooseList.size()) {
            chooseList.remove(index);
        }
    }

    /**
     * 是否被选择
     *
     * @return 如果不出现异常 ， -1为不选择，-2为不合法，其余为下标
     */
    public int isChoose(EqupInfo data) {
        //通过绑定的设备编号对比
        if (data == null) {
            // A match needs equal abs mode, equal id and equal local-save flag. The first entry
            // with equal id and abs mode decides, giving its index, or -2 when the flag differs.
            // Null entries still advance the counter so the index is the list position; for
            // example, [null, A] with data equal to A gives 1.
            return -1;
        }
        if (chooseList == null) {
            chooseList = new ArrayList<>();
            return -1;
        }
        int chooseIndex = 0;
        for (EqupInfo item : chooseList) {
            //剔除异常值
            if (item == null) {
                chooseIndex++;
                continue;
            }
            // A device with a null id matches nothing, so the scan ends at -1.
            if (data.getEqupId() == null) {
                chooseIndex++;
                continue;
            }
            if ((data.getAbsMode() == item.getAbsMode()) && (data.getEqupId().equals(item.getEqupId()))) {
                if (data.isLocaleSaveDevice()) {
                    if (item.isLocaleSaveDevice()) {
                        return chooseIndex;
                    } else {
                        return -2;
                    }
                } else {
                    if (!item.isLocaleSaveDevice()) {
                        return chooseIndex;
                    } else {
                        return -2;
                    }
                }
            }
            chooseIndex++;
        }
        return -1;
    }

    /**
     * 是否被选择
     *
     * @return true:选中；false:未选中
     */
    public boolean isChooseDevice(EqupInfo data) {
        //通过绑定的设备编号对比
        if (data == null) {
            // Unlike isChoose, a flag mismatch does not stop the scan, so a later entry with the
            // same id, abs mode and flag still yields true.
            return false;
        }
        if (chooseList == null) {
            chooseList = new ArrayList<>();
            return false;
        }
        for (EqupInfo item : chooseList) {
            //剔除异常值
            if (item == null) {
                continue;
            }
            if (data.getEqupId() == null) {
                continue;
            }
            if ((data.getAbsMode() == item.getAbsMode()) && (data.getEqupId().equals(item.getEqupId()))) {
                if (data.isLocaleSaveDevice()) {
                    if (item.isLocaleSaveDevice()) {
                        return true;
                    }
                } else {
                    if (!item.isLocaleSaveDevice()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 创建treeItem数组
     * 将一行一行的数据转化为树结点
     *
     * @param datas    源数据
     * @param cls      所要创建的树结点的类
     * @param category 分区父结点，或者null（不存在分区结点）
     * @return treeItem数组
     */
    public List<TreeItem> createTreeItemList(List datas, Class<? extends TreeItem> cls, TreeItemGroup category) {
        if (datas == null) {
            // Null input yields null, whereas a null cls yields an empty list.
            return null;
        }
        int size = datas.size();
        List<TreeItem> treeItems = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            try {
                Object data = datas.get(i);
                TreeItem treeItem;
                if (cls != null) {
                    // newInstance needs an accessible no-argument constructor; any exception for
                    // one element is printed and that element skipped, so the result can be
                    // shorter than datas.
                    treeItem = cls.newInstance();
                } else {
                    treeItem = null;
                }
                if (treeItem != null) {
                    // Each node gets this factory, its data and the optional category as parent
                    // before it is listed.
                    treeItem.setItemHelperFactory(this);
                    treeItem.setData(data);
                    treeItem.setParentItem(category);
                    treeItems.add(treeItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return treeItems;
    }

    /**
     * 可得到可见的item
     *
     * @param rootItemGroup 树根
     * @return 可见的item
     */
    public ArrayList<TreeItem> getChildItemsWithType(TreeItemGroup rootItemGroup, TreeRecyclerType treeRecyclerType) {
        // Lists each direct child of rootItemGroup followed by whatever its type allows: only
        // chosen groups' children for SHOW_CHOOSE, all children for SHOW_ALL, and expanded groups'
        // getExpandChilds for SHOW_EXPAND. Only getChildCount entries of getChilds are read.
        ArrayList<TreeItem> treeItems = new ArrayList<>();
        List<TreeItem> childs = rootItemGroup.getChilds();
        int childCount = rootItemGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TreeItem iTreeItem = childs.get(i);
            iTreeItem.setItemHelperFactory(this);
            treeItems.add(iTreeItem);
            if (iTreeItem instanceof TreeItemGroup) {
                List<TreeItem> childItems = null;
                //中间传递的数据
                switch (treeRecyclerType) {
                    case SHOW_CHOOSE: {
                        if (iTreeItem.isChoose()) {
                            childItems = ((TreeItemGroup) iTreeItem).getAllChilds();
                        }
                    }
                    break;
                    case SHOW_ALL: {
                        childItems = ((TreeItemGroup) iTreeItem).getAllChilds();
                    }
                    break;
                    case SHOW_EXPAND: {
                        if (((TreeItemGroup) iTreeItem).isExpand()) {
                            childItems = ((TreeItemGroup) iTreeItem).getExpandChilds(TreeRecyclerType.SHOW_EXPAND);
                        }
                    }
                    break;
                }
                // A null or empty result, such as from a collapsed group under SHOW_EXPAND, adds
                // nothing beyond the group row itself.
                if (childItems != null && childItems.size() > 0) {
                    treeItems.addAll(childItems);
                }
            }
        }
        return treeItems;
    }

    /**
     * 可得到可见的item
     *
     * @param treeRecyclerType 显示的内容
     * @param items            显示内容列表
     * @return 可见的item
     */
    public ArrayList<TreeItem> getChildItemsWithType(List<TreeItem> items, TreeRecyclerType treeRecyclerType) {
        // Flattens top-level items: each item is listed, and an expanded group is followed by the
        // rows the group overload yields for treeRecyclerType, so a collapsed group contributes
        // only its own row.
        ArrayList<TreeItem> treeItems = new ArrayList<>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            TreeItem iTreeItem = items.get(i);
            iTreeItem.setItemHelperFactory(this);
            treeItems.add(iTreeItem);
            if (iTreeItem instanceof TreeItemGroup) {
                if (((TreeItemGroup) iTreeItem).isExpand()) {
                    ArrayList<TreeItem> childItems = getChildItemsWithType((TreeItemGroup) iTreeItem, treeRecyclerType);
                    if (!childItems.isEmpty()) {
                        treeItems.addAll(childItems);
                    }
                }
            }
        }
        return treeItems;
    }
}
