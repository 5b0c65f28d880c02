/*
 * Plain holder filled through its setters, telling which player (playerId) now plays which stream
 * (streamId); neither value is checked.
 */
package com.pellarel.player.bean;

/**
 * Native report that a player switched its stream.
 */
public class ChangeStreamBean {
    private int playerId;
    /** Stream now played: 0 main, 1 sub, 2 third. */
    private int streamId;

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
}
