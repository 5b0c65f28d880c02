/*
 * Shows the caller's account list in a RecyclerView drop-down below an anchor, undimmed and closed
 * by a touch outside or back. The list reference goes straight to the adapter, so the list the
 * caller later edits is the one displayed.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.adapter.DelLoginHistoryAdapter;

import java.util.List;

/**
 * Drop-down of saved accounts under the login field, as wide as the field. It lists the caller's
 * own list, so the caller changes the list and notifies getAdapter().
 */
public class HistoryPop extends BaseCustomPopup {

    private Context context;
    private int width;
    private List<String> histories;
    private DelLoginHistoryAdapter adapter;

    public HistoryPop(Context context, int width, List<String> histories) {
        super(context);
        this.context = context;
        // Stored in the constructor because initAttributes, run later by createPopup, reads it as
        // the popup width.
        this.width = width;
        this.histories = histories;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_login_history, width, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(false);
    }

    @Override
    protected void initViews(View view) {
        RecyclerView recycle = getView(R.id.history_recycle);
        recycle.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new DelLoginHistoryAdapter(context, histories);
        recycle.setAdapter(adapter);
    }

    public DelLoginHistoryAdapter getAdapter() {
        return adapter;
    }

    /**
     * Row taps and delete taps go to listener with the row's position.
     */
    public void adapterOnClickListener(DelLoginHistoryAdapter.DelHistoryListener listener) {
        // adapter exists only after createPopup has run initViews; before that this call throws.
        adapter.setItemClickListener(listener);
    }

    public void showAsDropDown(View anchor) {
        // Goes straight to the window, bypassing the base show methods with their already-showing
        // check and dim; dim is off for this popup anyway.
        getPopupWindow().showAsDropDown(anchor);
    }
}
