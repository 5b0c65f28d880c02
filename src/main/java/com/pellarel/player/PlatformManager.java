/*
 * Keeps one shared platform session for the player, driven through NativeMediaPlayer's native
 * calls. It logs in, waits for the result and queues per-device requests. Native messages reach
 * onHandleMsg and are copied onto a main-thread Handler. That handler forwards every message whose
 * what is 7827 to playerThreadSingPool, where queued WaitRunnable tasks pick out the responses
 * they want. A successful "login" response also sets isLogin, wakes the thread blocked in
 * loginWait and caches the address and port used. checkLoginPlatform runs logins one at a time on
 * a single-thread executor, and the SSL mode is read from StringCache at construction and written
 * back at each login.
 */
package com.pellarel.player;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.JniResponseBean;
import com.player.action.NativeHandler;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Implements NativeMsgListener so NativeHandler delivers native messages to onHandleMsg; the
 * constructor does the registration.
 */
public class PlatformManager implements NativeHandler.NativeMsgListener {

    /**
     * Total time in milliseconds that loginWait may block for one login, kept across repeated
     * waits.
     */
    private static final int LOCK_TIME_OUT = 20000;
    private static PlatformManager instance;
    /**
     * Monitor shared by loginWait, which waits on it on the executor thread, and expanLock, which
     * notifies it from the main thread when login succeeds.
     */
    private Object lock = new Object();
    /**
     * Progress of the latest login response; only 100 together with response code 0 counts as
     * success.
     */
    private int percent = 0;
    /**
     * StringCache keys written after a successful login; of the two port keys, the one for the
     * mode not in use is stored as "0", which checkLoginPlatform later reads to choose SSL or not.
     */
    private static final String LAST_LOGIN_IP_KEY = "plat_last_login_ip_key";
    private static final String LAST_LOGIN_PORT_KEY = "plat_last_login_port_key";//ssl端口
    private static final String LAST_LOGIN_NO_SSL_PORT_KEY = "plat_last_login_nossl_port_key";//非ssl端口
    /**
     * Current SSL mode, seeded from the cache in the constructor, changed by setSslEnable and
     * checkLoginPlatform, and saved at each login attempt.
     */
    private boolean nowSslEnable = false;
    private static final String SSL_KEY = "ssl_login_key";
    private static final String SSL_ENABLE = "enable_ssl";
    private static final String SSL_UNABLE = "ssl_unable";
    /**
     * Single worker thread, so login attempts run one after another and may block in loginWait
     * without holding up the main thread.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Set only by a successful login response on the main thread and cleared by exitPlatform;
     * loginWait reads it from the executor thread.
     */
    private boolean isLogin = false;
    /**
     * True from the start of a login until it fails or exitPlatform runs; volatile because it is
     * written on the executor thread and read by callers on any thread.
     */
    private volatile boolean isExecLogin = false;
    /**
     * Address and port of the login in progress, set before native init so the handler can cache
     * them once the login succeeds.
     */
    private String loginIP = "";
    private int loginPort = -1;
    private PlayerThreadSingPool playerThreadSingPool = new PlayerThreadSingPool();
    /**
     * Bound to the main looper, so isLogin, percent and the cache writes below change only on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            KLog.getInstance().d("platformManager##handler msg ." + msg.what).print();
            KLog.getInstance().d("platformManager##handler msg ." + msg.obj).print();
            // Every 7827 message goes to the pool first, so queued device requests still get
            // responses when the login handling below returns early.
            if (msg.what == 7827) {
                JniResponseBean responseBean = (JniResponseBean) msg.obj;
                if (playerThreadSingPool != null) {
                    playerThreadSingPool.sendMessage(responseBean);
                }
            }
            if (msg.what == 7827 && msg.obj != null && msg.obj instanceof JniResponseBean) {
                // After login, further login responses are ignored, so a repeated success does not
                // rewrite the cache.
                if (isLogin) {
                    return;
                }
                JniResponseBean responseBean = (JniResponseBean) msg.obj;
                if (responseBean != null && "login".equals(responseBean.getType())) {
                    percent = responseBean.getPercent();
                    // Example: percent 60 with code 0 leaves isLogin false and loginWait keeps
                    // waiting; percent 100 with code 0 marks the login, wakes the waiter and
                    // records the endpoint.
                    if (percent == 100 && responseBean.getResponseCode() == 0) {
                        isLogin = true;
                        // isLogin is set before waking, because loginWait checks that flag right
                        // after it wakes.
                        expanLock();
                        StringCache.getInstance().addCache(LAST_LOGIN_IP_KEY, loginIP);
                        // The port goes under the key for the mode in use and "0" under the other;
                        // e.g. an SSL login on port P saves P and "0".
                        if (nowSslEnable) {
                            StringCache.getInstance().addCache(LAST_LOGIN_PORT_KEY, loginPort + "");
                            StringCache.getInstance().addCache(LAST_LOGIN_NO_SSL_PORT_KEY, "0");
                        } else {
                            StringCache.getInstance().addCache(LAST_LOGIN_PORT_KEY, "0");
                            StringCache.getInstance().addCache(LAST_LOGIN_NO_SSL_PORT_KEY, loginPort + "");
                        }
                    } else {
                        isLogin = false;
                    }
                }
            }
        }
    };

    /**
     * Creates the single instance lazily under a class lock, so the constructor's listener
     * registration happens once.
     */
    public static PlatformManager getInstance() {
        synchronized (PlatformManager.class) {
            if (instance == null) {
                instance = new PlatformManager();
            }
            return instance;
        }
    }

    /**
     * Loads the saved SSL mode, then registers this object to receive native messages.
     */
    private PlatformManager() {
        nowSslEnable = isSupportSSLDef();
        NativeHandler.getInstance().addHandleMsgListener(this);
    }

    /**
     * Builds the device identifier sent to the platform: the IMEI above API level N_MR1 when
     * READ_PHONE_STATE is granted, the legacy device id below that, and otherwise Build.SERIAL
     * plus "_ip:" plus a local IPv4 address.
     */
    private String getLoginPlatformName() {
        TelephonyManager tm = (TelephonyManager) BitdogInterface.getInstance()
                .getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                int pCheck = ContextCompat.checkSelfPermission(BitdogInterface.getInstance().getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
                if (pCheck == PackageManager.PERMISSION_GRANTED) {
                    if (tm != null) {
                        deviceId = tm.getImei();
                    }
                }
            } else {
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getHostIP can return null, which gives a value ending in "_ip:null".
        if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId)) {
            deviceId = Build.SERIAL + "_ip:" + getHostIP();
        }
        return deviceId;
    }

    private static String getHostIP() {
        String hostIp = null;
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue; // skip ipv6
                    } else if ("127.0.0.1".equals(ia.getHostAddress())) {
                        continue;
                    } else {
                        hostIp = ia.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return hostIp;
    }

    @Override
    public void onHandleMsg(Message msg) {
        if (handler == null) {
            return;
        }
        if (msg != null) {
            Message msgCompy = Message.obtain(msg);
            handler.sendMessage(msgCompy);
        }

    }

    /**
     * Reflects only successful login responses; exitPlatform resets it.
     */
    public boolean isLogin() {
        return isLogin;
    }

    public void deviceSettingRequest(String uuid, final String content, final DeviceSettingListener listener) {
        deviceSettingRequest(false, uuid, content, listener);
    }

    /**
     * Queues a JSON request for a device under the key uuid plus the content's channel, or "0" if
     * missing or not valid JSON; e.g. uuid abc with {"channel":"2"} uses abc2. Returns silently
     * when uuid or content is null.
     */
    public void deviceSettingRequest(final boolean isLocale, final String uuid, final String content, final DeviceSettingListener listener) {
        if (uuid == null || content == null) {
            return;
        }
        String channel = "0";
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("channel")) {
                channel = jsonObject.optString("channel");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerThreadSingPool.offerRunnable(uuid + channel, new WaitRunnable(uuid) {
            @Override
            public boolean isShouldMsg(JniResponseBean responseBean) {
                if (responseBean == null) return false;
                String type = responseBean.getType();
                if ("session_status".equals(type)) {
                    return !isCreateSession();
                } else if ("set_param".equals(type) || "get_param".equals(type)) {
                    return !isHasStreamInfo();
                } else {
                    return false;
                }
            }

            @Override
            public boolean runWork(int tryCount) {
                workContent();
                return true;
            }

            @Override
            public boolean runMsgCallback(JniResponseBean msg, int tryCount) {
                if (msg != null) {
                    KLog.getInstance().d("manager runMsgCallback msg = %s", msg).print();
                    if ("session_status".equals(msg.getType())) {
                        // A successful session is marked and returns true without calling the
                        // listener; a failed one reports its code.
                        if (msg.getResponseCode() == 0) {
                            setSession();
                            return true;
                        } else {
                            if (listener != null) {
                                listener.error(msg.getResponseCode());
                            }
                            return false;
                        }
                    } else if ("set_param".equals(msg.getType()) || "get_param".equals(msg.getType())) {
                        // setStreamInfo is called whatever the response code, before the listener
                        // is told.
                        setStreamInfo();
                        if (msg.getResponseCode() == 0) {
                            if (listener != null) {
                                listener.success(msg);
                            }
                        } else {
                            if (listener != null) {
                                listener.error(msg.getResponseCode());
                            }
                        }
                    }
                } else {
                    // A null response is reported to the listener as -1 through error().
                    error();
                }
                return false;
            }

            @Override
            public void workContent() {
                if (uuid != null && content != null) {
                    if (isLocale) {
                        NativeMediaPlayer.JniSendLocalJsonReqToPlatformV2(uuid, content);
                    } else {
                        NativeMediaPlayer.JniSendJsonReqToPlatformV2(uuid, content);
                    }
                }
            }

            @Override
            public void error() {
                if (listener != null) {
                    listener.error(-1);
                }
            }
        });

    }

    /**
     * Queues a device status check under uuid plus "0", whatever the content. Unlike
     * deviceSettingRequest, the listener also hears session_status results, and stream_info
     * replies are taken instead of set_param and get_param.
     */
    public void testDeviceStatus(final String uuid, final String content, final boolean isLocale, final DeviceSettingListener listener) {
        if (uuid == null || content == null) {
            return;
        }
        playerThreadSingPool.offerRunnable(uuid + "0", new WaitRunnable(uuid) {
            @Override
            public boolean isShouldMsg(JniResponseBean responseBean) {
                if (responseBean == null) return false;
                String type = responseBean.getType();
                if ("session_status".equals(type)) {
                    return !isCreateSession();
                } else if ("stream_info".equals(type)) {
                    return !isHasStreamInfo();
                } else {
                    return false;
                }
            }

            @Override
            public boolean runWork(int tryCount) {
                // Only the first try (tryCount 0) deletes the native session; retries send the
                // request again without deleting.
                if (tryCount == 0) {
                    NativeMediaPlayer.JniDeleteDevSession(uuid);
                }
                workContent();
                return true;
            }

            @Override
            public boolean runMsgCallback(JniResponseBean msg, int tryCount) {
                if (msg != null) {
                    KLog.getInstance().d("manager runMsgCallback msg = %s", msg).print();
                    if ("session_status".equals(msg.getType())) {
                        if (msg.getResponseCode() == 0) {
                            setSession();
                            if (listener != null) {
                                listener.success(msg);
                            }
                        } else {
                            if (listener != null) {
                                listener.error(msg.getResponseCode());
                            }
                        }
                    } else if ("stream_info".equals(msg.getType())) {
                        setStreamInfo();
                        if (msg.getResponseCode() == 0) {
                            if (listener != null) {
                                listener.success(msg);
                            }
                        } else {
                            if (listener != null) {
                                listener.error(msg.getResponseCode());
                            }
                        }
                    }
                } else {
                    error();
                }
                return false;
            }

            @Override
            public void workContent() {
                if (uuid == null || content == null) {
                    return;
                }
                // When CONTEXT_APP is 2 the video play call is used with the image directory from
                // getMediaImgDir(5), created if missing; otherwise only stream states are
                // requested.
                if (WorkContext.CONTEXT_APP == 2) {
                    String picDir = FileManager.getMediaImgDir(5);
                    File picFile = new File(picDir);
                    if (!picFile.exists()) {
                        picFile.mkdirs();
                    }
                    if (isLocale) {
                        NativeMediaPlayer.JniLocalVideoPlay(uuid, "1", content, picDir);
                    } else {
                        NativeMediaPlayer.JniVideoPlay(uuid, "1", content, picDir);
                    }
                } else {
                    if (isLocale) {
                        NativeMediaPlayer.JniGetLocalDeviceStreamStates(uuid, content);
                    } else {
                        NativeMediaPlayer.JniGetDeviceStreamStates(uuid, content);
                    }
                }

            }

            @Override
            public void error() {
                if (listener != null) {
                    listener.error(-1);
                }
            }
        });

    }

    /**
     * 是否支持ssl
     *
     * @return
     */
    private boolean isSupportSSLDef() {
        String enable = StringCache.getInstance().queryCache(SSL_KEY, SSL_UNABLE);
        return SSL_ENABLE.equals(enable);
    }

    /**
     * 是否支持ssl
     *
     * @return
     */
    public boolean isSupportSSL() {
        return nowSslEnable;
    }

    /**
     * 设置ssl状态
     *
     * @param isSsl
     * @param userName
     */
    public boolean setSslEnable(boolean isSsl, String userName) {
        boolean isChanged = false;
        boolean oldStatus = this.nowSslEnable;
        this.nowSslEnable = isSsl;
        isChanged = oldStatus != this.nowSslEnable;
        if (isChanged) {
            exitPlatform();
            NativeMediaPlayer.JniInitClassToJni();
            userName = userName == null ? "" : userName;
            String loginParams = String.format("{\"user_name\":\"%s\",\"local_ip\":\"\",\"need_return\":0}",
                    userName);
            BitdogInterface.getInstance().exec(1003,
                    loginParams, 1);
        }
        return isChanged;
    }

    /**
     * 保存ssl状态
     */
    private void saveSslStatus(boolean isSsl) {
        String enable = isSsl ? SSL_ENABLE : SSL_UNABLE;
        StringCache.getInstance().addCache(SSL_KEY, enable);
    }

    /**
     * Calls loginSuccess at once, on the caller's thread, when logged in or while a login is still
     * running, before that login's result is known. Otherwise the executor picks the endpoint,
     * calls JniAppInit, blocks in loginWait and posts the result to the main thread.
     */
    public void checkLoginPlatform(final LoginPlatformListener listener) {
        if (isLogin || isExecLogin) {
            if (listener != null) {
                listener.loginSuccess();
            }
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Checked again on the executor because a login queued earlier may have finished
                // or started since the caller's check.
                if (isLogin) {
                    if (listener != null) {
                        listener.loginSuccess();
                    }
                    return;
                }
                if (isExecLogin) {
                    return;
                }
                isExecLogin = true;
                String userName = PlayerClient.getInstance().getUserName();
                String loginIP = "";
                int port = -1;
                // With no reginPlatform, the last cached address and ports are used; otherwise
                // reginPlatform is the address and the ports stay as they are.
                if (TextUtils.isEmpty(PlayerClient.reginPlatform)) {
                    loginIP = StringCache.getInstance().queryCache(LAST_LOGIN_IP_KEY, "");
                    try {
                        PlayerClient.platformPort = Integer.valueOf(StringCache.getInstance().queryCache(LAST_LOGIN_PORT_KEY, "0"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        PlayerClient.platformPort = 0;
                    }
                    if (WorkContext.CONTEXT_APP == 2) {//泛视频版本  端口区分ssl
                        try {
                            PlayerClient.platformNoSslPort = Integer.valueOf(StringCache.getInstance().queryCache(LAST_LOGIN_NO_SSL_PORT_KEY, "0"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            PlayerClient.platformNoSslPort = 0;
                        }
                        // An empty cached address or two zero ports switches address and both
                        // ports to the fixed defaults below.
                        if (TextUtils.isEmpty(loginIP) || (PlayerClient.platformPort == 0 && PlayerClient.platformNoSslPort == 0)) {
                            PlayerClient.platformPort = 45008;
                            PlayerClient.platformNoSslPort = 35008;
                            loginIP = "203.0.113.10";
                        }
                    } else {
                        // Resolves reginPlatform; an unresolvable name, "::1" or an address equal
                        // to localhost's leads to a random entry of the fixed list, where the
                        // first address appears twice and so is picked with probability 2/5.
                        if (TextUtils.isEmpty(loginIP)) {
                            String local = "";
                            try {
                                InetAddress inetAddress = InetAddress.getByName(PlayerClient.reginPlatform);
                                loginIP = inetAddress.getHostAddress();
                                try {
                                    local = InetAddress.getByName("localhost").getHostAddress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                                loginIP = "";
                            }
                            if (TextUtils.isEmpty(loginIP) || "::1".equals(loginIP) || local.equals(loginIP)) {
                                String[] ips = {"203.0.113.11", "203.0.113.11", "203.0.113.12", "203.0.113.13", "203.0.113.14"};
                                int index = new Random().nextInt(ips.length);
                                if (index >= 0 && index < ips.length) {
                                    loginIP = ips[index];
                                } else {
                                    loginIP = ips[0];
                                }
                            }
                        }
                    }
                } else {
                    loginIP = PlayerClient.reginPlatform;
                }
                // Without a stored user name, "android-" plus the device identifier is used.
                if (TextUtils.isEmpty(userName)) {
                    userName = "android-" + getLoginPlatformName();
                }

                //泛视频 通过ssl 端口检测先确定默认是ssl还是非ssl登陆
                if (WorkContext.CONTEXT_APP == 2) {
                    //数据检测  能确定其中一条store有数据 确定使用s 或非s登陆
                    if (PlayerClient.platformPort == 0 && PlayerClient.platformNoSslPort != 0) {
                        // Only a cache with exactly one non-zero port decides the mode; e.g. SSL 0
                        // and non-SSL 35008 choose non-SSL, while two non-zero ports keep the
                        // current mode.
                        nowSslEnable = false;
                    } else if (PlayerClient.platformPort != 0 && PlayerClient.platformNoSslPort == 0) {
                        nowSslEnable = true;
                    }
                }

                // isSsl is the flag passed to native init, and the port comes from the field for
                // the chosen mode.
                int isSsl = 0;
                if (nowSslEnable) {
                    isSsl = 1;
                    port = PlayerClient.platformPort;
                } else {
                    port = PlayerClient.platformNoSslPort;
                    isSsl = 0;
                }
                // The local loginIP shadows the field, so the field is set explicitly for the
                // handler to cache after success.
                PlatformManager.this.loginIP = loginIP;
                PlatformManager.this.loginPort = port;
                String version = "";
                // Only CONTEXT_APP 2 passes port, version name (empty if lookup fails), device
                // identifier and SSL flag; other apps pass just address and user name.
                if (WorkContext.CONTEXT_APP == 2) {
                    Context context = BitdogInterface.getInstance().getApplicationContext();
                    try {
                        PackageManager pm = context.getPackageManager();
                        PackageInfo packageInfo = pm.getPackageInfo(
                                context.getPackageName(), 0
                        );
                        version = packageInfo.versionName;//版本名称,对应build.gradle的versionName
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NativeMediaPlayer.JniAppInit(loginIP, port,
                            userName, version, getLoginPlatformName(), isSsl);
                } else {
                    NativeMediaPlayer.JniAppInit(loginIP,
                            userName);
                }
                // Saved before the result is known, so a failed login still keeps this mode.
                saveSslStatus(nowSslEnable);
                // Blocks the executor thread for up to 20 seconds. On failure isExecLogin is
                // cleared afterwards, so a later call can start a new login.
                boolean result = loginWait();
                // On success isExecLogin stays true, so later calls return early until
                // exitPlatform clears it.
                if (result) {
                    if (handler != null && listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.loginSuccess();
                            }
                        });
                    }
                } else {
                    isExecLogin = false;
                    if (handler != null && listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.loginError();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Queued under uuid plus channel like deviceSettingRequest, but accepts every non-null
     * response; only cmd_upload_face_lib with code 0 succeeds, and any other type reports its code
     * as an error.
     */
    public void devicePushImageRequest(final String uuid, final String content, final DeviceSettingListener listener) {
        if (uuid == null || content == null) {
            return;
        }
        String channel = "0";
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("channel")) {
                channel = jsonObject.optString("channel");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerThreadSingPool.offerRunnable(uuid + channel, new WaitRunnable(uuid) {
            @Override
            public boolean isShouldMsg(JniResponseBean responseBean) {
                if (responseBean == null) return false;
                return true;
            }

            @Override
            public boolean runWork(int tryCount) {
                workContent();
                return true;
            }

            @Override
            public boolean runMsgCallback(JniResponseBean msg, int tryCount) {
                if (msg != null) {
                    KLog.getInstance().d("manager runMsgCallback msg = %s", msg).print();
                    if ("cmd_upload_face_lib".equals(msg.getType())) {
                        setStreamInfo();
                        if (msg.getResponseCode() == 0) {
                            if (listener != null) {
                                listener.success(msg);
                            }
                        } else {
                            if (listener != null) {
                                listener.error(msg.getResponseCode());
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.error(msg.getResponseCode());
                        }
                    }
                } else {
                    error();
                }
                return false;
            }

            @Override
            public void workContent() {
                NativeMediaPlayer.JniUploadFaceLibReq(uuid, content);
            }

            @Override
            public void error() {
                if (listener != null) {
                    listener.error(-1);
                }
            }
        });
    }

    /**
     * Shuts down the native side and clears both login flags, so the next checkLoginPlatform
     * starts a new login.
     */
    public void exitPlatform() {
        NativeMediaPlayer.JniAppExit();
        NativeMediaPlayer.JniAppClassExist();
        isLogin = false;
        isExecLogin = false;
    }

    /**
     * 唤醒等待登录结果的线程
     */
    private void expanLock() {
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Waits on lock until isLogin is true or LOCK_TIME_OUT has passed, recomputing the remaining
     * time after each wake; e.g. waking after 5000 ms with no login waits up to 15000 ms more.
     * Interruption returns false.
     */
    private boolean loginWait() {
        long time = LOCK_TIME_OUT;
        long startTime = System.currentTimeMillis();
        try {
            while (true) {
                synchronized (lock) {
                    lock.wait(time);
                    if (isLogin) {
                        return true;
                    }
                }
                long current = System.currentTimeMillis();
                if (current - startTime >= LOCK_TIME_OUT) {
                    return false;
                }
                time = LOCK_TIME_OUT - (current - startTime);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Callbacks for queued device requests; error receives the response code, or -1 when a task
     * gets no response.
     */
    public interface DeviceSettingListener {
        void success(JniResponseBean responseBean);

        void error(int responseCode);
    }

    /**
     * Posted to the main thread after a login attempt; the early success paths call loginSuccess
     * on the caller's or the executor thread.
     */
    public interface LoginPlatformListener {
        void loginSuccess();

        void loginError();
    }
}
