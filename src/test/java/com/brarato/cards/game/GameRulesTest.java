/*
 * Checks, for each of the sixteen games in GAMES, that a seeded deal played for a while survives a
 * save and restore, and that undoing every move returns the dealt layout. The other tests each
 * build one position and check one rule: refused saves and card data, one animation at a time with
 * undo, the solver's filter keeping an opening foundation move, Penguin's empty-column rule, and a
 * replenish that is taken back. Games are built through their Random constructor, and save strings
 * are compared only after card ids are stripped.
 */
package com.brarato.cards.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brarato.cards.game.actions.Action;
import com.brarato.cards.game.actions.ReplenishAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The rules that saving, restoring and undoing rest on, for every game. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /**
     * Each class here needs a public constructor taking a Random, because deal builds games by
     * reflection.
     */
    private static final List<Class<? extends Game>> GAMES = Arrays.asList(Klondike.class, FortyThieves.class,
            FreeCell.class, KingAlbert.class, Gargantua.class, Yukon.class, Penguin.class, Alhambra.class,
            SirTommy.class, Batsford.class, EightOff.class, Bisley.class, BeleagueredCastle.class, Spider.class,
            Canfield.class, Golf.class);

    private static Game deal(Class<? extends Game> game) throws Exception {
        // The fixed seed gives the same deal of a type every time, so runs repeat.
        return game.getConstructor(Random.class).newInstance(new Random(5));
    }

    /** Card ids follow the order of the cards in the game, which a restore changes. */
    public static String withoutIds(String save) {
        // Strips each underscore with the digits after it, so "a_12b_3" becomes "ab".
        return save.replaceAll("_\\d+", "");
    }

    private static String undoAll(Game game) {
        while (!game.getUndoString().isEmpty()) {
            game.undoLastAction();
            // Saving after each undo also runs toSaveString on every intermediate state.
            game.toSaveString();
        }
        return withoutIds(game.toSaveString());
    }

    @Test
    public void everyGameComesBackFromItsSaveAndUndoTakesEveryKindOfMoveBack() throws Throwable {
        for (Class<? extends Game> type : GAMES) {
            Game game = deal(type);
            String dealt = withoutIds(game.toSaveString());
            Random player = new Random(5);
            // Forty turns, each one a move picked by a separately seeded player so the run
            // repeats.
            for (int i = 0; i < 40; i++) {
                List<Action> moves = game.generateAllowedActions();
                Action talon = game.generateTalonAction();
                // When a talon action exists, it is taken on about one turn in four (nextInt(4) ==
                // 0).
                if (talon != null && player.nextInt(4) == 0)
                    game.performAction(talon);
                else if (!moves.isEmpty())
                    game.performAction(moves.get(player.nextInt(moves.size())));
                // Performing each queued follow-up keeps the game from being saved in the middle
                // of a chain.
                while (game.getQueuedAction() != null)
                    game.performAction(game.getQueuedAction());
            }
            String save = game.toSaveString();

            Game restored = deal(type);
            // The restored game is handed the undo history as well, which lets it undo back past
            // the save.
            restored.fromSaveString(save, game.getUndoString());
            restored.setSpecificData(game.getSpecificData());
            assertEquals(type.getSimpleName(), withoutIds(save), withoutIds(restored.toSaveString()));
            assertEquals(type.getSimpleName(), game.getSpecificData(), restored.getSpecificData());
            // Undoing both games to the deal shows the undo history survives a save and a restore.
            assertEquals(type.getSimpleName(), dealt, undoAll(restored));
            assertEquals(type.getSimpleName(), dealt, undoAll(game));
        }
    }

    @Test
    public void aSaveOfAnotherGameOrWithBadCardsIsRefused() throws Throwable {
        Game klondike = deal(Klondike.class);
        String save = deal(Golf.class).toSaveString();
        try {
            // A Golf save has a different stack count, so Klondike refuses it and reports its own
            // size as expectedSize.
            klondike.fromSaveString(save, "");
            fail();
        } catch (Game.MismatchedSaveData e) {
            assertEquals(klondike.getStacks().size(), e.expectedSize);
        }
        try {
            new Card("+x");
            fail();
        } catch (Card.MismatchedCardData e) {
            assertEquals("+x", e.wrongData);
        }
    }

    @Test
    public void onlyOneMoveIsAnimatedAtATimeAndUndoWaitsForIt() throws Throwable {
        Game game = deal(Klondike.class);
        Action move = game.generateAllowedActions().get(0);
        game.performAction(move);
        Action next = game.generateAllowedActions().get(0);
        game.animateAction(next);
        try {
            // While next is still queued from the first animateAction, a second one throws.
            game.animateAction(next);
            fail();
        } catch (Game.TwoAnimationsExceptions expected) {
            assertNotNull(game.getQueuedAction());
        }
        game.undoLastAction();
        // The first undo leaves the performed move's card on its target stack.
        assertSame(move.getTargetStack(), game.getStackOf(move.getCard()));
        game.performAction(next);
        game.undoLastAction();
        // The second undo brings the move's card back to its source stack.
        game.undoLastAction();
        assertSame(move.getSourceStack(), game.getStackOf(move.getCard()));
    }

    @Test
    public void theSolverKeepsTheMoveOfALoneCardOntoAnEmptyFoundation() throws Throwable {
        for (Class<? extends Game> type : Arrays.asList(Klondike.class, FortyThieves.class, FreeCell.class,
                KingAlbert.class, Penguin.class, SirTommy.class, EightOff.class, Canfield.class)) {
            Game game = deal(type);
            Stack foundation = null, column = null;
            for (Stack stack : game.getStacks()) {
                // All stacks are emptied, and the last foundation and last tableau seen are kept.
                stack.clear();
                if (stack.getName() == Stack.Name.Foundation)
                    foundation = stack;
                else if (stack.getName() == Stack.Name.Tableau)
                    column = stack;
            }
            Card first = null;
            for (Card card : game.getCards()) {
                // A starting value of 0 is lifted to 1, so such a foundation wants an ace; the
                // last matching card is kept.
                if (card.getValue() == Math.max(1, foundation.getSpecificStartingValue()))
                    first = card;
            }
            first.setRevealed(true);
            column.addCard(first);
            boolean kept = false;
            for (Action move : game.filterUselessActions(game.generateAllowedActions()))
                kept |= move.getCard() == first && move.getTargetStack().getName() == Stack.Name.Foundation;
            assertTrue(type.getSimpleName(), kept);
        }
    }

    @Test
    public void anEmptyPenguinColumnTakesAKingWhenTheFoundationsStartWithAnAce() throws Throwable {
        Penguin game;
        int seed = 0;
        // Seeds run from 1 up until a deal's foundations start with 1.
        do game = new Penguin(new Random(++seed)); while (game.specificStartingValueOfFoundations != 1);
        Stack from = null, to = null;
        for (Stack stack : game.getStacks()) {
            stack.clear();
            if (stack.hasConstraint(Constraint.Type.StartWithOneBelowSpecificValue)) {
                // from ends as the next-to-last stack with this constraint and to as the last.
                from = to;
                to = stack;
            }
        }
        Card king = null;
        for (Card card : game.getCards()) {
            // The last card of value 13 is kept.
            if (card.getValue() == 13)
                king = card;
        }
        king.setRevealed(true);
        from.addCard(king);
        assertTrue(game.isActionValid(new Action(king, from, to)));
    }

    @Test
    public void aReplenishMadeWithItsCardTurnsTheWasteOverAndBack() throws Throwable {
        Game game = deal(Klondike.class);
        // Klondike's stacks: four foundations, seven columns, then the stock and the waste.
        Stack stock = game.getStacks().get(11), waste = game.getStacks().get(12);
        int cards = stock.getCards().size();
        // Each stock card goes to the waste one move at a time, until the stock is empty.
        while (stock.getTop() != null)
            game.performAction(new Action(stock.getTop(), stock, waste));
        ReplenishAction turn = new ReplenishAction(waste.getTop(), waste, stock);
        // Made with the waste's top card, the replenish turns the whole waste back into the stock.
        game.performAction(turn);
        assertEquals(cards, stock.getCards().size());
        assertEquals("RA-" + waste.getId() + "-" + stock.getId(), turn.toString());
        game.undoLastAction();
        // Undo brings every card back to the waste.
        assertEquals(cards, waste.getCards().size());
    }
}
