/*
 * Builds each row in code as a padded TextView and binds CloudDeviceBean groups and their
 * CloudChannelBean sub items from the dataTrees held by SecondaryListAdapter. The base class only
 * calls onGroupItemClick for groups with no sub items, so a group row opens plans for channel 1 of
 * a device without channels, while a channel row opens plans for its own channel number. Groups
 * that have channels only expand or collapse.
 */
package com.fenlenia.lsplat.bitdog.widget.secondAryList;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.work.mode.CloudDeviceBean;
import com.fenlenia.lsplat.work.mode.EqupInfo;

/**
 * The cloud-storage list: one row per device, and under an expanded recorder one row per channel.
 * A camera's row, or a channel's row, opens that channel's cloud plans (CloudDeviceActivity).
 */
public class RecyclerAdapter extends SecondaryListAdapter<CloudDeviceBean, CloudDeviceBean.CloudChannelBean> {

    private final Context mContext;

    public RecyclerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Padding is given in dp and turned into pixels, so 16 dp at density 3 is 48 px; the layout
     * params are set by hand because the row is not inflated into parent, and MATCH_PARENT
     * stretches it across the list.
     */
    private RecyclerView.ViewHolder rowHolder(int indentDp) {
        TextView row = new TextView(mContext);
        float density = mContext.getResources().getDisplayMetrics().density;
        row.setPadding((int) (indentDp * density), (int) (14 * density), (int) (16 * density), (int) (14 * density));
        row.setTextColor(Color.BLACK);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    protected RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parent) {
        return rowHolder(16);
    }

    @Override
    protected RecyclerView.ViewHolder subItemViewHolder(ViewGroup parent) {
        return rowHolder(40);
    }

    @Override
    protected void onGroupItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex, boolean isExpanded) {
        DataTree<CloudDeviceBean, CloudDeviceBean.CloudChannelBean> tree = dataTrees.get(groupItemIndex);
        TextView row = (TextView) holder.itemView;
        row.setText(tree.getGroupItem().getDevice_name() + "\n" + tree.getGroupItem().getDevice_model());
        // Recorders show whether their channel rows are open.
        int arrow = tree.getSubItems().isEmpty() ? 0 : isExpanded ? R.drawable.up : R.drawable.down;
        // Groups with no channels get no arrow, since resource 0 clears the drawable.
        row.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrow, 0);
    }

    @Override
    protected void onSubItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex, int subItemIndex) {
        // The channel label is the localised word followed directly by the number, with no
        // separator.
        CloudDeviceBean.CloudChannelBean channel = dataTrees.get(groupItemIndex).getSubItems().get(subItemIndex);
        ((TextView) holder.itemView).setText(mContext.getString(R.string.channel) + channel.getChannel());
    }

    @Override
    protected void onGroupItemClick(int groupItemIndex) {
        // Channel 1 here, because this only runs for devices without channel rows.
        openPlans(dataTrees.get(groupItemIndex).getGroupItem(), 1);
    }

    @Override
    protected void onSubItemClick(int groupItemIndex, int subItemIndex) {
        DataTree<CloudDeviceBean, CloudDeviceBean.CloudChannelBean> tree = dataTrees.get(groupItemIndex);
        openPlans(tree.getGroupItem(), tree.getSubItems().get(subItemIndex).getChannel());
    }

    /**
     * CloudDeviceActivity reads the device from an EqupInfo: its id, name, and model (which tells a
     * camera from a recorder).
     */
    private void openPlans(CloudDeviceBean device, int channel) {
        EqupInfo info = new EqupInfo();
        info.setEqupId(device.getDevice_id());
        info.setDeviceName(device.getDevice_name());
        info.setDeviceDetatilTypeName(device.getDevice_model());
        Action.startCloudDeviceActivity(mContext, info, channel);
    }
}
