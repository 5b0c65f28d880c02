/*
 * Routes WaitRunnable tasks to one PlayerQueueWaitThread per device-and-channel key and forwards
 * native responses to those threads. Every public method only submits a job to one private
 * single-thread executor, so all reads and writes of the thread map and of switchRecords happen in
 * submission order on that thread. Before placing a task, the offer methods drop entries whose
 * thread is gone, then reuse or create the thread for the key. The play-id variant also remembers
 * which key each play id last used, so a playback switch can move the existing thread to the new
 * key.
 */
package com.pellarel.player;

import android.text.TextUtils;

import com.pellarel.player.bean.JniResponseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerThreadSingPool {
    private static final int MAX_THREAD = 16;
    /**
     * The key is the device id followed by the channel id; the map holds its keys weakly and is
     * wrapped for synchronized access.
     */
    private Map<String, PlayerQueueWaitThread> list;
    /**
     * Maps a play id to the key its last task was sent to; it is read and written only inside jobs
     * running on service.
     */
    private Map<Integer, String> switchRecords;
    private ExecutorService service;


    public PlayerThreadSingPool() {
        list = Collections.synchronizedMap(new WeakHashMap<String, PlayerQueueWaitThread>(MAX_THREAD));
        switchRecords = new HashMap<>();
        service = Executors.newSingleThreadExecutor();
    }

    /**
     * Clears each known thread's queue and then empties the map as a queued job, so it takes
     * effect after any offers submitted earlier.
     */
    public synchronized void clear() {
        service.execute(new Runnable() {
            @Override
            public void run() {
                Set<Map.Entry<String, PlayerQueueWaitThread>> sets = list.entrySet();
                for (Map.Entry<String, PlayerQueueWaitThread> set : sets) {
                    if (set.getValue() != null) {
                        set.getValue().clear();
                    }
                }
                list.clear();
            }
        });
    }


    public synchronized void offerRunnable(final String deviceIdAndChannel, final WaitRunnable runnable, final boolean clearQueue) {
        if (null == runnable) {
            return;
        }
        service.execute(new Runnable() {
            @Override
            public void run() {
                List<String> removeRecords = new ArrayList<>();
                Set<Map.Entry<String, PlayerQueueWaitThread>> sets = list.entrySet();
                for (Map.Entry<String, PlayerQueueWaitThread> set : sets) {
                    // Entries with no thread, or with a thread that has ended, are collected first
                    // and removed after the loop, because removing entries while iterating the
                    // entry set would break the iteration.
                    if (set.getValue() == null || !set.getValue().isAlive()) {
                        removeRecords.add(set.getKey());
                    }
                }
                for (String key : removeRecords) {
                    list.remove(key);
                }
                PlayerQueueWaitThread t = list.get(deviceIdAndChannel);

                // Only a thread currently in the RUNNABLE state gets the task. A thread in any
                // other state, such as waiting or blocked, is dropped from the map and a fresh
                // thread is created for the key. When clearQueue is set, the old queue is emptied
                // before either path.
                if (t != null) {
                    if (clearQueue) {
                        t.clear();
                    }

                    if (t.getState() == Thread.State.RUNNABLE) {
                        t.offerRunnable(runnable);
                        return;
                    } else {
                        list.remove(deviceIdAndChannel);
                        t = null;
                    }
                }
                if (t == null) {
                    t = new PlayerQueueWaitThread(deviceIdAndChannel);
                    list.put(deviceIdAndChannel, t);
                }
                t.offerRunnable(runnable);
            }
        });
    }


    /**
     * Works like the clearQueue variant with clearQueue false, except that any live thread is
     * reused whatever its state.
     */
    public synchronized void offerRunnable(final String deviceIdAndChannel, final WaitRunnable runnable) {
        if (null == runnable) {
            return;
        }
        service.execute(new Runnable() {
            @Override
            public void run() {
                List<String> removeRecords = new ArrayList<>();
                Set<Map.Entry<String, PlayerQueueWaitThread>> sets = list.entrySet();
                for (Map.Entry<String, PlayerQueueWaitThread> set : sets) {
                    if (set.getValue() == null || !set.getValue().isAlive()) {
                        removeRecords.add(set.getKey());
                    }
                }
                for (String key : removeRecords) {
                    list.remove(key);
                }
                PlayerQueueWaitThread t = list.get(deviceIdAndChannel);
                if ((t != null)) {
                    if (!t.isAlive()) {
                        list.remove(deviceIdAndChannel);
                        t = null;
                    }
                }
                if (t == null) {
                    t = new PlayerQueueWaitThread(deviceIdAndChannel);
                    list.put(deviceIdAndChannel, t);
                }
                t.offerRunnable(runnable);
            }
        });
    }

    public synchronized void offerRunnable(final String deviceIdAndChannel, final WaitRunnable runnable, final int playid) {
        if (null == runnable) {
            return;
        }

        service.execute(new Runnable() {
            @Override
            public void run() {
                // If this play id last used another key whose thread is RUNNABLE, that thread
                // takes the task and is re-keyed. Example: play id 3 last sent to key A1 and now
                // sends to A2, so the thread stored under A1 receives the task, is stored under
                // A2, and switchRecords maps 3 to A2. Otherwise the record is dropped and the
                // usual prune-and-create path follows.
                String lastInfo = switchRecords.get(playid);
                if (!TextUtils.isEmpty(lastInfo)) {
                    PlayerQueueWaitThread t = list.get(lastInfo);
                    if (t != null && t.getState() == Thread.State.RUNNABLE) {
                        t.offerRunnable(runnable);
                        list.remove(lastInfo);
                        list.put(deviceIdAndChannel, t);
                        switchRecords.put(playid, deviceIdAndChannel);
                        return;
                    }
                    switchRecords.remove(playid);
                }

                List<String> removeRecords = new ArrayList<>();
                Set<Map.Entry<String, PlayerQueueWaitThread>> sets = list.entrySet();
                for (Map.Entry<String, PlayerQueueWaitThread> set : sets) {
                    if (set.getValue() == null || !set.getValue().isAlive()) {
                        removeRecords.add(set.getKey());
                    }
                }
                for (String key : removeRecords) {
                    list.remove(key);
                }
                PlayerQueueWaitThread t = list.get(deviceIdAndChannel);
                if ((t != null)) {
                    if (!t.isAlive()) {
                        list.remove(deviceIdAndChannel);
                        t = null;
                    }
                }
                if (t == null) {
                    t = new PlayerQueueWaitThread(deviceIdAndChannel);
                    list.put(deviceIdAndChannel, t);
                }
                // Recorded so that the next call with this play id can find and reuse the thread.
                switchRecords.put(playid, deviceIdAndChannel);
                t.offerRunnable(runnable);
            }
        });
    }


    public synchronized void sendMessage(final JniResponseBean msg) {
        if (msg == null) return;
        service.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the same key form as the offer methods, built by concatenating the device
                // id and the channel id.
                String s = msg.getDeviceId() + msg.getChannelId();
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                // session_status and stream_info responses go to every live thread whose key
                // begins with the device id, so all channels of the device see them; dead entries
                // found along the way are removed. Other types go only to the exact
                // device-and-channel key.
                if ("session_status".equals(msg.getType())
                        || "stream_info".equals(msg.getType())) {
                    List<String> removeRecords = new ArrayList<>();
                    Set<Map.Entry<String, PlayerQueueWaitThread>> sets = list.entrySet();
                    for (Map.Entry<String, PlayerQueueWaitThread> set : sets) {
                        if (set.getKey().startsWith(msg.getDeviceId())) {
                            if (set.getValue() == null || !set.getValue().isAlive()) {
                                removeRecords.add(set.getKey());
                            } else {
                                set.getValue().sendMessage(msg);
                            }
                        }
                    }
                    for (String key : removeRecords) {
                        list.remove(key);
                    }
                    return;
                }
                PlayerQueueWaitThread t = list.get(s);
                if (t != null) {
                    t.sendMessage(msg);
                }
            }
        });
    }

}
