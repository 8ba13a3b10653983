/*
 * Sets up and scores a one-deck game where all four foundations start at the rank of the first
 * shuffled card and build upward by suit, wrapping from King to Ace. initGame deals three
 * foundation starters, seven face-up rows of seven cards and seven empty one-card cells. It
 * records the starting rank in a field that getSpecificData and setSpecificData turn into text and
 * back. numberOfMoveableCards caps a same-suit run by the number of empty cells.
 * shouldMoveCardToFoundation, rate, filterUselessActions, gameOver and hasWon are the other hooks
 * it overrides from Game.
 */
package com.brarato.cards.game;

import com.brarato.cards.game.actions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Penguin extends Game {

    /**
     * Starting rank that every foundation and every tableau row receives as its specific starting
     * value; it is only meaningful after initGame or setSpecificData has set it.
     */
    int specificStartingValueOfFoundations;

    public Penguin(Random random) throws Game.NotAllCardsDealtException {
        super(random);
    }

    @Override
    public String getSpecificData() {
        return String.valueOf(specificStartingValueOfFoundations);
    }

    @Override
    public void setSpecificData(String specifics) {
        // Integer.valueOf throws NumberFormatException if the text is not a decimal number, so the
        // text should come from getSpecificData.
        specificStartingValueOfFoundations = Integer.valueOf(specifics);
    }

    @Override
    public boolean shouldMoveCardToFoundation(Card c) {
        int cardValue = c.value;
        int twoBelow = cardValue - 2;
        boolean shouldMove = true;

        // Cards of rank 1 or 2 always go up. Any other card moves only if both foundations of the
        // other colour have reached at least two below it, e.g. a 7 of hearts needs black tops of
        // 5 or more. Ranks are compared plainly, ignoring wrap.
        if (twoBelow >= 1) {
            // count foundations of the other colour that are at least two below the card
            int otherSuitWithValueFound = 0;
            for (Stack s : stacks) {
                if (s.getName() == Stack.Name.Foundation) {
                    Card top = s.getTop();
                    if (top != null) {
                        Card.Suit suit = top.suit;
                        // For a black card, a black top hits continue and skips the rest of the
                        // loop body; only a top of the other colour breaks out of the switch to
                        // reach the value check. Red cards mirror this.
                        switch (c.suit) {
                            case Spade:
                            case Club:
                                if (suit != Card.Suit.Spade && suit != Card.Suit.Club) {
                                    break;
                                }
                                continue;
                            case Heart:
                            case Diamond:
                                if (suit != Card.Suit.Heart && suit != Card.Suit.Diamond) {
                                    break;
                                }
                                continue;
                        }

                        if (top.value >= twoBelow) {
                            otherSuitWithValueFound++;
                        }
                    }
                }

            }

            // Empty foundations are never counted, so an empty foundation of the other colour
            // blocks the move.
            if (otherSuitWithValueFound != 2) {
                shouldMove = false;
            }
        }
        return shouldMove;
    }

    @Override
    protected void initGame() throws NotAllCardsDealtException {
        List<Card> allcards = shuffledCards();
        List<Card> cards = new ArrayList<Card>();

        // use a copy of the cards
        cards.addAll(allcards);

        // The first card is only read here, not removed, so it stays at index 0 and becomes the
        // bottom card of the first tableau row; foundation 0 therefore starts empty.
        Card firstCard = cards.get(0);
        specificStartingValueOfFoundations = firstCard.value;

        for (int i = 0; i < 4; i++) {
            Stack target = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
            target.addConstraint(new Constraint(Constraint.Type.OneHigher));
            target.addConstraint(new Constraint(Constraint.Type.SameSuit));
            target.addConstraint(new Constraint(Constraint.Type.StartWithSpecificValue));
            target.setSpecificStartingValue(specificStartingValueOfFoundations);
            target.setWrapping(true);
            stacks.add(target);
            layout.addStack(target, (i % 2) + 7, i / 2);

            // Foundations 1 to 3 each take the next card of the same rank; from 52 cards this
            // leaves 49, exactly seven rows of seven.
            if (i > 0) {
                // put card in foundations with matching value
                for (int n = 1; n < cards.size(); n++) {
                    Card other = cards.get(n);
                    if (other.value == firstCard.value) {
                        other.revealed = true;
                        target.addCard(other);
                        // Breaking right after the removal keeps the index loop from reading the
                        // changed list any further.
                        cards.remove(other);
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < 7; i++) {
            Stack row = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
            row.addConstraint(new Constraint(Constraint.Type.OneLower));
            row.addConstraint(new Constraint(Constraint.Type.SameSuit));
            // no constraint for revealing new card
            row.addConstraint(new Constraint(Constraint.Type.StartWithOneBelowSpecificValue));
            row.setSpecificStartingValue(specificStartingValueOfFoundations);
            row.setWrapping(true);
            row.addConstraint(new Constraint(Constraint.Type.AllowsMultiSelect));
            row.addConstraint(new Constraint(Constraint.Type.AllowsMultipleCards));

            stacks.add(row);
            layout.addStack(row, i, 1);

            // remove(0) deals in list order, and every tableau card is face up, which lets the
            // revealed check in numberOfTheoreticallyMoveableCards pass.
            for (int n = 0; n < 7; n++) {
                Card c = cards.remove(0);
                c.revealed = true;
                row.addCard(c);
            }
        }


        // These seven stacks take one card each and act as free cells; numberOfMoveableCards
        // counts the empty ones.
        for (int i = 0; i < 7; i++) {
            Stack row = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
            row.addConstraint(new Constraint(Constraint.Type.OnlyOneCard));

            stacks.add(row);
            layout.addStack(row, i, 0);
        }

        if (cards.size() != 0) throw new NotAllCardsDealtException();
    }

    @Override
    public int numberOfMoveableCards(Stack s) {
        // Each empty one-card cell adds one to the cap, e.g. three empty cells and a five-card run
        // give min(4, 5) = 4.
        int numOfCards = numberOfTheoreticallyMoveableCards(s);
        int max = 1;
        for (Stack otherStack : stacks) {
            if (!otherStack.hasConstraint(Constraint.Type.OnlyOneCard)) continue;
            if (otherStack.getTop() == null) max++;
        }
        return Math.min(max, numOfCards);
    }

    /**
     * Counts the same-suit run on top of the stack, walking downward from the top card. Each card
     * underneath must be one higher than the card above it, and on a wrapping stack an Ace may sit
     * under a King. For Q, K, A of one suit, read from the top, this gives 3.
     */
    private int numberOfTheoreticallyMoveableCards(Stack s) {
        int number = 0;

        if (s.getTop() == null || s.getTop().revealed || s.hasConstraint(Constraint.Type.OnlyServe)) {
            List<Card> cards = s.getCards();
            if (cards.size() > 0) number = 1;
            if (cards.size() > 1 && s.hasConstraint(Constraint.Type.AllowsMultiSelect)) {

                Card.Suit previousSuit = cards.get(cards.size() - 1).getSuit();
                int previousValue = cards.get(cards.size() - 1).getValue();
                for (int i = cards.size() - 2; i >= 0; --i) {
                    Card card = cards.get(i);
                    // A suit change ends the run just as a value mismatch does; both leave number
                    // at the cards counted so far.
                    if (card.suit == previousSuit) {
                        if (s.wrapping) {
                            if (previousValue == 13) {
                                if (card.value != 1) {
                                    return number;
                                }
                            } else if (card.value != previousValue + 1) {
                                return number;
                            }
                        } else {
                            if (card.value != previousValue + 1) {
                                return number;
                            }
                        }

                        previousSuit = card.getSuit();
                        previousValue = card.getValue();
                        number++;
                    } else {
                        break;
                    }
                }
            }
        }
        return number;
    }

    @Override
    public long rate() {
        // how many cards are in the foundations?
        long rating = 0;
        // Only foundation cards score, ten each, so right after the deal the three starters rate
        // 30.
        for (Stack stack : stacks) {
            switch (stack.getName()) {
                case Foundation:
                    rating += (stack.getCards().size() * 10);
                    break;
            }
        }
        return rating;
    }

    @Override
    List<Action> filterUselessActions(List<Action> actions) {
        // Removes entries in place and steps i back so the item shifted into slot i is checked
        // next; the caller's list itself is changed and returned.
        for (int i = 0; i < actions.size(); ++i) {
            Action a = actions.get(i);
            boolean delete = false;

            // moving from one spot to another spot which only accepts the ace => that's useless
            if (a.getSourceStack().hasConstraint(Constraint.Type.StartWithAce) &&
                    a.getTargetStack().hasConstraint(Constraint.Type.StartWithAce)) {
                delete = true;
            }

            // moving a single card to an empty stack other than a foundation => useless, only if it's not the serving stack itself
            if (a.getSourceStack().getCards().size() == 1 && a.getTargetStack().getCards().size() == 0 && a.getTargetStack().getName() != Stack.Name.Foundation) {
                // A source stack that is not a serving stack keeps this deletion; a serving stack
                // may still empty itself onto a blank row or cell.
                if (!a.getSourceStack().hasConstraint(Constraint.Type.OnlyServe)) {
                    delete = true;
                }
            }

            // a target stack for aces only, but a later action moves the same card to such a stack as well:
            // keep only the later one
            if (a.getTargetStack().hasConstraint(Constraint.Type.StartWithAce)) {
                // Only later actions are compared, by card identity, so among several such moves
                // of one card the last one survives.
                for (int j = i + 1; j < actions.size(); ++j) {
                    Action b = actions.get(j);
                    if (a.getCard() == b.getCard()) {
                        if (b.getTargetStack().hasConstraint(Constraint.Type.StartWithAce)) {
                            delete = true;
                            break;
                        }
                    }
                }
            }

            if (delete) {
                actions.remove(i);
                i--;
            }
        }

        return actions;
    }

    @Override
    public boolean gameOver() {
        // The game ends as soon as no allowed move is found, even if cards remain outside the
        // foundations.
        return generateAllowedActions().size() == 0;
    }

    @Override
    public boolean hasWon() {
        // Won once every tableau row and cell is empty; foundation contents are not checked.
        for (final Stack current : stacks) {

            // foundations may keep their cards
            if (current.getName() == Stack.Name.Foundation) {
                continue;
            }

            if (current.getCards().size() > 0) return false;
        }
        return true;
    }
}
