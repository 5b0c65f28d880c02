/*
 * Hands out 16 Player objects, numbered 1 to 16, from one blocking queue owned by a lazily built
 * singleton. getPlayer takes the next free one and blocks while the queue is empty; if interrupted
 * it returns null.
 */
package com.player.action;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class PlayerIdManager {
	
	private static PlayerIdManager instance;
	private static final int MAX_ID = 16;
    private BlockingQueue<Player> ableId = new ArrayBlockingQueue<Player>(MAX_ID);

    private PlayerIdManager() {
        for (int i = 1; i <= MAX_ID; i++) {
        	ableId.offer(new Player(i));
        }
    }

    public static PlayerIdManager getInstance() {
        synchronized (PlayerIdManager.class) {
            if (instance == null) {
                instance = new PlayerIdManager();
            }
            return instance;
        }
    }
    
    /**
     * Returns the live queue itself, so a Player can be offered back through it; an offer fails
     * once 16 entries are present.
     */
    public BlockingQueue<Player> getAbleId() {
    	return ableId;
    }

    public synchronized Player getPlayer() {
        Player id = null;
        try {
            id = ableId.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return id;
    }

}
