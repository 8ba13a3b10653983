/*
 * Sets up a one-deck game in which the four aces start on the foundations. The remaining cards are
 * dealt face up, six each, into eight tableau rows: four fan left and four fan right of the
 * foundation column. Tableau stacks only require one-lower building, and any card that can reach a
 * foundation is moved there automatically.
 */
package com.brarato.cards.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BeleagueredCastle extends Klondike {

	public BeleagueredCastle(Random r) throws NotAllCardsDealtException {
		super(r);
	}

	@Override
	public boolean shouldMoveCardToFoundation(Card card) {
		return true;
	}

	@Override
    protected void initGame() throws NotAllCardsDealtException {
    	List<Card> allcards = shuffledCards();
    	List<Card> cards = new ArrayList<Card>();
    	cards.addAll(allcards);
    	
    	for(int i=0; i<4; i++) {
    		Stack targetStack = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
    		targetStack.addConstraint(new Constraint(Constraint.Type.OneHigher));
    		targetStack.addConstraint(new Constraint(Constraint.Type.SameSuit));
    		targetStack.addConstraint(new Constraint(Constraint.Type.StartWithAce));
    		stacks.add(targetStack);
    		layout.addStack(targetStack, 1, i);
    	}
    	List<Card> aces = new ArrayList<Card>();
    	// Stepping i back after a removal keeps the card that slides into slot i from being
    	// skipped.
    	for(int i=0; i<cards.size(); i++) {
    		Card c = cards.get(i);
    		if(c.value == 1) {
    			aces.add(c);
    			c.revealed = true;
    			cards.remove(i);
    			i--;
    		}
    	}
    	for(int i=0; i<aces.size(); i++) {
    		Card c = aces.get(i);
    		c.setRevealed(true);
    		// Relies on the four foundations having been added first, so indices 0 to 3 of stacks
    		// are the foundations.
    		stacks.get(i).addCard(c);
    	}
    	
    	for(int i=0; i<4; i++) {
    		Stack s = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
    		s.setDirection(Stack.Direction.Left);
    		s.addConstraint(new Constraint(Constraint.Type.OneLower));
    		stacks.add(s);
    		layout.addStack(s, 0, i);
    		// Eight stacks of six take 48 cards, so exactly 48 non-ace cards must remain; any
    		// leftover raises NotAllCardsDealtException.
    		for(int j=0; j<6; j++) {
    			Card c = cards.remove(0);
    			c.revealed = true;
    			s.addCard(c);
    		}
    	}
    	
    	for(int i=0; i<4; i++) {
    		Stack s = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
    		s.setDirection(Stack.Direction.Right);
    		s.addConstraint(new Constraint(Constraint.Type.OneLower));
    		stacks.add(s);
    		layout.addStack(s, 2, i);
    		for(int j=0; j<6; j++) {
    			Card c = cards.remove(0);
    			c.revealed = true;
    			s.addCard(c);
    		}
    	}
    	
    	layout.setPaddingColumnLeft(2);
    	layout.setPaddingColumnRight(2);
    	
    	if(cards.size() != 0) {
    		throw new NotAllCardsDealtException();
    	}
    	
	}
}
