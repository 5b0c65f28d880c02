/*
 * Fronts a ViewPager of player grids, building PlayViewPagerAdapter only after the ViewPager has
 * been laid out so that pages get its measured size. Until that happens, every command here does
 * nothing. The devices list is passed to the adapter by reference, so setDevices refills it in
 * place and notifies the adapter.
 */
package com.player.view;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.player.action.PlayerManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayViewPager {
    private PlayViewPagerAdapter adapter;
    private ViewPager viewPager;
    private List<EqupInfo> devices = new CopyOnWriteArrayList<>();
    private PlayerManager playerManager;
    public PlayViewPager(final Context ctx, final ViewPager viewPager, final PlayerView.PageListener pageListener) {
        this.viewPager = viewPager;
        // Creation waits for a posted task because the measured size is zero before the first
        // layout.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                int width = viewPager.getMeasuredWidth();
                int height = viewPager.getMeasuredHeight();
                adapter = new PlayViewPagerAdapter(ctx, devices, pageListener, width, height, playerManager);
                viewPager.setAdapter(adapter);
            }
        });
    }

    /**
     * Open players are closed before the list changes, and a null list is ignored.
     */
    public void setDevices(List<EqupInfo> devices) {
        if (devices != null) {
            closeAll();
            this.devices.clear();
            this.devices.addAll(devices);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setScreenSize(int screenSize) {
        if (adapter != null) {
            adapter.setScreenSize(screenSize);
        }
    }

    /**
     * This and the three commands below each send one fixed code to the chosen cell of the page on
     * show.
     */
    public void takePhoto() {
        if (adapter != null) {
            adapter.action(3);
        }
    }

    public void record() {
        if (adapter != null) {
            adapter.action(4);
        }
    }

    public void volume() {
        if (adapter != null) {
            adapter.action(5);
        }
    }

    public void closeChoose() {
        if (adapter != null) {
            adapter.action(2);
        }
    }

    public void closeAll() {
        if (adapter != null) {
            adapter.closeAll();
        }
    }

    public void playAll() {
        if (adapter != null) {
            adapter.playAll();
        }
    }
}
