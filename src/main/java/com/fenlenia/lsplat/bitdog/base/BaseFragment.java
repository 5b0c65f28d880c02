/*
 * Abstract base for the app's fragments that logs each lifecycle callback and keeps a visibility
 * state for subclasses. A showing flag is set by view creation, onShow/onHide, setUserVisibleHint
 * and onHiddenChanged, and a separate paused flag is set in onPause and cleared in onResume;
 * isShowing() combines the two, and handleError uses it to drop error toasts while the fragment is
 * hidden or paused. checkThePermisson and onRequestPermissionsResult both end in
 * doAction(requestCode) once access is granted. Navigation and the progress dialog are forwarded
 * to the host, and do nothing when the host is not a BaseActivity.
 */
package com.fenlenia.lsplat.bitdog.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.fenlenia.lsplat.bitdog.utils.JumpPermissionUtils;
import com.fenlenia.lsplat.bitdog.utils.MyPermissionUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.AppSettingPopup;
import com.fenlenia.lsplat.work.HandleErrorCode;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    /**
     * Request codes passed to checkThePermisson and returned to doAction.
     */
    public static final int VIDEO_PREW = 1;
    public static final int SCREEN_PREW = 2;
    public static final int IMAGE_PREW = 3;
    public static final int CAMERA_PREW = 4;//摄像头权限
    public static final int VOICE_PREW = 5;
    public static final int AI_FACE = 6;//AI人脸搜索
    private AppSettingPopup setPopup;
    /**
     * True from onPause until the next onResume, so isShowing() can report false while paused
     * without losing the showing flag, and onResume knows to fire onShow again.
     */
    private boolean isRunPause = false;
    /**
     * Raw visibility flag: true after view creation or onShow, false after onHide; read only
     * through isShowing(), which also checks the paused flag.
     */
    private boolean isShowing = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        KLog.getInstance().d(getClass().getName() + "##onCreateView running").tag(TAG).print();
        isShowing = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Changes only the flag, without the logging that onShow/onHide add.
     */
    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public boolean isRunPause(){
        return isRunPause;
    }

    public void closeAll() {

    }

    /**
     * Runs on the main thread when a String event is delivered; only "event_refresh_language"
     * triggers languageChanged, and every other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("event_refresh_language".equals(event)) {
            languageChanged();
        }
    }

    abstract public void languageChanged();

    /**
     * Returns null when the fragment is detached or the host is not a BaseActivity, so callers
     * must check for null.
     */
    public SystemEventService getSystemEventService() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getSystemEventService();
        }
        return null;
    }

    public void onShow() {
        isShowing = true;
        KLog.getInstance().d(getClass().getName() + "##onShow running").tag(TAG).print();
    }

    public void onHide() {
        isShowing = false;
        KLog.getInstance().d(getClass().getName() + "##onHide running").tag(TAG).print();
    }

    /**
     * Example: a visible fragment whose activity has been paused has isShowing true and isRunPause
     * true, so this returns false.
     */
    public boolean isShowing() {
        return isShowing && !isRunPause;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onShow();
        } else {
            onHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        KLog.getInstance().d(getClass().getName() + "##onHiddenChanged running").tag(TAG).print();
        // hidden is true after a transaction hides this fragment and false after it shows it
        // again.
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.getInstance().d(getClass().getName() + "##onActivityResult running").tag(TAG).print();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        KLog.getInstance().d(getClass().getName() + "##onAttach running").tag(TAG).print();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLog.getInstance().d(getClass().getName() + "##onCreate running").tag(TAG).print();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KLog.getInstance().d(getClass().getName() + "##onActivityCreated running").tag(TAG).print();
    }

    @Override
    public void onStart() {
        super.onStart();
        KLog.getInstance().d(getClass().getName() + "##onStart running").tag(TAG).print();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onShow is fired again only when returning from a pause while still flagged as showing,
        // so a fragment hidden during the pause is not announced; the paused flag is then cleared,
        // and isShowing() can return true again.
        if (isRunPause && isShowing) {
            onShow();
        }
        isRunPause = false;
        KLog.getInstance().d(getClass().getName() + "##onResume running").tag(TAG).print();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KLog.getInstance().d(getClass().getName() + "##onConfigurationChanged running").tag(TAG).print();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, isShowing() returns false, so handleError shows nothing in the background.
        isRunPause = true;
        KLog.getInstance().d(getClass().getName() + "##onPause running").tag(TAG).print();
    }

    @Override
    public void onStop() {
        super.onStop();
        KLog.getInstance().d(getClass().getName() + "##onStop running").tag(TAG).print();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KLog.getInstance().d(getClass().getName() + "##onDestroyView running").tag(TAG).print();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.getInstance().d(getClass().getName() + "##onDestroy running").tag(TAG).print();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KLog.getInstance().d(getClass().getName() + "##onDetach running").tag(TAG).print();
    }

    /**
     * Receives one of the request codes above once its permissions are granted, either at once
     * from checkThePermisson or later from onRequestPermissionsResult; the base version does
     * nothing.
     */
    public void doAction(int action) {

    }

    public void showFragment(String name) {
        // Null or empty names are ignored, and a host that is not a BaseActivity makes the call a
        // silent no-op.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showFragment(name);
        }
    }

    public void showProgressDialog() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    public void dismissProgressDialog() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    }

    public void onDrawerClosed() {

    }

    /**
     * Errors are dropped unless isShowing() is true at call time; otherwise the toast is built in
     * a runnable posted through BitdogInterface. Error code 0x0f takes the login-timeout branch:
     * close the dialog, toast, start the login screen. Any other code is mapped to a string
     * resource, and failing that the String obj is used. Example: a mapped code with cmd 7 shows
     * "<mapped text>,code:7"; an unmapped code with a non-String obj shows nothing.
     */
    public void handleError(final int errorCode, final int cmd, final Object obj) {
        if (!isShowing()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Holds a string resource id from the mapping, or 0 when the pair has no message,
                // which sends control to the obj fallback.
                int str = HandleErrorCode.getInstance().error(errorCode, cmd);
                if (errorCode == 0x0f) {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), getString(R.string.login_timeout), Toast.LENGTH_SHORT).show();
                    Action.startLoginActivity(getActivity(), 0);
                } else if (str != 0) {
                    String errorTip = getString(str);
                    Toast.makeText(getContext(), errorTip + ",code:" + cmd, Toast.LENGTH_SHORT).show();
                } else if (obj != null && obj instanceof String) {
                    Toast.makeText(getContext(), obj + ",code:" + cmd, Toast.LENGTH_SHORT).show();
                }
            }
        }, 3);
    }

    /**
     * 权限校验
     *
     * @param context
     * @param permissions     检验的权限
     * @param requestCode     请求码
     * @param permissionToast 跳转设置弹窗中的权限提示
     */
    public void checkThePermisson(final Context context, final String[] permissions, final int requestCode, final String permissionToast) {
        // The callback picks one of three outcomes: already granted runs doAction at once; denied
        // before shows a toast and asks again with the same request code; denied with "don't ask
        // again" shows a toast and the settings popup.
        MyPermissionUtils.checkMorePermissions(context, permissions, new MyPermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                doAction(requestCode);
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                ToastUtils.ToastMessage(context, getString(R.string.need_permission));
                // The same requestCode is passed, which is the value the switch in
                // onRequestPermissionsResult matches on.
                MyPermissionUtils.requestMorePermissions(context, permissions, requestCode);
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                ToastUtils.ToastMessage(context, getString(R.string.need_permission));
                //弹窗提示用户去设置中授予权限
                showToAppSettingPop(context, permissionToast);
            }
        });
        // After the check starts, each non-empty permission name is cached in StringCache with
        // itself as the value; a null array skips this step.
        if (permissions != null) {
            for (String key : permissions) {
                if (!TextUtils.isEmpty(key)) {
                    StringCache.getInstance().addCache(key, key);
                }
            }
        }
    }

    /**
     * Confirm opens the app's settings screen through JumpPermissionUtils and then dismisses the
     * popup; cancel only dismisses it. Both listeners read the setPopup field when clicked, so
     * they act on the most recently created popup.
     */
    private void showToAppSettingPop(Context context, String content) {
        setPopup = (AppSettingPopup) new AppSettingPopup(context).createPopup();
        setPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpPermissionUtils.GoToSetting(getActivity());
                setPopup.dismiss();
            }
        });
        setPopup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopup.dismiss();
            }
        });
        setPopup.setPermissText(content);

        // Handler() binds to the calling thread's Looper; the popup is shown 100 ms later, centred
        // over the activity's content view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setPopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            }
        }, 100);
    }

    /**
     * 权限授权
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限
     * @param grantResults 状态
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The six request codes are handled alike: doAction runs with that code only if
        // isPermissionRequestSuccess accepts grantResults. On denial nothing happens, and codes
        // outside the six are ignored.
        switch (requestCode) {
            case SCREEN_PREW:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(SCREEN_PREW);
                }
                break;
            case VIDEO_PREW:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(VIDEO_PREW);
                }
                break;
            case IMAGE_PREW:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(IMAGE_PREW);
                }
                break;
            case CAMERA_PREW:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(CAMERA_PREW);
                }
                break;
            case VOICE_PREW:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(VOICE_PREW);
                }
                break;
            case AI_FACE:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(AI_FACE);
                }
                break;
        }
    }
}
