/*
 * Process-wide singleton that runs PlayerWorkerRunnable tasks on background executors and can
 * route native responses to a task that is still waiting for them. offerRunnable can keep a soft
 * reference to the task, keyed by its player id. sendMessage later looks the task up by the
 * decimal form of a play id and hands it the response.
 */
package com.pellarel.player;

import com.pellarel.player.bean.JniResponseBean;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ClassName: PlayerThreadPool <br/>
 * Description: 线程池。<br/>
 */
public class PlayerThreadPool {
    private static final int MAX_THREAD = 16;
    private static PlayerThreadPool instance;
    private Map<String, ExecutorService> threads = new HashMap<>(MAX_THREAD);
    private Map<String, SoftReference<PlayerWorkerRunnable>> list = new HashMap<>();

    public static final PlayerThreadPool getInstance() {
        synchronized (PlayerThreadPool.class) {
            if (instance == null) {
                instance = new PlayerThreadPool();
            }
            return instance;
        }
    }

    /**
     * When no executor is stored for the id, a new single-thread executor is created; calling
     * shutdown right after execute still lets the submitted task run, after which the thread ends.
     */
    public void offerRunnable(boolean keepReferent, PlayerWorkerRunnable runnable) {
        if (null != runnable) {
            String id = runnable.getPlayerId();
            ExecutorService service = threads.get(id);
            if (service == null) {
                service = Executors.newSingleThreadExecutor();
            }
            if (keepReferent) {
                list.put(runnable.getPlayerId(), new SoftReference<>(runnable));
            }
            service.execute(runnable);
            service.shutdown();
        }
    }

    public void offerRunnable(PlayerWorkerRunnable runnable) {
        offerRunnable(false, runnable);
    }

    public void sendMessage(JniResponseBean bean, int playId) {
        if (bean == null) {
            return;
        }
        String id = String.valueOf(playId);
        // The key must equal the runnable's player id, so a task registered as "7" receives play
        // id 7. The message is dropped when no task was kept or when the garbage collector has
        // cleared the soft reference.
        SoftReference<PlayerWorkerRunnable> sf = list.get(id);
        if (sf == null) {
            return;
        }

        PlayerWorkerRunnable runnable = sf.get();
        if (runnable == null) {
            return;
        }

        runnable.sendMessage(bean);
    }
}
