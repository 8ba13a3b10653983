/*
 * Checks that what the app keeps survives restart(). This covers the game in progress with its
 * undo history, its timer and the auto-move settings, plus the win and loss counts for each seed.
 * Save strings pass through withoutIds, so comparisons ignore ids.
 */
package com.brarato.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarato.cards.game.Klondike;
import com.brarato.cards.game.Stack;
import static com.brarato.cards.game.GameRulesTest.withoutIds;
import com.brarato.cards.game.actions.Action;

import org.junit.Test;

/** Jobs 9 and 10: statistics and the game in progress outlive the app. */
public class RestartTest extends AppTest {

    @Test
    public void theGameWithItsUndoHistoryTimeAndTheSettingsComeBackAfterARestart() throws Exception {
        start();
        // The first click turns auto moves off and the second turns just-tidy-up on, as the checks
        // after the restart show.
        menu(R.id.action_auto_moves);
        menu(R.id.action_just_tidy_up);
        newGame(14);
        // A snapshot taken right after the deal. The single undo after the restart must return to
        // it.
        String dealt = withoutIds(game().toSaveString());
        Action move = legalMove();
        drag(move.getCard(), move.getTargetStack());
        idle(2000);
        frame();
        String save = withoutIds(game().toSaveString()), specific = game().getSpecificData();
        long seed = storage().gameSeed, time = storage().currentTime();

        restart();
        assertEquals(14, storage().getIdOfGame());
        assertEquals(seed, storage().gameSeed);
        assertEquals(save, withoutIds(game().toSaveString()));
        assertEquals(specific, game().getSpecificData());
        // The restored time may differ by up to 100 ms from the time read before the restart.
        assertEquals(time, storage().currentTime(), 100);
        assertFalse(storage().autoMoves);
        assertTrue(storage().autoMovesJustTidyUp);

        // One undo after restarting reverts the one drag made before it, which shows that the
        // history was saved too.
        menu(R.id.action_undo);
        assertEquals(dealt, withoutIds(game().toSaveString()));
    }

    @Test
    public void winsAndLossesOfEachGameAndSeedAreKeptAcrossRestarts() throws Exception {
        start();
        newGame(0);
        long won = storage().gameSeed;
        drag(oneMoveFromWinning(), stacks(Stack.Name.Foundation).get(3));
        newGame(0);
        long lost = storage().gameSeed;
        // Aborting the second game records its loss, so the first seed keeps only its win.
        abort(true);

        restart();
        assertEquals(1, storage().getNumberOfWinsOf(activity, Klondike.class, won));
        assertEquals(0, storage().getNumberOfLossesOf(activity, Klondike.class, won));
        assertEquals(1, storage().getNumberOfLossesOf(activity, Klondike.class, lost));
        assertEquals(0, storage().getNumberOfWinsOf(activity, Klondike.class, lost));
    }
}
