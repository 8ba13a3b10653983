/*
 * Sets up and scores a solitaire in which every card is dealt face up: the first shuffled card
 * seeds a single foundation, seven tableau stacks get five cards each, and the rest form a stock.
 * The foundation carries the AdjacentValues, KingAcceptsNone and AlsoServed constraints, and each
 * tableau stack carries AcceptNone. The game is over once no allowed action remains. Because
 * generateAllowedActions returns nothing after a win, clearing the tableau also ends the game.
 * rate feeds getScore, which the two display methods add to their text while the game is over and
 * not yet recorded.
 */
package com.brarato.cards.game;

import com.brarato.cards.game.actions.Action;
import com.brarato.cards.game.actions.MultiAction;
import com.brarato.cards.game.actions.ReplenishAction;
import com.brarato.cards.game.actions.TalonAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Golf extends Game {

	public Golf(Random rng) throws NotAllCardsDealtException {
		super(rng);
	}
	/**
	 * Until hasBeenRecorded is set, a finished game shows its score after the stored text: with
	 * displayData "Round" and a score of 4 this returns "Round 4".
	 */
	public String getSpecificDisplayData() {
		if (gameOver() && !hasBeenRecorded) {
			return this.displayData + " " + getScore();
		}
		return this.displayData;
	}
	/**
	 * Treats displayData2 as a running total, so "10" with a score of -3 gives "7";
	 * Integer.valueOf throws NumberFormatException if displayData2 is not a decimal integer.
	 */
	public String getSpecificDisplayData2() {
		if (gameOver() && !hasBeenRecorded) {
			return "" + (Integer.valueOf(displayData2) + getScore());
		}
		return this.displayData2;
	}

	@Override
	protected void initGame() throws NotAllCardsDealtException {
		List<Card> allcards = shuffledCards();
		List<Card> cards = new ArrayList<Card>();
		cards.addAll(allcards);
		Stack s = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
		s.addConstraint(new Constraint(Constraint.Type.AdjacentValues));
		s.addConstraint(new Constraint(Constraint.Type.KingAcceptsNone));
		s.addConstraint(new Constraint(Constraint.Type.AlsoServed));
		// The first shuffled card is turned face up and starts the foundation, which is placed at
		// grid column 7, row 1.
		cards.get(0).revealed = true;
		s.addCard(cards.remove(0));
		stacks.add(s);
		layout.addStack(s, 7, 1);
		/** fill tableau */
		for (int row = 0; row < 7; row++) {
			Stack tab = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
			tab.addConstraint(new Constraint(Constraint.Type.AcceptNone));
			stacks.add(tab);
			layout.addStack(tab, row, 0);
			for (int i = 0; i < 5; i++) {
				cards.get(0).revealed = true;
				tab.addCard (cards.remove(0));
			}
		}

		/** create replenish stack and fill with left cards */
		Stack rep = new Stack(Stack.Type.ShowNone, Stack.Name.Stock);
		rep.addConstraint(new Constraint(Constraint.Type.OnlyServe));
		stacks.add(rep);
		layout.addStack(rep, 7, 0);
		// Whatever is left after the foundation and tableau goes, in shuffled order, to the stock
		// at column 7, row 0.
		for (Card c : cards) {
			rep.addCard(c);
		}
		cards.clear();

		if (cards.size() != 0) {
			throw new NotAllCardsDealtException();
		}
	}
	
	public int numberOfMoveableCards(Stack stack) {
		int number = 0;
		// A tableau stack offers at most its top card, whatever lies below it.
		if (stack.getName() == Stack.Name.Tableau) {
			if (stack.getTop() != null) {
				number = 1;
			}
		} else {
			// A hidden top card blocks the stack, except on a stack that only serves, such as the
			// stock, which still reports one card.
			if (stack.getTop() != null && stack.getTop().revealed == false && stack.hasConstraint(Constraint.Type.OnlyServe) == false) {
				return number;
			}
			else {
				List<Card> cards = stack.getCards();
				if (cards.size() > 0) {
					number = 1;
				}
				// A run is counted starting from the last card in the list; each earlier card must
				// be revealed, exactly one higher and of the opposite colour, and the first break
				// returns the count so far. With the 5 of hearts last, the 6 of spades before it
				// and the 9 of clubs before that, the result is 2.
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
		}
		return number;
	}

	public int getScore() {
		// Narrows the long rating to an int for display.
		return (int)rate();
	}

	public boolean showScoreAtEnd() {
		return true;
	}

	/** lower values are better; negative once the tableau is cleared */
	@Override
	public long rate() {
		long rating = 0;
		long stockCards = 0;
		for (Stack stack : stacks) {
			switch (stack.getName()) {
				case Tableau:
					rating += stack.getCards().size();
					break;
				case Stock: 
				case Talon:
					stockCards += stack.getCards().size();
					break;
			}
		}
		// Only a cleared tableau gives a negative score, one point per card left in Stock or Talon
		// stacks: 0 tableau cards and 6 stock cards rate -6, while 3 tableau cards rate 3 whatever
		// the stock holds.
		if (rating == 0) {
			rating -= stockCards;
		}
		return rating;
	}
	
	@Override
	List<Action> filterUselessActions(List<Action> actions) {
		Action action;
		for (int i = 0; i < actions.size(); i++) {
			action = actions.get(i);
			// Stock-dealing actions are kept untouched; the check uses exact class equality, so
			// subclasses of these types go through the rules below.
			if (action.getClass().equals(ReplenishAction.class) || action.getClass().equals(TalonAction.class)) {
				continue;
			}

			boolean delete = false;

			// delete if both stacks are foundations
			if (action.getSourceStack().getName() == Stack.Name.Foundation && action.getTargetStack().getName() == Stack.Name.Foundation) {
				delete = true;
			} 

			// delete action if we don't accomplish anything
			if (action.getSourceStack().getCards().size() == 1 && action.getTargetStack().getCards().size() == 0 && action.getSourceStack().hasConstraint(Constraint.Type.OnlyServe) == false) {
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
				// Stepping i back makes the next pass read the element that slid into the removed
				// slot.
				actions.remove(i);
				i--;
			}
		}
		return actions;
	}

	@Override
	public boolean shouldMoveCardToFoundation(Card item) {
		// Answers false for every card.
		return false;
	}

	@Override
	public boolean gameOver() {
		// Builds the full action list on each call. Because generateAllowedActions returns an
		// empty list once hasWon holds, a won game also counts as over.
		return generateAllowedActions().size() == 0;
	}

	@Override
	List<Action> generateAllowedActions() {
		return hasWon() ? new ArrayList<Action>() : super.generateAllowedActions();
	}

	@Override
	public boolean hasWon() {
		// all tableaus must be empty
		for (Stack stack : stacks) {
			// Only tableau stacks matter here, so cards left in the stock or on the foundation do
			// not prevent a win.
			if (stack.getName() == Stack.Name.Tableau && stack.getCards().size() > 0) {
				return false;
			}
		}
		return true;
	}
}
