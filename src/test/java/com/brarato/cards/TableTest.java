/*
 * Plays on the drawn table by touch. It deals each of the sixteen game ids, then covers dragging
 * and tapping cards, auto moves, the vertical gesture and undo. Tests build positions with
 * clearTable, put and move, then call frame so that the cards' screen positions are known before
 * drags, taps or raw touch events are sent there. animate runs a queued animation to its end
 * before the result is checked. Pixels of a rendered frame are compared with the background to
 * show a card was drawn where the table places it.
 */
package com.brarato.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.brarato.cards.game.AnimationTalon;
import com.brarato.cards.game.Card;
import com.brarato.cards.game.Stack;
import com.brarato.cards.game.actions.Action;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Jobs 2 to 5: dealing each game, playing on the table by touch, auto moves and undo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TableTest extends AppTest {

    @Test
    public void everyGameDealsFromItsSeedAndTheTableDrawsIt() throws Exception {
        start();
        // Ids 0 to 15 are each started. Every seed must lie between 1 and maxSeed, and createGame
        // with the same id and seed must give the same string, so a deal depends only on those two
        // values.
        for (int id = 0; id < 16; id++) {
            newGame(id);
            assertEquals(id, storage().getIdOfGame());
            assertTrue(storage().gameSeed >= 1 && storage().gameSeed <= storage().maxSeed);
            assertEquals(storage().createGame(id, storage().gameSeed).toString(), game().toString());

            Bitmap screen = frame();
            // The bottom-right pixel is taken as the background colour.
            int background = screen.getPixel(screen.getWidth() - 1, screen.getHeight() - 1);
            for (Stack stack : game().getStacks()) {
                if (stack.getTop() == null)
                    continue;
                Table.CardDrawable top = table().getCardMap().get(stack.getTop());
                // The sample point lies four units inside each top card. It must fall on screen
                // and differ from the background.
                int x = (int) top.getScreenPositionX() + 4, y = (int) top.getScreenPositionY() + 4;
                assertTrue(x < screen.getWidth() && y < screen.getHeight());
                assertNotEquals("game " + id, background, screen.getPixel(x, y));
            }
        }
    }

    @Test
    public void klondikeCardDraggedToALegalStackMovesAnIllegalDropReturnsAndUndoTakesItBack() {
        start();
        // Turning auto moves off keeps automatic moves from changing the position between drags.
        menu(R.id.action_auto_moves);
        newGame(0);
        assertEquals(7, stacks(Stack.Name.Tableau).size());
        assertTrue(text(R.id.textViewGameInfo).startsWith("#" + storage().gameSeed + ", Won: 0, Lost: 0 Time: "));

        Stack first = stacks(Stack.Name.Tableau).get(0);
        Card card = first.getTop();
        for (Stack to : game().getStacks()) {
            // The first stack that refuses the first column's top card is the drop target. After
            // the drag the card must still be on its own stack.
            if (to != first && !game().isActionValid(new Action(card, first, to))) {
                drag(card, to);
                assertSame(first, game().getStackOf(card));
                break;
            }
        }

        // legalMove supplies some valid move. After the drag the card sits on the target, and one
        // undo puts it back on the source.
        Action move = legalMove();
        assertNotNull(move);
        drag(move.getCard(), move.getTargetStack());
        assertSame(move.getTargetStack(), game().getStackOf(move.getCard()));

        menu(R.id.action_undo);
        assertSame(move.getSourceStack(), game().getStackOf(move.getCard()));
    }

    @Test
    public void aTapOnSpidersTalonDealsACardToEachColumnAnimated() {
        start();
        newGame(13);
        Stack talon = stacks(Stack.Name.Talon).get(0);
        List<Integer> sizes = new ArrayList<>();
        for (Stack tableau : stacks(Stack.Name.Tableau))
            sizes.add(tableau.getCards().size());
        int talonSize = talon.getCards().size();

        tap(talon);
        // Right after the tap an AnimationTalon is running and the talon still holds all its
        // cards. The cards leave only when animate finishes.
        assertTrue(table().currentAnimation instanceof AnimationTalon);
        assertEquals(talonSize, talon.getCards().size());
        animate();

        // The talon shrinks by one card per column, and each column grows by exactly one.
        assertEquals(talonSize - sizes.size(), talon.getCards().size());
        for (int i = 0; i < sizes.size(); i++)
            assertEquals(sizes.get(i) + 1, stacks(Stack.Name.Tableau).get(i).getCards().size());
        // A single undo returns the whole deal to the talon.
        menu(R.id.action_undo);
        assertEquals(talonSize, talon.getCards().size());
    }

    @Test
    public void twoTapsOnKlondikesEmptyStockTurnTheWasteOver() {
        start();
        menu(R.id.action_auto_moves);
        newGame(0);
        Stack stock = stacks(Stack.Name.Stock).get(0), waste = stacks(Stack.Name.Waste).get(0);
        int cards = stock.getCards().size();
        // Empties the stock by dragging its top card to the waste, one card at a time.
        while (stock.getTop() != null)
            drag(stock.getTop(), waste);
        assertEquals(cards, waste.getCards().size());

        // A single tap on the empty stock does not turn the waste over. Only a second tap in a row
        // does, as the next steps show.
        tap(stock);
        // A card touched between two taps makes the next tap a first one again.
        drag(waste.getTop(), waste);
        tap(stock);
        assertEquals(0, stock.getCards().size());
        // The second tap in a row moves every card back to the stock and leaves the waste empty.
        tap(stock);
        assertEquals(cards, stock.getCards().size());
        assertEquals(0, waste.getCards().size());
    }

    @Test
    public void aCardDroppedOnTheTopCardOfAnUpwardFanLandsOnItsStack() {
        start();
        menu(R.id.action_auto_moves);
        newGame(0);
        clearTable();
        Stack up = stacks(Stack.Name.Tableau).get(4);
        // The fifth column fans upward. The drop point is taken three units inside its top card's
        // drawn position, and the seven must still land on that column.
        up.setDirection(Stack.Direction.Up);
        put(up, card(Card.Suit.Spade, 10));
        put(up, card(Card.Suit.Heart, 9));
        put(up, card(Card.Suit.Spade, 8));
        Card seven = card(Card.Suit.Heart, 7);
        put(stacks(Stack.Name.Tableau).get(0), seven);
        frame();

        Table.CardDrawable from = table().getCardMap().get(seven), top = table().getCardMap().get(up.getTop());
        float x = top.getScreenPositionX() + 3, y = top.getScreenPositionY() + 3;
        // Raw down, move and up events are sent instead of drag, so the drop lands at this exact
        // point.
        touch(MotionEvent.ACTION_DOWN, from.getScreenPositionX() + 3, from.getScreenPositionY() + 3);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertSame(seven, up.getTop());
    }

    @Test
    public void autoMovesPutAnAceUpAndJustTidyUpWaitsForAnAllMovableTableau() {
        start();
        // Auto moves are left at their start setting. The ace moving up by itself shows that
        // setting is on.
        newGame(0);
        Stack stock = stacks(Stack.Name.Stock).get(0), waste = stacks(Stack.Name.Waste).get(0);
        Stack tableau = stacks(Stack.Name.Tableau).get(6);
        Card ace = card(Card.Suit.Heart, 1);
        // The heart ace is moved to the last column. Any later drag then lets auto moves carry it
        // to a foundation.
        game().getStackOf(ace).removeCard(ace);
        put(tableau, ace);
        drag(stock.getTop(), waste);
        animate();
        assertEquals(Stack.Name.Foundation, game().getStackOf(ace).getName());

        // With just-tidy-up on, the spade ace stays on the dealt tableau after the drag.
        menu(R.id.action_just_tidy_up);
        assertTrue(storage().autoMovesJustTidyUp);
        Card ace2 = card(Card.Suit.Spade, 1);
        game().getStackOf(ace2).removeCard(ace2);
        put(tableau, ace2);
        drag(stock.getTop(), waste);
        animate();
        assertSame(tableau, game().getStackOf(ace2));

        // On a cleared table holding only the ace and a king, the next drag lets the tidy-up send
        // the ace to a foundation.
        clearTable();
        Card king = card(Card.Suit.Club, 13);
        put(stacks(Stack.Name.Tableau).get(0), ace2);
        put(stacks(Stack.Name.Tableau).get(1), king);
        frame();
        drag(king, stacks(Stack.Name.Tableau).get(2));
        animate();
        assertEquals(Stack.Name.Foundation, game().getStackOf(ace2).getName());

        // With auto moves off, no action is queued after a drag, even though a club ace lies on a
        // column.
        menu(R.id.action_auto_moves);
        assertFalse(storage().autoMoves);
        put(stacks(Stack.Name.Tableau).get(3), card(Card.Suit.Club, 1));
        drag(king, stacks(Stack.Name.Tableau).get(4));
        assertNull(game().getQueuedAction());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aVerticalGestureTakesTheCardBelowAlong() {
        start();
        newGame(0);
        clearTable();
        Stack from = stacks(Stack.Name.Tableau).get(0), to = stacks(Stack.Name.Tableau).get(1);
        Card eight = card(Card.Suit.Spade, 8), seven = card(Card.Suit.Heart, 7);
        put(from, eight);
        put(from, seven);
        put(to, card(Card.Suit.Diamond, 9));
        frame();

        Table.CardDrawable top = table().getCardMap().get(seven);
        float x = top.getScreenPositionX() + 3, y = top.getScreenPositionY() + 3;
        float[] at = centre(to);
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Moving 25 units straight up before going sideways makes the gesture take the eight below
        // along, so two cards are dragged.
        touch(MotionEvent.ACTION_MOVE, x, y - 25);
        assertEquals(2, table().draggedCards.size());
        touch(MotionEvent.ACTION_MOVE, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
        // Both cards land on the target column, with the eight under the seven.
        assertSame(to, game().getStackOf(eight));
        assertSame(seven, to.getTop());
    }

    @Test
    public void spiderTakesAFullSuitOffAndCanfieldFillsAnEmptyColumnAnimated() {
        start();
        newGame(13);
        clearTable();
        Stack column = stacks(Stack.Name.Tableau).get(0);
        // Lays spades from king down to two on the first column, so dropping the ace completes the
        // suit.
        for (int value = 13; value >= 2; value--)
            put(column, card(Card.Suit.Spade, value));
        put(stacks(Stack.Name.Tableau).get(1), card(Card.Suit.Spade, 1));
        frame();
        drag(card(Card.Suit.Spade, 1), column);
        // The thirteen cards stay on the column until the animation runs. They then leave it for
        // the first waste stack.
        assertEquals(13, column.getCards().size());
        animate();
        assertEquals(0, column.getCards().size());
        assertEquals(13, stacks(Stack.Name.Waste).get(0).getCards().size());

        // In game 14, two columns are refilled with a nine and an eight. Dropping the eight onto
        // the nine empties its column and queues an action that fills that column from the top of
        // the first waste stack.
        newGame(14);
        Stack reserve = stacks(Stack.Name.Waste).get(0);
        Stack nine = stacks(Stack.Name.Tableau).get(0), eight = stacks(Stack.Name.Tableau).get(1);
        nine.clear();
        eight.clear();
        move(card(Card.Suit.Spade, 9), nine);
        move(card(Card.Suit.Heart, 8), eight);
        Card fill = reserve.getTop();
        frame();
        drag(card(Card.Suit.Heart, 8), nine);
        assertNotNull(game().getQueuedAction());
        animate();
        assertSame(fill, eight.getTop());

        // One undo reverts both the fill and the drag. The filled card goes back to the reserve
        // and the heart eight returns to its column.
        menu(R.id.action_undo);
        assertSame(fill, reserve.getTop());
        assertEquals(Card.Suit.Heart, eight.getTop().getSuit());
    }
}
