// Stand-in for com.google.android.gms.games.Games (Google Play Games), only the members the SDK
// calls. Each call needs a connected client, as Play Games does, and acts on the player signed in
// on PlayGamesStandIn; achievements are kept per player there.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.standin.PlayGamesStandIn;

import java.util.UUID;

/**
 * Every call first passes the client through player(), which throws IllegalStateException unless
 * the client is connected. It then acts on the player signed in on PlayGamesStandIn, editing that
 * player's achievements in place.
 */
public final class Games {

    public static final Api<GamesOptions> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final class GamesOptions {
        private final boolean showConnectingPopup;

        private GamesOptions(boolean showConnectingPopup) {
            this.showConnectingPopup = showConnectingPopup;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private boolean showConnectingPopup = true;

            public Builder setShowConnectingPopup(boolean show) {
                showConnectingPopup = show;
                return this;
            }

            public GamesOptions build() {
                return new GamesOptions(showConnectingPopup);
            }
        }
    }

    public interface GetServerAuthCodeResult {
        String getCode();
    }

    private Games() {
    }

    /** The player the connected client acts for. */
    private static String player(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return PlayGamesStandIn.getSignedInPlayer();
    }

    public static void signOut(GoogleApiClient client) {
        player(client);
        PlayGamesStandIn.signOut();
    }

    /** A one-time code for the game server (serverClientId) to verify the player with. */
    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        player(client);
        // serverClientId is ignored and the code is a random UUID, unlike Play Games, which issues
        // one from its servers.
        final String code = UUID.randomUUID().toString();
        return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult() {
            @Override
            public String getCode() {
                return code;
            }
        });
    }

    public static final class Players {
        private Players() {
        }

        public static String getCurrentPlayerId(GoogleApiClient client) {
            return player(client);
        }
    }

    public static final class Achievements {
        public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

        private Achievements() {
        }

        public static void unlock(GoogleApiClient client, String id) {
            PlayGamesStandIn.getAchievement(player(client), id).state = PlayGamesStandIn.Achievement.UNLOCKED;
        }

        public static void reveal(GoogleApiClient client, String id) {
            PlayGamesStandIn.Achievement achievement = PlayGamesStandIn.getAchievement(player(client), id);
            if (achievement.state == PlayGamesStandIn.Achievement.HIDDEN) {
                achievement.state = PlayGamesStandIn.Achievement.REVEALED;
            }
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            // Steps grow with no cap and never unlock the achievement, unlike Play Games.
            PlayGamesStandIn.getAchievement(player(client), id).steps += numSteps;
        }

        /** Sets the steps to at least numSteps; fewer steps than it has already change nothing. */
        public static void setSteps(GoogleApiClient client, String id, int numSteps) {
            PlayGamesStandIn.Achievement achievement = PlayGamesStandIn.getAchievement(player(client), id);
            achievement.steps = Math.max(achievement.steps, numSteps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_VIEW).putExtra("playerId", player(client));
        }
    }
}
