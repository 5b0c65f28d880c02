/*
 * Splits the device list into pages of screenSize squared devices and, for each page the ViewPager
 * requests, creates a RecyclerView grid backed by a new PlayViewAdapter. setPrimaryItem records
 * which grid is on show, and the command methods forward only to that grid. destroyItem closes a
 * page's players when the ViewPager drops the page.
 */
package com.player.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.player.action.PlayerManager;

import java.util.ArrayList;
import java.util.List;

class PlayViewPagerAdapter extends PagerAdapter {
    private int screenSize = 2;
    private List<PlayerView> views = new ArrayList<>();
    /**
     * The list owned by PlayViewPager and refilled there in place; getCount reads it live.
     */
    private List<EqupInfo> devices;
    private PlayerView.PageListener pageListener;
    private Context ctx;
    private int width;
    private int height;
    private PlayerManager playerManager;
    /**
     * The grid of the page on show (setPrimaryItem); the bulk actions go only to it. Before the
     * first page is shown it is null, and they do nothing.
     */
    private PlayViewAdapter nowShowAdapter;
    public PlayViewPagerAdapter(Context ctx, List<EqupInfo> devices, PlayerView.PageListener pageListener, int width, int height, PlayerManager playerManager) {
        this.ctx = ctx;
        this.devices = devices;
        this.pageListener = pageListener;
        this.width = width;
        this.height = height;
        this.playerManager = playerManager;
    }

    /**
     * Single-cell commands reach only the chosen cell on the page on show, and switchStream below
     * does the same for stream changes.
     */
    public void action(int action){
        if(nowShowAdapter != null) {
            nowShowAdapter.chooseAction(action);
        }
    }

    public void switchStream(int action){
        if(nowShowAdapter != null) {
            nowShowAdapter.switchStream(action);
        }
    }

    /**
     * playAll and closeAll below act on every cell, but only those of the page on show.
     */
    public void playAll(){
        if(nowShowAdapter != null) {
            nowShowAdapter.reconnectAll();
        }
    }

    public void closeAll(){
        if(nowShowAdapter != null) {
            nowShowAdapter.closeAll();
        }
    }

    /**
     * Recomputes the page count. Because getItemPosition is not overridden, PagerAdapter's default
     * keeps the pages already instantiated with their old grid.
     */
    public void setScreenSize(int screenSize) {
        this.screenSize = screenSize;
        notifyDataSetChanged();
    }




    /**
     * One page for each screenSize squared devices, rounded up: 10 devices on a 2 by 2 grid give
     * ceil(10 / 4.0) = 3 pages. A null list, or fewer devices than one page, gives 1, so at least
     * one grid is shown.
     */
    @Override
    public int getCount() {
        if (devices != null && devices.size() >= (screenSize * screenSize)) {
            return (int)Math.ceil(devices.size() / (screenSize * screenSize * 1F));
        }
        return 1;
    }

    /**
     * Slices the page's devices by inclusive bounds: page 1 of a 2 by 2 grid covers indexes 4 to
     * 7, and with 6 devices it returns entries 4 and 5. A page that starts past the end gives
     * null, not an empty list.
     */
    private List<EqupInfo> getPageDevices(int page) {
        if (devices == null) {
            return null;
        }
        int start = page * (screenSize * screenSize);
        int end = start + (screenSize * screenSize) - 1;
        KLog.getInstance().d("PlayViewPagerAdapter start = %d,end = %d", start, end).print();
        if (devices.size() > start) {
            List<EqupInfo> pageDevice = new ArrayList<>();
            for (int i = start; i <= end; i++) {
                if (devices.size() > i) {
                    pageDevice.add(devices.get(i));
                }
            }
            return pageDevice;
        }
        return null;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        KLog.getInstance().d("PlayViewPagerAdapter position = %d , %d ,%d", position, width, height).print();
        RecyclerView recyclerView = new RecyclerView(ctx);
        // The grid shows page position with screenSize columns and takes the measured width and
        // height. The PlayViewAdapter is given no ScreenListener.
        recyclerView.setLayoutManager(new GridLayoutManager(ctx, screenSize));
        PlayViewAdapter adapter = new PlayViewAdapter(ctx, null, width, height,
                playerManager, recyclerView, playerManager.getPlayMode());
        // Page and grid size are set before the adapter is attached, so the first binds already
        // compute absolute positions for this page.
        adapter.setPage(position);
        adapter.screenNumChanged(screenSize);
        recyclerView.setAdapter(adapter);
        recyclerView.setMinimumHeight(height);
        recyclerView.setMinimumWidth(width);
        // The RecyclerView is added to container before it is returned.
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast relies on instantiateItem returning the RecyclerView itself; the ViewPager
        // calls this as the current page changes, which keeps nowShowAdapter up to date.
        nowShowAdapter = (PlayViewAdapter) ((RecyclerView) object).getAdapter();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page view is removed and its players are closed. Listeners are cleaned up only for
        // views present in the views list. Nothing in this class adds to that list.
        container.removeView((View) object);
        ((PlayViewAdapter) ((RecyclerView) object).getAdapter()).closePage();
        if (views.size() > position){
            views.get(position).setPageListener(null);
            views.get(position).setMultipleListener(null);
            container.removeView(views.get(position));
            views.get(position).closeAll();
        }
    }
}
