/*
 * Bound and started Android service that runs a one-second ticker and a connectivity receiver, and
 * reports through EventBus NotifyTips events. Each tick first advances a usage timer, which posts
 * a counting-down time tip after fifteen minutes of enabled timing. It then records traffic via
 * DBAction and posts a flow tip when mobile usage exceeds the stored limit. The connectivity
 * receiver refreshes the shared netType, which flowCompute passes to the database and tests for
 * mobile data. Bound clients reach the instance through SystemEventBinder and toggle timing with
 * setTimeCompute and flow tips with setNeedTipsFlow.
 */
package com.fenlenia.lsplat.bitdog.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.mode.Flow;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class SystemEventService extends Service {
    public SystemEventService() {
    }

    /**
     * Number of ticks before time tips start: 900, which at one tick per second is fifteen
     * minutes.
     */
    private static final int TIME_MAX = 15 * 60;
    /**
     * Static, so the count is shared by every instance in the process; increments and resets both
     * take lock.
     */
    private static volatile int timeCount = 0;
    private SystemEventBinder binder;


    private SystemBroadcastReceiver systemBroadcastReceiver;
    private ExecutorService executorService
            = Executors.newSingleThreadExecutor();



    /**
     * Body of the one-second schedule; the timer step runs before the flow step on the executor's
     * single thread.
     */
    private final Runnable timeWorkRunnable = new Runnable() {
        @Override
        public void run() {
            countTime();
            flowCompute();
        }
    };

    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor
            = new ScheduledThreadPoolExecutor(1);
    /**
     * Written only from setTimeCompute's posted runnable and read on each tick.
     */
    private boolean shouldComputeTime = false;
    private Object lock = new Object();
    /**
     * Value carried by the next time tip; it is 60 after each reset and is decremented once per
     * tip.
     */
    private volatile int countdown = 60;


    /**
     * 设置是否需要计时
     */
    public void setTimeCompute(final boolean shouldCompute) {
        // The change is handed to BitdogInterface's post instead of being applied inline.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Only an actual switch resets the count, so setting the same value again keeps
                // the timing progress.
                if (shouldComputeTime != shouldCompute) {
                    clearTimeCount();
                }
                shouldComputeTime = shouldCompute;
            }
        }, 1);
    }

    private void countTime() {
        // While timing is off, every tick resets the count, so enabling timing later starts from
        // zero.
        if (!shouldComputeTime) {
            clearTimeCount();
            countdown = 60;
            return;
        }
        synchronized (lock) {
            timeCount++;
        }
        // Example: the 900th enabled tick posts a tip with value 60, the 901st posts 59, and so on
        // each second.
        if (timeCount >= TIME_MAX) {
            EventBus.getDefault().post(new NotifyTips(NotifyTips.TIME_TIPS).setValue(countdown--));
        }
    }

    /**
     * Registered in onCreate for CONNECTIVITY_ACTION only; its work is passed to BitdogInterface's
     * post.
     */
    class SystemBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            KLog.getInstance().d(getClass().getName() + "##onReceive running").print();
            BitdogInterface.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    if (intent != null) {
                        String action = intent.getAction();
                        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                            // Updates the netType read by flowCompute, then reports the same value
                            // in a NETWORK_CHANGED_TIPS event.
                            netType = getMobileNetType();
                            EventBus.getDefault()
                                    .post(new NotifyTips(NotifyTips.NETWORK_CHANGED_TIPS)
                                            .setValue(netType));
                            ConnectivityManager connManager = (ConnectivityManager)
                                    BitdogInterface.getInstance()
                                            .getApplicationContext().getSystemService
                                            (Context.CONNECTIVITY_SERVICE);
                            if (connManager != null) {
                                try {
                                    NetworkInfo active = connManager.getActiveNetworkInfo();
                                    if (active != null) {
                                        active.isAvailable();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }, 1);
        }
    }

    /**
     * Resets both the elapsed count and the tip countdown under the same lock that guards
     * increments.
     */
    private void clearTimeCount() {
        synchronized (lock) {
            timeCount = 0;
            countdown = 60;
        }
    }


    /**
     * 2 on mobile data (the bit flowCompute tests), 4 on another network, 8 with none.
     */
    private int getMobileNetType() {
        // Queried fresh on every call, so the result reflects the active network at that moment.
        NetworkInfo active = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (active == null) {
            return 8;
        }
        return active.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 4;
    }


    /**
     * Returned by onBind; getService gives clients the running instance itself, so they call its
     * public setters directly.
     */
    public class SystemEventBinder extends Binder {
        public SystemEventService getService() {
            return SystemEventService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KLog.getInstance().d(getClass().getName() + "##onCreate running").print();
        // Must exist before onBind runs, because onBind returns this field.
        binder = new SystemEventBinder();

        if (scheduledThreadPoolExecutor == null) {
            scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        }
        // The first run comes one second after creation, then one every second until onDestroy
        // shuts the executor down.
        scheduledThreadPoolExecutor.scheduleAtFixedRate(timeWorkRunnable, 1, 1, TimeUnit.SECONDS);
        systemBroadcastReceiver = new SystemBroadcastReceiver();
        // Paired with unregisterReceiver in onDestroy; Android throws when unregistering a
        // receiver that is not registered.
        registerReceiver(systemBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        KLog.getInstance().d(getClass().getName() + "##onBind running").print();
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KLog.getInstance().d(getClass().getName() + "##onStartCommand running").print();
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then restarts the ticker and receiver.
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KLog.getInstance().d(getClass().getName() + "##onConfigurationChanged running").print();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.getInstance().d(getClass().getName() + "##onDestroy running").print();
        unregisterReceiver(systemBroadcastReceiver);
        if (scheduledThreadPoolExecutor != null) {
            // shutdown cancels later periodic ticks, but a tick that is already running still
            // finishes.
            scheduledThreadPoolExecutor.shutdown();
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        KLog.getInstance().d(getClass().getName() + "##onUnbind running").print();
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        KLog.getInstance().d(getClass().getName() + "##onRebind running").print();
    }

    /**
     * EventBus payload, and subscribers branch on cmd. value holds the time countdown for
     * TIME_TIPS, the network type for NETWORK_CHANGED_TIPS and the remaining flow tip budget for
     * FLOW_TIPS; flow is set only for FLOW_TIPS.
     */
    public class NotifyTips {
        public static final int FLOW_TIPS = 448;
        public static final int NETWORK_CHANGED_TIPS = 449;
        public static final int TIME_TIPS = 821;
        private int cmd;
        private long flow;
        private int value = 0;

        public NotifyTips(int cmd) {
            this.cmd = cmd;
        }

        public int getCmd() {
            return cmd;
        }

        /**
         * The setters return this, so calls chain as they do in countTime and the receiver.
         */
        public NotifyTips setCmd(int cmd) {
            this.cmd = cmd;
            return this;
        }

        public long getFlow() {
            return flow;
        }

        public NotifyTips setFlow(long flow) {
            this.flow = flow;
            return this;
        }

        public int getValue() {
            return value;
        }

        public NotifyTips setValue(int value) {
            this.value = value;
            return this;
        }

        @Override
        public String toString() {
            return "NotifyTips{" +
                    "cmd=" + cmd +
                    ", flow=" + flow +
                    ", value=" + value +
                    '}';
        }
    }

    /**
     * The initial 16 is never returned by getMobileNetType, so the first flowCompute queries the
     * real type.
     */
    private int netType = 16;
    /**
     * Flow tip budget; each posted flow tip uses one, and at 0 no further flow tips are posted.
     */
    private int flowCountdown = 11;

    /**
     * 设置需要提示流量提示
     */
    public void setNeedTipsFlow(boolean needTips) {
        // true re-arms the flow tip budget, false ends it (as setTimeCompute(false) ends the timing).
        flowCountdown = needTips ? 11 : 0;
    }

    /**
     * 流量统计统计并判断是否需要提示
     */
    public void flowCompute() {
        // Re-queries while the type is still the initial 16 or 8 (no network), so a tick picks up
        // a network the receiver has not reported yet; otherwise it uses the receiver's last
        // value.
        if (netType == 16) {
            netType = getMobileNetType();
        } else if (netType == 8) {
            netType = getMobileNetType();
        }
        try {
            // Records traffic for the current type; a null result skips the tip check.
            Flow data = DBAction.getInstance().updateFlowData(netType);
            String value = StringCache.getInstance()
                    .queryCache("flow_tips_key", "open_flow_tips");
            // The check passes only when the flow_tips_key cache entry is empty or equals
            // open_flow_tips, budget remains, and the mobile bit 2 is set.
            if ((TextUtils.isEmpty(value) || "open_flow_tips".equals(value))
                    && data != null && flowCountdown > 0
                    && (netType & 2) != 0) {
                long flow = data.getMobile_RxBytes() + data.getMobile_TxBytes();
                // The stored record must also show fewer than 3 tips. Example: with a budget of
                // 11, the first tip carries 10 and the eleventh carries 0, after which
                // flowCountdown > 0 fails.
                if (data.getTips_size() < 3 && flow > data.getMax_Bytes()) {
                    NotifyTips notifyTips = new NotifyTips(NotifyTips.FLOW_TIPS);
                    notifyTips.setFlow(flow);
                    notifyTips.setValue(--flowCountdown);
                    EventBus.getDefault().post(notifyTips);
                }
            }
        } catch (Exception e) {
            // Catching here stops a DB or cache failure from escaping the runnable, which would
            // stop the scheduled executor from running later ticks.
            e.printStackTrace();
        }


    }
}
