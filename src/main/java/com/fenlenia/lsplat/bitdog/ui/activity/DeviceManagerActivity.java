/*
 * Loads the account's grouped devices with command 2014 on every resume and draws them as a
 * flattened tree in one RecyclerView. ItemHelperFactory holds the state the whole screen shares:
 * expanded keys, whether rows can be chosen, the chosen devices, the playing list and the choice
 * limit. GroupItem, DeviceItem and ChannelItem read that state when they build their children and
 * answer isExpand. Each reply is filtered, turned into root items and flattened by refresh into
 * the rows the adapter binds. Clicks change factory state and call refresh again; in picker mode
 * the confirm button posts the choice and closes.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.ui.view.TitleView;
import com.fenlenia.lsplat.bitdog.utils.SizeUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.ChannelSelectPopup;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.factory.ItemHelperFactory;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItem;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItemGroup;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeRecyclerType;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Group;
import com.fenlenia.lsplat.work.mode.event.GroupList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The account's devices by group (2014). Opened plainly it manages them: a device opens its
 * detail screen, the title adds a device, the bottom row edits the groups. Opened with start() it
 * is a picker for a player screen: the user ticks devices or recorder channels and the choice goes
 * back as a DeviceListEvent tagged with the request code.
 */
public class DeviceManagerActivity extends BaseActivity {
    /** startMode the add-device screens get when opened from the device list. */
    public static final int ADD_DEVICE_MODE = 1;

    protected TitleView mTitle;
    private RecyclerView mRecycler;
    private TextView mEmpty;
    /**
     * Outlives each reload, so expansion kept by string key (such as "group:5") carries over to
     * the items rebuilt from the next 2014 reply.
     */
    protected final ItemHelperFactory factory = new ItemHelperFactory();
    /**
     * Top-level GroupItems from the last reply; rows is their flattened visible form, and the
     * adapter indexes rows by position.
     */
    private List<TreeItem> roots = new ArrayList<>();
    private List<TreeItem> rows = new ArrayList<>();
    private DeviceAdapter adapter;
    /** 0 manages the devices; 1 live, 2 playback, 4 VR, 7 AI pick channels for that player. */
    private int mode;
    /**
     * Sent back in the DeviceListEvent so the screen that opened the picker can tell the reply is
     * for its own request.
     */
    private int requestCode;
    /** The devices the player shows already; they stay and can't be picked again. */
    private List<EqupInfo> playingDevices;
    /**
     * Set after the first reply, so groups are expanded by default only once and later reloads
     * keep what the user collapsed.
     */
    private boolean groupsExpanded = false;

    /**
     * Opens the list as a picker; playingDevices may be null.
     */
    public static void start(Activity activity, int mode, List<EqupInfo> playingDevices, int requestCode) {
        // Started with plain startActivity, not for a result; the choice comes back only through
        // the event bus.
        activity.startActivity(pickIntent(activity, DeviceManagerActivity.class, mode, playingDevices, requestCode));
    }

    /**
     * Takes the target class so a subclass can open itself with the same extras.
     */
    protected static Intent pickIntent(Context context, Class<?> cls, int mode, List<EqupInfo> playingDevices, int requestCode) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("mode", mode);
        // Copied into an ArrayList so it can travel as a Serializable extra; a null list stays
        // null and reads back as null.
        intent.putExtra("playing", playingDevices == null ? null : new ArrayList<>(playingDevices));
        intent.putExtra("requestCode", requestCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        Intent intent = getIntent();
        // Missing extras give mode 0, which manages devices, and request code 0.
        mode = intent.getIntExtra("mode", 0);
        requestCode = intent.getIntExtra("requestCode", 0);
        playingDevices = (List<EqupInfo>) intent.getSerializableExtra("playing");
        // Every mode other than 0 is a picker, so choosing is turned on for all of them.
        factory.setNeedChoose(mode != 0);
        factory.setPlayingList(playingDevices);
        // VR and AI players have one cell.
        if (mode == 4 || mode == 7) {
            factory.setChooseMax(1);
        }
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.device_manager_title);
        mRecycler = findViewById(R.id.device_manager_recy);
        mEmpty = findViewById(R.id.device_manager_empty);
        View editGroup = findViewById(R.id.device_manager_edit_group);
        mTitle.setTitle(getString(R.string.device_manage));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Managing gets an add button and group editing; a picker gets a confirm button and hides
        // group editing.
        if (mode == 0) {
            mTitle.setTitleRightText(R.string.add);
            mTitle.setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddPop();
                }
            });
            editGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Action.startDeviceGroupEditActivity(DeviceManagerActivity.this, DeviceGroupEditActivity.EDIT_DEVICE_GROUP, null, null);
                }
            });
        } else {
            mTitle.setTitleRightText(R.string.sure);
            mTitle.setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendChoice();
                }
            });
            editGroup.setVisibility(View.GONE);
        }
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new DeviceAdapter();
        mRecycler.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each return, so renames, moves and unbinds in the detail screens show.
        loadDevices();
    }

    /**
     * An execResult of 0 only means the request went out; the list itself arrives later in
     * getGroupList.
     */
    protected void loadDevices() {
        Result result = BitdogInterface.getInstance().exec(2014, "", 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * 2014's reply; 2013's (the group screen's) is not for this list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGroupList(GroupList groupList) {
        if (groupList == null || groupList.getCmd() != 2014) {
            return;
        }
        dismissProgressDialog();
        if (groupList.getResultCode() != 0) {
            handleError(groupList.getResultCode(), groupList.getCmd(), groupList.getErrMsg());
            return;
        }
        // shown holds only the groups drawn, while every group, shown or not, is filtered and gets
        // its default expansion.
        List<Group> shown = new ArrayList<>();
        for (Group group : groupList.getGroups()) {
            List<EqupInfo> devices = new ArrayList<>();
            for (EqupInfo device : group.getDevices()) {
                // The VR player takes panorama cameras only.
                if (mode != 4 || device.isVR()) {
                    devices.add(device);
                }
            }
            // The reply's Group is changed in place, so GroupItem.setData builds children from the
            // filtered list and the count in the group row matches.
            group.setDevices(devices);
            // A picker leaves out the groups with nothing to pick.
            if (mode == 0 || !devices.isEmpty()) {
                shown.add(group);
            }
            // Runs only on the first reply; after that, expansion follows the user's taps.
            if (!groupsExpanded) {
                factory.expand(GroupItem.key(group));
            }
        }
        groupsExpanded = true;
        KLog.getInstance().d("DeviceManagerActivity groups %d", shown.size()).print();
        // A null parent makes root GroupItems; each then builds its DeviceItems, and in picker
        // mode each recorder also builds its ChannelItems.
        showTree(factory.createTreeItemList(shown, GroupItem.class, null));
    }

    protected void showTree(List<TreeItem> items) {
        roots = items;
        refresh();
    }

    private void refresh() {
        // Flattens the tree into visible rows; expansion and choice changes only take effect on
        // screen once this runs again.
        rows = factory.getChildItemsWithType(roots, TreeRecyclerType.SHOW_EXPAND);
        // The empty view shows when no row is left, for example when a VR picker finds no panorama
        // camera.
        mEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // The whole list is redrawn, because one toggle can add or remove many rows below it.
        adapter.notifyDataSetChanged();
    }

    /**
     * The devices already shown stay, the picked ones follow them.
     */
    private void sendChoice() {
        // With nothing picked the screen closes without posting, so the player keeps its devices
        // as they were.
        if (!factory.getChooseList().isEmpty()) {
            List<EqupInfo> devices = new ArrayList<>();
            if (playingDevices != null) {
                // Example: playing [A] and picked [B, C] post [A, B, C], so the player's order is
                // kept and the new devices come last.
                devices.addAll(playingDevices);
            }
            devices.addAll(factory.getChooseList());
            EventBus.getDefault().post(new DeviceListEvent(requestCode, resultTag(), devices));
        }
        finish();
    }

    /**
     * The second tag of the posted DeviceListEvent: 0 for the main player screens.
     */
    protected int resultTag() {
        // Protected so a subclass used by another player screen can return its own tag.
        return 0;
    }

    private void showAddPop() {
        // The order of this list fixes the positions handled in the switch below.
        List<String> ways = Arrays.asList(getString(R.string.dm_add_by_qr), getString(R.string.dm_add_by_serial),
                getString(R.string.wifi_add), getString(R.string.lan_search));
        final ChannelSelectPopup popup = (ChannelSelectPopup) new ChannelSelectPopup(this, ways).createPopup();
        popup.setTitleText(getString(R.string.dm_add_device));
        popup.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Closed before the next screen starts, so it is not left showing when the user
                // comes back.
                popup.dismiss();
                switch (position) {
                    case 0:
                        Action.startQRActivity(DeviceManagerActivity.this, ADD_DEVICE_MODE);
                        break;
                    case 1:
                        Action.startSerialBindDeivceActivity(DeviceManagerActivity.this, null, ADD_DEVICE_MODE, null, 0);
                        break;
                    case 2:
                        Action.startAddDeviceByWifiActivity(DeviceManagerActivity.this, ADD_DEVICE_MODE);
                        break;
                    case 3:
                        Action.startSearchLocalDeviceActivity(DeviceManagerActivity.this);
                        break;
                }
            }
        });
        popup.showAtLocation(findViewById(R.id.device_manager_layout), Gravity.CENTER, 0, 0);
    }

    /**
     * A group row toggles its devices. In managing mode a device opens its detail screen. In
     * picker mode a camera is chosen at once and a recorder expands to its channels, which are the
     * rows chosen in its place.
     */
    private void onRowClick(TreeItem item) {
        if (item instanceof GroupItem) {
            toggle(GroupItem.key(((GroupItem) item).group()));
        } else if (item instanceof DeviceItem) {
            EqupInfo device = ((DeviceItem) item).device();
            if (mode == 0) {
                // Anything that is not an IPC, such as a recorder, opens the recorder detail
                // screen.
                Intent intent = new Intent(this, device.isIPC() ? IpcDeviceDetailActivity.class : NvrDeviceDetailActivity.class);
                intent.putExtra("equpInfo", device);
                startActivity(intent);
            } else if (device.isIPC()) {
                // The choice is kept in the factory, not on the row, and refresh redraws the check
                // marks.
                factory.chooseAction(device, true);
                refresh();
            } else {
                toggle(DeviceItem.key(device));
            }
        } else if (item instanceof ChannelItem) {
            factory.chooseAction(((ChannelItem) item).device(), true);
            refresh();
        }
    }

    /**
     * Expansion is looked up in the factory by key, so it holds across the item rebuilds that each
     * reload causes.
     */
    private void toggle(String key) {
        if (factory.isExpand(key)) {
            factory.collapse(key);
        } else {
            factory.expand(key);
        }
        refresh();
    }

    /**
     * One entry per recorder channel (1 to the channel count), each named and set to play it.
     */
    protected static List<EqupInfo> channels(EqupInfo device) {
        // Example: a channel sum of 4 gives four clones with mode 1 to 4. A sum of 0 gives an
        // empty list, so the recorder expands to nothing.
        List<EqupInfo> list = new ArrayList<>();
        for (int i = 1; i <= device.getChannelSum(); i++) {
            // A clone per channel leaves the recorder's own EqupInfo unchanged.
            EqupInfo channel = device.clone();
            channel.setMode(i);
            channel.setChannelName(device.getChannelOrderName(i));
            list.add(channel);
        }
        return list;
    }

    /**
     * A group row and its devices.
     */
    public static class GroupItem extends TreeItemGroup {
        /**
         * The "group:" and "device:" prefixes keep a group key and a device key apart when their
         * ids are equal.
         */
        static String key(Group group) {
            return "group:" + group.getGroupId();
        }

        Group group() {
            return (Group) data;
        }

        /**
         * Children are built as soon as the data is set, from the group's device list as it is at
         * that moment.
         */
        @Override
        public void setData(Object data) {
            super.setData(data);
            childs = itemHelperFactory.createTreeItemList(group().getDevices(), DeviceItem.class, this);
        }

        /**
         * Read from the factory each time, so the arrow and the visible rows follow toggle()
         * without touching this item.
         */
        @Override
        public boolean isExpand() {
            return itemHelperFactory.isExpand(key(group()));
        }
    }

    /**
     * A device row; when picking, a recorder's channels are its children.
     */
    public static class DeviceItem extends TreeItemGroup {
        static String key(EqupInfo device) {
            return "device:" + device.getEqupId();
        }

        EqupInfo device() {
            return (EqupInfo) data;
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            // Only picker mode gives recorders channel children; in managing mode no device row
            // has children.
            if (itemHelperFactory.isNeedChoose() && !device().isIPC()) {
                childs = itemHelperFactory.createTreeItemList(channels(device()), ChannelItem.class, this);
            }
        }

        @Override
        public boolean isExpand() {
            return itemHelperFactory.isExpand(key(device()));
        }
    }

    /**
     * A recorder channel row.
     */
    public static class ChannelItem extends TreeItem {
        EqupInfo device() {
            return (EqupInfo) data;
        }
    }

    /**
     * One row layout serves groups, devices and channels; the row kind is told apart by the item's
     * class at bind time.
     */
    class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(DeviceManagerActivity.this).inflate(R.layout.device_manager_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final TreeItem item = rows.get(position);
            // Indent in dp by depth: 16 for a group, 32 for a device, 76 for a channel.
            int indent = 16;
            // Reset on each bind, because a recycled holder may last have shown a device row with
            // these views visible.
            holder.icon.setVisibility(View.GONE);
            holder.info.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
            if (item instanceof GroupItem) {
                Group group = ((GroupItem) item).group();
                // The count is of the filtered devices, for example "Home (3)" when the VR filter
                // left three of five.
                holder.name.setText(group.getGroupName() + " (" + group.getDevices().size() + ")");
                holder.state.setImageResource(((GroupItem) item).isExpand() ? R.drawable.up : R.drawable.down);
            } else if (item instanceof DeviceItem) {
                EqupInfo device = ((DeviceItem) item).device();
                indent = 32;
                holder.icon.setVisibility(View.VISIBLE);
                // isVR is tested first, so a panorama camera gets the fisheye icon before the
                // camera or recorder icon.
                holder.icon.setImageResource(device.isVR() ? R.drawable.icon_device_fish_3x
                        : device.isIPC() ? R.drawable.icon_device_ipc_3x : R.drawable.icon_device_nvr_3x);
                holder.name.setText(device.getDeviceName());
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setText(device.getDeviceDetatilTypeName());
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setBackgroundResource(device.isOnLine() ? R.drawable.device_online_status : R.drawable.device_offline_status);
                // The trailing icon is an arrow when managing, a check box for a camera in picker
                // mode, and up or down for a recorder.
                if (mode == 0) {
                    holder.state.setImageResource(R.drawable.row_arrow);
                } else if (device.isIPC()) {
                    holder.state.setImageResource(item.isChoose() ? R.drawable.icon_checked_3x : R.drawable.icon_uncheck_3x);
                } else {
                    holder.state.setImageResource(((DeviceItem) item).isExpand() ? R.drawable.up : R.drawable.down);
                }
            } else {
                // Any row that is neither a group nor a device is taken to be a ChannelItem.
                indent = 76;
                holder.name.setText(((ChannelItem) item).device().getChannelName());
                holder.state.setImageResource(item.isChoose() ? R.drawable.icon_checked_3x : R.drawable.icon_uncheck_3x);
            }
            // Only the start padding changes with depth; top and bottom are set to 0 and the end
            // padding is kept.
            holder.itemView.setPaddingRelative(SizeUtils.dp2px(indent, DeviceManagerActivity.this), 0,
                    holder.itemView.getPaddingEnd(), 0);
            // A new listener is set on each bind, so a recycled view always acts on the item it
            // shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;
            TextView info;
            ImageView status;
            ImageView state;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.device_item_icon);
                name = itemView.findViewById(R.id.device_item_name);
                info = itemView.findViewById(R.id.device_item_info);
                status = itemView.findViewById(R.id.device_item_status);
                state = itemView.findViewById(R.id.device_item_state);
            }
        }
    }
}
