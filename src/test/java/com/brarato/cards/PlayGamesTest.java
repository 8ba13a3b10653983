/*
 * Covers Play Games sign-in, achievements and leaderboards through the activity's menu and its
 * GoogleApiClient. Sign-in state is read both from the client and from which of the sign-in and
 * sign-out items is visible. restart() shows that a successful sign-in makes the next start
 * connect by itself, and that signing out or a failed connect turns this off. The achievement and
 * leaderboard lists are RecyclerViews whose rows exist as children only after a measure and layout
 * pass. rowText forces that pass before reading a row.
 */
package com.brarato.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarato.cards.game.Stack;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 15: Play Games sign-in, achievements and leaderboards. */
public class PlayGamesTest extends AppTest {

    private boolean menuShows(int id) {
        // Reads the item's visibility flag in the activity's menu, not whether the item is drawn
        // on screen.
        return activity.menu.findItem(id).isVisible();
    }

    private void signIn() {
        menu(R.id.action_sign_in);
        // Asserting the connection here makes every test that signs in stop at once if the connect
        // did not succeed.
        assertTrue(activity.mGoogleApiClient.isConnected());
    }

    private String rowText(RecyclerView list, int row, int id) {
        // Without this measure and layout at 480 by 2000, the list has no bound children and
        // getChildAt returns null. The row argument is a child index, so it reaches only rows that
        // fit into that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void signingInSwitchesTheMenuAndTheNextStartSignsInBySelfUntilSignOut() throws Exception {
        start();
        assertTrue(menuShows(R.id.action_sign_in));
        signIn();
        assertFalse(menuShows(R.id.action_sign_in));
        assertTrue(menuShows(R.id.action_sign_out));
        // A successful sign-in stores the player's id in storage.
        assertEquals("local_player", storage().playerId);

        // The first restart connects without any menu click, because the earlier sign-in was kept.
        restart();
        assertTrue(activity.mGoogleApiClient.isConnected());
        menu(R.id.action_sign_out);
        assertFalse(activity.mGoogleApiClient.isConnected());
        assertTrue(menuShows(R.id.action_sign_in));
        // After signing out, the next start stays disconnected.
        restart();
        assertFalse(activity.mGoogleApiClient.isConnected());
    }

    @Test
    public void aFailedSignInIsToldAndTurnsAutomaticSignInOff() throws Exception {
        start();
        signIn();
        // Arms a failure for the next connect only, so the restart that follows is the attempt
        // that fails.
        GoogleApiClient.failNextConnect(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED));
        restart();
        assertEquals(activity.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.mGoogleApiClient.isConnected());
        assertTrue(menuShows(R.id.action_sign_in));
        // The failure turned automatic sign-in off, so a second restart also stays disconnected.
        restart();
        assertFalse(activity.mGoogleApiClient.isConnected());
    }

    @Test
    public void twoWonGamesUnlockAndAdvanceAchievementsAndSolveTheirLeaderboard() {
        start();
        menu(R.id.action_achievements);
        // Opening achievements while signed out only shows a toast. Back then returns to the table
        // before signing in.
        assertEquals(activity.getString(R.string.not_signed_in), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        signIn();
        // Plays two wins of game 0, each finished by one drag onto the fourth foundation.
        for (int i = 0; i < 2; i++) {
            newGame(0);
            drag(oneMoveFromWinning(), stacks(Stack.Name.Foundation).get(3));
        }

        menu(R.id.action_achievements);
        RecyclerView achievements = (RecyclerView) activity.findViewById(R.id.achievement_list);
        assertEquals(2, achievements.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.achievement_unlocked), rowText(achievements, 0, R.id.state));
        // After two wins, the first achievement is unlocked and the second shows a progress of two
        // out of ten, with its bar visible.
        assertEquals("2 of 10", rowText(achievements, 1, R.id.state));
        assertEquals(View.VISIBLE, achievements.getChildAt(1).findViewById(R.id.progress).getVisibility());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_layout);
        swipe.setRefreshing(true);
        // The local list is cleared before onRefresh so that the count afterwards shows the
        // refresh reloaded both entries. After one idle pass the spinner must stop and the
        // forced-reload flag must be off.
        storage().myAchievements.clear();
        AchievementsFragment fragment = (AchievementsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        fragment.onRefresh();
        idle(0);
        assertEquals(2, storage().myAchievements.size());
        assertFalse(swipe.isRefreshing());
        assertFalse(storage().forceAchievementReload);

        activity.onBackPressed();
        menu(R.id.action_leaderboards);
        // The leaderboards open in a dialog, so the list is found by walking the dialog's view
        // tree. Sixteen rows are expected.
        RecyclerView leaderboards = recyclerIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(16, leaderboards.getAdapter().getItemCount());
        assertEquals("Klondike", rowText(leaderboards, 0, R.id.textViewLeaderboardName));
        assertEquals("1", rowText(leaderboards, 0, R.id.textViewLeaderboardPlace));
        assertEquals("2 games solved", rowText(leaderboards, 0, R.id.textViewLeaderboardScore));
        // A leaderboard with no solved games shows an empty place and a count of zero games
        // solved.
        assertEquals("", rowText(leaderboards, 1, R.id.textViewLeaderboardPlace));
        assertEquals("0 games solved", rowText(leaderboards, 1, R.id.textViewLeaderboardScore));

        leaderboards.getChildAt(0).performClick();
        // Clicking a row starts an activity whose intent carries that row's leaderboard id in the
        // Play Games extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("leaderboard_klondike", intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }

    /**
     * Searches depth-first and returns the first RecyclerView it finds, the given view included.
     * It returns null when the tree holds none.
     */
    private static RecyclerView recyclerIn(View view) {
        if (view instanceof RecyclerView)
            return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recyclerIn(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
