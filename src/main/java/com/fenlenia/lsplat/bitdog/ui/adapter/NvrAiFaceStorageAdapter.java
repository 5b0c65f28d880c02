/*
 * Shows a list of names with a check mark on one selected row, or a single header row when the
 * data is null or empty. setData supplies the names and setDefauteChoose sets the selected index.
 * Tapping a row reports it to the listener and moves the check mark there, while the delete button
 * only reports its position. The selected index is state that every bind reads, and each change to
 * it calls notifyDataSetChanged so all rows redraw.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.view.SwipeMenuLayout;

import java.util.List;

public class NvrAiFaceStorageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type used when there is no data; getItemCount then reports one row so that this header
     * is still shown.
     */
    private static final int TYPE_HEADER = 1;  //说明是带有Header的

    private Context mContext;
    private List<String> datas;
    /**
     * Index of the row that shows the checked icon; it stays 0 until it is set.
     */
    private int chooseLibrary;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int position);
        void onDeleteClick(int position);
    }
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public NvrAiFaceStorageAdapter(Context context) {
        mContext = context;
    }

    /**
     * Moves the check mark to the given index and redraws every row.
     */
    public void setDefauteChoose(int position) {
        chooseLibrary = position;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header layout is used only in the empty case; any other view type gets the normal
        // row layout.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.nvr_aiface_header_itemview, null);
            return new HeaderViewHolder(view);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.nvr_aiface_itemview, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders have nothing to bind, so only normal rows are filled in.
        if (holder instanceof ViewHolder) {
            final ViewHolder holder1 = (ViewHolder) holder;
            //删除
            holder1.nvrAiFaceDelete.setTag(position);
            //布局
            holder1.nvrAiFaceContent.setTag(position);
            //名字
            holder1.nvrAiFaceName.setText(datas.get(position));

            // Reads the row index from the view tag set during binding, so a reused holder reports
            // the position it was last bound to.
            holder1.nvrAiFaceDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    mOnItemClickListener.onDeleteClick(pos);
                }
            });

            holder1.nvrAiFaceContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    mOnItemClickListener.onItemClick(pos);
                    // The selection moves to the tapped row after the listener is told, and the
                    // full refresh redraws both the old and the new check marks.
                    chooseLibrary = pos;
                    notifyDataSetChanged();
                }
            });

            // Only the row equal to chooseLibrary gets icon_checked_3x, e.g. with chooseLibrary 2
            // only the third row is checked. Every other row is set back to unchecked, because
            // holders are reused.
            if (position == chooseLibrary) {
                holder1.nvrAiFaceCheck.setImageResource(R.drawable.icon_checked_3x);
            } else {
                holder1.nvrAiFaceCheck.setImageResource(R.drawable.icon_uncheck_3x);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With data, rows use the default view type 0, which differs from TYPE_HEADER (1).
        if (datas != null && datas.size() > 0)
            return super.getItemViewType(position);
        return TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        // For example, three names give 3 rows, and null or an empty list gives 1 header row.
        return (datas != null && datas.size() > 0) ? datas.size() : 1;
    }

    public void setData(List<String> data) {
        this.datas = data;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views, looked up once by ID, so that binding does not search the layout
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout swipeMenuLayout;
        RelativeLayout nvrAiFaceContent;
        TextView nvrAiFaceName;
        ImageView nvrAiFaceCheck;
        TextView nvrAiFaceEdit;
        ImageView nvrAiFaceDelete;
        public ViewHolder(View view) {
            super(view);
            swipeMenuLayout = view.findViewById(R.id.swipemenulayout);
            nvrAiFaceContent = view.findViewById(R.id.nvr_aiface_content);
            nvrAiFaceName = view.findViewById(R.id.nvr_aiface_name);
            nvrAiFaceCheck = view.findViewById(R.id.nvr_aiface_check);
            nvrAiFaceEdit = view.findViewById(R.id.nvr_aiface_edit);
            nvrAiFaceDelete = view.findViewById(R.id.nvr_aiface_delete);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Must be set before any row is tapped, because both click handlers call it directly.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
