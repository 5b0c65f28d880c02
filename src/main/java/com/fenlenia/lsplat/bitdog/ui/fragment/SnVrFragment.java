/*
 * VR playback screen for one device passed in the fragment arguments under
 * "sn_login_play_device_key". It builds a one-entry play list for the player view VRFragment
 * provides. When the device fails its account check, it shows a toast and closes the activity.
 * addClick starts playback on all screens.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述： SN登录设备的VR播放界面
 */
public class SnVrFragment extends VRFragment {

    private EqupInfo equpInfo;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the argument checks, so it is set even when no view is returned.
        setShowing(true);
        Bundle bundle = getArguments();
        // A missing bundle or key returns no view, and nothing below runs.
        if (bundle == null || bundle.get("sn_login_play_device_key") == null) {
            return null;
        }
        equpInfo = (EqupInfo) bundle.getSerializable("sn_login_play_device_key");
        if (equpInfo == null) {
            return null;
        }
        // The local-player flag chooses between the two VR layouts.
        View view = equpInfo.isLocalePlayer() ? init(R.layout.locale_vr_fg_layout) : init(R.layout.sn_vr_fg_layout);
        final List<EqupInfo> resource = new ArrayList<>();
        if (getScrollPagePlayView() != null) {
            // Posting defers assigning the single-device list until the view has been attached and
            // the current frame is done.
            getScrollPagePlayView().post(new Runnable() {
                @Override
                public void run() {
                    resource.add(equpInfo);
                    getScrollPagePlayView().setResource(resource);
                }
            });
        }
        return view;
    }

    @Override
    public void playCheckError(EqupInfo equpInfo, boolean b) {
        // Skips the toast and finish when the fragment has no activity.
        if (getActivity() != null) {
            ToastUtils.ToastMessage(getContext(), getString(R.string.device_account_password_error));
            getActivity().finish();
        }
    }

    @Override
    public void addClick() {
        if (getScrollPagePlayView() != null)
            getScrollPagePlayView().playAll();
    }
}
