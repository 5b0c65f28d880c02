/*
 * Drives one page of video cells in a RecyclerView grid. The grid has screenSize columns and
 * screenSize squared cells (1, 4, 9 or 16), and each cell is a ScreenView. onBindViewHolder sizes
 * each cell, gives it its slot and absolute position, and records it in screenViews, the
 * slot-keyed map that every bulk method walks while holding a lock on that map. The adapter is
 * each cell's choose listener, so a cell's choose callback lands in onChoose, which moves the
 * highlight. Single-cell commands then go to the chosen cell, or to oneScreenView when only one
 * cell is shown, and the close and replay methods pass the cells' absolute positions to the shared
 * PlayerManager.
 */
package com.player.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.player.action.PlayerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class PlayViewAdapter extends RecyclerView.Adapter<PlayViewAdapter.ViewHolder> implements ScreenView.ScreenChooseListener {
    private static final String TAG = "PlayViewAdapter";
    private Context ctx;
    private PlayerManager playerManager;
    private ScreenView.ScreenListener screenListener;
    /**
     * Number of cells reported by getItemCount; screenNumChanged derives it from screenSize, and
     * it is 4 before any call.
     */
    private int count = 4;
    /**
     * The cell bound most recently while screenSize is 1; single-cell mode uses it instead of
     * searching the map.
     */
    private ScreenView oneScreenView;
    /**
     * Keyed by slot within the page (0 to count - 1), not by absolute position. Rebinding a slot
     * replaces its entry, and a change of grid size clears the whole map. Although the map is
     * concurrent, the multi-step reads synchronize on the map object itself.
     */
    private Map<Integer, ScreenView> screenViews = new ConcurrentHashMap<>();
    /**
     * Slot of the highlighted cell; neither screenNumChanged nor setPage resets it.
     */
    private int choosePosition = 0;
    /**
     * Columns per row and also rows per page; each cell is width and height divided by this.
     */
    private int screenSize = 2;
    /**
     * Page index, used only to turn slots into absolute positions.
     */
    private int page = 0;
    private int width;
    private int height;
    private RecyclerView recyclerView;
    /**
     * Once add2Play sets this, nothing in this class clears it, so every later bind calls add2Play
     * on its cell.
     */
    private boolean isSNLocaleSingPlay = false;
    private int playMode = 1;

    /**
     * width and height are the size of the whole grid; recyclerView is used only by reconnectAll
     * to delay its work.
     */
    public PlayViewAdapter(Context ctx, ScreenView.ScreenListener screenListener, int width, int height, PlayerManager playerManager, RecyclerView recyclerView, int playMode) {
        this.ctx = ctx;
        this.screenListener = screenListener;
        this.width = width;
        this.height = height;
        this.playerManager = playerManager;
        this.recyclerView = recyclerView;
        this.playMode = playMode;
    }

    /**
     * Stores the new grid size and resizes every bound cell to one grid step; for example, width
     * 1080 with screenSize 2 gives 540 pixels. A cell skipped by the 10-pixel tolerance also
     * misses the minimum height and action(10) steps that follow.
     */
    public void updateWidthHeight(int width, int height) {
        this.width = width;
        this.height = height;
        int currentWidth = width / screenSize;
        int currentHeight = height / screenSize;
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                if (entry.getValue().getParent() != null) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) entry.getValue().getParent().getLayoutParams();
                    // views already close to the target size are left untouched
                    if (Math.abs(currentWidth - layoutParams.width) <= 10
                            && Math.abs(currentHeight - layoutParams.height) <= 10) {
                        continue;
                    }
                    layoutParams.width = currentWidth;
                    layoutParams.height = currentHeight;
                    entry.getValue().getParent().setLayoutParams(layoutParams);
                }
                entry.getValue().getParent().setMinimumHeight(currentHeight);
                entry.getValue().action(10);
            }
        }

    }

    /**
     * Forwards the language change to every cell currently in the map.
     */
    public void changeLanguage() {
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().changeLanguage();
            }
        }
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * In single-cell mode this returns oneScreenView, which is null before the first bind.
     * Otherwise it returns the first entry in the map's iteration order whose isChoose is true, or
     * null when no cell is chosen.
     */
    public ScreenView getChoose() {
        if (screenSize == 1) {
            return oneScreenView;
        } else {
            synchronized (screenViews) {

                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null &&
                            entry.getValue().isChoose()) {
                        return entry.getValue();
                    }
                }
                return null;
            }
        }
    }

    /**
     * Finds the target cell as getChoose does and delegates to its checkStream, passing true as
     * the flag in single-cell mode; with no target it returns false.
     */
    public boolean checkStream(int streamType) {
        ScreenView screenView;
        if (screenSize != 1) {
            synchronized (screenViews) {
                screenView = null;

                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null &&
                            entry.getValue().isChoose()) {
                        screenView = entry.getValue();
                        break;
                    }
                }
            }
        } else {
            screenView = oneScreenView;
        }

        if (screenView != null) {
            return screenView.checkStream(streamType, screenSize == 1);
        }
        return false;
    }

    /**
     * Uses the same target lookup, repeated inline: the search holds the lock, but the command
     * runs after the lock is released. With no chosen cell, the action is dropped.
     */
    public void chooseAction(final int action) {
        ScreenView screenView;
        if (screenSize != 1) {
            synchronized (screenViews) {
                screenView = null;

                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null &&
                            entry.getValue().isChoose()) {
                        screenView = entry.getValue();
                        break;
                    }
                }
            }
        } else {
            screenView = oneScreenView;
        }

        if (screenView != null) {
            screenView.action(action);
        }

    }

    /**
     * Passes the touch type and event to the target cell's utcTouch, using the same lookup.
     */
    public void utcControl(int utcType, MotionEvent motionEvent) {
        ScreenView screenView;
        if (screenSize != 1) {
            synchronized (screenViews) {
                screenView = null;

                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null &&
                            entry.getValue().isChoose()) {
                        screenView = entry.getValue();
                        break;
                    }
                }
            }
        } else {
            screenView = oneScreenView;
        }

        if (screenView != null) {
            screenView.utcTouch(utcType, motionEvent);
        }
    }

    /**
     * Passes the stream type to the target cell, using the same lookup.
     */
    public void switchStream(int streamType) {
        ScreenView screenView;
        if (screenSize != 1) {
            synchronized (screenViews) {
                screenView = null;

                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null &&
                            entry.getValue().isChoose()) {
                        screenView = entry.getValue();
                        break;
                    }
                }
            }
        } else {
            screenView = oneScreenView;
        }

        if (screenView != null) {
            screenView.switchStream(streamType);
        }
    }

    /**
     * Passes multiple to the target cell's quickBack, using the same lookup.
     */
    public void changeMultiple(int multiple) {
        ScreenView screenView;
        if (screenSize != 1) {
            synchronized (screenViews) {
                screenView = null;

                for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                    if (entry.getValue() != null &&
                            entry.getValue().isChoose()) {
                        screenView = entry.getValue();
                        break;
                    }
                }
            }
        } else {
            screenView = oneScreenView;
        }

        if (screenView != null) {
            screenView.quickBack(multiple);
        }
    }

    /**
     * Replays every bound cell in one of two ways, chosen by WorkContext.CONTEXT_APP.
     */
    public void reconnectAll() {
        if (WorkContext.CONTEXT_APP == 2) {
            if (recyclerView != null) {
                // After a 200 ms delay on the RecyclerView, each cell gets action(10), and its
                // absolute position and the cell itself are added in matching order, so
                // positions.get(i) belongs to listeners.get(i).
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View vt = null;
                        List<Integer> positions = new ArrayList<>();
                        List<ScreenView> listeners = new ArrayList<>();
                        synchronized (screenViews) {
                            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                                entry.getValue().action(10);
                                if (entry.getValue() != null) {

                                    positions.add(entry.getValue().getAbsPosition());
                                    listeners.add(entry.getValue());
                                    // Only the first cell's container is kept for measuring, and
                                    // its size is passed to play for every position.
                                    if (vt == null) {
                                        vt = entry.getValue().getParent();
                                    }
                                }
                            }
                        }
                        if (vt != null) {
                            View child = vt;
                            // The size is read in a second post on that view, and play is called
                            // outside the lock on the map.
                            vt.post(new Runnable() {
                                @Override
                                public void run() {
                                    int width = child.getMeasuredWidth();
                                    int height = child.getMeasuredHeight();
                                    playerManager.play(positions, width, height, listeners);
                                }
                            });
                        }
                    }
                }, 200);
            }
        } else {
            // In this branch the task runs through BitdogInterface and sleeps 200 ms on whatever
            // thread runs it. It then sends action(1) to every cell under the lock.
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    synchronized (screenViews) {

                        for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                            entry.getValue().action(1);
                        }
                    }
                }
            }, 1);
        }
    }

    /**
     * Sends action(13) to every cell in the map.
     */
    public void changeWidthHeightAll() {
        synchronized (screenViews) {

            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().action(13);
            }
        }
    }

    /**
     * Resets each cell and collects its absolute position under the lock, then asks PlayerManager
     * to close that list outside the lock. closePage below follows the same steps, and
     * closeVolumeList collects positions without resetting.
     */
    public void closeList() {
        List<Integer> positions = new ArrayList<>();
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().reset();
                positions.add(entry.getValue().getAbsPosition());
            }
        }
        playerManager.closeList(positions);
    }

    public void closeVolumeList() {
        List<Integer> positions = new ArrayList<>();
        synchronized (screenViews) {

            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                positions.add(entry.getValue().getAbsPosition());
            }
        }
        playerManager.closeVolumeList(positions);
    }

    /**
     * PlayerManager.closeAll runs first; then each bound cell receives action(11), the same code
     * resetAll sends without calling the manager.
     */
    public void closeAll() {
        playerManager.closeAll();
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().action(11);
            }
        }
    }

    public void closePage() {
        List<Integer> positions = new ArrayList<>();
        synchronized (screenViews) {

            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().reset();
                positions.add(entry.getValue().getAbsPosition());
            }
        }

        playerManager.closePage(positions);
    }

    public void showStatusAll() {
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().action(10);
            }
        }
    }

    public void resetAll() {
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                entry.getValue().action(11);
            }
        }
    }

    public boolean isHasPlay() {
        if (playerManager != null) {
            return playerManager.hasPlaying();
        }
        return false;
    }

    /**
     * Works as a toggle: it stops everything when the manager reports playback, and otherwise
     * replays the page through reconnectAll.
     */
    public void allPlayClose() {
        if (isHasPlay()) {
            closeAll();
        } else {
            reconnectAll();
        }
    }

    /**
     * position is a slot key, not an absolute position. An unbound slot gives false; a bound slot
     * reports the cell's isPlayLoading.
     */
    public boolean isPlaying(int position) {
        if (screenViews.containsKey(position) && screenViews.get(position) != null) {
            return screenViews.get(position).isPlayLoading();
        }
        return false;
    }

    /**
     * position is a slot key; an unbound slot ignores the action.
     */
    public void action(int position, int action) {
        if (screenViews.containsKey(position) && screenViews.get(position) != null) {
            screenViews.get(position).action(action);
        }
    }

    /**
     * Maps the grid step to a cell count; for example, 3 gives 9. A value outside 1 to 4 gives 4
     * cells, yet screenSize still takes the given value, and cell sizes are divided by it.
     */
    public void screenNumChanged(int screenSize) {
        this.screenSize = screenSize;
        switch (screenSize) {
            case 1:
                count = 1;
                break;
            case 2:
                count = 4;
                break;
            case 3:
                count = 9;
                break;
            case 4:

                count = 16;
                break;
            default:
                count = 4;
                break;
        }
        // The map is emptied because its slot keys belong to the old layout; notifyDataSetChanged
        // then rebinds the cells and refills it.
        synchronized (screenViews) {
            screenViews.clear();
        }
        notifyDataSetChanged();

    }

    /**
     * A null list closes everything. Otherwise only emptiness matters: a non-empty list sends
     * action(10) to each cell, an empty one sends action(2), and the devices are not handed to the
     * cells.
     */
    public void setDevices(List<EqupInfo> equps) {
        if (equps == null) {
            closeAll();
            return;
        }
        synchronized (screenViews) {
            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                if (equps.size() > 0) {
                    entry.getValue().action(10);
                } else {
                    entry.getValue().action(2);
                }
            }
        }
    }

    /**
     * Rebinds every cell so that each one calls add2Play in onBindViewHolder.
     */
    public void add2Play() {
        isSNLocaleSingPlay = true;
        notifyDataSetChanged();
    }

    public void chooseFirst() {
        onChoose(0);
    }

    /**
     * Each holder gets a new ScreenView, and registering this adapter as its choose listener
     * routes its selection into onChoose. The logged value is the view type, which is 0 for every
     * item because getItemViewType is not overridden.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        KLog.getInstance().d("onCreateViewHolder position = %d", viewType).tag(TAG).print();
        ScreenView screenView = new ScreenView(ctx);
        ViewHolder holder = new ViewHolder(screenView);
        screenView.setScreenChooseListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.screenView.setScreenListener(screenListener);
        holder.screenView.setPlayerManager(playerManager);
        // The minimum height is set now; the exact size is corrected after layout by the posted
        // check.
        holder.screenView.getParent().setMinimumHeight(height / screenSize);
        holder.screenView.getParent().post(new Runnable() {
            @Override
            public void run() {
                int width = holder.screenView.getParent().getMeasuredWidth();
                int height = holder.screenView.getParent().getMeasuredHeight();
                // A cell that is more than 10 pixels off one grid step is forced to it. With
                // height 720 and screenSize 3 the target is 240, so a measured 251 is reset and
                // 248 is kept.
                if (Math.abs(width - PlayViewAdapter.this.width / screenSize) > 10
                        || Math.abs(height - PlayViewAdapter.this.height / screenSize) > 10) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.screenView.getParent().getLayoutParams();
                    layoutParams.width = PlayViewAdapter.this.width / screenSize;
                    layoutParams.height = PlayViewAdapter.this.height / screenSize;
                    holder.screenView.getParent().setLayoutParams(layoutParams);
                }
            }
        });
        holder.screenView.setPosition(position);
        // The absolute position counts cells across pages. On page 1 of a 3 by 3 grid, slot 4
        // gives 9 + 4 = 13, and this is the value passed to PlayerManager.
        holder.screenView.setAbsPosition(page * (screenSize * screenSize) + position);
        holder.screenView.showChoose(choosePosition == position);
        if (isSNLocaleSingPlay) {
            holder.screenView.add2Play();
        }

        // A reused cell's player gets clearScrollBigSmall. It also gets toDefaultStream unless
        // CONTEXT_APP is 2 or only one cell is shown.
        if (holder.screenView.getPlayer() != null) {
            holder.screenView.getPlayer().clearScrollBigSmall();
            if (WorkContext.CONTEXT_APP != 2 && count != 1) {
                holder.screenView.getPlayer().toDefaultStream();
            }
        }
        // In single-cell mode the bound cell becomes oneScreenView and is highlighted whatever
        // choosePosition holds.
        if (screenSize == 1) {
            oneScreenView = holder.screenView;
            holder.screenView.showChoose(true);
        }

        synchronized (screenViews) {
            // Putting by slot replaces any cell stored earlier for this slot.
            screenViews.put(position, holder.screenView);
        }
    }

    public void clearChoose() {
        synchronized (screenViews) {

            for (Map.Entry<Integer, ScreenView> entry : screenViews.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().clearChoose();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * In single-cell mode every highlight is cleared and oneScreenView is highlighted again, while
     * choosePosition is left unchanged.
     */
    @Override
    public void onChoose(int position) {
        if (screenSize == 1) {
            if (oneScreenView != null) {
                clearChoose();
                oneScreenView.showChoose(true);
            }
            return;
        }

        // When the slot changes, the old cell loses its highlight and the new one gains it. Each
        // lookup needs the map to hold more entries than the slot number (slot 2 needs at least 3
        // bound cells) and the slot to be present.
        if (choosePosition != position) {
            int tempLast = choosePosition;
            choosePosition = position;
            if (screenViews.size() > tempLast && screenViews.get(tempLast) != null) {
                screenViews.get(tempLast).showChoose(false);
            }
            if (screenViews.size() > choosePosition && screenViews.get(choosePosition) != null) {
                screenViews.get(choosePosition).showChoose(true);
            }


        } else {
            // Choosing the same slot again only reapplies its highlight.
            if (screenViews.size() > choosePosition && screenViews.get(choosePosition) != null) {
                screenViews.get(choosePosition).showChoose(true);
            }
        }
    }

    /**
     * The item view is the ScreenView's parent container, which RecyclerView lays out and the
     * sizing code reads; the ScreenView itself is kept for the adapter's calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ScreenView screenView;

        public ScreenView getScreenView() {
            return screenView;
        }

        public ViewHolder(ScreenView screenView) {
            super(screenView.getParent());
            this.screenView = screenView;
        }
    }
}
