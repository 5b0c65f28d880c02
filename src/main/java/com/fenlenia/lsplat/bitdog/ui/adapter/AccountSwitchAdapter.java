/*
 * Fills the account-switch list: one row per saved account, followed by a single add-account
 * footer. The host supplies the list with setData and the checked row with setChoosePosition, and
 * must redraw the adapter itself after either, since neither notifies. Row and delete taps go to
 * the host's listener by position; the footer opens the add-account screen directly.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.work.mode.LoginAccountInfo;

import java.util.List;

/**
 * Saved accounts, the signed-in one checked, and a last row that adds an account. A row tap asks
 * to switch to it, the delete text asks to forget it; the check moves only when the host calls
 * setChoosePosition.
 */
public class AccountSwitchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Accounts use TYPE_ACCOUNT; the one extra row after them uses TYPE_ADD.
     */
    private static final int TYPE_ACCOUNT = 0;
    private static final int TYPE_ADD = 1;

    private Context mContext;
    private List<LoginAccountInfo> datas;
    /**
     * Row of the signed-in account, -1 for none.
     */
    private int choosePosition = -1;
    /**
     * Must be set before the first account row is tapped, since it is read at click time.
     */
    private AccountSwitchClickListener listener;

    public AccountSwitchAdapter(Context context) {
        this.mContext = context;
    }

    public interface AccountSwitchClickListener {
        void onItemClick(int position);

        void delete(int position);
    }

    public void setAccountSwitchClickListener(AccountSwitchClickListener listener) {
        this.listener = listener;
    }

    /**
     * Position in the account list; the check moves on the next bind only.
     */
    public void setChoosePosition(int position) {
        choosePosition = position;
    }

    public void setData(List<LoginAccountInfo> datas) {
        this.datas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 accounts, positions 0 and 1 are accounts and 2 is the add row; with no data,
        // position 0 is the add row.
        return position < getAccountCount() ? TYPE_ACCOUNT : TYPE_ADD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            View footer = LayoutInflater.from(mContext).inflate(R.layout.account_switch_footer, parent, false);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Action.startAddAccountActivity(mContext);
                }
            });
            // The footer has no fields to fill, so a bare anonymous holder is enough, and
            // onBindViewHolder skips it.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.account_switch_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            return;
        }
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.account.setText(datas.get(position).getAccount());
        holder.chooseImg.setImageResource(position == choosePosition ? R.drawable.icon_checked_3x : R.drawable.icon_uncheck_3x);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so a row that has moved still
                // reports where it is now.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.delete(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one more than the account count for the add row, so the list never shows empty.
        return getAccountCount() + 1;
    }

    private int getAccountCount() {
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView chooseImg;
        TextView account;
        TextView delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            chooseImg = itemView.findViewById(R.id.account_choose);
            account = itemView.findViewById(R.id.account_name);
            delete = itemView.findViewById(R.id.account_delete);
        }
    }
}
