/*
 * Moves the whole source pile onto the target face down, in reversed order, and undo moves every
 * card on the target back face up. Its own from and to shadow Action's fields, so both copies are
 * set to keep the inherited getters working.
 */
package com.brarato.cards.game.actions;

import com.brarato.cards.game.Card;
import com.brarato.cards.game.Layout;
import com.brarato.cards.game.Stack;

import java.util.List;

public class ReplenishAction extends Action {

	/**
	 * These hide the fields of Action; the methods here read these fields, and the constructors set
	 * the inherited ones too.
	 */
	Stack from;
	Stack to;

	public ReplenishAction(Stack from, Stack to) {
		super();
		// Sets the shadowing field and the inherited one together, since the no-arg super
		// constructor leaves the inherited ones unset.
		this.from = super.from = from;
		this.to = super.to = to;
	}

	public ReplenishAction(Card card, Stack from, Stack to) {
		super(card, from, to);
		this.from = from;
		this.to = to;
	}

	public void printDebug(Layout layout) {
		System.out.println("Replenishing...");	
	}

	public boolean equals(Object o) {
		boolean result = false;
		if (o.getClass().equals(ReplenishAction.class)) {
			ReplenishAction other = (ReplenishAction)o;
			// Compares only the two stacks.
			if (from.equals(other.from) && to.equals(other.to)) {
				result = true;
			}
		}
		return result;
	}

	public void perform() {
		List<Card> fromCards = from.getCards();
		// Taken top first: a source of a, b, c with c on top ends as c, b, a on the target, with a
		// on top. Clearing afterwards avoids removing during the walk.
		for (int i = (fromCards.size() - 1); i >= 0; i--) {
			Card card = fromCards.get(i); 
			to.addCard(card);
			card.setRevealed(false);
		}
		from.clear();
	}

	public void undo() {
		List<Card> toCards = to.getCards();
		// Reverses again, so a pile that perform moved onto an empty target returns in its first
		// order.
		for (int i = (toCards.size() - 1); i >= 0; i--) {
			Card card = toCards.get(i); 
			from.addCard(card);
			card.setRevealed(true);
		}
		to.clear();
	}

	public String toString() {
		return "RA-" + from.getId() + "-" + to.getId();
	}



}
