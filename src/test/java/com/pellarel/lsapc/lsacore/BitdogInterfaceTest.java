/*
 * These tests check BitdogInterface's exec and post through the workers the application registers.
 * exec(code, params, mode) in mode 1 returns an "accepted" Result at once and delivers the outcome
 * later on EventBus. In mode 2 it returns the worker's own Result on the calling thread and posts
 * nothing. The test instance subscribes to every EventBus event while each test runs, so it can
 * see what is posted. post(runnable, mode) is checked for the thread each mode runs on.
 */
package com.pellarel.lsapc.lsacore;

import android.os.Looper;

import com.fenlenia.lsplat.third.jpush.JPushAction;
import com.fenlenia.lsplat.work.mode.event.LoginHistoryEvent;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.fenlenia.lsplat.bitdog.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The command core's rules, through the workers MyApplication registers. */
@RunWith(RobolectricTestRunner.class)
public class BitdogInterfaceTest {
    /**
     * A copy-on-write list, because events may be added from another thread while the test thread
     * reads.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * The Object parameter makes this subscriber receive every event type posted on the default
     * bus.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void register() {
        // The default bus is shared across tests, so the subscriber is registered per test and
        // removed in unregister().
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void modeOneAnswersAcceptedAtOnceAndTheOutcomeArrivesOnEventBus() throws Exception {
        // Mode 1 answers before the worker's outcome exists: execResult 0 means "accepted", and
        // the LoginHistoryEvent comes later.
        Result accepted = BitdogInterface.getInstance().exec(2028, "", 1);
        assertEquals(2028, accepted.getCmd());
        assertEquals(0, accepted.getExecResult());
        assertTrue(waitFor(() -> events.stream().anyMatch(e -> e instanceof LoginHistoryEvent)));
    }

    @Test
    public void modeTwoReturnsTheWorkersResultOnTheCallingThread() {
        Result result = BitdogInterface.getInstance().exec(2061, "not json", 2);
        // the worker's own answer to unreadable params, not "accepted", and nothing is posted
        assertEquals(2061, result.getCmd());
        assertEquals(10004, result.getExecResult());
        // Mode 2 posts nothing on the bus; the caller has the answer in hand.
        assertTrue(events.isEmpty());
    }

    @Test
    public void aCodeGoesToTheOneWorkerThatClaimsIt() throws Exception {
        // Push is closed first, so seeing it open proves the command opened it.
        JPushAction.openClose(false);
        // 2008 is PushWork's alone: it saves the open state before starting push
        assertEquals(0, BitdogInterface.getInstance().exec(2008, "", 1).getExecResult());
        assertTrue(waitFor(JPushAction::isOpen));
        // A code that no worker claims returns -1 even in mode 1.
        assertEquals(-1, BitdogInterface.getInstance().exec(9999, "", 1).getExecResult());
    }

    @Test
    public void postModeThreeRunsOnTheUiThreadAndOneOnAnother() throws Exception {
        // An array, because the lambdas cannot assign to captured locals.
        Thread[] threads = new Thread[2];
        CountDownLatch background = new CountDownLatch(1);
        BitdogInterface.getInstance().post(() -> threads[0] = Thread.currentThread(), 3);
        BitdogInterface.getInstance().post(() -> {
            threads[1] = Thread.currentThread();
            background.countDown();
        }, 1);
        // The background runnable is awaited with the latch. The UI-thread one runs only when the
        // main looper processes it, so it is polled with waitFor.
        assertTrue(background.await(5, TimeUnit.SECONDS));
        assertTrue(waitFor(() -> threads[0] != null));
        assertSame(Looper.getMainLooper().getThread(), threads[0]);
        assertFalse(threads[1] == Looper.getMainLooper().getThread());
    }
}
