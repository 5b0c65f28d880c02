/*
 * Narrows the shared device manager to one device. start packs the device into the pick intent,
 * loadDevices turns that device's channels into the tree, and resultTag marks the choice for the
 * serial-number players.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.List;

/**
 * The channel picker of one device logged in by serial number: its channels only, the choice
 * posted as a DeviceListEvent with second tag 1, which the serial-number player screens take.
 */
public class SingDeviceManagerActivity extends DeviceManagerActivity {

    /**
     * requestCode 91 picks for live view, 92 for playback.
     */
    public static void start(Fragment fragment, EqupInfo device, List<EqupInfo> playingDevices, int requestCode) {
        // 92 maps to mode 2; anything else, 91 included, maps to mode 1.
        Intent intent = pickIntent(fragment.requireContext(), SingDeviceManagerActivity.class,
                requestCode == 92 ? 2 : 1, playingDevices, requestCode);
        intent.putExtra("equpInfo", device);
        // Started without asking for a result; the choice comes back through the posted event
        // instead.
        fragment.startActivity(intent);
    }

    @Override
    protected void loadDevices() {
        EqupInfo device = (EqupInfo) getIntent().getSerializableExtra("equpInfo");
        mTitle.setTitle(device.getDeviceName());
        showTree(factory.createTreeItemList(channels(device), ChannelItem.class, null));
    }

    @Override
    protected int resultTag() {
        return 1;
    }
}
