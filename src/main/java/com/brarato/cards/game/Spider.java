/*
 * Sets up and plays a two-deck game on ten tableau rows that build down, with the remaining cards
 * in a talon that deals one card to each row. initGame stores the rows, talon and waste in fields
 * that generateTalonAction, generateAllowedActions and update read, so it has to run before them.
 * update watches for a full Ace-to-King run of one suit and queues a move of those thirteen cards
 * to the waste, which is why hasWon only needs every other stack empty. rate and
 * numberOfMoveableCards guide the move search.
 */
package com.brarato.cards.game;

import com.brarato.cards.game.actions.Action;
import com.brarato.cards.game.actions.MultiAction;
import com.brarato.cards.game.actions.TalonAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Spider extends Klondike {
    /**
     * The ten tableau rows in deal order, built anew by each initGame and handed whole to each
     * TalonAction.
     */
    List<Stack> tableaus;
    Stack talon;
    Stack waste;

    public Spider(Random random) throws Game.NotAllCardsDealtException {
        super(random);
    }

    @Override
    public boolean shouldMoveCardToFoundation(Card c) {
        return true;
    }

    @Override
    public long rate() {
        long rating = 0;
        for (Stack stack : stacks) {
            switch (stack.getName()) {
                case Talon:
                case Waste:
                    // Cards still in the talon or already in the waste add 20 each, movable
                    // tableau cards 10 each, and each empty row 1000.
                    rating += (stack.getCards().size() * 20);
                    break;
                case Tableau:
                    rating += (stack.getMoveableCards().size() * 10);
                    rating += stack.getTop() == null ? 1000 : 0;
                    break;
            }
        }
        return rating;
    }

    @Override
    protected void initGame() throws NotAllCardsDealtException {
        tableaus = new ArrayList<Stack>();
        List<Card> allcards = shuffledCardsTwoDecks();
        List<Card> cards = new ArrayList<Card>();

        // use a copy of the cards
        cards.addAll(allcards);

        for (int i = 0; i < 10; i++) {
            Stack row = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
            row.addConstraint(new Constraint(Constraint.Type.OneLower));
            row.addConstraint(new Constraint(Constraint.Type.RevealsNewTop));

            row.addConstraint(new Constraint(Constraint.Type.AllowsMultiSelect));
            row.addConstraint(new Constraint(Constraint.Type.AllowsMultipleCards));

            stacks.add(row);
            layout.addStack(row, i, 0);

            // The first four rows get six cards and the other six rows get five, 54 in all; only
            // the last card dealt to a row is face up.
            int num = 6;
            if (i > 3) num = 5;
            for (int n = 0; n < num; n++) {
                Card c = cards.remove(0);
                c.revealed = (n == num - 1);
                row.addCard(c);
            }
            tableaus.add(row);
        }

        Stack talonStack = new Stack(Stack.Type.ShowNone, Stack.Name.Talon);
        talonStack.addConstraint(new Constraint(Constraint.Type.OnlyServe));
        talonStack.addConstraint(new Constraint(Constraint.Type.Replenishable));
        talonStack.addConstraint(new Constraint(Constraint.Type.DealOneToEach));
        stacks.add(talonStack);
        layout.addStack(talonStack, 10, 3);
        talon = talonStack;
        talon.addDecoration(Stack.Decoration.MarkIfEmpty);

        // Whatever is left after the deal becomes the face-down talon.
        for (Card c : cards) {
            talonStack.addCard(c);
        }
        cards.clear();

        // add waste stack
        Stack wasteStack = new Stack(Stack.Type.ShowTop, Stack.Name.Waste);
        wasteStack.addConstraint(new Constraint(Constraint.Type.AcceptNone));
        stacks.add(wasteStack);
        layout.addStack(wasteStack, 10, 2);
        waste = wasteStack;

        if (cards.size() != 0) throw new NotAllCardsDealtException();
    }

    @Override
    public TalonAction generateTalonAction() {
        TalonAction action = null;
        // No deal comes from an empty talon, and none while an empty row exists alongside a row of
        // more than two cards, e.g. one empty row plus a three-card row blocks it. If every row
        // holds two cards or fewer, the deal is offered.
        if (talon.getCards().size() != 0) {
            boolean hasEmptyTab = false;
            boolean hasTabWithMoreThanTwoCards = false;
            for (Stack s : tableaus) {
                if (s.getTop() == null) hasEmptyTab = true;
                if (s.getCards().size() > 2) {
                    hasTabWithMoreThanTwoCards = true;
                }
            }

            if (!hasEmptyTab || !hasTabWithMoreThanTwoCards) {
                action = new TalonAction(talon, tableaus);
            }
        }
        return action;
    }

    @Override
    public boolean hasWon() {
        for (final Stack current : stacks) {

            // the waste stack may keep its cards
            if (current.getName() == Stack.Name.Waste) {
                continue;
            }

            if (current.getCards().size() > 0) return false;
        }
        return true;
    }

    @Override
    public int numberOfMoveableCards(Stack s) {
        int number = 0;

        if (s.getTop() == null || s.getTop().revealed || s.hasConstraint(Constraint.Type.OnlyServe)) {

            // The waste never offers cards to move.
            if (s.getName() == Stack.Name.Waste) return number;

            List<Card> cards = s.getCards();
            if (cards.size() > 0) number = 1;
            if (cards.size() > 1 && s.hasConstraint(Constraint.Type.AllowsMultiSelect)) {

                Card.Suit previousSuit = cards.get(cards.size() - 1).getSuit();
                int previousValue = cards.get(cards.size() - 1).getValue();

                for (int i = cards.size() - 2; i >= 0; --i) {
                    Card card = cards.get(i);
                    // The run grows downward while each card is face up, one higher than the card
                    // above and of the top card's suit; previousSuit is never reassigned, so every
                    // card is compared with the top. There is no wrap, e.g. 4, 5, 6 of one suit
                    // from the top give 3.
                    if (!card.revealed || card.value != previousValue + 1 || previousSuit != card.getSuit()) {
                        return number;
                    }

                    previousValue = card.getValue();
                    number++;
                }

            }
        }
        return number;
    }

    @Override
    List<Action> generateAllowedActions() {
        List<Action> actions = super.generateAllowedActions();

        // the talon action goes to the end of the list
        Action talonAction = generateTalonAction();
        if (talonAction != null) {
            actions.add(talonAction);
        }

        return actions;
    }

    @Override
    public Action update() {
        // Looks only when nothing is queued, so a pending action is not replaced; the method
        // returns null on every path and hands its result through queuedAction.
        if (queuedAction == null) {
            for (Stack stack : stacks) {
                if (stack.getName() != Stack.Name.Tableau) continue;
                List<Card> cards = stack.getCards();
                // A complete run needs 13 cards, which also makes getTop non-null below.
                if (cards.size() < 13) continue;

                Card.Suit commonSuit = stack.getTop().getSuit();
                int value = stack.getTop().getValue();
                if (value == 1) {
                    boolean abort = false;
                    // Starting from an Ace on top, each card below must be exactly one higher and
                    // of the same suit; reaching a King stops the walk, so exactly the top 13
                    // cards, Ace to King, are checked.
                    for (int i = cards.size() - 2; i >= 0; --i) {
                        Card c = cards.get(i);
                        if (c.value - value != 1) {     // only consecutive cards
                            abort = true;
                            break;
                        }
                        if (c.suit != commonSuit) {
                            abort = true;
                            break;
                        }
                        value = c.value;
                        if (value == 13) {
                            break;
                        }
                    }

                    if (!abort) {
                        // we have a complete suit, remove it
                        MultiAction action = new MultiAction(13, stack, waste);
                        action.animated = true;
                        queuedAction = action;
                        return null;
                    }
                }
            }
        }

        return null;
    }
}
