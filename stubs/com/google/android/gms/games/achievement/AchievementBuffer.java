/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   a list of loaded achievements. */
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

/** Loaded achievements; they are plain copies, so there is nothing to release. */
public class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    public void release() {
    }
}
