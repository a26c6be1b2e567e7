package com.welrador.zinny.player;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A player of the platform, as its fields answered by the platform server.
 */
public class Player extends LinkedHashMap<String, Object> {

    public Player(Map<String, Object> fields) {
        super(fields);
    }

    public String getPlayerId() {
        return (String) get("playerId");
    }
}
