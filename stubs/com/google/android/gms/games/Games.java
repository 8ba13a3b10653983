/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   the entry point to players, achievements and leaderboards. */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/** The games API and its parts. */
public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    private Games() {
    }

    /** Hands the view for popups to the client. */
    public static void setViewForPopups(GoogleApiClient client, View view) {
        client.setViewForPopups(view);
    }

    /** Signs the player out: disconnects the client. */
    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }
}
