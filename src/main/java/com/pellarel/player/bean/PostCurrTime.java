/*
 * Holder pairing a player id with that player's current playback time. The time is kept as text,
 * so a reader must parse it and deal with a null or non-numeric value.
 */
package com.pellarel.player.bean;

/**
 * Native report of the time a playback player has reached.
 */
public class PostCurrTime {
    private int playerId;
    /** Milliseconds since the epoch, as text. */
    private String currentTime;

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }
}
