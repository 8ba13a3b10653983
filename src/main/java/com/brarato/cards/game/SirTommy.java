/*
 * Sets up and scores a one-deck game in which every card starts in a single reserve with only its
 * top card shown. Cards are played one at a time onto four Ace-started foundations or onto four
 * holding rows that accept only served cards. It extends Klondike and overrides the deal, the
 * per-stack move count, the rating and the filter that prunes generated moves.
 * shouldMoveCardToFoundation puts no limit on foundation moves.
 */
package com.brarato.cards.game;

import com.brarato.cards.game.actions.Action;
import com.brarato.cards.game.actions.ReplenishAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SirTommy extends Klondike {

    public SirTommy(Random random) throws Game.NotAllCardsDealtException {
        super(random);
    }

    @Override
    public boolean shouldMoveCardToFoundation(Card c) {
        return true;
    }

    @Override
    protected void initGame() throws NotAllCardsDealtException {
        List<Card> allcards = shuffledCards();
        List<Card> cards = new ArrayList<Card>();

        // use a copy of the cards
        cards.addAll(allcards);

        for (int i = 0; i < 4; i++) {
            Stack foundation = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
            foundation.addConstraint(new Constraint(Constraint.Type.OneHigher));
            foundation.addConstraint(new Constraint(Constraint.Type.StartWithAce));
            stacks.add(foundation);
            layout.addStack(foundation, i, 0);
        }

        for (int i = 0; i < 4; i++) {
            Stack row = new Stack(Stack.Type.ShowTop, Stack.Name.Tableau);
            row.addConstraint(new Constraint(Constraint.Type.OnlyServed));

            stacks.add(row);
            layout.addStack(row, i, 1);
        }

        Stack reserve = new Stack(Stack.Type.ShowTop, Stack.Name.Reserve);
        reserve.addConstraint(new Constraint(Constraint.Type.OnlyServe));
        reserve.addConstraint(new Constraint(Constraint.Type.RevealsNewTop));
        stacks.add(reserve);
        layout.addStack(reserve, 4, 1);

        // The whole deck goes into the reserve, so only the last card added is turned face up;
        // getTop assumes the shuffled list is not empty.
        for (Card c : cards) {
            reserve.addCard(c);
        }
        reserve.getTop().revealed = true;

        cards.clear();

        if (cards.size() != 0) throw new NotAllCardsDealtException();
    }

    @Override
    public int numberOfMoveableCards(Stack s) {
        // Foundations and any other stack report 0, so nothing leaves a foundation; a non-empty
        // row or the reserve offers only its top card.
        int number = 0;
        if (s.getName() == Stack.Name.Tableau) {
            number = (s.getTop() != null) ? 1 : 0;
        } else if (s.getName() == Stack.Name.Reserve) {
            number = (s.getTop() != null) ? 1 : 0;
        }
        return number;
    }

    @Override
    public long rate() {
        long rating = 0;
        for (Stack stack : stacks) {
            switch (stack.getName()) {
                case Reserve:
                    // A King on top of the reserve or a row scores 100. Other rows score the rank
                    // of their bottom card, e.g. a row with 4 at the bottom and 9 on top adds 4.
                    // Each foundation card adds 10.
                    rating += (stack.getTop() != null) ? (stack.getTop().value == 13 ? 100 : 0) : 0;
                    break;
                case Tableau:
                    rating += (stack.getTop() != null) ? ((stack.getTop().value == 13) ? 100 : stack.getBottom().value) : 0;
                    break;
                case Foundation:
                    rating += (stack.getCards().size() * 10);
                    break;
            }
        }
        return rating;
    }

    @Override
    List<Action> filterUselessActions(List<Action> actions) {
        for (int i = 0; i < actions.size(); ++i) {
            Action a = actions.get(i);
            // Replenish actions are kept untouched and never compared with the others.
            if (a.getClass().equals(ReplenishAction.class)) continue;

            boolean delete = false;

            // moving from one foundation to another => never useful
            if (a.getSourceStack().getName() == Stack.Name.Foundation &&
                    a.getTargetStack().getName() == Stack.Name.Foundation) {
                delete = true;
            }

            // moving a single card to an empty stack other than a foundation => useless, only if it's not the serving stack itself
            if (a.getSourceStack().getCards().size() == 1 && a.getTargetStack().getCards().size() == 0 && a.getTargetStack().getName() != Stack.Name.Foundation) {
                if (!a.getSourceStack().hasConstraint(Constraint.Type.OnlyServe)) {
                    delete = true;
                }
            }

            // a foundation gets a card but there's another action, moving the same card to a foundation
            // => choose the other action instead
            if (!delete && a.getTargetStack().getName() == Stack.Name.Foundation) {
                for (int j = i + 1; j < actions.size(); ++j) {
                    Action b = actions.get(j);
                    if (a.getCard() == b.getCard()) {
                        if (b.getTargetStack().getName() == Stack.Name.Foundation) {
                            delete = true;
                            break;
                        }
                    }
                }
            }

            // a blank stack gets a card but there's another action, moving the same card to a blank stack as well
            // => choose the other action instead
            if (!delete && a.getTargetStack().getName() == Stack.Name.Tableau && a.getTargetStack().getTop() == null) {
                for (int j = i + 1; j < actions.size(); ++j) {
                    Action b = actions.get(j);
                    if (a.getCard() == b.getCard()) {
                        if (b.getTargetStack().getName() == Stack.Name.Tableau && b.getTargetStack().getTop() == null) {
                            delete = true;
                            break;
                        }
                    }
                }
            }

            // Stepping i back after the in-place removal makes the next pass read the action that
            // moved into slot i.
            if (delete) {
                actions.remove(i);
                i--;
            }
        }

        return actions;
    }
}
