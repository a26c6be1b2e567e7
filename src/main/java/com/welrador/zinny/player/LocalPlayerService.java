package com.welrador.zinny.player;

import java.util.ArrayList;
import java.util.List;

/**
 * The local player's service settings.
 */
public class LocalPlayerService {

    public static class Settings {
        /** The player fields a login asks the platform to answer with. */
        public static final List<String> localPlayerFieldKeyList = new ArrayList<String>();
    }
}
