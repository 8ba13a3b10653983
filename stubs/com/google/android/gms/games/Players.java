/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   the one local player of each application. */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.WeakHashMap;

/** Gives the signed-in player; each application has one local player, kept in memory. */
public class Players {
    private static final Map<Context, Player> PLAYERS = new WeakHashMap<>();

    Players() {
    }

    /** The signed-in player when the client is connected, else null. */
    public Player getCurrentPlayer(GoogleApiClient client) {
        if (!client.isConnected()) {
            return null;
        }
        Context app = client.getContext().getApplicationContext();
        Player player = PLAYERS.get(app);
        if (player == null) {
            player = new Player("local_player", "Local player", null);
            PLAYERS.put(app, player);
        }
        return player;
    }
}
