/*
 * Plays a two-deck Klondike variant. initGame builds eight foundations, ten tableau columns, a
 * one-card kings-only reserve, a stock and a waste, and deals the whole shuffled double deck
 * across them. The only game-specific state is the count of stock replenishes still allowed. It
 * starts at one, goes down in hasReplenished and back up in replenishUndone, gates canReplenish,
 * and round-trips through getSpecificData and setSpecificData as a decimal string.
 * shouldMoveCardToFoundation holds back automatic foundation moves until the opposite colour has
 * caught up.
 */
package com.brarato.cards.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Batsford extends Klondike {
	/**
	 * Replenishes still allowed; canReplenish permits another only while this is above zero.
	 */
	int replenishesLeft;

	public Batsford(Random r) throws NotAllCardsDealtException {
		super(r);
	}
	
	@Override
	public String getSpecificData() {
		return String.valueOf(replenishesLeft);
	}
	
	@Override
	public void setSpecificData(String specifics) {
		// Integer.valueOf throws NumberFormatException if the saved text is not a decimal integer.
		replenishesLeft = Integer.valueOf(specifics);
	}
	
	@Override
	public boolean shouldMoveCardToFoundation(Card card) {
		// only move automatically if all four foundations of the other colour have reached
		// at least two below the value of this card
		
		boolean found = true;
		int cardValue = card.value;
		// Example: a red 6 gives a level of 4, so four foundations of the other colour must each
		// show 4 or more before the 6 moves on its own. Aces and twos give a level below 1 and are
		// always allowed.
		int valueOfLevel = cardValue - 2;
		if(valueOfLevel >= 1) {
			int otherSuitValueFound = 0;
			for(Stack s : stacks) {
				if(s.getName() == Stack.Name.Foundation) {
					Card top = s.getTop();
					// An empty foundation has no top card and is not counted.
					if(top != null) {
						Card.Suit suit = top.suit;
						// Foundations of the card's own colour are skipped with continue, so only
						// the opposite colour is counted.
						switch(card.suit) {
						case Spade:
						case Club:
							if(suit == Card.Suit.Spade || suit == Card.Suit.Club) {
								continue;
							}
							break;
						case Heart:
						case Diamond:
							if(suit == Card.Suit.Heart || suit == Card.Suit.Diamond) {
								continue;
							}
							break;
						default:
							break;
						}
						
						if(top.value >= valueOfLevel) {
							otherSuitValueFound++;
						}
					}
				}
			}
			// The count must be exactly four opposite-colour foundations at or above the level,
			// otherwise the automatic move is refused.
			if(otherSuitValueFound != 4) {
				found = false;
			}
		}
		return found;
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
	public boolean canReplenish() {
		return replenishesLeft > 0;
	}
	
	@Override
    protected void initGame() throws NotAllCardsDealtException {
		// Each new game allows one pass back through the stock.
		replenishesLeft = 1;
		List<Card> allcards = shuffledCardsTwoDecks();
    	// Works on a copy, so the removals below leave the list from shuffledCardsTwoDecks
    	// unchanged.
    	List<Card> cards = new ArrayList<Card>();
    	cards.addAll(allcards);
    	Stack targetStack;
    	int j;
    	
    	for(int i=0; i<8; i++) {
    		targetStack = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
    		targetStack.addConstraint(new Constraint(Constraint.Type.OneHigher));
    		targetStack.addConstraint(new Constraint(Constraint.Type.SameSuit));
    		targetStack.addConstraint(new Constraint(Constraint.Type.StartWithAce));
    		stacks.add(targetStack);
    		layout.addStack(targetStack, i, 0);
    	}
    	for(int i=0; i<10; i++) {
    		Stack s = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
    		s.addConstraint(new Constraint(Constraint.Type.OneLower));
    		s.addConstraint(new Constraint(Constraint.Type.DifferentColor));
    		s.addConstraint(new Constraint(Constraint.Type.RevealsNewTop));
    		s.addConstraint(new Constraint(Constraint.Type.StartWithKing));
    		s.addConstraint(new Constraint(Constraint.Type.AllowsMultiSelect));
    		s.addConstraint(new Constraint(Constraint.Type.AllowsMultipleCards));
    		stacks.add(s);
    		layout.addStack(s, i+1, 1);
    		
    		// Column i gets i+1 cards and only the last one is face up, so the ten columns take
    		// 1+2+…+10 = 55 cards.
    		for(j=0; j<i+1; j++) {
    			Card c = cards.remove(0);
    			c.revealed = j == i;
    			s.addCard(c);
    		}
    	}
    	targetStack = new Stack(Stack.Type.ShowTop, Stack.Name.Reserve);
    	targetStack.addConstraint(new Constraint(Constraint.Type.StartWithKing));
    	targetStack.addConstraint(new Constraint(Constraint.Type.OnlyOneCard));
    	targetStack.addDecoration(Stack.Decoration.KingsOnly);
    	stacks.add(targetStack);
    	layout.addStack(targetStack, 0, 2);
    	
    	// The face-down stock only serves cards, can be refilled, and takes every card left after
    	// the tableau deal.
    	Stack undeposit = new Stack(Stack.Type.ShowNone, Stack.Name.Reserve);
    	undeposit.addConstraint(new Constraint(Constraint.Type.OnlyServe));
    	undeposit.addConstraint(new Constraint(Constraint.Type.Replenishable));
    	undeposit.addDecoration(Stack.Decoration.MarkIfReplenishLeft);
    	undeposit.addDecoration(Stack.Decoration.MarkIfNoReplenishesLeft);
    	stacks.add(undeposit);
    	layout.addStack(undeposit, 10, 0);
    	for(Card c : cards) {
    		undeposit.addCard(c);
    	}
    	cards.clear();

   		// The waste accepts only served cards; its Replenishes constraint pairs with the stock's
   		// Replenishable one.
   		Stack deposit = new Stack(Stack.Type.ShowTop, Stack.Name.Waste);
   		deposit.addConstraint(new Constraint(Constraint.Type.OnlyServed));
   		deposit.addConstraint(new Constraint(Constraint.Type.Replenishes));
   		stacks.add(deposit);
    	layout.addStack(deposit, 9, 0);
    	
    	if(cards.size() != 0) {
    		throw new NotAllCardsDealtException();
    	}
    	
	}
}
