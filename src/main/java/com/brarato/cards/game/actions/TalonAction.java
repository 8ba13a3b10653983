/*
 * Deals the source's top cards face up, one per target stack, in the order of the targets; undo
 * takes them back face down. The number of cards is the smaller of the source size and the number
 * of targets, fixed at construction along with the list of cards, top first.
 */
package com.brarato.cards.game.actions;

import com.brarato.cards.game.Card;
import com.brarato.cards.game.Layout;
import com.brarato.cards.game.Stack;

import java.util.ArrayList;
import java.util.List;

public class TalonAction extends Action {

	Stack from;
	List<Stack> targets;
	int num;
	List<Card> cards;

	public TalonAction(Stack from, List<Stack> piles) {
		super();
		this.from = super.from = from;
		this.targets = piles;
		// E.g. 3 cards and 7 piles give 3, so only the first three piles receive a card.
		this.num = Math.min(from.getCards().size() , piles.size());
		cards = new ArrayList<Card>();
		for (int i = 0; i < num; i++) {
			cards.add(this.from.getCards().get(this.from.getCards().size()-1-i));
		}
	}

	public TalonAction(Stack stack, List<Stack> stacks, List<Card> cards) {
		super();
		this.from = super.from = stack;
		this.targets = stacks;
		// Takes the card list as given, and num follows its size.
		this.cards = cards;
		this.num = cards.size();
	}

	public void printDebug(Layout layout) {
		System.out.println("Talon...");	
	}

	public boolean equals(Object o) {
		boolean result = false;
		if (o.getClass().equals(TalonAction.class)) {
			TalonAction other = (TalonAction)o;
			// Equal when the sources and the target lists are equal; the cards are not compared.
			if (from.equals(other.from) && targets.equals(other.targets)) {
				result = true;
			}
		}
		return result;
	}

	public Card getCard(int cardIdx) {
		// Reads the live source, counting down from its top: index 0 is the current top.
		return from.getCards().get(from.getCards().size() - cardIdx - 1);
	}

	@Override
	public List<Card> getCards() {
		return cards;
	}

	public void perform() {
		for (Stack target : targets) {
			//stop early when the talon runs out of cards
			if (from.getCards().size() == 0) break;
			Card card = from.getTop();
			from.removeCard(card);
			card.setRevealed(true);
			target.addCard(card);
		}
	}

	public void undo() {
		// Walks the first num targets backwards, so the first card dealt goes back last and ends
		// on top of the source, as it was before perform.
		for (int i = num - 1; i >= 0; i--) {
			Stack stack = targets.get(i);
			Card card = stack.getTop();
			stack.removeCard(card);
			card.setRevealed(false);
			from.addCard(card);
		}
	}

	public boolean hasCard(Card card) {
		int idx = from.getCards().indexOf(card);
		// True when the card is within the top num of the source, e.g. indices 7 to 9 with 10
		// cards and num 3, so it only holds before perform.
		return idx != -1 && (from.getCards().size() - idx <= num);
	}


	public int numberOfCards() {
		return num;
	}

	public Stack getTargetStack(int cardIdx) {
		return targets.get(cardIdx);
	}

	public String toString() {
		String cardIDs = "";
		for (int i = 0; i < cards.size(); i++) {
			cardIDs += cards.get(i).getId();
			if (i != cards.size() - 1) {
				cardIDs += ":";
			}
		}
		String stackIDs = "";
		for (int i = 0; i < targets.size(); i++) {
			stackIDs += targets.get(i).getId();
			if (i != targets.size() - 1) {
				stackIDs += ":";
			}
		}
		// Format: TA-source id-target ids-card ids-num, with each list joined by ':'.
		return "TA-" + from.getId() + "-" + stackIDs + "-" + cardIDs + "-" + num;
	}

}
