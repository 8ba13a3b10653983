/*
 * Calls Storage directly, without the menu, to pin down the rules that the other tests rest on. A
 * result is counted once whatever ends the game, and the timer may be stopped and resumed freely.
 * Card bitmaps are cached per deck, size and flag, and a save that no longer fits its game is
 * dropped on restore. Each test takes storage() and starts a game of id 0, and counts are read per
 * game class and per seed.
 */
package com.brarato.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.brarato.cards.game.Card;
import com.brarato.cards.game.Klondike;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules of the records, the timer, the card pictures and restoring that the jobs rest on. */
public class StorageTest extends AppTest {
    /**
     * The application context is also used to write the storage's preferences directly.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aResultIsRecordedOnceWhateverEndsTheGame() throws Exception {
        Storage storage = storage();
        storage.newGame(context, 0);
        long lost = storage.gameSeed;
        storage.newGame(context, 0);
        long won = storage.gameSeed;
        // Starting another game while one is in progress records the old game as lost.
        assertEquals(1, storage.getNumberOfLossesOf(context, Klondike.class, lost));

        // Taking every card off its stack leaves an empty table, which the next check counts as a
        // win.
        for (Card card : storage.game.getCards())
            storage.game.getStackOf(card).removeCard(card);
        assertTrue(storage.checkIfWon(context));
        // Neither a second check nor two aborts after the win add a result, so the seed keeps one
        // win and no loss.
        assertFalse(storage.checkIfWon(context));
        storage.abortGame(context);
        storage.abortGame(context);
        assertEquals(1, storage.getNumberOfWinsOf(context, Klondike.class, won));
        assertEquals(0, storage.getNumberOfLossesOf(context, Klondike.class, won));
        // Called without a seed, the win count sums over every seed of the class.
        assertEquals(1, storage.getNumberOfWinsOf(context, Klondike.class));
        assertEquals(1, storage.getNumberOfLossesOf(context, Klondike.class, lost));
    }

    @Test
    public void theTimerMayBeStoppedAndResumedOnEveryFrame() throws Exception {
        Storage storage = storage();
        storage.newGame(context, 0);
        idle(1000);
        // Resuming a running timer and stopping it twice change nothing. The time counts the two
        // idle seconds once and then holds at 2000.
        storage.resumeTimer();
        idle(1000);
        storage.stopTimer();
        storage.stopTimer();
        assertEquals(2000, storage.currentTime());
        idle(1000);
        assertEquals(2000, storage.currentTime());
    }

    @Test
    public void cardPicturesAreCachedForOneDeckAndSizeAndNeedASize() throws Exception {
        Storage storage = storage();
        storage.newGame(context, 0);
        Resources resources = context.getResources();
        Card card = storage.game.getCards().get(0);
        // A width of zero gives no bitmap at all.
        assertNull(storage.getBitmapOf(resources, card, 0, 90, true));
        // The same deck, size and flag return the same object, while changing only the flag gives
        // a different one.
        assertSame(storage.getBitmapOf(resources, card, 60, 90, true), storage.getBitmapOf(resources, card, 60, 90, true));
        assertNotSame(storage.getBitmapOf(resources, card, 60, 90, true), storage.getBitmapOf(resources, card, 60, 90, false));
        // The bitmap comes back at the requested width.
        assertEquals(40, storage.getBitmapOf(resources, card, 40, 60, true).getWidth());
        android.graphics.Bitmap simple = storage.getBitmapOf(resources, card, 40, 60, true);
        // Switching the deck makes the same card and size produce a new bitmap.
        storage.deck = storage.deckVariants.get(1);
        assertNotSame(simple, storage.getBitmapOf(resources, card, 40, 60, true));
    }

    @Test
    public void aSaveThatNoLongerFitsItsGameLeavesNoGame() throws Exception {
        Storage storage = storage();
        storage.newGame(context, 0);
        storage.save(context);
        // The stored save is overwritten with a string that does not fit game 0, and restore then
        // leaves no game.
        context.getSharedPreferences("storage", Context.MODE_PRIVATE).edit().putString("save", "+s1_0").apply();
        storage.restore(context);
        assertNull(storage.game);
    }
}
