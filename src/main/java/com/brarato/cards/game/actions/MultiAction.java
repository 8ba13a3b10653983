/*
 * Moves several cards at once between two stacks, either keeping their order or, with reverse,
 * flipping it. The count-based constructors pick the source's top cards and record their face-up
 * state and whether a face-down card will be exposed; the third constructor takes all of that as
 * given. Perform and undo walk the picked list so that the source gets back its original order.
 */
package com.brarato.cards.game.actions;

import com.brarato.cards.game.Card;
import com.brarato.cards.game.Constraint;
import com.brarato.cards.game.Stack;

import java.util.ArrayList;
import java.util.List;

public class MultiAction extends Action {
	
	boolean reverse;
	boolean cardsWereRevealed;
	
	List<Card> cardsToMove;
	
	public MultiAction(int amount, Stack from, Stack to, boolean reverse) {
		super(null, from, to);
		this.reverse = reverse;
		init(amount, from, to);
	}
	public MultiAction(int amount, Stack from, Stack to) {
		super(null, from, to);
		this.reverse = false;
		init(amount, from, to);
	}
	/**
	 * Uses the given list itself and skips init, so nothing is read from the stacks here.
	 */
	public MultiAction(Stack from, Stack to, List<Card> cards, boolean revealed, boolean reverse, boolean revealedNewTop) {
		super(null, from, to);
		this.reverse = reverse;
		this.cardsWereRevealed = revealed;
		this.cardsToMove = cards;
		this.revealedNewTop = revealedNewTop;
	}
	/**
	 * Without reverse, picks the top amount cards bottom to top, e.g. 5 cards and amount 2 give
	 * indices 3, 4. With reverse, picks them top first, giving 4, 3. The amount must not exceed
	 * the stack size.
	 */
	private void init(int amount, Stack from, Stack to) {
		cardsToMove = new ArrayList<Card>();
		List<Card> fromStack = from.getCards();
		if (reverse) {
			for (int i = 0; i < amount; i++) {
				cardsToMove.add(fromStack.get(fromStack.size()-i-1));
			}
		} else {
			for (int i = 0; i < amount; i++) {
				cardsToMove.add(fromStack.get(fromStack.size()-(amount)+i));
			}
		}
		// Keeps only the first picked card's state, and undo applies it to every card.
		cardsWereRevealed = cardsToMove.get(0).isRevealed();
		// Overwrites the value that Action's constructor worked out for a single card, then checks
		// the card just below the run, index 2 in the example above.
		this.revealedNewTop = false;
		if (from.hasConstraint(Constraint.Type.RevealsNewTop)) {
			if (from.getCards().size() > amount) {
				if (!from.getCards().get(from.getCards().size() - amount - 1).isRevealed()) {
					this.revealedNewTop = true;
				}
			}
		}
	}
	
	@Override
	public void perform() {
		// Cards go to the target in list order, so with a reverse list the old top lands lowest.
		for (Card card: cardsToMove) {
			from.removeCard(card);
			to.addCard(card);
			card.setRevealed(true);
		}
		if (revealedNewTop) {
			from.getTop().setRevealed(true);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o.getClass().equals(MultiAction.class)) {
			MultiAction other = (MultiAction)o;
			// Requires the same cards, by identity and in the same order, plus an equal source and
			// target.
			if (cardsToMove.size() == other.cardsToMove.size()) {
				for (int i = 0; i < cardsToMove.size(); i++) {
					if (cardsToMove.get(i) != other.cardsToMove.get(i)) {
						return result;
					}
				}
				if (from.equals(other.from) && to.equals(other.to)) {
					result = true;
				}
			}
		}
		return result;
	}
	
	@Override
	public void undo() {
		// Done before the cards return, while the exposed card is still the source's top.
		if (revealedNewTop) {
			from.getTop().setRevealed(false);
		}
		// A reverse list is replayed from its end, so the deepest card goes back first and the
		// source regains its original order; a normal list already runs bottom to top.
		if (reverse) {
			for (int i = cardsToMove.size()- 1; i >= 0; i--) {
				Card card = cardsToMove.get(i);
				to.removeCard(card);
				from.addCard(card);
				card.setRevealed(cardsWereRevealed);
			}
		} else {
			for (Card card: cardsToMove) {
				to.removeCard(card);
				from.addCard(card);
				card.setRevealed(cardsWereRevealed);
			}
		}
	}
	
	@Override
	public boolean hasCard(Card card) {
		return cardsToMove.contains(card);
	}
	
	@Override
	public Card getUpperCard() {
		// Index 0 is the deepest moved card for a normal move and the old top for a reverse one.
		return cardsToMove.get(0);
	}
	
	@Override
	public List<Card> getCards() {
		return cardsToMove;
	}
	
	public String toString() {
		String cardIDs = "";
		// Either way, the ids come out in the source's bottom-to-top order.
		if (reverse) {
			for (int i = cardsToMove.size()- 1; i >= 0; i--) {
				cardIDs += cardsToMove.get(i).getId();
				if (i != 0) {
					cardIDs += ":";
				}
			}
		} else {
			for (int i = 0; i < cardsToMove.size(); i++) {
				cardIDs += cardsToMove.get(i).getId();
				if (i != cardsToMove.size() - 1) {
					cardIDs += ":";
				}
			}
		}
		return "MA-" + from.getId() + "-" + to.getId() + "-" + cardIDs + "-" + (cardsWereRevealed ? "Y" : "N") + "-" + (revealedNewTop ? "Y" : "N") + "-" + (reverse ? "Y" : "N");
	}
}
