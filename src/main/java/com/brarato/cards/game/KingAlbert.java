/*
 * Deals every card face up into four foundations, nine tableau stacks holding nine down to one
 * card, and seven reserves of one card each; it throws NotAllCardsDealtException if any card is
 * left over. Foundations are recognised everywhere by their StartWithAce constraint, not by name.
 * Each stack offers at most its top card, and rate makes no distinction between states.
 * shouldMoveCardToFoundation judges a foundation move by how far the opposite-colour foundations
 * have progressed.
 */
package com.brarato.cards.game;

import com.brarato.cards.game.actions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KingAlbert extends Game {

	public KingAlbert(Random rng) throws NotAllCardsDealtException {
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
			layout.addStack(s, i+4, 0);
		}

		/** fill tableau */
		for (int row = 0; row < 9; row++) {
			Stack tab = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
			tab.addConstraint(new Constraint(Constraint.Type.OneLower));
			tab.addConstraint(new Constraint(Constraint.Type.DifferentColor));
			stacks.add(tab);
			layout.addStack(tab, row+3, 1);
			for (int i = 0; i < 9-row; i++) {
				cards.get(0).revealed = true;
				tab.addCard (cards.remove(0));
			}
		}
		/** create reserve */
		for (int i = 0; i < 7; i++) {
			Stack rep = new Stack(Stack.Type.ShowNone, Stack.Name.Reserve);
			rep.addConstraint(new Constraint(Constraint.Type.AcceptNone));
			rep.addDecoration(Stack.Decoration.MarkIfEmpty);
			stacks.add(rep);
			cards.get(0).revealed = true;
			rep.addCard(cards.remove(0));
			layout.addStack(rep, i%2, i/2);
		}

		if (cards.size() != 0) {
			throw new NotAllCardsDealtException();
		}
	}
	
	public int numberOfMoveableCards(Stack stack) {
		List<Card> cards = stack.getCards();

		int number = 0;
		if (cards.size() > 0) {
			number = 1;
		}

		// An empty stack returns 0. Otherwise the result is 1, dropped to 0 when the top card is
		// hidden on a stack that does not only serve. A run of several cards is never counted.
		if (cards.size() < 1) {
			return number;
		}

		if (stack.getTop().revealed == false && stack.hasConstraint(Constraint.Type.OnlyServe) == false) {
			number = 0;
		}

		return number;
	}

	public long rate() {
		// Every state rates 0.
		return 0;
	}
	
	@Override
	List<Action> filterUselessActions(List<Action> actions) {
		Action action;
		for (int i = 0; i < actions.size(); i++) {
			action = actions.get(i);
			boolean delete = false;

			// delete action if both stacks are foundations
			if (action.getSourceStack().hasConstraint(Constraint.Type.StartWithAce) && action.getTargetStack().hasConstraint(Constraint.Type.StartWithAce)) {
				delete = true;
			} 

			// delete action if we don't accomplish anything
			if (action.getSourceStack().getCards().size() == 1 && action.getTargetStack().getCards().size() == 0 && !action.getTargetStack().hasConstraint(Constraint.Type.StartWithAce) && action.getSourceStack().hasConstraint(Constraint.Type.OnlyServe) == false) {
				delete = true;
			} 

			// delete if a later action moves the same card to a foundation
			if (action.getTargetStack().hasConstraint(Constraint.Type.StartWithAce)) {
				for (int j = i + 1; j < actions.size(); j++) {
					Action second = actions.get(j);
					if (action.getCard() == second.getCard() && second.getTargetStack().hasConstraint(Constraint.Type.StartWithAce)) {
						delete = true;
						break;
					}
				}

			}

			if (delete == true) {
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
		// For an ace or a two, twoBelow is below 1, so the move is judged safe without any check.
		int twoBelow = cardValue - 2;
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
								// This continue resumes the stack loop, which skips foundations
								// whose top card has the moved card's colour.
								if (tempSuit == Card.Suit.Spade || tempSuit == Card.Suit.Club) {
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
			// The move is safe only when exactly two opposite-colour foundations have reached
			// twoBelow. A 5 of hearts passes with black tops of the 3 of spades and the 4 of
			// clubs; with only the 3 of spades it fails.
			if (otherSuitWithValueFound != 2) {
				superSafeMove = false;
			}
		}
		return superSafeMove;
	}

	@Override
	public boolean gameOver() {
		// The game is over when no action is left, whether it was won or not.
		return generateAllowedActions().size() == 0;
	}

	@Override
	public boolean hasWon() {
		for (Stack stack : stacks) {
			// The game is won when every stack without StartWithAce, tableau and reserves alike,
			// is empty.
			if (stack.hasConstraint(Constraint.Type.StartWithAce) == false && stack.getCards().size() > 0) {
				return false;
			}
		}
		return true;
	}
}
