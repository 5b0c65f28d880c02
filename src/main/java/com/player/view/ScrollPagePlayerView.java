/*
 * Adds page turning, a playback day and shortcut actions on top of PlayerView's grid. Touches are
 * taken over only for a clear one-finger sideways drag when there is more than one page, and the
 * release turns the page if the drag passed a fifth of the view's width. The chosen day is kept in
 * playbackTime and set on the devices both when it changes and when new devices arrive, so devices
 * added later start from it too.
 */
package com.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.player.action.Player;

import java.util.List;

/**
 * The live and playback player grid: 1, 4, 9 or 16 cells a page, a horizontal swipe turns the
 * page, a double tap shows one cell alone. In playback mode (a MultipleListener is set) the
 * devices play the day given by changePlaybackTime.
 */
public class ScrollPagePlayerView extends PlayerView {

    public interface ScreenDoubleListener {
        /**
         * The single-cell view moved to another page.
         */
        void singleScrollScreen();
    }

    private ScreenDoubleListener screenDoubleListener;
    /**
     * The system touch slop in pixels; a drag must pass twice this distance before the grid takes
     * over the gesture.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Zero means no playback day has been chosen yet, so setResource leaves the devices' start
     * times alone.
     */
    private long playbackTime = 0L;

    public ScrollPagePlayerView(Context context) {
        this(context, null);
    }

    public ScrollPagePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static boolean checkPlaying(int onPlay) {
        return onPlay == ScreenView.PLAYING;
    }

    public static boolean checkDefault(int onPlay) {
        return onPlay == ScreenView.DEFAULT;
    }

    public void setScreenDoubleListener(ScreenDoubleListener screenDoubleListener) {
        this.screenDoubleListener = screenDoubleListener;
    }

    /**
     * When off, new devices, pages and grid sizes are shown without starting to play.
     */
    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void addMode(int mode) {
        // The bits are ORed into the current mode; any real change closes the current players and
        // leads to a new manager through setPlayMode.
        setPlayMode(getPlayMode() | mode);
    }

    @Override
    public void setResource(List<EqupInfo> devices) {
        // Set before super.setResource, so the devices carry the day even while they wait in
        // pending.
        if (devices != null && playbackTime != 0) {
            for (EqupInfo device : devices) {
                device.setStartTime(playbackTime);
            }
        }
        super.setResource(devices);
    }

    /**
     * Closes everything when something plays, plays everything otherwise.
     */
    public void allPlayClose() {
        if (adapter != null) {
            adapter.allPlayClose();
        }
    }

    public Player getChoosePlayer() {
        ScreenView choose = chosen();
        return choose == null ? null : choose.getPlayer();
    }

    public int getSpanSize() {
        return screenSize;
    }

    public void oneFourScreen() {
        // Toggles between one cell and the 2 x 2 grid, whatever multiSize holds.
        setScreenNumber(screenSize == 1 ? 2 : 1);
    }

    public void utcControl(int utcType, MotionEvent motionEvent) {
        if (adapter != null) {
            adapter.utcControl(utcType, motionEvent);
        }
    }

    public void changeMultiple(int multiple) {
        if (adapter != null) {
            adapter.changeMultiple(multiple);
        }
    }

    public void setPause() {
        action(ScreenView.QUCIK_BACK_PUASE_ACTION);
    }

    public void setResume() {
        action(ScreenView.QUCIK_BACK_RESET_ACTION);
    }

    /**
     * Plays the day of time: the devices start from it, players on another day start again.
     */
    public void changePlaybackTime(long time) {
        playbackTime = time;
        // Every device is updated, not only those on the shown page, so the other pages start from
        // the same day.
        for (int i = 0; i < manager().getDeviceSize(); i++) {
            manager().getDevice(i).setStartTime(time);
        }
        boolean active = false;
        // Only the cells that currently have a player are told about the new time.
        for (ScreenView cell : cells()) {
            Player player = cell.getPlayer();
            if (player != null) {
                active = true;
                player.changePlaybackTime(time);
            }
        }
        // When no shown cell had a player, the page is started so the new day plays at once.
        if (!active && autoConnect) {
            playAll();
        }
    }

    /**
     * The view gets its new size from the layout; once laid out again the cells play.
     */
    public void hvChanged(int orientation) {
        KLog.getInstance().d("ScrollPagePlayerView hvChanged orientation = %d", orientation).print();
        post(new Runnable() {
            @Override
            public void run() {
                refreshCells();
            }
        });
    }

    /**
     * As hvChanged, but only shows what the players do.
     */
    public void hvChangedDontPlay(int orientation) {
        KLog.getInstance().d("ScrollPagePlayerView hvChangedDontPlay orientation = %d", orientation).print();
        post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.showStatusAll();
                }
            }
        });
    }

    private int pageCount() {
        int count = screenSize * screenSize;
        // Ceiling division with a minimum of 1: 10 devices on a 2 x 2 grid give (10 + 3) / 4 = 3
        // pages, and no devices give 1.
        return Math.max(1, (manager().getDeviceSize() + count - 1) / count);
    }

    /**
     * Shows page newPage: the players of the page left are closed, the new cells are shown.
     */
    private void changePage(int newPage) {
        // Out-of-range pages and the current page are ignored, so swiping past the first or last
        // page does nothing.
        if (adapter == null || newPage < 0 || newPage >= pageCount() || newPage == page) {
            return;
        }
        // The old page is closed before page changes, while the adapter still maps its cells to
        // those devices.
        adapter.closePage();
        page = newPage;
        adapter.setPage(page);
        adapter.chooseFirst();
        adapter.notifyDataSetChanged();
        refreshCells();
        // Reported only in single-cell mode.
        if (screenSize == 1 && screenDoubleListener != null) {
            screenDoubleListener.singleScrollScreen();
        }
        chooseScreenChanged(0);
    }

    /**
     * Takes over a one-finger drag that is mostly sideways, to turn the page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Requiring one pointer leaves pinches to the cells, and requiring the sideways
                // distance to exceed the vertical leaves vertical drags to the children.
                if (ev.getPointerCount() == 1 && dx > touchSlop * 2 && dx > Math.abs(ev.getY() - downY)
                        && pageCount() > 1) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN reaches this method only when no child took it; returning true keeps the
                // rest of the gesture coming to this view.
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Example: on a view 1000 pixels wide, a release 250 pixels left of the down point
                // exceeds 200 and shows the next page; the same drag to the right shows the
                // previous one.
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > getWidth() / 5f) {
                    changePage(dx < 0 ? page + 1 : page - 1);
                }
                return true;
        }
        // Every other action is consumed as well, including MOVE, which this view does not use.
        return true;
    }
}
