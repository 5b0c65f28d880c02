/*
 * Workers must be registered before init, because init creates only the classes registered so far.
 * exec, post and getApplicationContext all depend on init having run. Three handlers serve post:
 * the main looper and two HandlerThreads that init starts. The data map is a process-wide
 * key/value store that any thread may use. The application context and SQLiteHelper kept here are
 * read by other components, such as StringCache.
 */
package com.pellarel.lsapc.lsacore;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.fenlenia.lsplat.work.Work;
import com.fenlenia.lsplat.work.db.SQLiteHelper;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's command core. Workers are registered by class, created by init and asked in
 * registration order: a command goes to the first worker whose isMyCmd claims it.
 * Mode 1 queues the command on the background thread and answers "accepted" (0) at once; the
 * worker's Result is then posted on EventBus. Mode 2 runs it on the calling thread and returns
 * the worker's Result.
 */
public class BitdogInterface {
    public static final int MODE_ASYNC = 1;
    public static final int MODE_SYNC = 2;
    public static final int POST_BACKGROUND = 1;
    public static final int POST_PLAYER = 2;
    public static final int POST_UI = 3;
    /** exec's answer when no worker claims the command. */
    public static final int NO_WORKER = -1;

    private static final BitdogInterface INSTANCE = new BitdogInterface();

    private final List<Class<? extends Work>> workerClasses = new ArrayList<>();
    private final List<Work> workers = new ArrayList<>();
    private final Map<String, Object> data = new ConcurrentHashMap<>();
    private Context context;
    private SQLiteHelper sqLiteHelper;
    private Handler uiHandler;
    private Handler backgroundHandler;
    private Handler playerHandler;

    public static BitdogInterface getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public void registeredWorker(Class<?> workerClass) {
        // Registering the same class twice is ignored, so each worker class is created once per
        // init.
        if (!workerClasses.contains(workerClass)) {
            workerClasses.add((Class<? extends Work>) workerClass);
        }
    }

    /** Keeps the context and database and creates and initialises every registered worker. */
    public void init(Context context, SQLiteHelper sqLiteHelper) {
        // Only the application context is kept, so the singleton never holds on to an Activity
        // that was passed in.
        this.context = context.getApplicationContext();
        this.sqLiteHelper = sqLiteHelper;
        uiHandler = new Handler(Looper.getMainLooper());
        backgroundHandler = newThreadHandler("bitdog-background");
        playerHandler = newThreadHandler("bitdog-player");
        // Clearing first makes a second init replace the worker instances rather than add
        // duplicates. All workers are created before any of them runs init, so during init the
        // full worker list already exists.
        workers.clear();
        for (Class<? extends Work> c : workerClasses) {
            try {
                // Each worker class needs a no-argument constructor; any failure aborts init with
                // an IllegalStateException that names the class.
                workers.add(c.getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                throw new IllegalStateException("cannot create worker " + c.getName(), e);
            }
        }
        for (Work w : workers) {
            w.init();
        }
    }

    private static Handler newThreadHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        // The thread has to be started before getLooper, which blocks until the thread's looper is
        // ready.
        thread.start();
        return new Handler(thread.getLooper());
    }

    public Context getApplicationContext() {
        return context;
    }

    public SQLiteHelper getSQLiteHelper() {
        return sqLiteHelper;
    }

    public Result exec(final int cmd, final String params, int mode) {
        // Workers are asked in registration order and the first claim wins, so when two workers
        // claim the same command, only the earlier-registered one ever receives it.
        final Work worker = findWorker(cmd);
        if (worker == null) {
            KLog.getInstance().e("exec: no worker for cmd %d", cmd).print();
            return new Result(cmd, NO_WORKER);
        }
        if (mode == MODE_SYNC) {
            Result result = worker.worked(cmd, params, mode);
            // In sync mode a worker that returns null is reported as success (0) for the command.
            return result != null ? result : new Result(cmd, 0);
        }
        // Any mode other than MODE_SYNC takes the async path, and the worker receives that mode
        // value unchanged; MODE_ASYNC (1), for example, runs worked on the background thread with
        // mode 1.
        final int target = mode;
        post(new Runnable() {
            @Override
            public void run() {
                Result result = worker.worked(cmd, params, target);
                // A null result posts nothing, so EventBus subscribers hear nothing for that
                // command.
                if (result != null) {
                    EventBus.getDefault().post(result);
                }
            }
        }, POST_BACKGROUND);
        // This 0 only means the command was queued; the real outcome arrives later as the posted
        // Result.
        return new Result(cmd, 0);
    }

    private Work findWorker(int cmd) {
        for (Work w : workers) {
            if (w.isMyCmd(cmd)) {
                return w;
            }
        }
        return null;
    }

    public void post(Runnable runnable, int mode) {
        Handler handler;
        // POST_UI runs on the main thread and POST_PLAYER on the player thread; any other value,
        // POST_BACKGROUND included, goes to the background thread. All handlers are null until
        // init has run.
        switch (mode) {
            case POST_UI:
                handler = uiHandler;
                break;
            case POST_PLAYER:
                handler = playerHandler;
                break;
            default:
                handler = backgroundHandler;
                break;
        }
        handler.post(runnable);
    }

    public Object getData(String key) {
        return data.get(key);
    }

    public void putData(String key, Object value) {
        // ConcurrentHashMap rejects null values, so putting null removes the key instead, and
        // getData then returns null just as for a key that was never set.
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }
}
