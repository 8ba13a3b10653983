/*
 * Two-deck variant built on Klondike: initGame deals 104 cards into 8 foundations, 9 tableau
 * columns, a face-down reserve and a waste that refills the reserve. shouldMoveCardToFoundation
 * limits auto moves so that a card reaches a foundation only when the other colour's foundations
 * are high enough.
 */
package com.brarato.cards.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Gargantua extends Klondike {
    public Gargantua(Random random) throws NotAllCardsDealtException {
        super(random);
    }

    /**
     * Cards of value 1 or 2 always qualify. Otherwise all four foundations of the opposite colour
     * (two decks give four per colour) must have a top card of at least value minus 2. For
     * example, a red 5 moves only when four black foundations show 3 or higher; empty foundations
     * count as not high enough.
     */
    @Override
    public boolean shouldMoveCardToFoundation(Card card) {
        int targetValue = card.value - 2;
        if (targetValue < 1)
            return true;
        // count foundations of the other colour that are already high enough
        int numFoundation = 0;
        for(Stack s : stacks)
        {
            if (s.getName() == Stack.Name.Foundation)
            {
                Card foundationCard = s.getTop();
                if (foundationCard == null) continue;
                Card.Suit foundationSuit = foundationCard.suit;
                // Same-colour foundations are skipped with continue; opposite colours break out of
                // the switch to be counted.
                switch(card.suit) {
                    case Spade:
                    case Club:
                        if (foundationSuit != Card.Suit.Spade &&
                                foundationSuit != Card.Suit.Club)
                            break;
                        else continue;
                    case Heart:
                    case Diamond:
                        if (foundationSuit != Card.Suit.Heart &&
                                foundationSuit != Card.Suit.Diamond)
                            break;
                        else continue;
                }
                if (foundationCard.value >= targetValue)
                    ++numFoundation;
            }
        }
        return numFoundation == 4;
    }

    @Override
    protected void initGame() throws NotAllCardsDealtException {
        // Deals from a copy so the shared cards list still holds every card for id lookups.
        List<Card> allcards = shuffledCardsTwoDecks();
        List<Card> cards = new ArrayList<>();
        cards.addAll(allcards);

        for(int i = 0; i < 8; ++i)
        {
            Stack stack = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
            stack.addConstraint(new Constraint(Constraint.Type.OneHigher));
            stack.addConstraint(new Constraint(Constraint.Type.SameSuit));
            stack.addConstraint(new Constraint(Constraint.Type.StartWithAce));
            stacks.add(stack);
            layout.addStack(stack, i, 0);
        }

        // Column i gets i + 1 cards with only the last face up, so the nine columns hold 45 cards
        // in total.
        for(int i = 0; i < 9; ++i) {
            Stack row = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
            row.addConstraint(new Constraint(Constraint.Type.OneLower));
            row.addConstraint(new Constraint(Constraint.Type.DifferentColor));
            row.addConstraint(new Constraint(Constraint.Type.RevealsNewTop));
            row.addConstraint(new Constraint(Constraint.Type.StartWithKing));
            row.addConstraint(new Constraint(Constraint.Type.AllowsMultiSelect));
            row.addConstraint(new Constraint(Constraint.Type.AllowsMultipleCards));
            stacks.add(row);
            layout.addStack(row, i + 1, 1);
            for(int j = 0; j < i+1; ++j) {
                Card card = cards.remove(0);
                card.revealed = j == i;
                row.addCard(card);
            }
        }

        // Reserve cards can only be served from, and the reserve accepts the waste back when it is
        // empty.
        Stack reserve = new Stack(Stack.Type.ShowNone, Stack.Name.Reserve);
        reserve.addConstraint(new Constraint(Constraint.Type.OnlyServe));
        reserve.addConstraint(new Constraint(Constraint.Type.Replenishable));
        reserve.addDecoration(Stack.Decoration.MarkIfReplenishLeft);
        stacks.add(reserve);
        layout.addStack(reserve,10, 0);

        // The 59 cards left after the tableau deal all go to the reserve.
        for(Card card : cards) {
            reserve.addCard(card);
        }

        cards.clear();

        Stack deposit = new Stack(Stack.Type.ShowTop, Stack.Name.Waste);
        deposit.addConstraint(new Constraint(Constraint.Type.OnlyServed));
        deposit.addConstraint(new Constraint(Constraint.Type.Replenishes));
        stacks.add(deposit);
        layout.addStack(deposit,9,0);

        if (cards.size() != 0)
            throw new NotAllCardsDealtException();
    }
}
