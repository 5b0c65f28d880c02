/*
 * Keeps one PlayerManager per play mode and one PlayViewAdapter per grid build, and passes the
 * events of cells and manager on to the host listeners. The grid can only be built once the view
 * has a size. The manager's play cache must be read before devices are handed to it, so devices
 * given earlier wait in pending, and buildGrid holds back playing while they wait. Creating the
 * manager and handing over pending run under the view's monitor, because queryDataSuccess arrives
 * on a background thread; work that touches listeners or cells is posted to the UI thread.
 */
package com.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.FaceAttrInfo;
import com.fenlenia.lsplat.work.mode.FaceParseInfo;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.TVideoFile;
import com.player.action.Player;
import com.player.action.PlayerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * A grid of play cells (ScreenView) for the devices of one PlayerManager: screenSize cells per row
 * and column, showing page page of the devices. The cells' events are passed on to the host as
 * PageListener / MultipleListener calls. The grid is built once the view has its size.
 */
public class PlayerView extends FrameLayout implements ScreenView.ScreenListener, PlayerManager.PlayCacheDataListener {

    /**
     * Playback speed and pause state of the chosen cell.
     */
    public interface MultipleListener {
        void multiple(int multiple);

        void playStatus(int playStatus);
    }

    public interface PageListener {
        void addClick();

        void aiFaceAttrResult(FaceAttrInfo faceAttrInfo);

        void aiFaceCoordinateResult(List<FaceParseInfo> faceParseInfos);

        void allPlayStatus(boolean allScreenHasPlay);

        /**
         * ScreenView.DEFAULT, LOADING or PLAYING for the chosen cell.
         */
        void chooseIsPlaying(int onPlay);

        void favoritesStatus(boolean isFavorites);

        void isRecording(boolean isRecording);

        /**
         * checkAccountResult carries the isErr flag from passwordError unchanged.
         */
        void playCheckError(EqupInfo device, boolean checkAccountResult);

        /**
         * played counts the devices that play or load, and total counts every device of the
         * manager; chooseScreenChanged supplies both.
         */
        void playNum(int played, int total);

        void playScreenSize(int screenSize);

        void playbackAllTime(List<TVideoFile> files);

        void playbackTime(Calendar calendar);

        void record(ImageInfo imageInfo);

        void stream(int stream);

        void takePhoto(ImageInfo imageInfo);

        void talkStatus(boolean isTalking);

        void volume(boolean isOpen);
    }

    protected final RecyclerView recyclerView;
    protected PlayViewAdapter adapter;
    private PlayerManager playerManager;
    protected PageListener pageListener;
    protected MultipleListener multipleListener;
    /**
     * Favourites are stored as one comma-joined string of deviceId:channel keys under this key.
     */
    private static final String FAVORITES_KEY = "player_favorites";
    /**
     * Starts at 1; setMultipleListener switches it to 2, and addMode can OR further bits into it.
     */
    private int playMode = 1;
    /**
     * Cells per row and per column, 1 to 4 as setScreenNumber allows, so a page shows screenSize
     * squared cells.
     */
    protected int screenSize = 2;
    /**
     * The last grid size above 1, which a double tap on the single cell returns to.
     */
    protected int multiSize = 2;
    /**
     * Zero-based page number; the page's first absolute position is page * screenSize *
     * screenSize.
     */
    protected int page = 0;
    protected boolean autoConnect = true;
    private boolean addPlay = false;
    private int multiple = 1;
    private int playStatus = 0;
    /**
     * Whether the manager's play cache query has run; until then setResource's devices wait as
     * pending, and until they are shown the grid doesn't play.
     */
    private boolean cacheQueried;
    /**
     * Devices given to setResource before the cache query ended. While it is non-null, buildGrid
     * does not start playing.
     */
    private List<EqupInfo> pending;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setItemAnimator(null);
        // The span count starts from the initial screenSize of 2 and is updated wherever the grid
        // size changes.
        recyclerView.setLayoutManager(new GridLayoutManager(context, screenSize));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The manager is made on first use with the current play mode, and made again when the mode
     * changes (see setPlayMode). Synchronized, as the new manager's play cache report
     * (queryDataSuccess) can come from the background thread before it is assigned.
     */
    protected synchronized PlayerManager manager() {
        if (playerManager == null) {
            // Reset so that devices given to the new manager wait for that manager's own cache
            // report.
            cacheQueried = false;
            playerManager = new PlayerManager(playMode, this);
            // An existing grid is bound to the old manager, so it is dropped and rebuilt at the
            // current size for the new one.
            if (adapter != null) {
                recyclerView.setAdapter(null);
                adapter = null;
                buildGrid(getWidth(), getHeight());
            }
        }
        return playerManager;
    }

    protected void setPlayMode(int playMode) {
        if (this.playMode == playMode) {
            return;
        }
        this.playMode = playMode;
        if (playerManager != null) {
            // The old manager's players are closed and the manager is cleared before it is let go,
            // so its players never outlive their grid.
            playerManager.closeAll();
            playerManager.clear();
            playerManager = null;
            // With no grid built yet nothing is recreated now; the next manager() call makes the
            // manager.
            if (adapter != null) {
                manager();
            }
        }
    }

    protected int getPlayMode() {
        return playMode;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero or negative side is ignored, since buildGrid needs a real size.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Posted so that the grid is built or resized after the current layout pass rather than
        // during it.
        post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    buildGrid(w, h);
                } else {
                    adapter.updateWidthHeight(w, h);
                }
            }
        });
    }

    private void buildGrid(int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Every build makes a new adapter, bound to the current manager, view size and play mode,
        // and then brings it to the saved page and grid size.
        adapter = new PlayViewAdapter(getContext(), this, w, h, manager(), recyclerView, playMode);
        adapter.setPage(page);
        adapter.screenNumChanged(screenSize);
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(screenSize);
        // Repeats an earlier add2Play call, because the flag outlives the adapters it is applied
        // to.
        if (addPlay) {
            adapter.add2Play();
        }
        recyclerView.setAdapter(adapter);
        // Plays only when the devices are already handed over; while they wait in pending,
        // queryDataSuccess starts them later instead.
        if (autoConnect && pending == null && manager().getDeviceSize() > 0) {
            playAll();
        }
    }

    /**
     * Empty cells show a play button instead of the add button from now on.
     */
    public void add2Play() {
        addPlay = true;
        if (adapter != null) {
            adapter.add2Play();
        }
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * A multiple listener follows playback speed and pause, so setting one makes this a playback
     * view (play mode 2).
     */
    public void setMultipleListener(MultipleListener multipleListener) {
        this.multipleListener = multipleListener;
        // Passing null leaves the play mode as it is.
        if (multipleListener != null) {
            setPlayMode(2);
        }
    }

    public void setSmartDevice(int smartDevice) {
        // The field is static, so the value changes for every PlayerManager and every request, not
        // just for this view.
        PlayerManager.smartDevice = smartDevice;
    }

    /**
     * Shows these devices from the first page on; the ones playing before are closed. A new
     * manager first reads its play cache on the background thread; the devices are handed to it
     * once that is done (queryDataSuccess), so the cache never replaces them and never plays.
     */
    public void setResource(List<EqupInfo> devices) {
        if (devices == null) {
            return;
        }
        if (adapter != null) {
            // The old cells are closed first, while they still match their players.
            adapter.closeAll();
        }
        page = 0;
        synchronized (this) {
            PlayerManager manager = manager();
            // Example: a view that is created and given devices at once gets here before the
            // background query ends, so the list is parked in pending and the call returns;
            // queryDataSuccess hands it over later.
            if (!cacheQueried) {
                pending = devices;
                return;
            }
            // Done inside the monitor, so queryDataSuccess cannot set cacheQueried between the
            // check above and this hand-over.
            manager.setDevices(devices);
        }
        // The page and the chosen cell are reset before the cells are rebound, and refreshCells
        // then plays or shows the new page.
        if (adapter != null) {
            adapter.setPage(0);
            adapter.chooseFirst();
            adapter.notifyDataSetChanged();
            adapter.setDevices(devices);
            refreshCells();
        }
        chooseScreenChanged(0);
    }

    /**
     * The devices that play or load, as the pickers take them.
     */
    public List<EqupInfo> getPlayerDevices() {
        return manager().getPlayerDevices();
    }

    public void playAll() {
        if (adapter != null) {
            // Does nothing before the grid exists; buildGrid plays by itself once it is built.
            adapter.reconnectAll();
        }
    }

    public void closeAll() {
        if (adapter != null) {
            adapter.closeAll();
        } else {
            // Without a grid, the manager still closes its players directly.
            manager().closeAll();
        }
    }

    /**
     * Closes everything and lets the manager go; a later use makes a new one.
     */
    public void clear() {
        closeAll();
        // The field is read directly, not through manager(), so clearing never creates a manager
        // just to discard it.
        if (playerManager != null) {
            playerManager.clear();
            playerManager = null;
        }
    }

    /**
     * Sends one of the ScreenView actions to the chosen cell.
     */
    public void action(int action) {
        if (adapter != null) {
            adapter.chooseAction(action);
        }
    }

    public void switchStream(int stream) {
        if (adapter != null) {
            adapter.switchStream(stream);
        }
    }

    public boolean checkStreamAble(int stream) {
        // False while no grid exists.
        return adapter != null && adapter.checkStream(stream);
    }

    /**
     * Closes the chosen cell when it plays, plays it otherwise.
     */
    public void closePlayChoose() {
        action(ScreenView.CLOSE_PLAY_ACTION);
    }

    public void takePhoto() {
        action(ScreenView.TAKE_PHOTO_ACTION);
    }

    public void record() {
        action(ScreenView.RECORD_ACTION);
    }

    public void volume() {
        action(ScreenView.VOLUME_ACTION);
    }

    public void openTalk() {
        action(ScreenView.OPEN_TALK_ACTION);
    }

    public void closeTalk() {
        action(ScreenView.CLOSE_TALK_ACTION);
    }

    public void changeLanguage() {
        if (adapter != null) {
            adapter.changeLanguage();
        }
    }

    public int getMultiple() {
        return multiple;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    /**
     * The cells now bound to the grid.
     */
    protected List<ScreenView> cells() {
        List<ScreenView> list = new ArrayList<>();
        // Only the children attached right now are visited, so cells that are not laid out are not
        // included.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof PlayViewAdapter.ViewHolder) {
                list.add(((PlayViewAdapter.ViewHolder) holder).getScreenView());
            }
        }
        return list;
    }

    protected ScreenView chosen() {
        return adapter == null ? null : adapter.getChoose();
    }

    /**
     * Changes the grid to size x size cells, keeping the chosen cell's device on the shown page;
     * players that leave the page are closed.
     */
    public void setScreenNumber(int size) {
        // Sizes outside 1 to 4, or equal to the current size, are ignored, so no players are
        // closed for nothing.
        if (size < 1 || size > 4 || size == screenSize) {
            return;
        }
        ScreenView choose = chosen();
        int oldCount = screenSize * screenSize;
        int oldFirst = page * oldCount;
        // Example: screenSize 2 on page 1 gives oldFirst 4 and oldCount 4. A chosen cell at
        // absolute position 5 and a new size of 3 give page 5 / 9 = 0 and newFirst 0, so positions
        // 4 to 7 stay open because they lie within 0 to 8.
        int first = choose != null ? choose.getAbsPosition() : oldFirst;
        // A single-cell size is never saved, so multiSize always holds a grid size from 2 to 4.
        if (screenSize != 1) {
            multiSize = screenSize;
        }
        screenSize = size;
        page = first / (size * size);
        int newFirst = page * size * size;
        // Only the old page's positions are checked, and those outside the new page are closed by
        // absolute position.
        for (int abs = oldFirst; abs < oldFirst + oldCount; abs++) {
            if (abs < newFirst || abs >= newFirst + size * size) {
                manager().closePlayer(abs);
            }
        }
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(size);
        if (adapter != null) {
            adapter.screenNumChanged(size);
            adapter.setPage(page);
            adapter.chooseFirst();
            refreshCells();
        }
        if (pageListener != null) {
            pageListener.playScreenSize(size);
        }
    }

    /**
     * After the cells were bound anew: plays them when autoConnect is on, otherwise only shows
     * what their players do.
     */
    protected void refreshCells() {
        if (autoConnect) {
            playAll();
        } else {
            // Delayed by 200 ms so the cells rebound by the caller are in place when their status
            // is shown.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The adapter is read again, because the grid may have been rebuilt or dropped
                    // during the delay.
                    if (adapter != null) {
                        adapter.showStatusAll();
                    }
                }
            }, 200);
        }
    }

    /**
     * A double tap shows that cell alone; a double tap on the single cell goes back to the grid
     * size used before.
     */
    @Override
    public void doubleClick(int absPosition, int position) {
        // Both positions are ignored here; setScreenNumber keeps the chosen cell's device on the
        // shown page.
        setScreenNumber(screenSize != 1 ? 1 : multiSize);
    }

    /**
     * Marks or unmarks the chosen cell's channel as a favourite and reports the new state.
     */
    public void chooseFavoritesAction() {
        String key = chosenKey();
        if (key == null) {
            return;
        }
        List<String> favorites = favorites();
        // remove returns false when the key was absent, so this one step toggles: a present key is
        // removed and an absent one is added.
        if (!favorites.remove(key)) {
            favorites.add(key);
        }
        // The whole list is written back on every toggle.
        StringCache.getInstance().addCache(FAVORITES_KEY, TextUtils.join(",", favorites));
        if (pageListener != null) {
            pageListener.favoritesStatus(favorites.contains(key));
        }
    }

    private List<String> favorites() {
        String saved = StringCache.getInstance().queryCache(FAVORITES_KEY, "");
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and
            // chooseFavoritesAction adds to and removes from the result.
            list.addAll(Arrays.asList(saved.split(",")));
        }
        return list;
    }

    /**
     * Device id and channel of the chosen cell, null when the cell shows no device.
     */
    private String chosenKey() {
        ScreenView choose = chosen();
        // The device's mode serves as the channel, the same field the live request sends as
        // channel_id.
        EqupInfo device = choose == null ? null : manager().getDevice(choose.getAbsPosition());
        return device == null ? null : device.getEqupId() + ":" + device.getMode();
    }

    @Override
    public void queryDataSuccess(int playMode) {
        final List<EqupInfo> handed;
        synchronized (this) {
            // Reports from a manager that has been replaced or cleared, or from another play mode,
            // are dropped.
            if (playerManager == null || playerManager.getPlayMode() != playMode) {
                return;
            }
            cacheQueried = true;
            // pending is read but left set here; the posted task clears it on the UI thread, so
            // buildGrid keeps holding back until the devices are started.
            handed = pending;
            if (handed != null) {
                playerManager.setDevices(handed);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (handed != null) {
                    // buildGrid left them to this, so they start once
                    synchronized (PlayerView.this) {
                        // A newer setResource or another run may have replaced or cleared pending;
                        // only the run that still sees its own list starts it.
                        if (pending != handed) {
                            return;
                        }
                        pending = null;
                    }
                    // With no grid nothing plays now; buildGrid will play once pending is null.
                    if (adapter != null) {
                        refreshCells();
                    }
                    chooseScreenChanged(0);
                    return;
                }
                // No devices were waiting, so the cache's state is only shown, not played.
                if (adapter != null) {
                    adapter.showStatusAll();
                }
                chooseScreenChanged(0);
            }
        });
    }

    /**
     * Reports the chosen cell's state and the play counts to the host, on the UI thread.
     */
    @Override
    public void chooseScreenChanged(int position) {
        post(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs on the UI thread, because clear() may have dropped
                // the manager after the post.
                if (pageListener == null || playerManager == null) {
                    return;
                }
                ScreenView choose = chosen();
                Player player = choose == null ? null : choose.getPlayer();
                pageListener.chooseIsPlaying(choose == null ? ScreenView.DEFAULT : choose.isPlaying());
                pageListener.volume(player != null && player.isVolumeIsOpen());
                pageListener.isRecording(player != null && player.isRecording());
                // The stream is reported only when the player has attributes; otherwise the host
                // keeps the stream it last received.
                if (player != null && player.getNowPlayAttributes() != null) {
                    pageListener.stream(player.getNowPlayAttributes().getStream());
                }
                String key = chosenKey();
                pageListener.favoritesStatus(key != null && favorites().contains(key));
                pageListener.allPlayStatus(playerManager.hasPlaying());
                // Example: 3 of 10 devices playing or loading gives playNum(3, 10).
                pageListener.playNum(playerManager.getPlayerDevices().size(), playerManager.getDeviceSize());
            }
        });
    }

    @Override
    public void chooseScreenStatus(int type) {
        if (pageListener != null) {
            // The status type is passed on as the stream value, unchanged.
            pageListener.stream(type);
        }
    }

    /**
     * Passed on from the UI thread, and only while the view is not cleared: the players closed
     * by clear() report after it, when the page may be gone.
     */
    @Override
    public void chooseMultipleStatus(final int type) {
        // Stored at once on the calling thread, so getMultiple returns the new value even before
        // the posted task runs.
        multiple = type;
        post(new Runnable() {
            @Override
            public void run() {
                if (multipleListener != null && playerManager != null) {
                    multipleListener.multiple(type);
                }
            }
        });
    }

    @Override
    public void choosePlayStatus(final int type) {
        // Stored before the post for the same reason, so getPlayStatus is current right away.
        playStatus = type;
        post(new Runnable() {
            @Override
            public void run() {
                if (multipleListener != null && playerManager != null) {
                    multipleListener.playStatus(type);
                }
            }
        });
    }

    @Override
    public void takePhotoResult(ImageInfo path) {
        if (pageListener != null) {
            pageListener.takePhoto(path);
        }
    }

    @Override
    public void recordResult(ImageInfo path) {
        if (pageListener != null) {
            pageListener.record(path);
        }
    }

    @Override
    public void volumeStatus(boolean isOpen) {
        if (pageListener != null) {
            pageListener.volume(isOpen);
        }
    }

    @Override
    public void recordStatus(boolean isOpen) {
        if (pageListener != null) {
            pageListener.isRecording(isOpen);
        }
    }

    @Override
    public void playbackTimeProgress(List<TVideoFile> videoList) {
        if (pageListener != null) {
            pageListener.playbackAllTime(videoList);
        }
    }

    @Override
    public void playbackTime(Calendar calendar) {
        if (pageListener != null) {
            pageListener.playbackTime(calendar);
        }
    }

    @Override
    public void addClicked() {
        if (pageListener != null) {
            pageListener.addClick();
        }
    }

    @Override
    public void passwordError(EqupInfo info, boolean isErr) {
        if (pageListener != null) {
            // isErr is passed on as checkAccountResult.
            pageListener.playCheckError(info, isErr);
        }
    }

    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> list) {
        if (pageListener != null) {
            pageListener.aiFaceCoordinateResult(list);
        }
    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo info) {
        if (pageListener != null) {
            pageListener.aiFaceAttrResult(info);
        }
    }

    @Override
    public void talkStatus(boolean isTalking) {
        if (pageListener != null) {
            pageListener.talkStatus(isTalking);
        }
    }
}
