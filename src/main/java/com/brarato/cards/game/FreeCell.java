package com.brarato.cards.game;

import com.brarato.cards.game.actions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The rules for free cell.
 * <p/>
 * Four foundations are built up by suit starting with the ace. Four free cells hold one card each. All cards are dealt
 * face up to eight tableau columns which are built down in alternating colors.
 * <p/>
 * Runs may be moved at once, limited by the number of free cells plus one.
 */
public class FreeCell extends Game {

	public FreeCell(Random random) throws NotAllCardsDealtException {
		super(random);
	}

	/**
	 * Brings the board into start position.
	 */
	@Override
	protected void initGame() throws NotAllCardsDealtException {
		// Deal from a copy; remove(0) empties it as the cards go out.
		List<Card> allcards = this.shuffledCards();
		List<Card> cards = new ArrayList<Card>();
		cards.addAll(allcards);

		for (int i = 0; i < 4; i++) {
			Stack target = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
			target.addConstraint(new Constraint(Constraint.Type.OneHigher));
			target.addConstraint(new Constraint(Constraint.Type.SameSuit));
			target.addConstraint(new Constraint(Constraint.Type.StartWithAce));
			this.stacks.add(target);
			this.layout.addStack(target, i, 0);
		}

		// create free cells
		for (int i = 0; i < 4; i++) {
			Stack target = new Stack(Stack.Type.ShowTop, Stack.Name.Tableau);
			target.addConstraint(new Constraint(Constraint.Type.OnlyOneCard));
			this.stacks.add(target);
			this.layout.addStack(target, 4 + i, 0);
		}

		// create 8 stacks
		for (int i = 0; i < 8; i++) {
			Stack row = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
			row.addConstraint(new Constraint(Constraint.Type.OneLower));
			row.addConstraint(new Constraint(Constraint.Type.DifferentColor));
			row.addConstraint(new Constraint(Constraint.Type.AllowsMultiSelect));
			row.addConstraint(new Constraint(
					Constraint.Type.AllowsMultipleCards));
			this.stacks.add(row);
			this.layout.addStack(row, i, 1);

			// The first four columns get 7 cards and the rest get 6: 4*7 + 4*6 = 52.
			for (int n = 0; n < (i < 4 ? 7 : 6); n++) {
				Card card = cards.remove(0);
				card.revealed = true;
				row.addCard(card);
			}
		}

		// Leftover cards mean the deck did not match the 52-card deal.
		if (cards.size() != 0) {
			throw new NotAllCardsDealtException();
		}
	}

	/**
	 * Determines it is save to put a card to the foundation. There are some
	 * reasons not to put cards to the foundation:
	 * <ol>
	 * <li>The higher cards of the other color for example Q-K-A are needed as
	 * holes for K-Q-J.</li>
	 * </ol>
	 *
	 * @param card
	 *            Card to put to foundation.
	 * @return True, if this card can be saftey put to foundation,
	 */
	@Override
	public boolean shouldMoveCardToFoundation(Card card) {
		boolean result = true;

		int cardValue = card.value;
		int twoBelow = (cardValue - 2);
		// Aces and twos always qualify.
		if (twoBelow >= 1) {
			Card.Suit suit = null;
			Card top = null;

			int otherSuitWithValueFound = 0;
			for (Stack stack : this.stacks) {
				if (stack.getName() == Stack.Name.Foundation) {
					top = stack.getTop();
					if (top != null) {
						suit = top.suit;
						// Foundations of the card's own color are skipped; continue moves on to
						// the next stack.
						switch (card.suit) {
						case Heart:
						case Diamond:
							if (suit == Card.Suit.Heart || suit == Card.Suit.Diamond) {
								continue;
							}
							break;
						case Spade:
						case Club:
							if (suit == Card.Suit.Spade || suit == Card.Suit.Club) {
								continue;
							}
							break;
						}
						// Counts foundations of the opposite color whose top reaches twoBelow. A
						// red 6 needs both black foundations at 4 or higher.
						if (top.value >= twoBelow) {
							otherSuitWithValueFound++;
						}
					}
				}

			}
			// both stacks have been build over the top of two cards of the
			// other color
			if (otherSuitWithValueFound != 2) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * The run grows from the top downward while each card is revealed, one value higher, and of
	 * the opposite color to the card above. Red 7, black 6, red 5 on top gives 3.
	 */
	public int numberOfTheoreticallyMoveableCards(Stack stack) {
		List<Card> cards = stack.getCards();
		int number = 0;
		if (cards.size() > 0) {
			number = 1;
		}
		if (cards.size() > 1
				&& stack.hasConstraint(Constraint.Type.AllowsMultiSelect)) {
			Card.Suit previousSuit = cards.get(cards.size() - 1).getSuit();
			int previousValue = cards.get(cards.size() - 1).getValue();
			for (int i = cards.size() - 2; i >= 0; i--) {
				Card card = cards.get(i);
				// The first hidden card ends the run.
				if (!card.revealed) {
					return number;
				} else if (card.value != (previousValue + 1)) {
					return number;
				} else {
					switch (card.getSuit()) {
					case Spade:
					case Club:
						if (previousSuit != Card.Suit.Heart
								&& previousSuit != Card.Suit.Diamond) {
							return number;
						} else {
							previousSuit = card.getSuit();
							previousValue = card.getValue();
							number++;
						}
						break;
					case Heart:
					case Diamond:
						if (previousSuit != Card.Suit.Spade
								&& previousSuit != Card.Suit.Club) {
							return number;
						} else {
							previousSuit = card.getSuit();
							previousValue = card.getValue();
							number++;
						}
						break;
					}
				}
			}
		}

		return number;
	}

	@Override
	public int numberOfMoveableCards(Stack stack) {
		int num = this.numberOfTheoreticallyMoveableCards(stack);

		// One card, plus one more for each empty free cell.
		int max = 1;
		for (Stack other : this.stacks) {
			if (other.hasConstraint(Constraint.Type.OnlyOneCard)
					&& other.getTop() == null) {
				max++;
			}
		}

		// The run length is capped by the free-cell limit.
		return Math.min(num, max);
	}

	@Override
	public long rate() {
		long rating = 0;
		for (Stack stack : this.stacks) {
			switch (stack.getName()) {
			case Foundation:
				// Free cells are named Tableau, so a card there scores 5 like a column card.
				rating += stack.getCards().size() * 10;
				break;
			case Tableau:
				rating += stack.getCards().size() * 5;
				break;
			}
		}
		return rating;
	}

	/**
	 * Tries to recognize useless actions.
	 *
	 * @param actions
	 *            List of possible actions.
	 * @return List of possible actions without useless actions.
	 */
	@Override
	List<Action> filterUselessActions(List<Action> actions) {
		for (int i = 0; i < actions.size(); i++) {
			Action action = actions.get(i);
			boolean delete = false;
			// don't move empty foundations around
			if (action.getSourceStack().hasConstraint(
					Constraint.Type.StartWithAce)
					&& action.getTargetStack().hasConstraint(
							Constraint.Type.StartWithAce)) {
				delete = true;
			}
			// don't move an reserve card to an free reserve
			if (action.getSourceStack()
					.hasConstraint(Constraint.Type.OnlyOneCard)
					&& action.getTargetStack().hasConstraint(
							Constraint.Type.OnlyOneCard)) {
				delete = true;
			}
			// don't move a lonely tableau top to empty tableau (an empty foundation is fine)
			if (action.getSourceStack().getCards().size() == 1
					&& action.getTargetStack().getCards().size() == 0
					&& !action.getTargetStack().hasConstraint(
							Constraint.Type.StartWithAce)
					&& !action.getSourceStack().hasConstraint(
							Constraint.Type.OnlyServe)) {
				delete = true;
			}
			// when moving an ace to the foundation then only do it this one
			// time
			if (action.getTargetStack().hasConstraint(
					Constraint.Type.StartWithAce)) {
				// If a later action sends the same card to a foundation, this one is dropped.
				for (int j = i + 1; j < actions.size(); j++) {
					Action action2 = actions.get(j);
					if (action.getCard() == action2.getCard()
							&& action2.getTargetStack().hasConstraint(
									Constraint.Type.StartWithAce)) {
						// delete this action
						delete = true;
						// no other actions with this card to foundation
						break;
					}
				}
			}
			// delete obvious useless action
			if (delete) {
				// Decrement so the element shifted into slot i is examined next.
				actions.remove(i);
				i--;
			}
		}

		return actions;
	}

	@Override
	public boolean gameOver() {
		// Generates every allowed action on each call.
		return generateAllowedActions().size() == 0;
	}

	@Override
	public boolean hasWon() {
		// All cards must be on the foundations; free cells count as well.
		for (Stack stack : this.stacks) {
			if (!stack.hasConstraint(Constraint.Type.StartWithAce)
					&& stack.getCards().size() > 0) {
				return false;
			}
		}
		return true;
	}

}
