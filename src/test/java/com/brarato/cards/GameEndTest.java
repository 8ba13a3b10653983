/*
 * Checks how a game ends: a won game, a finished Golf game and an aborted one. Each test drives
 * the activity through the shared helpers and then reads the storage counters, which are keyed by
 * game class and seed. A result counted twice for one seed would therefore show up as a count of
 * two.
 */
package com.brarato.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brarato.cards.game.Card;
import com.brarato.cards.game.Golf;
import com.brarato.cards.game.Klondike;
import com.brarato.cards.game.Stack;

import org.junit.Test;

/** Jobs 6 to 8: the end of a game, the timer and aborting a game. */
public class GameEndTest extends AppTest {

    @Test
    public void aWonGameShowsItsTextIsRecordedOnceAndStopsTheTimer() {
        start();
        newGame(0);
        // After three idle seconds and a frame, the check accepts any time from 3000 up to but not
        // including 4000.
        idle(3000);
        frame();
        assertTrue(storage().currentTime() >= 3000 && storage().currentTime() < 4000);

        drag(oneMoveFromWinning(), stacks(Stack.Name.Foundation).get(3));
        assertEquals(activity.getString(R.string.you_have_won), text(R.id.textViewGameState));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewGameInfo).getVisibility());
        // The pattern accepts 3 or 4 seconds, because the win comes right after the idle time. The
        // message argument prints the actual text if the match fails.
        assertTrue(text(R.id.textViewGameInfo), text(R.id.textViewGameInfo).matches(
                "#" + storage().gameSeed + ", Won: 1, Lost: 0 Time: 00:00:0[34]"));
        assertEquals(1, storage().getNumberOfWinsOf(activity, Klondike.class, storage().gameSeed));
        // Checking again after the win returns false, so the win is not counted twice. The count
        // below confirms this.
        assertFalse(storage().checkIfWon(activity));

        // The time frozen at the win must stay the same through five more idle seconds and another
        // frame.
        long time = storage().currentTime();
        idle(5000);
        frame();
        assertEquals(time, storage().currentTime());
        assertEquals(1, storage().getNumberOfWinsOf(activity, Klondike.class, storage().gameSeed));
    }

    @Test
    public void aFinishedGolfGameShowsItsScoreLinesAndItsScoreIsAddedOnceRecorded() {
        start();
        // Id 15 is the game whose losses are read under Golf.class. The table is rebuilt with a
        // five of spades on the foundation, a nine and a four on the first column, and a king on
        // the second.
        newGame(15);
        long seed = storage().gameSeed;
        clearTable();
        Stack foundation = stacks(Stack.Name.Foundation).get(0);
        put(foundation, card(Card.Suit.Spade, 5));
        put(stacks(Stack.Name.Tableau).get(0), card(Card.Suit.Heart, 9));
        put(stacks(Stack.Name.Tableau).get(0), card(Card.Suit.Diamond, 4));
        put(stacks(Stack.Name.Tableau).get(1), card(Card.Suit.Club, 13));
        frame();
        // After this one drag the game reports that it is over. Cards are still left on the
        // tableau, and the info line counts the game as lost.
        drag(card(Card.Suit.Diamond, 4), foundation);

        assertTrue(game().gameOver());
        int score = game().getScore();
        assertEquals(activity.getString(R.string.score) + " " + score, text(R.id.textViewGameState));
        // The second line repeats the score as the running total. With only one game played, the
        // total equals this score.
        assertEquals(" " + score + " Total: " + score, text(R.id.textViewGameState2));
        assertTrue(text(R.id.textViewGameInfo).contains("Won: 0, Lost: 1"));

        // Starting the next Golf game records the loss under the old seed and carries the old
        // score into the specific display data.
        newGame(15);
        assertEquals(1, storage().getNumberOfLossesOf(activity, Golf.class, seed));
        assertEquals("" + score, game().getSpecificDisplayData());
        assertEquals("" + score, game().getSpecificDisplayData2());
    }

    @Test
    public void abortAsksThenNoKeepsPlayingAndYesRecordsALossAndClearsTheTable() {
        start();
        newGame(0);
        long seed = storage().gameSeed;
        // abort(false) answers no, so the game stays and no loss is recorded.
        abort(false);
        assertNotNull(game());
        assertEquals(0, storage().getNumberOfLossesOf(activity, Klondike.class, seed));

        abort(true);
        assertNull(game());
        assertEquals(1, storage().getNumberOfLossesOf(activity, Klondike.class, seed));
        // With no game present, undo leaves the no-game text showing, and the empty table is still
        // drawn.
        menu(R.id.action_undo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewNoGame1).getVisibility());
        frame();
    }
}
