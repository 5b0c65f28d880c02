/*
 * Each message is staged in a thread-local Entry. d or e replace any unfinished entry of the
 * calling thread with a new one, the modifiers change that entry, and print detaches it and writes
 * it with a single Log call. Because entries are per thread, two threads can build messages at
 * once without mixing them. A message that is started but never printed is dropped silently by the
 * thread's next d or e.
 */
package com.pellarel.lsapc.lsacore.sapi.log;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

/**
 * Chained logger over android.util.Log: d/e start a message, tag, ws and pIntent add to it,
 * print writes it. Each thread builds its own message.
 */
public class KLog {
    private static final KLog INSTANCE = new KLog();
    private static final String DEFAULT_TAG = "KLog";
    private final ThreadLocal<Entry> entry = new ThreadLocal<Entry>();

    private static class Entry {
        boolean error;
        String tag = DEFAULT_TAG;
        int stackDepth;
        StringBuilder msg = new StringBuilder();
    }

    public static KLog getInstance() {
        return INSTANCE;
    }

    public KLog d(String format, Object... args) {
        return start(false, format, args);
    }

    public KLog e(String format, Object... args) {
        return start(true, format, args);
    }

    private KLog start(boolean error, String format, Object... args) {
        Entry e = new Entry();
        e.error = error;
        String text;
        try {
            // Without arguments the format is used as is, so a literal percent sign needs no
            // escaping. A format that does not match its arguments is logged raw instead of
            // throwing. Locale.US keeps numbers formatted the same on every device locale.
            text = args.length == 0 ? format : String.format(Locale.US, format, args);
        } catch (Exception ex) {
            text = format;
        }
        e.msg.append(text);
        entry.set(e);
        return this;
    }

    public KLog tag(String tag) {
        current().tag = tag;
        return this;
    }

    /** Adds the callers' stack, depth frames deep, to the message. */
    public KLog ws(int depth) {
        current().stackDepth = depth;
        return this;
    }

    /** Adds the intent's action and extras to the message. */
    public KLog pIntent(Intent intent) {
        StringBuilder msg = current().msg;
        if (intent == null) {
            msg.append(" intent=null");
            return this;
        }
        msg.append(" intent action=").append(intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                msg.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return this;
    }

    public void print() {
        Entry e = current();
        entry.remove();
        if (e.stackDepth > 0) {
            StackTraceElement[] stack = new Throwable().getStackTrace();
            // Starts at 1 to skip the frame of print itself: with depth 2, the caller of print and
            // that caller's caller are appended, and a depth larger than the stack stops at its
            // end.
            for (int i = 1; i < stack.length && i <= e.stackDepth; i++) {
                e.msg.append("\n    at ").append(stack[i]);
            }
        }
        if (e.error) {
            Log.e(e.tag, e.msg.toString());
        } else {
            Log.d(e.tag, e.msg.toString());
        }
    }

    private Entry current() {
        Entry e = entry.get();
        // tag, ws or pIntent called before d or e still work: they create an entry with the
        // default tag and an empty message, which print then writes.
        if (e == null) {
            e = new Entry();
            entry.set(e);
        }
        return e;
    }
}
