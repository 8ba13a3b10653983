/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   a signed-in player. */
package com.google.android.gms.games;

import android.net.Uri;

/** A player: id, display name and icon. */
public class Player {
    private final String playerId;
    private final String displayName;
    private final Uri iconImageUri;

    Player(String playerId, String displayName, Uri iconImageUri) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.iconImageUri = iconImageUri;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIconImageUri() {
        return iconImageUri;
    }
}
