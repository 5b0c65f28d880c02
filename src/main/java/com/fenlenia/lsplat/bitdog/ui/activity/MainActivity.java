/*
 * Hosts the main screen, a DrawerLayout holding a side menu and a content container. On creation
 * it places MainFragment, asks for a version check and requests storage permission. Once
 * permission is held, init prepares file directories and clears the image cache if the last start
 * was a day or more ago. A version result delivered through the @Subscribe handler leads to an
 * update popup, limited to once per 12 hours per version code, or to an announcement popup shown
 * only for an announcement version newer than the stored one. Orientation tracking is stopped
 * while the drawer is open or the update popup is showing.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.fenlenia.lsplat.bitdog.ui.fragment.MainFragment;
import com.fenlenia.lsplat.bitdog.ui.fragment.MainMenuFragment;
import com.fenlenia.lsplat.bitdog.utils.GlideCacheUtil;
import com.fenlenia.lsplat.bitdog.utils.MyPermissionUtils;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.bitdog.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.bitdog.utils.TimeUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.AppSettingPopup;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.VersionBean;
import com.fenlenia.lsplat.work.utils.GooglePlayUtils;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.nineoldandroids.view.ViewHelper;

import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

    public static final String ACTION = "com.pellarel.brodcast";
    private DrawerLayout mDrawerlayout;
    /**
     * Tag of the MainMenuFragment registered in addFragment; getFramentLayoutID gives this tag 0
     * instead of the content container id.
     */
    public static final String MAIN_MENU_FRAGMENT_TAG = "fragment_mainmenufg";

    private boolean isFirstEnter = true;

    /**
     * Requested in onCreate with request code 112, the same code onRequestPermissionsResult checks
     * before calling init.
     */
    private String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    public static final String OrginAction = "com.pellarel.orign";
    /**
     * Time of the back press that last showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long exist = 0;

    /**
     * init can be reached from the permission callback, onRequestPermissionsResult and
     * doAction(1), so this flag makes only the first call do any work.
     */
    private boolean isInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initLeftMenu();
        initView();
        // Stopped again in onDrawerOpened, in onConfigurationChanged while the update popup shows,
        // and in onDestroy; onDrawerClosed restarts it.
        ScreenOrientationUtil.getInstance().start(this);
        if (isFirstEnter) {
            replaceFragment(new MainFragment());
            checkVersion();
            // init runs from this callback, or later from onRequestPermissionsResult when request
            // 112 is granted.
            MyPermissionUtils.checkAndRequestMorePermissions(this, permissions, 112, new MyPermissionUtils.PermissionRequestSuccessCallBack() {
                @Override
                public void onHasPermission() {
                    init();
                }
            });
        }
        isFirstEnter = false;

    }

    /**
     * Stores the screen size in windowsWight and windowsHeight, then sizes the menu view to full
     * height and two thirds of the width.
     */
    private void initLeftMenu() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        windowsWight = metrics.widthPixels;
        windowsHeight = metrics.heightPixels;
        View menu = findViewById(R.id.menu);
        ViewGroup.LayoutParams layoutParams = menu.getLayoutParams();
        layoutParams.height = windowsHeight;
        // Integer division happens first: a width of 1000 gives 1000 / 3 = 333, then 333 * 2 =
        // 666, not 667.
        layoutParams.width = windowsWight / 3 * 2;
        menu.setLayoutParams(layoutParams);
    }

    /**
     * Swaps whatever is in fg_content for the given fragment; commit() schedules the change rather
     * than applying it at once.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fg_content, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void bindServiceSuccess() {
        SystemEventService systemEventService = getSystemEventService();
        if (systemEventService != null) {
            systemEventService.setTimeCompute(true);
        }
    }

    private void initView() {
        mDrawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        mDrawerlayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The DrawerLayout's first child is treated as the main content that gets pushed
                // and shrunk.
                View mContent = mDrawerlayout.getChildAt(0);
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;
                float leftScale = 1 - 0.3f * scale;
                ViewHelper.setScaleX(drawerView, leftScale);
                ViewHelper.setScaleY(drawerView, leftScale);
                ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - scale));
                ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * (1 - scale));
                // The pivot is the left edge at mid height, so the content shrinks toward the menu
                // and stays vertically centred.
                ViewHelper.setPivotX(mContent, 0);
                ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                mContent.invalidate();
                ViewHelper.setScaleX(mContent, rightScale);
                ViewHelper.setScaleY(mContent, rightScale);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                ScreenOrientationUtil.getInstance().stop();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Lets a BaseFragment in the content container react once the menu is fully
                // closed.
                Fragment contentFragment = getContentFragment();
                if (contentFragment != null && contentFragment instanceof BaseFragment) {
                    BaseFragment fragment = (BaseFragment) contentFragment;
                    fragment.onDrawerClosed();
                }
                ScreenOrientationUtil.getInstance().start(MainActivity.this);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }


    @Override
    public void showFragment(String tag) {
        super.showFragment(tag);
        if (mDrawerlayout != null) {
            mDrawerlayout.closeDrawer(GravityCompat.START, true);
        }

    }

    @Override
    public int getFramentLayoutID(String tag) {
        if (MAIN_MENU_FRAGMENT_TAG.equals(tag))
            return 0;
        else
            return R.id.fg_content;
    }

    @Override
    public void addFragment() {
        super.addFragment();
        addFragment(MAIN_MENU_FRAGMENT_TAG, MainMenuFragment.class);
    }

    /**
     * Does nothing before initView has created mDrawerlayout.
     */
    public void openMenu() {
        if (mDrawerlayout != null) {
            mDrawerlayout.openDrawer(GravityCompat.START);
        }
    }


    @Override
    public void onBackPressed() {

        if (System.currentTimeMillis() - exist > 2000) {
            ToastUtils.ToastMessage(this, getString(R.string.twopress));
            exist = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }


    @Override
    public boolean hasFragment() {
        return true;
    }

    /**
     * Update popup built in showUpdatePop; onConfigurationChanged and onDestroy check it, and
     * checkVersion sets it to null when the update tip is held back.
     */
    private AppSettingPopup pop;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pop != null && pop.isShowing()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制PORTRAIT
            ScreenOrientationUtil.getInstance().stop();
            return;
        }
        mDrawerlayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerlayout.closeDrawer(GravityCompat.START, true);
            }
        }, 200);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
        if (announcementPopup != null && announcementPopup.isShowing()) {
            announcementPopup.dismiss();
        }
        ScreenOrientationUtil.getInstance().stop();
    }

    @Override
    public void doAction(int action) {
        super.doAction(action);
        // The permission is checked again here, so init is skipped if the request from the update
        // popup was denied.
        if (action == 1) {//从升级pop请求权限
            if (MyPermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                init();
            }
        }
    }

    private void init() {
        if (isInit)
            return;
        isInit=true;

        // Runs only after storage permission is known to be held.
        FileManager.initDir();

        // The default "0" means the first start never clears the cache and only records the time.
        // Example: last = 1,000,000,000 ms; a current time of 1,086,400,000 or more (24 hours =
        // 86,400,000 ms) clears the Glide cache.
        String lastStartLog = StringCache.getInstance().queryCache("last_start_time", "0");
        try {
            long last = Long.parseLong(lastStartLog);
            long current = TimeUtils.getCurrentTime();
            if (last != 0 && current - last >= 1 * 24 * 60 * 60 * 1000) {
                GlideCacheUtil.getInstance().clearImageAllCache(this);
                KLog.getInstance().e("距离上次启动大于一天，清除缓存").print();
            } else {
                KLog.getInstance().e("距离上次启动小于一天，不清除缓存").print();
            }

            // Each successful pass records this start, so the one-day gap is measured from the
            // previous launch. A stored value that cannot be parsed skips both the clearing and
            // this update.
            StringCache.getInstance().addCache("last_start_time", String.valueOf(TimeUtils.getCurrentTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request made in onCreate (code 112) leads to init here.
        if (requestCode == 112 && MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
            init();
        }


    }

    /**
     * Last VersionBean with result code 0; the update popup's listeners read its update strategy
     * when they run.
     */
    private VersionBean versionInfo;

    private int windowsWight;
    private int windowsHeight;

    private void checkVersion() {
        // The returned data is not used here; results are handled by the VersionBean subscriber
        // below.
        BitdogInterface.getInstance().exec(2086, "", 1);
    }

    @Subscribe
    public void checkVersion(VersionBean versionBean) {
        if (versionBean != null && isShowing()) {
            KLog.getInstance().d("MainActivity---versionBean222----%s", versionBean).print();
            if (versionBean.getResultCode() == 0) {
                versionInfo = versionBean;
                boolean show = false;
                if (versionInfo.getVersionCode() > MyUtils.getversionCode(this)) {
                    String time = StringCache.getInstance().queryCache("app_upgrade_tips_show_time", "");
                    String app_upgrade_tips_show_versionCode = StringCache.getInstance().queryCache("app_upgrade_tips_show_versionCode", "");
                    if (!TextUtils.isEmpty(app_upgrade_tips_show_versionCode) && app_upgrade_tips_show_versionCode.equals("" + versionInfo.getVersionCode())) {
                        if (!TextUtils.isEmpty(time)) {
                            try {
                                long l = Long.valueOf(time);
                                // 12 * 60 * 60 * 1000 = 43,200,000 ms. Example: a tip recorded at
                                // time T for version 20; a new event for version 20 at T+5h shows
                                // only the announcement, while at T+13h the update popup appears
                                // again.
                                if (l >= System.currentTimeMillis() - 12 * 60 * 60 * 1000) {
                                    pop = null;
                                    showAnnouncement(versionBean);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    show = true;
                    // When the update popup is scheduled, the announcement is not shown here; the
                    // popup's buttons call showAnnouncement after dismissing it.
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            showUpdatePop(versionInfo);
                        }
                    }, 3);
                }

                if (!show)
                    showAnnouncement(versionBean);
            }
        }
    }

    private AppSettingPopup announcementPopup = null;

    /**
     * The announcement shows only when the server's announcement version is greater than the
     * stored one (default "0"); a parse failure is caught and nothing is shown.
     */
    private void showAnnouncement(VersionBean versionBean) {
        String version = StringCache.getInstance().queryCache("locale_announcement_v", "0");
        try {
            int localVersion = Integer.valueOf(version);
            if (localVersion < versionBean.getAnnouncementVersion()) {
                announcementPopup = (AppSettingPopup) new AppSettingPopup(this).createPopup();
                announcementPopup.setTitleText(getString(R.string.announcement))
                        .setContentText(versionBean.getAnnouncementContent())
                        .setOneButton(true)
                        .setSureText(getString(R.string.sure))
                        .sureTextOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                announcementPopup.dismiss();
                            }
                        });
                // Posting to the drawer view runs the show step from its message queue, after the
                // current layout work; if the view is missing, nothing is shown or saved.
                final View drawerLayoutView = findViewById(R.id.drawerlayout);
                if (drawerLayoutView != null) {
                    drawerLayoutView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The version is saved right before showing, so each announcement
                            // version appears at most once.
                            StringCache.getInstance().addCache("locale_announcement_v", String.valueOf(versionBean.getAnnouncementVersion()));
                            announcementPopup.showAtLocation(drawerLayoutView, Gravity.CENTER, 0, 0);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons dismiss the popup and then offer the announcement. On the "defaultservice"
     * channel, Sure requests storage permission with code 1; on other channels it opens the app's
     * store rating page.
     */
    private void showUpdatePop(final VersionBean versionBean) {
        pop = (AppSettingPopup) new AppSettingPopup(this).createPopup();
        pop.setTitleText(getString(R.string.uptip))//版本更新
                .setContentText(versionBean.getUpdateLog())//此次更新内容：
                .setSureText(getString(R.string.sure));

        pop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                showAnnouncement(versionBean);
            }
        });

        pop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                if ("defaultservice".equals(GooglePlayUtils.getPublicChannel(getApplicationContext()))) {
                    checkThePermisson(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, getString(R.string.write_permi));
                } else {
                    GooglePlayUtils.openAppRating(getApplicationContext());
                }
                showAnnouncement(versionBean);
            }
        });

        // With strategy "1" the popup gets a single button, so there is no cancel path to the
        // announcement.
        if ("1".equals(versionInfo.getUpdateStrategy())) {//强制更新
            pop.setOneButton(true);
        }

        // The back key closes the popup and is consumed only for strategy "0"; for any other
        // strategy the key event is not handled here.
        pop.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isShow = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {//0:不强制，1:强制
                    if ("0".equals(versionInfo.getUpdateStrategy())) {
                        pop.dismiss();
                        isShow = true;
                    }
                }
                return isShow;
            }
        });
        final View drawerLayoutView = findViewById(R.id.drawerlayout);
        if (drawerLayoutView != null) {
            drawerLayoutView.post(new Runnable() {
                @Override
                public void run() {
                    pop.showAtLocation(drawerLayoutView, Gravity.CENTER, 0, 0);
                }
            });
        }
        // The time and version code are recorded when the popup is built, before it is shown;
        // checkVersion reads these values for its 12-hour limit.
        StringCache.getInstance().addCache("app_upgrade_tips_show_time", "" + System.currentTimeMillis());
        StringCache.getInstance().addCache("app_upgrade_tips_show_versionCode", "" + versionBean.getVersionCode());
    }

    private void startDownload() {
        if (versionInfo == null)
            return;
    }
}
