/*
 * A move of a single card between two stacks, with enough state recorded at construction to
 * reverse it. It records whether the card was face up and whether leaving will expose a face-down
 * card on the source. The constructor must run while the card is still the source's top, before
 * perform. Undo expects perform to have run and the stacks to be unchanged since.
 */
package com.brarato.cards.game.actions;

import com.brarato.cards.game.Card;
import com.brarato.cards.game.Constraint;
import com.brarato.cards.game.Stack;

import java.util.ArrayList;
import java.util.List;

public class Action {

	public boolean skipUndo;

	Card card;
	boolean wasRevealed;
	boolean revealedNewTop;

	public boolean animated;

	Stack from;
	Stack to;

	/**
	 * Leaves from and to unset, for subclasses that assign them.
	 */
	protected Action() {
		card = null;
		wasRevealed = false;
		revealedNewTop = false;
		animated = false;
	}

	public Action(Card card, Stack from, Stack to) {
		super();
		this.card = card;
		this.from = from;
		this.to = to;
		// A null card, as MultiAction passes, counts as not revealed.
		this.wasRevealed = card != null && card.isRevealed();
		this.animated = false;
		this.revealedNewTop = false;
		// With RevealsNewTop, sets the flag when the card just below the top is face down; a
		// one-card source never sets it.
		if (from.hasConstraint(Constraint.Type.RevealsNewTop)) {
			if (from.getCards().size() > 1) {
				if (!from.getCards().get(from.getCards().size() - 2).isRevealed()) {
					this.revealedNewTop = true;
				}
			}
		}
	}

	/**
	 * Removing the card first makes getTop return the card that was beneath it, which is the one
	 * turned face up.
	 */
	public void perform() {
		from.removeCard(card);
		to.addCard(card);
		card.setRevealed(true);
		if (revealedNewTop) {
			from.getTop().setRevealed(true);
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		// Matches by card, source and target only when o is exactly an Action; otherwise it
		// compares identity.
		if (o.getClass().equals(Action.class)) {
			Action other = (Action) o;
			result = card.equals(other.card) && from.equals(other.from) && to.equals(other.to);
		} else {
			result = super.equals(o);
		}
		return result;
	}

	public void undo() {
		// Hides the source top before the card goes back, since afterwards getTop would return the
		// moved card.
		if (revealedNewTop) {
			from.getTop().setRevealed(false);
		}
		to.removeCard(card);
		from.addCard(card);
		card.setRevealed(wasRevealed);
	}

	public Card getCard() {
		return card;
	}

	public boolean hasCard(Card card) {
		return this.card == card;
	}

	public Card getUpperCard() {
		return card;
	}

	public Stack getTargetStack() {
		return to;
	}

	public List<Card> getCards() {
		List<Card> cards = new ArrayList<Card>();
		cards.add(card);
		return cards;
	}

	public Stack getSourceStack() {
		return from;
	}

	public String toString() {
		// Format: A-source id-target id-card id-wasRevealed-revealedNewTop-skipUndo, with each
		// flag as Y or N.
		return "A-" + from.getId() + "-" + to.getId() + "-" + card.getId() + "-" + (wasRevealed ? "Y" : "N")
				+ "-" + (revealedNewTop ? "Y" : "N")
				+ "-" + (skipUndo ? "Y" : "N");
	}

	public void setSkipUndo(boolean b) {
		this.skipUndo = b;
	}

	public void setRevealedNewTop(boolean b) {
		this.revealedNewTop = b;
	}

	public void setWasRevealed(boolean b) {
		this.wasRevealed = b;
	}

}
