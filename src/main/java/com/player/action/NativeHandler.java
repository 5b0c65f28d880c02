/*
 * Process-wide singleton, created on first use under a class lock. Its constructor starts a
 * dedicated HandlerThread. The handler on that thread's looper rewrites the obj of each 7827 reply
 * from text to a parsed bean, then fans the message out through notifyMessage. Listeners are kept
 * in a CopyOnWriteArrayList, so they can be registered from any thread while a dispatch is
 * running.
 */
package com.player.action;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pellarel.player.bean.JniResponseBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of every message from the native player. The native side sends to getHandler(),
 * which runs on its own callback thread; a 7827 reply arrives as JSON text and is turned into a
 * JniResponseBean here (null when the text is not JSON). Each message then goes to every
 * registered listener, in the order they registered.
 */
public class NativeHandler {

    /** Native player reply: obj is the JSON text, then the parsed JniResponseBean. */
    private static final int MSG_RESPONSE = 7827;
    private static NativeHandler instance;
    /**
     * Copy-on-write list: a dispatch walks a snapshot, so a listener may remove itself inside
     * onHandleMsg without an exception, and the change takes effect from the next message.
     */
    private final List<NativeMsgListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler;

    public interface NativeMsgListener {
        void onHandleMsg(Message msg);
    }

    public static NativeHandler getInstance() {
        synchronized (NativeHandler.class) {
            if (instance == null) {
                instance = new NativeHandler();
            }
            return instance;
        }
    }

    private NativeHandler() {
        HandlerThread thread = new HandlerThread("native-callback");
        // The thread must be started before getLooper is called, because getLooper gives null for
        // a thread that is not alive.
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_RESPONSE && msg.obj instanceof String) {
                    // All listeners then share the same Message and see the bean (or null), not
                    // the text. A 7827 message whose obj is not text is passed on untouched.
                    msg.obj = JniResponseBean.parse((String) msg.obj);
                }
                notifyMessage(msg);
            }
        };
    }

    /**
     * The handler the native player sends its messages to.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * A listener registered twice still gets each message once.
     */
    public void addHandleMsgListener(NativeMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeHandleMsgListener(NativeMsgListener listener) {
        listeners.remove(listener);
    }

    /**
     * Hands the message to every listener on the calling thread.
     */
    public void notifyMessage(Message msg) {
        // Listeners run one after another on the caller's thread; one that throws stops the rest
        // from getting this message.
        for (NativeMsgListener listener : listeners) {
            listener.onHandleMsg(msg);
        }
    }
}
