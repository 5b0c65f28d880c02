/*
 * Gives each player id its own single-thread executor, so tasks posted for one player run one at a
 * time in posting order. Ids 1 to 16 are created when the class loads, and any other id gets an
 * executor on first request.
 */
package com.player.action;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerThread {

    private final ExecutorService executorService;
    private int playerId;
    private Runnable closeRunnable;
    private static final Map<Integer, PlayerThread> playThreads = new ConcurrentHashMap<Integer, PlayerThread>();
    static {
    	for (int i = 1; i <= 16; i++) {
    		playThreads.put(i, new PlayerThread(i));
		}
    }

    public static final PlayerThread getInstance(int playerId) {
    	synchronized (playThreads) {
    		PlayerThread playThread = playThreads.get(playerId);
    		if (playThread == null) {
    			playThread = new PlayerThread(playerId);
    			playThreads.put(playerId, playThread);
    		}
    		return playThread;
		}
    }

    private PlayerThread(int playerId) {
        this.playerId = playerId;
        this.executorService = Executors.newSingleThreadExecutor();
    }

    public void post(Runnable runnable) {
        if (runnable != null) {
            executorService.execute(runnable);
        }
    }
    
    // Runs the previously registered stop task before the new start task
    public void post(Runnable startRunnable, Runnable stopRunnable) {
    	// Both tasks must be non-null, or nothing is queued and the stored stop task stays.
    	// Example: post(A, stopA) then post(B, stopB) runs A, stopA, B in that order, and stopB
    	// waits for the next call.
    	if (startRunnable != null && stopRunnable != null) {
	    	if (closeRunnable != null) {
				executorService.execute(closeRunnable);
			}
	    	closeRunnable = stopRunnable;
			executorService.execute(startRunnable);
		}
    }
}
