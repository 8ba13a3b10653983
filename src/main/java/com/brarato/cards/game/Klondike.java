/*
 * Deals the layout: four foundations, seven tableau stacks where stack n holds n+1 cards with only
 * the last face up, a stock holding the remaining cards, and an empty waste stack. Tableau stacks
 * carry OneLower, DifferentColor, RevealsNewTop, StartWithKing and the two multi-card constraints,
 * so numberOfMoveableCards counts whole runs on them. rate rewards foundation progress, tableau
 * size and movable runs. filterUselessActions removes moves that leave the position unchanged or
 * that are duplicated later. shouldMoveCardToFoundation applies a two-below test against the
 * opposite-colour foundations.
 */
package com.brarato.cards.game;

import com.brarato.cards.game.actions.Action;
import com.brarato.cards.game.actions.MultiAction;
import com.brarato.cards.game.actions.ReplenishAction;
import com.brarato.cards.game.actions.TalonAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Klondike extends Game {

	public Klondike(Random rng) throws NotAllCardsDealtException {
		super(rng);
	}

	@Override
	protected void initGame() throws NotAllCardsDealtException {
		List<Card> allcards = shuffledCards();
		List<Card> cards = new ArrayList<Card>();
		cards.addAll(allcards);

		/** create foundations */
		for (int i = 0; i < 4; i++) {
			Stack s = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
			s.addConstraint(new Constraint(Constraint.Type.OneHigher));
			s.addConstraint(new Constraint(Constraint.Type.SameSuit));
			s.addConstraint(new Constraint(Constraint.Type.StartWithAce));
			stacks.add(s);
			// The foundations fill grid columns 0 to 3 of row 0.
			layout.addStack(s, i, 0);
		}

		/** fill tableau */
		for (int row = 0; row < 7; row++) {
			Stack tab = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
			tab.addConstraint(new Constraint(Constraint.Type.OneLower));
			tab.addConstraint(new Constraint(Constraint.Type.DifferentColor));
			tab.addConstraint(new Constraint(Constraint.Type.RevealsNewTop));
			tab.addConstraint(new Constraint(Constraint.Type.StartWithKing));
			tab.addConstraint(new Constraint(Constraint.Type.AllowsMultiSelect));
			tab.addConstraint(new Constraint(Constraint.Type.AllowsMultipleCards));

			stacks.add(tab);
			layout.addStack(tab, row, 1);
			// Stack row receives row+1 cards, and i == row reveals only the last one, so the
			// stacks hold 1 to 7 cards, 28 in total.
			for (int i = 0; i < row + 1; i++) {
				Card c = cards.get(0); 
				c.revealed = i == row;
				tab.addCard (cards.remove(0));
			}
		}

		/** create replenish stack and fill with left cards */
		Stack rep = new Stack(Stack.Type.ShowNone, Stack.Name.Stock);
		rep.addConstraint(new Constraint(Constraint.Type.OnlyServe));
		rep.addConstraint(new Constraint(Constraint.Type.Replenishable));
		rep.addDecoration(Stack.Decoration.MarkIfReplenishLeft);
		stacks.add(rep);
		layout.addStack(rep, 6, 0);
		// All cards left after the tableau go to the stock at column 6.
		for (Card c : cards) {
			rep.addCard(c);
		}
		cards.clear();

		/** create talon stack */
		Stack talon = new Stack(Stack.Type.ShowTop, Stack.Name.Waste);
		talon.addConstraint(new Constraint(Constraint.Type.OnlyServed));
		talon.addConstraint(new Constraint(Constraint.Type.Replenishes));
		stacks.add(talon);
		layout.addStack(talon, 5, 0);

		if (cards.size() != 0) {
			throw new NotAllCardsDealtException();
		}
	}
	
	public int numberOfMoveableCards(Stack stack) {
		int number = 0;
		// A hidden top card makes the stack immovable. The exception is an OnlyServe stack such as
		// the stock, whose face-down top still counts as one card.
		if (stack.getTop() != null && stack.getTop().revealed == false && stack.hasConstraint(Constraint.Type.OnlyServe) == false) {
			return number;
		}
		else {
			List<Card> cards = stack.getCards();
			if (cards.size() > 0) {
				number = 1;
			}
			// Only stacks with AllowsMultiSelect, which here means tableau stacks, count runs.
			// Walking back from the last card, each earlier card must be revealed, one higher and
			// of the opposite colour. With the 7 of clubs, 6 of hearts and 5 of spades as the last
			// three cards, the result is 3; a face-down card or a break in value or colour stops
			// the count.
			if (cards.size() > 1 && stack.hasConstraint(Constraint.Type.AllowsMultiSelect) == true) {
				Card.Suit lastSuit= cards.get(cards.size() - 1).getSuit();
				int lastValue = cards.get(cards.size() - 1).getValue();
				for (int i = cards.size() - 2; i >= 0; i--) {
					Card current = cards.get(i);
					if (current.revealed == true && current.value == lastValue + 1) {
						switch (current.getSuit()) {
							case Club:
							case Spade:
							if (lastSuit == Card.Suit.Heart || lastSuit == Card.Suit.Diamond) {
									lastSuit = current.getSuit();
									lastValue = current.getValue();

									number++;
								} else {
									return number;
								}
								break;
							case Heart:
							case Diamond:
								if (lastSuit == Card.Suit.Spade || lastSuit == Card.Suit.Club) {
									lastSuit = current.getSuit();
									lastValue = current.getValue();
									number++;
								} else {
									return number;
								}
								break;
						}
					} else {
						return number;
					}
				}
			}
		}
		return number;
	}
	
	@Override
	public long rate() {
		long rating = 0;
		for (Stack stack : stacks) {
			switch (stack.getName()) {
				case Foundation:
					// Each foundation card is worth 20, each tableau card 5, and each movable
					// tableau card 10 more. A 3-card foundation plus a 4-card tableau whose last
					// two cards form a run scores 60 + 20 + 20 = 100.
					rating += stack.getCards().size() * 20;
					break;
				case Tableau:
					rating += stack.getCards().size() * 5 + numberOfMoveableCards(stack) * 10;
					break;
			}
		}
		return rating;
	}
	
	@Override
	List<Action> filterUselessActions(List<Action> actions) {
		Action action;
		for (int i = 0; i < actions.size(); i++) {
			action = actions.get(i);
			// Stock and talon actions are never pruned; the class check is exact, so subclasses go
			// through the rules below.
			if (action.getClass().equals(ReplenishAction.class) || action.getClass().equals(TalonAction.class)) {
				continue;
			}

			boolean delete = false;

			// delete if both stacks are foundations
			if (action.getSourceStack().getName() == Stack.Name.Foundation && action.getTargetStack().getName() == Stack.Name.Foundation) {
				delete = true;
			} 

			// delete action if we don't accomplish anything
			if (action.getSourceStack().getCards().size() == 1 && action.getTargetStack().getCards().size() == 0 && action.getTargetStack().getName() != Stack.Name.Foundation && action.getSourceStack().hasConstraint(Constraint.Type.OnlyServe) == false) {
				delete = true;
			} 

			// delete if a later action moves the same card to a foundation
			if (delete == false && action.getTargetStack().getName() == Stack.Name.Foundation) {
				for (int j = i + 1; j < actions.size(); j++) {
					Action second = actions.get(j);
					if (second.getClass().equals(MultiAction.class)) continue;
					if (action.getCard() == second.getCard() && second.getTargetStack().getName() == Stack.Name.Foundation) {
						delete = true;
						break;
					}
				}
			}

			if (delete == true) {
				// Decrementing i makes the loop revisit the index that now holds the following
				// action.
				actions.remove(i);
				i--;
			}
		}
		return actions;
	}

	@Override
	public boolean shouldMoveCardToFoundation(Card item) {
		int cardValue = item.value;
		boolean superSafeMove = true;
		int twoBelow = cardValue - 2;
		// Aces and twos always pass. A higher card needs exactly two opposite-colour foundations
		// whose top is at least two below it, so a 6 of spades needs red tops of 4 or more on two
		// foundations.
		if (twoBelow >= 1) {
			int otherSuitWithValueFound = 0;
			for (Stack tempDeck: stacks) {
				if (tempDeck.getName() == Stack.Name.Foundation) {
					Card temp = tempDeck.getTop();
					if (temp != null) {
						Card.Suit tempSuit = temp.suit;
						// make sure we're looking at other suits than the moved cards suit
						switch (item.suit) {
							case Spade:
							case Club:
								if (tempSuit == Card.Suit.Spade || tempSuit == Card.Suit.Club) {
									// This continue moves on to the next stack, so foundations of
									// the moved card's colour are ignored.
									continue;
								}
								break;
							case Diamond:
							case Heart:
								if (tempSuit == Card.Suit.Heart || tempSuit == Card.Suit.Diamond) {
									continue;
								}
								break;
						}
						// check if the topcard of that foundation
						// is higher or equal to the current twoBelow
						if (temp.value >= twoBelow) {
							otherSuitWithValueFound++;
						}
					}
				}
			}
			if (otherSuitWithValueFound != 2) {
				superSafeMove = false;
			}
		}
		return superSafeMove;
	}

	@Override
	public boolean gameOver() {
		// Returns true once no action is allowed, whether or not the game was won.
		return generateAllowedActions().size() == 0;
	}

	@Override
	public boolean hasWon() {
		for (Stack stack : stacks) {
			// The game is won only when every non-foundation stack, stock and waste included, is
			// empty.
			if (stack.getName() != Stack.Name.Foundation && stack.getCards().size() > 0) {
				return false;
			}
		}
		return true;
	}
}
