/*
 * Alhambra, set up on top of Klondike's engine with two decks. It has eight same-suit foundations
 * (four building up from an ace, four building down from a king), eight tableau rows of four
 * face-up cards, a face-down reserve and a wrapping waste pile. A replenish counter starts at 2
 * and goes down and up through the hasReplenished and replenishUndone hooks. canReplenish reads
 * it, and it is saved and restored as the game-specific data string.
 */
package com.brarato.cards.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Alhambra extends Klondike {
	private int replenishesLeft;
	
	public Alhambra(Random random) throws NotAllCardsDealtException {
		super(random);
	}
	
	@Override
	public String getSpecificData() {
		// Saved as a decimal string. setSpecificData parses it back, and Integer.valueOf throws on
		// text that is not a number.
		return String.valueOf(replenishesLeft);
	}
	
	@Override
	public void setSpecificData(String specifics) {
		replenishesLeft = Integer.valueOf(specifics);
	}
	
	/**
	 * Always true: a card may be moved to a foundation in every case.
	 */
	@Override
	public boolean shouldMoveCardToFoundation(Card card) {
		return true;
	}
	
	@Override
	protected void initGame() throws NotAllCardsDealtException {
		// Reset at every deal, which allows exactly two replenishes.
		replenishesLeft = 2;
		List<Card> allcards = shuffledCardsTwoDecks();
		List<Card> cards = new ArrayList<Card>();
		cards.addAll(allcards);
		
		// Stacks 0 to 3 build up from an ace and stacks 4 to 7 build down from a king. All eight
		// are placed in row 0 at column i.
		for (int i = 0; i < 8; i++) {
			Stack target = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
			if (i < 4) {
				target.addConstraint(new Constraint(Constraint.Type.OneHigher));
				target.addConstraint(new Constraint(Constraint.Type.StartWithAce));
			} else {
				target.addConstraint(new Constraint(Constraint.Type.OneLower));
				target.addConstraint(new Constraint(Constraint.Type.StartWithKing));
			}
			target.addConstraint(new Constraint(Constraint.Type.SameSuit));
			stacks.add(target);
			layout.addStack(target, i, 0);
		}

		// put one ace and one king of each suit onto the foundations
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			int index = 0;
			if (card.suit == Card.Suit.Heart)
				index = 3;
			if (card.suit == Card.Suit.Club)
				index = 2;
			if (card.suit == Card.Suit.Diamond)
				index = 1;
			if (card.suit == Card.Suit.Spade)
				index = 0;
			
			if (card.value == 1 || card.value == 13) {
				if (card.value == 13)
					index += 4;
				Stack stack = stacks.get(index);
				if (stack.getTop() == null) {
					card.revealed = true;
					stack.addCard(card);
					// i is stepped back after the removal so the card that moves into slot i is
					// not skipped.
					cards.remove(i);
					i--;
				}
			}
		}
		
		// The remaining cards are shuffled again with the game's Random, so the deal still depends
		// only on the seed.
		Collections.shuffle(cards, random);
		// Eight rows of four face-up cards each take 32 cards from the front of the shuffled list.
		for (int i = 0; i < 8; i++) {
			Stack row = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
			row.addConstraint(new Constraint(Constraint.Type.OnlySpaceAccepts));
			row.addConstraint(new Constraint(Constraint.Type.RevealsNewTop));
			stacks.add(row);
			layout.addStack(row, i, 1);
			
			for (int n = 0; n < 4; n++) {
				Card card = cards.remove(0);
				card.revealed = true;
				row.addCard(card);			
				
			}
		}
		
		Stack reserve = new Stack(Stack.Type.ShowNone, Stack.Name.Reserve);
		reserve.addConstraint(new Constraint(Constraint.Type.OnlyServe));
		reserve.addConstraint(new Constraint(Constraint.Type.Replenishable));
		reserve.addDecoration(Stack.Decoration.MarkIfNoReplenishesLeft);
		reserve.addDecoration(Stack.Decoration.MarkIfReplenishLeft);
		stacks.add(reserve);
		layout.addStack(reserve, 8, 0);
		// The reserve receives every card that is left, face-down because of its ShowNone type.
		for (Card card : cards) {
			reserve.addCard(card);
		}
		cards.clear();
		
		Stack deposit = new Stack(Stack.Type.ShowTop, Stack.Name.Waste);
		deposit.addConstraint(new Constraint(Constraint.Type.Replenishes));
		deposit.addConstraint(new Constraint(Constraint.Type.AlsoServed));
		deposit.addConstraint(new Constraint(Constraint.Type.AdjacentValues));
		// Wrapping lets the adjacent-value rule continue across the ends of the suit, from king to
		// ace.
		deposit.setWrapping(true);
		stacks.add(deposit);
		layout.addStack(deposit, 8, 1);
				
		if (cards.size() != 0)
			throw new NotAllCardsDealtException();
	}
	
	@Override
	protected void hasReplenished() {
		replenishesLeft--;
	}
	
	@Override
	protected void replenishUndone() {
		replenishesLeft++;
	}
	
	@Override
	public int numberOfMoveableCards(Stack stack) {
		// Cards on a foundation can never be picked up again.
		if (stack.getName() == Stack.Name.Foundation)
			return 0;
		
		return super.numberOfMoveableCards(stack);
	}
	

	@Override
	public boolean canReplenish() {
		return replenishesLeft > 0;
	}
}
