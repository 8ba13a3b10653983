package com.brarato.cards.game;

import com.brarato.cards.game.actions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The rules for Fourty Thieves
 * <p/>
 * Played with two decks. Eight foundations are built up by suit starting with the ace. Ten tableau columns of four face
 * up cards are built down by suit. The remaining cards form a reserve which is served one card at a time onto a waste
 * pile.
 * <p/>
 * The game is won when all the cards are stacked in ascending order on the foundations.
 */
public class FortyThieves extends Game {

	public FortyThieves(Random random) throws NotAllCardsDealtException {
		super(random);
	}

	/**
	 * Brings the board into start position.
	 */
	@Override
	protected void initGame() {
		// Two decks, copied so remove(0) does not consume the source list.
		List<Card> allcards = this.shuffledCardsTwoDecks();
		List<Card> cards = new ArrayList<Card>();
		cards.addAll(allcards);

		for (int i = 0; i < 8; i++) {
			Stack target = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
			target.addConstraint(new Constraint(Constraint.Type.OneHigher));
			target.addConstraint(new Constraint(Constraint.Type.SameSuit));
			target.addConstraint(new Constraint(Constraint.Type.StartWithAce));
			this.stacks.add(target);
			this.layout.addStack(target, i, 0);
		}

		// create 10 stacks
		for (int i = 0; i < 10; i++) {
			Stack row = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
			row.addConstraint(new Constraint(Constraint.Type.OneLower));
			row.addConstraint(new Constraint(Constraint.Type.SameSuit));
			this.stacks.add(row);
			this.layout.addStack(row, i, 1);

			// Ten columns of four use 40 cards; the rest all go to the reserve.
			for (int n = 0; n < 4; n++) {
				Card card = cards.remove(0);
				card.revealed = true;
				row.addCard(card);
			}
		}

		// No check for leftover cards is needed here, since every remaining card is placed on the
		// reserve.
		Stack reserve = new Stack(Stack.Type.ShowNone, Stack.Name.Reserve);
		reserve.addConstraint(new Constraint(Constraint.Type.OnlyServe));
		reserve.addDecoration(Stack.Decoration.MarkIfEmpty);
		this.stacks.add(reserve);
		this.layout.addStack(reserve, 8, 0);

		for (Card card : cards) {
			reserve.addCard(card);
		}

		Stack deposit = new Stack(Stack.Type.ShowTop, Stack.Name.Waste);
		// OnlyServed: the waste takes cards only when they are served from the reserve.
		deposit.addConstraint(new Constraint(Constraint.Type.OnlyServed));
		this.stacks.add(deposit);
		this.layout.addStack(deposit, 9, 0);
	}

	@Override
	public long rate() {
		// Evaluates a game state: a bonus for cards on the foundation and
		// for empty stacks, a malus for cards on the waste.
		long rating = 0;

		for (Stack stack : this.stacks) {
			// Each foundation card adds 10 and each waste card subtracts 1.
			if (stack.hasConstraint(Constraint.Type.StartWithAce)) {
				rating += stack.getCards().size() * 10;
			}
			if (stack.hasConstraint(Constraint.Type.OnlyServed)) {
				rating -= stack.getCards().size();
			}
			// Every empty non-foundation stack adds 100, so the empty reserve and the empty waste
			// count as well as empty columns.
			if (!stack.hasConstraint(Constraint.Type.StartWithAce)
					&& stack.getCards().size() == 0) {
				rating += 100;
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
	public List<Action> filterUselessActions(List<Action> actions) {
		// The list is edited in place and the same instance is returned.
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
				// Step the index back so the element shifted into slot i is not skipped.
				actions.remove(i);
				i--;
			}
		}

		return actions;
	}

	/**
	 * Determines it is save to put a card to the foundation. Cards of value
	 * three and up are only put there when both foundations of the card's
	 * suit have reached at least two below its value.
	 *
	 * @param card
	 *            Card to put to foundation.
	 * @return True, if this card can be saftey put to foundation,
	 */
	@Override
	public boolean shouldMoveCardToFoundation(Card card) {
		boolean result = true;

		int cardValue = card.value;
		// Aces and twos give twoBelow of 0 or less, so they always go to the foundation.
		int twoBelow = (cardValue - 2);
		if (twoBelow >= 1) {
			Card.Suit suit = null;
			Card top = null;

			int otherSuitWithValueFound = 0;
			for (Stack stack : this.stacks) {
				// Counts foundations whose top has the card's own suit and reaches twoBelow. With
				// two decks there are two such foundations. For a 5 of hearts, both heart
				// foundations need a 3 or higher.
				if (stack.getName() == Stack.Name.Foundation) {
					top = stack.getTop();
					if (top != null) {
						suit = top.suit;
						if (suit == card.suit && top.value >= twoBelow) {
							otherSuitWithValueFound++;
						}
					}
				}

			}
			// both stacks have been build over the top of two cards of there own
			// suit
			if (otherSuitWithValueFound != 2) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public boolean gameOver() {
		// Generates every allowed action on each call.
		return generateAllowedActions().size() == 0;
	}

	@Override
	public boolean hasWon() {
		// Won once every non-foundation stack is empty, reserve and waste included.
		for (Stack stack : this.stacks) {
			if (!stack.hasConstraint(Constraint.Type.StartWithAce)
					&& stack.getCards().size() > 0) {
				return false;
			}
		}
		return true;
	}

}
