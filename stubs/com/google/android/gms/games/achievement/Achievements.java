/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   the achievements defined on the Play Games side and each player's progress, kept in memory per
   application. */
package com.google.android.gms.games.achievement;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Unlocks, increments and loads the signed-in player's achievements. */
public class Achievements {

    /** The result of {@link #load}. */
    public interface LoadAchievementsResult {
        AchievementBuffer getAchievements();
    }

    /** Application -> player id -> the player's achievements in definition order. */
    private static final Map<Context, Map<String, List<Entry>>> PROGRESS = new WeakHashMap<>();

    /** The achievements as the Play Games side defines them, each revealed with 0 steps. */
    private static List<Entry> definitions() {
        return Arrays.asList(
                new Entry("achievement_first_win", "First win", Achievement.TYPE_STANDARD, 0),
                new Entry("achievement_ten_wins", "Ten wins", Achievement.TYPE_INCREMENTAL, 10));
    }

    /** Unlocks the achievement; an incremental one gets all its steps. Unknown ids do nothing. */
    public void unlock(GoogleApiClient client, String id) {
        Entry entry = find(client, id);
        if (entry != null) {
            entry.state = Achievement.STATE_UNLOCKED;
            entry.currentSteps = entry.totalSteps;
        }
    }

    /**
     * Adds steps to an incremental achievement, capped at its total; reaching the total unlocks
     * it. Standard achievements and unknown ids do nothing.
     */
    public void increment(GoogleApiClient client, String id, int numSteps) {
        Entry entry = find(client, id);
        if (entry == null || entry.type != Achievement.TYPE_INCREMENTAL || numSteps <= 0) {
            return;
        }
        entry.currentSteps = Math.min(entry.totalSteps, entry.currentSteps + numSteps);
        if (entry.currentSteps == entry.totalSteps) {
            entry.state = Achievement.STATE_UNLOCKED;
        }
    }

    /** Loads copies of the player's achievements in definition order. */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        // forceReload is ignored and progress always comes from memory, whereas the library uses
        // it to choose between its cache and the server.
        List<Achievement> copies = new ArrayList<>();
        for (Entry entry : progressOf(client)) {
            copies.add(entry.copy());
        }
        final AchievementBuffer buffer = new AchievementBuffer(copies);
        return new PendingResult<LoadAchievementsResult>(() -> buffer);
    }

    private static Entry find(GoogleApiClient client, String id) {
        for (Entry entry : progressOf(client)) {
            if (entry.id.equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /** The signed-in player's achievements; the client must be connected. */
    private static List<Entry> progressOf(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Context app = client.getContext().getApplicationContext();
        Map<String, List<Entry>> players = PROGRESS.get(app);
        if (players == null) {
            players = new HashMap<>();
            PROGRESS.put(app, players);
        }
        String playerId = Games.Players.getCurrentPlayer(client).getPlayerId();
        List<Entry> progress = players.get(playerId);
        if (progress == null) {
            progress = definitions();
            players.put(playerId, progress);
        }
        return progress;
    }

    /** One achievement with a player's state and steps. */
    private static final class Entry implements Achievement {
        final String id;
        final String name;
        final int type;
        final int totalSteps;
        int state = STATE_REVEALED;
        int currentSteps;

        Entry(String id, String name, int type, int totalSteps) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.totalSteps = totalSteps;
        }

        Entry copy() {
            Entry copy = new Entry(id, name, type, totalSteps);
            copy.state = state;
            copy.currentSteps = currentSteps;
            return copy;
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public int getTotalSteps() {
            return totalSteps;
        }

        @Override
        public int getCurrentSteps() {
            return currentSteps;
        }

        @Override
        public Uri getUnlockedImageUri() {
            return null;
        }

        @Override
        public Uri getRevealedImageUri() {
            return null;
        }
    }
}
