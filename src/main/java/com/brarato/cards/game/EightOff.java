package com.brarato.cards.game;

import com.brarato.cards.game.actions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The rules for Eight Off
 * <p/>
 * Four foundations are built up by suit starting with the ace. There are eight reserve places holding one card each,
 * four of them filled at the start, and eight tableau columns of six face up cards, built down by suit.
 * <p/>
 * Runs of the same suit may be moved at once, limited by the number of free reserve places plus one.
 */
public class EightOff extends FreeCell {

	public EightOff(Random random) throws NotAllCardsDealtException {
		super(random);
	}

	@Override
	public boolean shouldMoveCardToFoundation(Card card) {
		// avoid long evaluation
		return true;
	}

	/**
	 * Brings the board into start position.
	 */
	@Override
	protected void initGame() throws NotAllCardsDealtException {
		// The working copy is consumed by remove(0) while dealing, so the list returned by
		// shuffledCards() is left as it was.
		List<Card> allcards = this.shuffledCards();
		List<Card> cards = new ArrayList<Card>();
		cards.addAll(allcards);

		// create foundation stacks (A, 2, 3, ... , Q, K)
		for (int i = 0; i < 4; i++) {
			Stack target = new Stack(Stack.Type.ShowTop,
					Stack.Name.Foundation);
			target.addConstraint(new Constraint(Constraint.Type.OneHigher));
			target.addConstraint(new Constraint(Constraint.Type.SameSuit));
			target.addConstraint(new Constraint(Constraint.Type.StartWithAce));
			this.stacks.add(target);
			this.layout.addStack(target, 0, i);
		}

		// create reserve places
		for (int i = 0; i < 8; i++) {
			Stack target = new Stack(Stack.Type.ShowTop, Stack.Name.Tableau);
			target.addConstraint(new Constraint(Constraint.Type.OnlyOneCard));
			this.stacks.add(target);
			this.layout.addStack(target, 2 + i, 0);

			// Only the first four of the eight reserve places start with a card; the other four
			// begin empty.
			if (i < 4) {
				target.addCard(cards.remove(0));
				target.getTop().revealed = true;
			}
		}

		// create 8 stacks, put 6 cards on each stack
		for (int i = 0; i < 8; i++) {
			Stack row = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
			row.addConstraint(new Constraint(Constraint.Type.OneLower));
			row.addConstraint(new Constraint(Constraint.Type.SameSuit));
			row.addConstraint(new Constraint(Constraint.Type.AllowsMultiSelect));
			row.addConstraint(new Constraint(
					Constraint.Type.AllowsMultipleCards));
			this.stacks.add(row);
			this.layout.addStack(row, 2 + i, 1);

			for (int n = 0; n < 6; n++) {
				Card card = cards.remove(0);
				card.revealed = true;
				row.addCard(card);
			}
		}

		// 4 reserve cards plus 8 columns of 6 make 52; any leftover means the deck size did not
		// match the deal.
		if (cards.size() != 0) {
			throw new NotAllCardsDealtException();
		}
	}

	@Override
	public int numberOfTheoreticallyMoveableCards(Stack stack) {
		int number = 0;
		// Counts only when the top is empty or revealed, or the stack serves cards; otherwise
		// nothing can be moved.
		if (stack.getTop() == null || stack.getTop().revealed
				|| stack.hasConstraint(Constraint.Type.OnlyServe)) {
			List<Card> cards = stack.getCards();
			if (cards.size() > 0) {
				number = 1;
			}
			if (cards.size() > 1
					&& stack.hasConstraint(Constraint.Type.AllowsMultiSelect)) {
				Card.Suit previousSuit = cards.get(cards.size() - 1).getSuit();
				int previousValue = cards.get(cards.size() - 1).getValue();
				// Walks down from the top card and stops at the first card that is hidden, not
				// exactly one higher, or of another suit. For example, 5, 4, 3 of one suit on top
				// gives 3.
				for (int i = cards.size() - 2; i >= 0; i--) {
					Card card = cards.get(i);
					if (card.revealed && card.value == previousValue + 1
							&& card.suit == previousSuit) {
						previousSuit = card.getSuit();
						previousValue = card.getValue();
						number++;
					} else {
						return number;
					}
				}
			}
		}

		return number;
	}

	@Override
	public int numberOfMoveableCards(Stack stack) {
		int num = this.numberOfTheoreticallyMoveableCards(stack);

		// The limit is one plus the number of empty one-card places, all eight reserve places
		// included. With three empty places, at most four cards move at once.
		int max = 1;
		for (Stack other : this.stacks) {
			if (other.hasConstraint(Constraint.Type.OnlyOneCard)
					&& other.getTop() == null) {
				max++;
			}
		}

		// Neither the run length nor the free-place limit may be exceeded.
		return Math.min(num, max);
	}

	@Override
	public long rate() {
		long rating = 0;
		for (Stack stack : this.stacks) {
			switch (stack.getName()) {
			case Foundation:
				// Reserve places are also named Tableau, so a card in the reserve scores 5 just
				// like a card in a column.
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
				// Step the index back so the action that slid into slot i is checked too.
				actions.remove(i);
				i--;
			}
		}

		return actions;
	}

	@Override
	public boolean gameOver() {
		// Computed from scratch on every call by generating all allowed actions.
		return generateAllowedActions().size() == 0;
	}

	@Override
	public boolean hasWon() {
		// Won once every non-foundation stack is empty, the reserve places included.
		for (Stack stack : this.stacks) {
			if (!stack.hasConstraint(Constraint.Type.StartWithAce)
					&& stack.getCards().size() > 0) {
				return false;
			}
		}
		return true;
	}

}
