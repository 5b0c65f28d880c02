/*
 * Plays back recordings for one device passed in the fragment arguments, on the PlayBackFragment
 * screen with the favorites view turned off. In onCreateView an IPC device is played alone on a
 * single screen, while any other device is split into one copy per channel; every entry gets
 * replay rate 1 and video type 4. The playback time follows "select_time_sn_playback" events. A
 * failed device check shows a toast and closes the activity. The add button either plays all or
 * opens SingDeviceManagerActivity with tag 92, whose reply comes back as a DeviceListEvent.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.bean.EventClientRequestManager;
import com.fenlenia.lsplat.bitdog.ui.activity.SingDeviceManagerActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SNPlaybackFragment extends PlayBackFragment {

    private EqupInfo equpInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setShowing(true);
        setNeedFavoritesView(false);
        View view = init(R.layout.sn_playback_fg_layout);

        Bundle data = getArguments();
        // The device is expected as a Serializable under sn_login_play_device_key; without that
        // entry the layout is returned with nothing set to play.
        if (data != null && data.get("sn_login_play_device_key") != null) {
            equpInfo = (EqupInfo) data.getSerializable("sn_login_play_device_key");
            if(equpInfo != null) {
                final List<EqupInfo> resource = new ArrayList<>();
                equpInfo.setReplay_data_rate(1);
                equpInfo.setReplay_video_type(4);
                if(equpInfo.isIPC()) {
                    if(getScrollPagePlayView() != null) {
                        // View.post queues this setup on the UI thread, so it runs after
                        // onCreateView has returned.
                        getScrollPagePlayView().post(new Runnable() {
                            @Override
                            public void run() {
                                getScrollPagePlayView().setScreenNumber(1);
                                singScreen();
                                getScrollPagePlayView().addMode(128);
                                getScrollPagePlayView().add2Play();
                                resource.add(equpInfo);
                                getScrollPagePlayView().setResource(resource);

                            }
                        });
                    }
                } else {
                    // Channels are numbered from 1; for example a channel sum of 4 gives four
                    // clones with modes 1 to 4, each named by getChannelOrderName. A sum of 0 sets
                    // an empty list.
                    int count = equpInfo.getChannelSum();
                    for (int i = 1; i <= count; i++) {
                        EqupInfo equpInfo1 = equpInfo.clone();
                        equpInfo1.setMode(i);
                        equpInfo1.setChannelName(equpInfo.getChannelOrderName(i));
                        equpInfo1.setReplay_data_rate(1);
                        equpInfo1.setReplay_video_type(4);
                        resource.add(equpInfo1);
                    }
                    getScrollPagePlayView().post(new Runnable() {
                        @Override
                        public void run() {
                            getScrollPagePlayView().setResource(resource);
                        }
                    });
                }
            }
        }

        return view;
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventClientRequestManager event) {
        // The timeline is moved to the chosen Calendar, and the play view gets the same moment as
        // epoch milliseconds from time.getTime().getTime().
        if (event.getAction().equals("select_time_sn_playback")) {
            if(getScrollPagePlayView() != null) {
                Calendar time = (Calendar) event.getObject();
                setTimeForTimeline(time);
                getScrollPagePlayView().changePlaybackTime(time.getTime().getTime());
            }
        }
    }

    @Override
    public void playCheckError(EqupInfo equpInfo, boolean save) {
        if (getActivity() != null) {
            ToastUtils.ToastMessage(getContext(), getString(R.string.device_account_password_error));
            getActivity().finish();
        }
    }


    @Override
    public void addClick() {
        // Nothing happens until a device has been read from the arguments.
        if (equpInfo != null) {
            if (equpInfo.isIPC()) {
                if (getScrollPagePlayView() != null) {
                    getScrollPagePlayView().playAll();
                }
            } else {
                SingDeviceManagerActivity.start(this, equpInfo, getScrollPagePlayView().getPlayerDevices(), 92);
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceList(DeviceListEvent event) {
        // Only a reply tagged 92, the code addClick passes to SingDeviceManagerActivity, with tag2
        // equal to 1 replaces the play list.
        if (event != null && event.getTag() == 92 && event.getTag2() == 1) {
            scrollPagePlayView.setResource(event.getObj());
        }
    }
}
