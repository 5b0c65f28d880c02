/*
 * Checks that a PlayerQueueWaitThread that has finished its request and ended reports a later
 * offered request through error() instead of leaving it waiting. The test runs one request through
 * send and reply, waits for the thread to end, then offers a second request and checks the
 * recorded event order.
 */
package com.pellarel.player;

import com.pellarel.player.bean.JniResponseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The queue of one device channel's requests (device settings, status probes, face uploads).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerQueueWaitThreadTest {
    /**
     * The worker thread appends here while the test thread polls and reads the list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Test
    public void workOfferedAfterTheWorkerHasEndedFailsInsteadOfGoingUnanswered() throws Exception {
        PlayerQueueWaitThread worker = new PlayerQueueWaitThread("10000001010");
        worker.offerRunnable(request("first"));
        // Polls up to 100 times at 50 ms, about five seconds, so the reply is not sent before
        // runWork has run.
        for (int i = 0; i < 100 && seen.isEmpty(); i++)
            Thread.sleep(50);
        worker.sendMessage(JniResponseBean.parse("{\"type\":\"set_param\"}"));
        // After the reply, the test expects the worker to end within five seconds.
        worker.join(5000);
        assertFalse(worker.isAlive());

        worker.offerRunnable(request("second"));
        // The assertion runs right after the offer with no wait, so error() must have run before
        // offerRunnable returned.
        assertEquals(List.of("first sent", "first answered", "second failed"), seen);
    }

    /** A request that waits for one reply. */
    private WaitRunnable request(final String name) {
        return new WaitRunnable("1000000101") {
            @Override
            public boolean runWork(int tryCount) {
                seen.add(name + " sent");
                return true;
            }

            @Override
            public boolean isShouldMsg(JniResponseBean responseBean) {
                return true;
            }

            @Override
            public boolean runMsgCallback(JniResponseBean responseBean, int tryCount) {
                seen.add(name + " answered");
                return false;
            }

            @Override
            public void workContent() {
            }

            @Override
            public void error() {
                seen.add(name + " failed");
            }
        };
    }
}
