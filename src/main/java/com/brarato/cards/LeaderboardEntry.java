/*
 * Holds one leaderboard row: id, name, numeric place and score, and preformatted rank and score
 * texts. LeaderboardAdapter shows no rank icon for place -1.
 */
package com.brarato.cards;

public class LeaderboardEntry {
    public final String id;
    public final String displayScore;
    public final String displayPosition;
    public final String name;
    long position;
    long score;

    public LeaderboardEntry(String id, String name, long position, long score, String displayPlayerRank, String displayPlayerScore ) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.score = score;
        this.displayPosition = displayPlayerRank;
        this.displayScore = displayPlayerScore;
    }
}
