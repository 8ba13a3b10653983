/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   each player's best score per leaderboard, kept in memory per application. */
package com.google.android.gms.games.leaderboard;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps each player's best score per leaderboard; the local player is the only one, so its rank
 * is 1.
 */
public class Leaderboards {

    /** The result of {@link #loadCurrentPlayerLeaderboardScore}. */
    public interface LoadPlayerScoreResult {
        /** The player's score, or null when the player has none on that leaderboard. */
        LeaderboardScore getScore();
    }

    /** Application -> player id -> leaderboard id -> best score. */
    private static final Map<Context, Map<String, Map<String, Long>>> BEST =
            new WeakHashMap<>();

    /** Keeps the score when it is the player's best on that leaderboard. */
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Map<String, Long> best = bestOf(client);
        Long old = best.get(leaderboardId);
        // Higher always wins; Play Games leaderboards may rank smaller scores better.
        if (old == null || score > old) {
            best.put(leaderboardId, score);
        }
    }

    /** Loads the player's best score on that leaderboard; span and collection do not matter. */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
            GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
        // Span and collection are ignored, unlike in Play Games.
        Long best = bestOf(client).get(leaderboardId);
        // Rank is always 1, not the player's real standing.
        final LeaderboardScore score = best == null ? null : new LeaderboardScore(1, best);
        return new PendingResult<LoadPlayerScoreResult>(() -> score);
    }

    /** An intent that shows the leaderboard. */
    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        requireConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }

    /** The signed-in player's best scores; the client must be connected. */
    private static Map<String, Long> bestOf(GoogleApiClient client) {
        requireConnected(client);
        Context app = client.getContext().getApplicationContext();
        Map<String, Map<String, Long>> players = BEST.get(app);
        if (players == null) {
            players = new HashMap<>();
            BEST.put(app, players);
        }
        String playerId = Games.Players.getCurrentPlayer(client).getPlayerId();
        Map<String, Long> best = players.get(playerId);
        if (best == null) {
            best = new HashMap<>();
            players.put(playerId, best);
        }
        return best;
    }

    private static void requireConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
