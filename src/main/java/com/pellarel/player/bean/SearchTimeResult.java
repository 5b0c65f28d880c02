/*
 * Pairs a player id with the whole JniResponseBean of that player's search; the found recordings
 * are in its getRecordTimes list. Both fields are set after construction.
 */
package com.pellarel.player.bean;

/**
 * The reply of a record search, kept for the player that asked.
 */
public class SearchTimeResult {
    private int playerId;
    private JniResponseBean response;

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public JniResponseBean getResponse() {
        return response;
    }

    public void setResponse(JniResponseBean response) {
        this.response = response;
    }
}
