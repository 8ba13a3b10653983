package com.brarato.cards.game;

import com.brarato.cards.game.actions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Yukon deal: four foundations built up by suit from aces, and seven tableau columns built down in
 * alternating color from kings, where face-up runs may move as a group.
 */
public class Yukon extends Game  {

	public Yukon(Random random) throws NotAllCardsDealtException {
		super(random);
	}

	protected void initGame() throws NotAllCardsDealtException {
		List<Card> allcards = shuffledCards();
		List<Card> cards = new ArrayList<Card>();
		cards.addAll(allcards);

		for (int i = 0; i < 4; i++) {
			Stack target = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
			target.addConstraint(new Constraint(Constraint.Type.OneHigher));
			target.addConstraint(new Constraint(Constraint.Type.SameSuit));
			target.addConstraint(new Constraint(Constraint.Type.StartWithAce));
			stacks.add(target);
			layout.addStack(target, 3+i, 0);
		}

		for (int i=0; i<7; i++) {
			Stack row = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
			row.addConstraint(new Constraint(Constraint.Type.OneLower));
			row.addConstraint(new Constraint(Constraint.Type.DifferentColor));
			row.addConstraint(new Constraint(Constraint.Type.RevealsNewTop));
			row.addConstraint(new Constraint(Constraint.Type.StartWithKing));
			
			row.addConstraint(new Constraint(Constraint.Type.AllowsMultiSelect));
			row.addConstraint(new Constraint(Constraint.Type.AllowsMultipleCards));

			stacks.add(row);
			layout.addStack(row, i, 1);

			// 1+6+7+8+9+10+11 = 52 cards, so the whole deck is used.
			int amount = 1;
			switch(i) {
			case 0: amount = 1; break;
			case 1: amount = 6; break;
			case 2: amount = 7; break;
			case 3: amount = 8; break;
			case 4: amount = 9; break;
			case 5: amount = 10; break;
			case 6: amount = 11; break;
			}

			for (int n=0; n<amount; n++) {
				Card card = cards.remove(0);
				// Column i has its first i cards face down; column 3 has 3 hidden and 5 shown.
				card.revealed = n >= i;
				row.addCard(card);
			}
		}

		// Any leftover card means the column sizes do not match the deck.
		if (cards.size() != 0) {
			throw new NotAllCardsDealtException();
		}
	}

	/**
	 * Counts the top card plus the unbroken face-up run under it, but only on AllowsMultiSelect
	 * piles. A face-down top gives 0, unless the pile is OnlyServe.
	 */
	public int numberOfMoveableCards(Stack stack) {
		int number = 0; 
		if (stack.getTop() == null || stack.getTop().isRevealed() || stack.hasConstraint(Constraint.Type.OnlyServe)) {
			List<Card> cards = stack.getCards();
			if (cards.size() > 0) number++;
			if (cards.size() > 1 && stack.hasConstraint(Constraint.Type.AllowsMultiSelect)) {
				for (int i = cards.size()-2; i >= 0; i--) {
					Card card = cards.get(i);
					if (!card.isRevealed()) break;
					number++;
				}
			}
		}

		return number;
	}
	
	public long rate() {
		//TODO implement a different rating for yukon
		return 0;
	}

	List<Action> filterUselessActions(List<Action> actions) {
		//a card may be offered to several foundation piles at once; the solver only needs one of these actions,
		//so only the last action moving a given card onto a foundation pile is kept

		for (int i = 0; i < actions.size(); i++) {
			Action action = actions.get(i);
			boolean delete = false;
			// StartWithAce marks foundation piles in this game.
			if (action.getSourceStack().hasConstraint(Constraint.Type.StartWithAce) && action.getTargetStack().hasConstraint(Constraint.Type.StartWithAce)) {
				//moving from one foundation pile to another is pointless
				delete = true;
			}
			if (action.getTargetStack().hasConstraint(Constraint.Type.StartWithAce)) {
				//drop this action if a later one moves the same card onto a foundation pile
				for (int j = i+1; j < actions.size(); j++) {
					Action action2 = actions.get(j);
					if (action.getCard() == action2.getCard() && action2.getTargetStack().hasConstraint(Constraint.Type.StartWithAce)) {
						delete = true;
						break;
					}
				}
			}
			if (delete) {
				// Stepping back keeps the element that moved into slot i from being skipped.
				actions.remove(i);
				i--;
			}
		}

		return actions;
	}

	/**
	 * A card of value 3 or more goes up only when both foundations of the other color show at
	 * least value - 2. A 5 of hearts needs both black foundations at 3 or higher. Aces and twos
	 * always go up.
	 */
	public boolean shouldMoveCardToFoundation(Card card) {
		boolean result = true;
		int cardValue = card.value;
		int twoBelow = cardValue - 2;
		if (twoBelow >= 1) {
			//cards two below this one might still be needed on the tableau

			int otherSuitWithValueFound = 0;

			for (Stack stack : stacks) {
				if (stack.getName() == Stack.Name.Foundation) {
					Card top = stack.getTop();
					if (top != null) {
						//see if its the same color
						Card.Suit suit = top.suit;
						switch(card.suit) {
						case Club:
						case Spade:
							if (suit == Card.Suit.Spade || suit == Card.Suit.Club) {
								//same color, proceed to next foundation pile.
								continue;
							}
							break;
						case Heart:
						case Diamond:
							if (suit == Card.Suit.Heart || suit == Card.Suit.Diamond) {
								//same color, proceed to next foundation pile.
								continue;
							}
							break;
						}
						//different color: count it if it has reached two below this card
						if (top.value >= twoBelow) {
							otherSuitWithValueFound++;
						}
					}
				}
			}

			//only move the card if both piles of the other color have reached that value
			if (otherSuitWithValueFound != 2) result = false;
		}

		return result;
	}

	public boolean gameOver() {
		return generateAllowedActions().size() == 0;
	}

	/**
	 * Won when every non-foundation pile is empty.
	 */
	public boolean hasWon() {
		for (Stack stack : stacks) {
			//TODO this is not very generic to all variants.
			if (!stack.hasConstraint(Constraint.Type.StartWithAce)) {
				if (stack.getCards().size() > 0) {
					return false;
				}
			}
		}
		return true;
	}

}
