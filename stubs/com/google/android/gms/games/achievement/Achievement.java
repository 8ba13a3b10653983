/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   one achievement of a player. */
package com.google.android.gms.games.achievement;

import android.net.Uri;

/** An achievement and the player's progress on it. */
public interface Achievement {
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;

    String getAchievementId();

    String getName();

    int getType();

    int getState();

    /** The steps needed to unlock an incremental achievement. */
    int getTotalSteps();

    int getCurrentSteps();

    Uri getUnlockedImageUri();

    Uri getRevealedImageUri();
}
