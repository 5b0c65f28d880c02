/*
 * Base class for the app's activities. On creation it registers with EventBus, tints the status
 * bar, registers itself with MyApplication, binds SystemEventService, builds a progress dialog and
 * locks portrait orientation; subclasses that return true from hasFragment also get a
 * FragmentManager and register fragment classes by key. Every touch-down on the window calls
 * setTimeCompute(false) on the service, or binds again if no service has connected yet. Lifecycle
 * callbacks keep isShowing and the shared Constant.isActive flag, so onStop can mark the app as
 * backgrounded and the next onResume can open the gesture lock. Subclasses plug in through hooks
 * such as doAction, getFramentLayoutID and languageChanged, while showFragment, handleError and
 * checkThePermisson turn keys, error codes and permission results into fragment switches, toasts,
 * popups or doAction calls.
 */
package com.fenlenia.lsplat.bitdog.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.fenlenia.lsplat.bitdog.ui.activity.GestureLockActivity;
import com.fenlenia.lsplat.bitdog.ui.dialog.ProcessDialog;
import com.fenlenia.lsplat.bitdog.utils.JumpPermissionUtils;
import com.fenlenia.lsplat.bitdog.utils.MyPermissionUtils;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.bitdog.utils.SimpleWinCallback;
import com.fenlenia.lsplat.bitdog.utils.SystemBarTintManager;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.AppSettingPopup;
import com.fenlenia.lsplat.work.HandleErrorCode;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request codes given to checkThePermisson and matched again in onRequestPermissionsResult,
     * which hands each granted code to doAction.
     */
    public static final int CAMERA_PERMISSION = 2;

    public static final int WRITE_EXTERNAL = 1;

    public static final int SCAN_WIFI = 3;

    /**
     * 添加模式,会将原Fragment隐藏
     */
    public static final int ADD_MODE = 0;
    /**
     * 替换模式,会将原Fragment销毁
     */
    public static final int REPLACE_MODE = 1;

    /**
     * fragment的集合
     */
    private Map<String, Class<? extends BaseFragment>> fragments = new HashMap<>();

    /**
     * fragment切换的方式
     */
    private int fragmentSwitchMode = REPLACE_MODE;
    /**
     * 当前使用的Fragment
     */
    private String contentFragmentKEY;

    /**
     * fragment的管理器
     */
    private FragmentManager fragManager;
    /**
     * Only read by initSystemBar during onCreate, so a colour set later through setStatusColor
     * does not change the tint already applied.
     */
    private int statusColor = R.color.title_red;
    /**
     * system event service
     */
    private SystemEventService systemEventService;
    /**
     * service connection
     */
    private ServiceConnection serviceConnection;
    /**
     * 进度对话框
     */
    private Dialog prodialog;
    /**
     * 应用设置弹窗
     */
    private AppSettingPopup setPopup;

    /**
     * Set in onCreate only when the Application is a MyApplication and stays null otherwise;
     * onResume dereferences it when the gesture lock is due.
     */
    public MyApplication myApplication;
    /**
     * 管理着所有状态栏的显示
     */
    protected SystemBarTintManager mTintManager;

    /**
     * 当前页面是否存在
     **/
    private boolean isShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes before
        // super.onCreate and before subclasses call setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        isShowing = true;
        // Paired with the unregister in onDestroy; onEvent is the subscriber method that receives
        // the posted strings.
        EventBus.getDefault().register(this);
        initSystemBar();
        KLog.getInstance().d(getLocalClassName() + "##onCreate running").print();
        Application application = getApplication();
        if (null != application && application instanceof MyApplication) {
            myApplication = (MyApplication) application;
            myApplication.addActivity(this);
        }
        bindSystemEventService();
        initDialog();
        // Any exception from the orientation request is printed and ignored, so creation continues
        // in whatever orientation the window allows.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // fragManager is set here only for subclasses that return true from hasFragment, and
        // addFragment() is their hook to fill the key map before any showFragment call.
        if (hasFragment()) {
            fragManager = getSupportFragmentManager();
            addFragment();
        }

        Window window = getWindow();
        if (null != window) {
            // Wraps the existing window callback so that each touch-down, even one a child view
            // consumes, resets the service before normal dispatch; returning the wrapped result
            // keeps the original handling intact.
            window.setCallback(new SimpleWinCallback(window.getCallback()) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // No service yet means the binding has not connected, so a new bind is
                        // started and the reset happens later in bindServiceSuccess.
                        if (null != systemEventService) {
                            systemEventService.setTimeCompute(false);
                        } else {
                            bindSystemEventService();
                        }
                    }
                    return super.dispatchTouchEvent(event);
                }
            });
        }
    }

    public MyApplication getMyApplication() {
        return myApplication;
    }

    /**
     * 当前页面是否存在
     *
     * @return
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * 设置语言
     */
    private void setlanguage() {
        try {
            // Reads the stored language index, defaulting to "-1", and writes it back so the key
            // exists afterwards; a non-numeric stored value throws NumberFormatException, the
            // catch swallows it and no language is applied.
            int language = Integer.parseInt(StringCache.getInstance().queryCache("language_key", "-1"));
            StringCache.getInstance().addCache("language_key", String.valueOf(language));
            MyUtils.setLanguage(this, language);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives every String posted on the default EventBus, on the main thread; only
     * "event_refresh_language" reaches the languageChanged hook and other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String str) {
        if ("event_refresh_language".equals(str)) {
            languageChanged();
        }
    }

    /**
     * Empty hook that subclasses override to reload their texts after a language refresh event.
     */
    public void languageChanged() {

    }

    private void initSystemBar() {
        Window window = getWindow();
        // On KitKat the status bar becomes translucent; from Lollipop that flag is cleared again
        // and content is laid out behind a transparent bar that the window draws. In both cases
        // SystemBarTintManager then paints statusColor behind the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(statusColor);
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    public void solveNavigationBar() {
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    /**
     * 退出app
     */
    public void exitApp() {
        Application application = getApplication();
        // Only for a MyApplication does it call exit(), make the two native media player exit
        // calls and end the process with System.exit(0); for any other Application the call does
        // nothing.
        if (null != application && application instanceof MyApplication) {
            ((MyApplication) application).exit();
            NativeMediaPlayer.JniAppExit();
            NativeMediaPlayer.JniAppClassExist();
            System.exit(0);
        }
    }

    /**
     * 绑定系统事件服务
     */
    private void bindSystemEventService() {
        Intent intent = new Intent(this, SystemEventService.class);
        // Each call replaces serviceConnection with a new object, and onDestroy unbinds only the
        // latest one; a null binder leaves systemEventService unset.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (null != service) {
                    SystemEventService.SystemEventBinder systemEventBinder = (SystemEventService.SystemEventBinder) service;
                    systemEventService = systemEventBinder.getService();
                    bindServiceSuccess();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Runs once the binder arrives; an override that skips this body leaves the counter un-reset
     * until the next touch-down.
     */
    public void bindServiceSuccess() {
        if (null != systemEventService) {
            systemEventService.setTimeCompute(false);
        }
    }

    /***
     * 获取服务
     * @return
     */
    public SystemEventService getSystemEventService() {
        return systemEventService;
    }

    /**
     * 初始化对话框
     */
    private void initDialog() {
        // Created during onCreate, so after that showProgressDialog, dismissProgressDialog and
        // handleError find a non-null dialog.
        prodialog = new ProcessDialog(this);
        prodialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 展示对话框
     */
    public void showProgressDialog() {
        // The showing state is checked at call time, while show() itself runs later through
        // BitdogInterface.post.
        if (null != prodialog && !prodialog.isShowing()) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    prodialog.show();
                }
            }, 3);
        }
    }

    /**
     * 消失对话框
     */
    public void dismissProgressDialog() {
        // Mirrors showProgressDialog: the check happens now and dismiss() runs later through the
        // same post call.
        if (null != prodialog && prodialog.isShowing()) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    prodialog.dismiss();
                }
            }, 3);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        KLog.getInstance().d(getLocalClassName() + "##onStart running").print();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when no process of this package has foreground importance and
        // Constant.isPhotoOrCamera is false does it clear Constant.isActive, which marks the whole
        // app as backgrounded for the next onResume.
        if (!isAppOnForeground()) {
            if (!Constant.isPhotoOrCamera) {
                //认为整个程序退到后台
                Constant.isActive = false;
                Log.i("ACTIVITY", "程序进入后台");
            }
        }
        // Cleared on stop as well as on destroy, so handleError also drops errors while this
        // activity is merely stopped.
        isShowing = false;
        KLog.getInstance().d(getLocalClassName() + "##onStop running").print();
    }

    @Override
    protected void onDestroy() {
        isShowing = false;
        dismissProgressDialog();
        // Unbinds before super.onDestroy while the connection still belongs to a live context.
        if (null != serviceConnection) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
        Application application = getApplication();
        if (null != application && application instanceof MyApplication) {
            ((MyApplication) application).destoryActivity(this);
        }
        // Without this unregister EventBus would keep delivering events to the destroyed activity.
        EventBus.getDefault().unregister(this);
        KLog.getInstance().d(getLocalClassName() + "##onDestroy running").print();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.getInstance().d(getLocalClassName() + "##onActivityResult running").print();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language after each configuration change, as onResume also does.
        setlanguage();
        KLog.getInstance().d(getLocalClassName() + "##onConfigurationChanged running").print();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        KLog.getInstance().d(getLocalClassName() + "##onBackPressed running").print();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KLog.getInstance().d(getLocalClassName() + "##onPause running").print();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent rather than the one that first started this
        // activity.
        setIntent(intent);
        KLog.getInstance().d(getLocalClassName() + "##onNewIntent running").print();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
        setlanguage();
        KLog.getInstance().d(getLocalClassName() + "##onResume running").print();
        // Reset on every resume so that the next onStop judges backgrounding normally.
        Constant.isPhotoOrCamera = false;
        // A false Constant.isActive means some onStop saw the app leave the foreground. The first
        // activity to resume sets it back and, when the "gesture_lock" setting is "true" and the
        // user is logged in, opens GestureLockActivity in UNLOCK mode.
        if (!Constant.isActive) {
            //认为整个程序从后台唤醒
            Constant.isActive = true;
            if ("true".equals(StringCache.getInstance().queryCache("gesture_lock", "false"))
                    && "true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                // With more than one tracked activity the lock screen is started with false, and
                // with only this one it is started with true; the UNLOCK type is used in both
                // cases.
                if (myApplication.queryActivity().size() > 1) {
                    Action.startGestureLockActivity(this, GestureLockActivity.UNLOCK, false);
                } else {
                    Action.startGestureLockActivity(this, GestureLockActivity.UNLOCK, true);
                }
            }
            Log.i("ACTIVITY", "程序从后台唤醒");
        }
    }

    /**
     * 是否有使用Fragment
     *
     * @return true,表示该Activity有使用Fragment,false表示没有使用Fragment
     */
    public boolean hasFragment() {
        // Defaults to false, which turns showFragment and addFragment(key, class) into no-ops;
        // fragment hosts must override it.
        return false;
    }

    /**
     * Called from onCreate only when hasFragment is true; overriders register their keys here
     * through addFragment(key, class).
     */
    public void addFragment() {

    }

    /**
     * Must return a container id above 0 for every key that is shown, because 0 makes showFragment
     * throw IllegalArgumentException. In ADD_MODE the ids of two keys are also compared to decide
     * whether the old fragment is hidden.
     */
    public int getFramentLayoutID(String key) {
        return 0;
    }

    /**
     * Hook that receives the request code once permissions are granted, either at once from
     * checkThePermisson or later from onRequestPermissionsResult.
     */
    public void doAction(int requestCode) {

    }

    /**
     * 设置fragment的切换模式,ADD_MODE或者REPLACE_MODE
     *
     * @param fragmentSwitchMode 添加模式或者替换模式
     */
    public void setFragmentSwitchMode(int fragmentSwitchMode) {
        this.fragmentSwitchMode = fragmentSwitchMode;
    }

    /**
     * 展示Fragment
     *
     * @param key Fragment的key值
     */
    public void showFragment(String key) {
        showFragment(key, null);
    }

    /**
     * 显示Fragment
     *
     * @param key    Fragment的key值
     * @param bundle 传送的数据
     */
    public void showFragment(String key, Bundle bundle) {
        if (!hasFragment()) {
            return;
        }
        // Nothing happens for an empty key or an empty registry, so keys must be registered first.
        if (TextUtils.isEmpty(key) || null == fragments || 0 == fragments.size()) {
            return;
        }
        //相同的fragment就不需要再执行切换了
        if (key.equals(contentFragmentKEY)) {
            return;
        }
        if (null == fragManager) {
            fragManager = this.getSupportFragmentManager();
        }
        BaseFragment from_fragment = null;
        // Fragments are added under their key as tag, so the current one is found again by
        // contentFragmentKEY.
        if (!TextUtils.isEmpty(contentFragmentKEY)) {
            from_fragment = (BaseFragment) fragManager.findFragmentByTag(contentFragmentKEY);
        }
        // An instance already held by the manager is reused, and bundle is then ignored; arguments
        // are set only on a newly created instance.
        BaseFragment to_fragment = (BaseFragment) fragManager.findFragmentByTag(key);
        if (null == to_fragment) {
            Class<? extends BaseFragment> fragment_class = fragments.get(key);
            if (null == fragment_class) {
                return;
            } else {
                try {
                    // newInstance needs an accessible no-argument constructor. On
                    // InstantiationException or IllegalAccessException the trace is printed and
                    // the null check below ends the switch.
                    to_fragment = fragment_class.newInstance();
                    if (null != bundle && null != to_fragment) {
                        to_fragment.setArguments(bundle);
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        if (null == to_fragment) {
            return;
        }
        FragmentTransaction transaction = fragManager.beginTransaction();
        // In ADD_MODE fragments stay in the manager. For example, with keys "a" and "b" mapped to
        // the same container, showing "b" while "a" is current hides "a"; if the keys map to
        // different containers, "a" stays visible.
        if (ADD_MODE == fragmentSwitchMode) {
            if (to_fragment.isAdded()) {
                if (null != from_fragment) {
                    if (getFramentLayoutID(key) == getFramentLayoutID(contentFragmentKEY)) {
                        transaction.hide(from_fragment);
                    }
                }
                //添加新的
                transaction.show(to_fragment);
                contentFragmentKEY = key;
                // The show path commits asynchronously, while the add path below commits at once
                // so findFragmentByTag sees the new fragment immediately; both allow state loss,
                // so they do not throw after the state has been saved.
                transaction.commitAllowingStateLoss();
            } else {
                int layoutID = getFramentLayoutID(key);
                if (layoutID > 0) {
                    if (null != from_fragment) {
                        if (getFramentLayoutID(key) == getFramentLayoutID(contentFragmentKEY)) {
                            //隐藏旧的
                            transaction.hide(from_fragment);
                        }
                    }
                    transaction.add(layoutID, to_fragment, key);
                    contentFragmentKEY = key;
                    transaction.commitNowAllowingStateLoss();
                } else {
                    throw new IllegalArgumentException("you must override the function 'getFramentLayoutID'.");
                }
            }
        } else {
            // replace removes the fragments in that container and adds the target; hiding the old
            // one matters only when it sits in another container.
            int layoutID = getFramentLayoutID(key);
            if (layoutID > 0) {
                if (null != from_fragment) {
                    transaction.hide(from_fragment);
                }
                contentFragmentKEY = key;
                transaction.replace(layoutID, to_fragment, key).commitNowAllowingStateLoss();
            } else {
                throw new IllegalArgumentException("you must override the function 'getFramentLayoutID'.");
            }
        }
    }


    /**
     * 获取当前使用的Fragment，在{@link BaseActivity#showFragment(String)}之后使用，不然会为null。
     *
     * @return 当前使用的Fragment
     */
    public final Fragment getContentFragment() {
        if (null == fragManager) {
            fragManager = this.getSupportFragmentManager();
        }
        // The tag is null before the first showFragment, so the lookup then finds nothing.
        return fragManager.findFragmentByTag(contentFragmentKEY);
    }

    /**
     * 获取当前Fragment的Key，在{@link BaseActivity#showFragment(String)}之后使用
     *
     * @return 当前Fragment的Key，为null表示没显示Fragment
     */
    public final String getContentFragmentKEY() {
        return contentFragmentKEY;
    }

    /**
     * 添加Fragment缓存至map，如果已经存在，则替代。key为空或类对象为null时忽略。
     *
     * @param key            Fragment的Key值
     * @param fragment_class fragment的类对象
     */
    public final void addFragment(String key, Class<? extends BaseFragment> fragment_class) {
        // Ignored entirely unless hasFragment returns true, so that override must be in place
        // before keys are registered.
        if (!hasFragment()) {
            return;
        }
        if (!TextUtils.isEmpty(key) && null != fragment_class) {
            fragments.put(key, fragment_class);
        }
    }

    /**
     * 获取FragmenManager对象
     *
     * @return
     */
    public FragmentManager getFragManager() {
        // Null until onCreate has run with hasFragment true, or until showFragment or
        // getContentFragment first fetches the manager.
        return fragManager;
    }

    /**
     * 获取Fragment集合
     *
     * @return
     */
    public Map<String, Class<? extends BaseFragment>> getFragments() {
        // Returns the live map, so changes made through it affect later showFragment calls.
        return fragments;
    }

    /**
     * 处理错误码
     *
     * @param cmd  cmd
     * @param data data
     */
    public void handleError(final int errorCode, final int cmd, final Object data) {
        // 页面已经销毁，不继续处理
        if (!isShowing) {
            return;
        }
        // All UI work is posted through BitdogInterface. HandleErrorCode maps the code and cmd to
        // a string resource id, and 0 means it has no message.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int result = HandleErrorCode.getInstance().error(errorCode, cmd);
                prodialog.dismiss();
                // Error code 15 is handled as a login timeout: a toast is shown and the login
                // screen is started, with no other message.
                if (errorCode == 15) {
                    Toast.makeText(getApplicationContext(), getString(R.string.login_timeout), Toast.LENGTH_SHORT)
                            .show();
                    Action.startLoginActivity(myApplication,0);
                } else {
                    // For example, a non-zero result with cmd 7 shows the mapped text followed by
                    // ",code:7". With result 0, String data is shown the same way, and any other
                    // data shows nothing.
                    if (0 != result) {
                        String promptMeg = getString(result);
                        Toast.makeText(getApplicationContext(), promptMeg + ",code:" + cmd, Toast.LENGTH_SHORT).show();
                    } else if (null != data && data instanceof String) {
                        Toast.makeText(getApplicationContext(), String.valueOf(data) + ",code:" + cmd, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }, 3);
    }

    /**
     * 判断点的位置是否在输入框布局内
     *
     * @param view  视图View
     * @param event 事件
     * @return
     */
    public boolean isShouldHideInput(View view, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch lies strictly
        // outside its window bounds. For an EditText at (100,200) sized 300x50, a touch at
        // (150,220) gives false, and one at (100,220) gives true because edges count as outside.
        if (view != null && (view instanceof EditText)) {
            int[] viewLocation = {0, 0};
            view.getLocationInWindow(viewLocation);
            int left = viewLocation[0];
            int top = viewLocation[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证权限
     *
     * @param context          上下文
     * @param permissions      权限类型集合
     * @param requestCode      请求码
     * @param permissionPrompt 权限提示语
     */
    public void checkThePermisson(final Context context, final String[] permissions, final int requestCode, final String permissionPrompt) {
        // If all permissions are held, doAction runs at once. If they were denied before, a toast
        // shows and they are requested again, with the answer arriving in
        // onRequestPermissionsResult. If denied with don't-ask, a toast shows and then the
        // settings popup.
        MyPermissionUtils.checkMorePermissions(context, permissions, new MyPermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                doAction(requestCode);
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                ToastUtils.ToastMessage(context, getString(R.string.need_permission));
                MyPermissionUtils.requestMorePermissions(context, permissions, requestCode);
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                ToastUtils.ToastMessage(context, getString(R.string.need_permission));
                showToAppSettingPop(context, permissionPrompt);
            }
        });
        // Once the check call returns, each non-empty permission name is stored in StringCache as
        // both key and value, whatever the outcome.
        if (null != permissions) {
            for (String permission : permissions) {
                if (!TextUtils.isEmpty(permission)) {
                    StringCache.getInstance().addCache(permission, permission);
                }
            }
        }
    }

    /**
     * 显示跳转应用设置对话框
     * @param context          上下文
     * @param permissionPrompt 权限提示语
     */
    private void showToAppSettingPop(Context context, String permissionPrompt){
        // context is cast to Activity, so callers must pass an Activity; the popup is anchored to
        // the first child of its content view.
        final Activity activity = (Activity) context;
        setPopup = (AppSettingPopup) new AppSettingPopup(context).createPopup();
        setPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpPermissionUtils.GoToSetting(activity);
                setPopup.dismiss();
            }
        });
        setPopup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopup.dismiss();
            }
        });
        setPopup.setPermissText(permissionPrompt);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the popup appears 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View parent = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                setPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
            }
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 5 run doAction with the same code once isPermissionRequestSuccess accepts the
        // grant results; any other code is ignored.
        switch (requestCode) {
            case WRITE_EXTERNAL:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(WRITE_EXTERNAL);
                }
                break;
            case CAMERA_PERMISSION:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(CAMERA_PERMISSION);
                }
                break;
            case 4: // the camera of the avatar, AI face and unbind screens
            case 5: // the microphone of AiPlayerActivity's talk
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(requestCode);
                }
                break;
            // This case falls through into default, which only breaks, so the fall-through changes
            // nothing.
            case SCAN_WIFI:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(SCAN_WIFI);
                }
            default:
                break;
        }
    }

    /**
     * 监听点击事件
     * @param ev 事件
     * @return
     *
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Registered listeners see every event first; their return values are ignored and they
        // cannot stop dispatch.
        for(MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }

        // On touch-down, a tap outside the focused EditText hides the soft keyboard, then normal
        // Activity dispatch runs.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other events go to the window's view hierarchy first; only when no view consumes them
        // does Activity.dispatchTouchEvent handle them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Callback type for the listener list that dispatchTouchEvent feeds; the boolean it returns is
     * not used here.
     */
    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    /**
     * Kept in registration order and walked with a for-each during dispatch, so a listener must
     * not register or unregister inside onTouch, or ArrayList throws
     * ConcurrentModificationException. A listener added twice runs twice per event, and remove
     * drops one occurrence.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<>();

    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.add(myOnTouchListener);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }

    /**
     * 判断程序是在前台还是后台
     * @return
     */
    public  boolean isAppOnForeground() {
        // Scans the running processes for one named exactly like this package with
        // IMPORTANCE_FOREGROUND; a null list counts as background.
        ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
