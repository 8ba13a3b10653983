/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   the time span and collection constants of a leaderboard. */
package com.google.android.gms.games.leaderboard;

/** Time span and collection of a leaderboard. */
public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
}
