/*
 * Live preview for one device passed in the fragment arguments under "sn_login_play_device_key",
 * built on the player view and layouts that PreviewFragment provides. onCreateView reads the
 * device, picks a layout, then hands the player view either a single-screen setup for an IPC
 * device or one entry per channel for other devices. Button clicks and PTZ touches are forwarded
 * to the player view. When a device fails its account check, the activity closes. For a non-IPC
 * device, addClick opens SingDeviceManagerActivity with tag 91, and the list sent back through the
 * EventBus handler getDeviceList replaces the player's resource.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.ui.activity.SingDeviceManagerActivity;
import com.fenlenia.lsplat.bitdog.utils.ButtonUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.player.view.ScrollPagePlayerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件描述： SN登录设备的实时预览
 */
public class SNPreViewFragment extends PreviewFragment {

    /**
     * Device read from the arguments in onCreateView and used again by addClick; it stays null if
     * the arguments lack the key.
     */
    private EqupInfo equpInfo;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setShowing(true);
        setNeedFavoritesView(false);
        Bundle bundle = getArguments();
        // Both the bundle and the key are checked before the cast, and returning null leaves the
        // fragment with no view, so nothing below runs.
        if (bundle == null || bundle.get("sn_login_play_device_key") == null) {
            return null;
        }
        equpInfo = (EqupInfo) bundle.getSerializable("sn_login_play_device_key");
        if (equpInfo == null) {
            return null;
        }
        // The local-player flag picks the layout; init is called before the player view is used
        // below.
        final View view = equpInfo.isLocalePlayer() ? init(R.layout.locale_preview_fg_layout) : init(R.layout.sn_preview_fg_layout);
        // Final so the posted Runnables can capture it; the IPC branch fills it inside the
        // Runnable, the channel branch fills it before posting.
        final List<EqupInfo> resource = new ArrayList<>();
        if (equpInfo.isIPC()) {
            if (getScrollPagePlayView() != null) {
                // post queues the setup on the view's message queue, so it runs after onCreateView
                // has returned and the view is attached.
                getScrollPagePlayView().post(new Runnable() {
                    @Override
                    public void run() {
                        // Screen count is set to 1 both on the player view and through
                        // screenTextNum, so the single IPC stream fills the layout before the
                        // resource is assigned.
                        getScrollPagePlayView().setScreenNumber(1);
                        screenTextNum(1);
                        getScrollPagePlayView().addMode(128);
                        getScrollPagePlayView().add2Play();
                        resource.add(equpInfo);
                        getScrollPagePlayView().setResource(resource);
                    }
                });
            }
        } else {
            // One entry per channel, numbered from 1: a channel sum of 4 gives entries with modes
            // 1, 2, 3, 4, each named by getChannelOrderName; a sum of 0 leaves the list empty.
            int channelNumber = equpInfo.getChannelSum();
            for (int i = 1; i <= channelNumber; i++) {
                // Each channel gets a clone, so setting its mode and name does not alter the
                // shared equpInfo.
                EqupInfo equpInfo1 = equpInfo.clone();
                equpInfo1.setMode(i);
                equpInfo1.setChannelName(equpInfo.getChannelOrderName(i));
                resource.add(equpInfo1);
            }
            getScrollPagePlayView().post(new Runnable() {
                @Override
                public void run() {
                    getScrollPagePlayView().setResource(resource);
                }
            });
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_screen:
            case R.id.four_screen:
            case R.id.nine_screen:
            case R.id.sixteen_screen:
                // isFastClick drops rapid repeat taps on the screen-count buttons before the
                // layout is changed.
                if (ButtonUtils.isFastClick()) {
                    return;
                }
                // Maps each button to its screen count: one_screen 1, four_screen 4, nine_screen
                // 9, sixteen_screen 16.
                switch (v.getId()) {
                    case R.id.one_screen:
                        screenTextNum(1);
                        break;
                    case R.id.four_screen:
                        screenTextNum(4);
                        break;
                    case R.id.nine_screen:
                        screenTextNum(9);
                        break;
                    case R.id.sixteen_screen:
                        screenTextNum(16);
                        break;
                }
                break;
            case R.id.screen_prew:
            case R.id.land_screen_prew:
                // Acts only while checkPlaying(onPlay) is true, and then asks for storage write
                // permission with request code 2; the video button uses code 1, so the result
                // callback can tell the two apart.
                mScreenPrew.setText(getString(R.string.screen));
                // Each action button collapses the portrait PTZ panel and restores the normal
                // control row, so the two are never shown together.
                if (mUtcLl.getVisibility() == View.VISIBLE) {
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtils.isFastDoubleClick(R.id.video_prew)) {
                        return;
                    }
                    checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2, getString(R.string.write_permi));
                }
                break;
            case R.id.mute_prew:
            case R.id.land_mute_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.mute_prew)) {
                    return;
                }
                if (mUtcLl.getVisibility() == View.VISIBLE) {
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                // Delegates the audio toggle to the player view; the debounce above uses the
                // portrait id, so both mute buttons share one debounce key.
                scrollPagePlayView.volume();
                break;
            case R.id.ptz_prew:
            case R.id.land_ptz_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.ptz_prew)) {
                    return;
                }
                // In landscape only the landscape PTZ panel toggles. In portrait the PTZ panel and
                // the normal row swap, so exactly one of them is visible.
                if (screenIsLand) {
                    if (mUtcLlLand.getVisibility() != View.VISIBLE) {
                        mUtcLlLand.setVisibility(View.VISIBLE);
                    } else {
                        mUtcLlLand.setVisibility(View.GONE);
                    }
                } else {
                    if (mUtcLl.getVisibility() != View.VISIBLE) {
                        mUtcLl.setVisibility(View.VISIBLE);
                        mNotUtcLl.setVisibility(View.GONE);
                    } else {
                        mUtcLl.setVisibility(View.GONE);
                        mNotUtcLl.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.favorites:
            case R.id.land_favorites:
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.chooseFavoritesAction();
                }
                break;
            case R.id.flunt:
                // The quality popup opens only while something is playing; false selects the
                // portrait placement and true, in the land_fluent case, the landscape one.
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop(false);
                }
                break;
            case R.id.land_fluent:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop(true);
                }
                break;
            case R.id.hd_resolution:
                // Stream index 0 is HD, 1 is the bd_text stream and 2 is fluency. Both the
                // portrait and landscape labels are set, so they agree after a rotation.
                popup.dismiss();
                mFlunt.setText(getString(R.string.hd_text));
                mLand_fluent.setText(getString(R.string.hd_text));
                scrollPagePlayView.switchStream(0);
                Toast.makeText(this.getContext(), R.string.hd_text, Toast.LENGTH_SHORT).show();

                break;
            case R.id.bd_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.bd_text));
                mLand_fluent.setText(getString(R.string.bd_text));
                scrollPagePlayView.switchStream(1);

                Toast.makeText(this.getContext(), R.string.bd_text, Toast.LENGTH_SHORT).show();

                break;
            case R.id.flu_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.fluency_tv));
                mLand_fluent.setText(getString(R.string.fluency_tv));
                scrollPagePlayView.switchStream(2);
                Toast.makeText(this.getContext(), R.string.fluency_tv, Toast.LENGTH_SHORT).show();

                break;
            case R.id.video_prew:
            case R.id.land_video_prew:
                if (mUtcLl.getVisibility() == View.VISIBLE) {
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtils.isFastDoubleClick(R.id.video_prew)) {
                        return;
                    }
                    // Recording needs storage permission; request code 1 marks the result as a
                    // video request.
                    checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, getString(R.string.write_permi));

                }
                break;
            case R.id.no_img:
                Action.startImageActivity(getContext());
                break;
            case R.id.close_prew:
            case R.id.land_close_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.close_prew)) {
                    return;
                }
                if (mUtcLl.getVisibility() == View.VISIBLE) {
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                // Closes the selected playback; the close_all case below closes every playback.
                scrollPagePlayView.closePlayChoose();
                break;
            case R.id.close_all_prew:
            case R.id.land_close_all_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.close_all_prew)) {
                    return;
                }
                if (mUtcLl.getVisibility() == View.VISIBLE) {
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
                scrollPagePlayView.allPlayClose();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Each PTZ button, portrait or landscape, maps to a fixed code 0 to 6 for utcControl. The
        // raw MotionEvent is passed through so the player view sees both press and release.
        switch (view.getId()) {
            case R.id.utc_add:
            case R.id.utc_add_land:
                if (scrollPagePlayView != null)
                    scrollPagePlayView.utcControl(0, motionEvent);
                break;
            case R.id.utc_less:
            case R.id.utc_less_land:
                if (scrollPagePlayView != null)
                    scrollPagePlayView.utcControl(1, motionEvent);
                break;
            case R.id.utc_up_img:
            case R.id.utc_up_img_land:
                if (scrollPagePlayView != null)
                    scrollPagePlayView.utcControl(2, motionEvent);
                break;
            case R.id.utc_down_img:
            case R.id.utc_down_img_land:
                if (scrollPagePlayView != null)
                    scrollPagePlayView.utcControl(3, motionEvent);
                break;
            case R.id.utc_left_img:
            case R.id.utc_left_img_land:
                if (scrollPagePlayView != null)
                    scrollPagePlayView.utcControl(4, motionEvent);
                break;
            case R.id.utc_right_img:
            case R.id.utc_right_img_land:
                if (scrollPagePlayView != null)
                    scrollPagePlayView.utcControl(5, motionEvent);
                break;
            case R.id.utc_ok_tx:
            case R.id.utc_ok_tx_land:
                if (scrollPagePlayView != null)
                    scrollPagePlayView.utcControl(6, motionEvent);
                break;
            default:
                break;
        }
        // Returns true for every view, so all touches reach this handler and none fall through to
        // click handling.
        return true;
    }

    @Override
    public void playCheckError(EqupInfo equpInfo, boolean b) {
        // A detached fragment has no activity, so the toast and finish are skipped.
        if (getActivity() != null) {
            ToastUtils.ToastMessage(getContext(), getString(R.string.device_account_password_error));
            getActivity().finish();
        }
    }

    @Override
    public void addClick() {
        // An IPC device starts playback on all screens. Other devices open the channel manager
        // with the player's current devices and tag 91.
        if (equpInfo != null) {
            if (equpInfo.isIPC()) {
                if (getScrollPagePlayView() != null)
                    getScrollPagePlayView().playAll();
            } else {
                SingDeviceManagerActivity.start(this, equpInfo, getScrollPagePlayView().getPlayerDevices(), 91);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void getDeviceList(DeviceListEvent deviceListEvent) {
        // Only events tagged 91, matching the request made in addClick, and with tag2 equal to 1
        // replace the play list; the handler runs on the main thread.
        if (deviceListEvent != null && deviceListEvent.getTag() == 91 && deviceListEvent.getTag2() == 1) {
            scrollPagePlayView.setResource(deviceListEvent.getObj());
        }
    }
}
