// Stand-in state for Google Play services and Play Games sign-in (not Google's code): the run sets
// here whether Play services are available and which player is signed in on the device; the
// com.google.android.gms stand-ins read it, and keep each player's achievements here.
package com.google.android.gms.standin;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public final class PlayGamesStandIn {

    /** Action of the sign-in screen that a failed connect offers as its resolution. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

    /** One achievement of one player: its state and, for incremental ones, its steps. */
    public static final class Achievement {
        public static final int UNLOCKED = 0;
        public static final int REVEALED = 1;
        public static final int HIDDEN = 2;

        public int state = HIDDEN;
        public int steps;
    }

    private static int availability = ConnectionResult.SUCCESS;
    private static String signedInPlayer;
    private static final Map<String, Map<String, Achievement>> achievements = new HashMap<>();

    private PlayGamesStandIn() {
    }

    public static synchronized void reset() {
        availability = ConnectionResult.SUCCESS;
        signedInPlayer = null;
        achievements.clear();
    }

    public static synchronized void setAvailability(int code) {
        availability = code;
    }

    public static synchronized int getAvailability() {
        return availability;
    }

    /** Signs the player in on the device, as the sign-in screen does. */
    public static synchronized void signIn(String playerId) {
        signedInPlayer = playerId;
    }

    public static synchronized void signOut() {
        signedInPlayer = null;
    }

    public static synchronized String getSignedInPlayer() {
        return signedInPlayer;
    }

    /** The achievement of the player, created hidden with no steps on first use. */
    public static synchronized Achievement getAchievement(String playerId, String id) {
        Map<String, Achievement> map = achievements.get(playerId);
        if (map == null) {
            map = new HashMap<>();
            achievements.put(playerId, map);
        }
        Achievement achievement = map.get(id);
        if (achievement == null) {
            achievement = new Achievement();
            map.put(id, achievement);
        }
        return achievement;
    }
}
