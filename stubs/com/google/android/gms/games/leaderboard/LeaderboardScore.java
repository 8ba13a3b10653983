/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   a player's score on a leaderboard. */
package com.google.android.gms.games.leaderboard;

/** A score on a leaderboard, with its rank; the display texts are the numbers as text. */
public class LeaderboardScore {
    private final long rank;
    private final long rawScore;

    LeaderboardScore(long rank, long rawScore) {
        this.rank = rank;
        this.rawScore = rawScore;
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getDisplayRank() {
        return String.valueOf(rank);
    }

    public String getDisplayScore() {
        // Play Games instead formats this per leaderboard.
        return String.valueOf(rawScore);
    }
}
