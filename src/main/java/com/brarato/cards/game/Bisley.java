/*
 * Sets up a one-deck game with four empty foundations that build down from kings, four foundations
 * already holding the aces and building up, and thirteen face-up tableau stacks. Allowed moves
 * come from the Klondike rules through super.generateAllowedActions. They are then pruned of king
 * shuffles between king-based stacks and of foundation-to-foundation moves.
 */
package com.brarato.cards.game;

import com.brarato.cards.game.actions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Bisley extends Klondike {

	public Bisley(Random r) throws NotAllCardsDealtException {
		super(r);
	}
	
	@Override
	public boolean shouldMoveCardToFoundation(Card card) {
		return true;
	}
	
	@Override
	List<Action> generateAllowedActions() {
		// The list is edited while it is indexed, so i is stepped back after each removal to avoid
		// skipping the next action.
		List<Action> list = super.generateAllowedActions();
		for(int i=0; i<list.size(); i++) {
			Action a = list.get(i);
			// Sort out useless actions
			
			// Don't allow moving a king between stacks that start with kings
			if(a.getSourceStack().hasConstraint(Constraint.Type.StartWithKing) && a.getTargetStack().hasConstraint(Constraint.Type.StartWithKing) && a.getCard() != null && a.getCard().value == 13) {
				// Reached only when a known king would move between two stacks that both start
				// with kings; actions without a card are kept.
				list.remove(i);
				i--;
			}
			
			// don't allow moving cards from foundation to foundation
			else if(a.getSourceStack().getName().equals(Stack.Name.Foundation) && a.getTargetStack().getName().equals(Stack.Name.Foundation)) {
				list.remove(i);
				i--;
			}
		}		
		return list;
	}
	
    @Override
    protected void initGame() throws NotAllCardsDealtException {
    	List<Card> allcards = shuffledCards();
    	List<Card> cards = new ArrayList<Card>();
    	cards.addAll(allcards);
    	Stack s;
    	
    	List<Card> aces = new ArrayList<Card>();
    	// Stepping i back after a removal keeps the next card from being skipped.
    	for(int i=0; i<cards.size(); i++) {
    		Card c = cards.get(i);
    		if(c.value == 1) {
    			aces.add(c);
    			c.revealed = true;
    			cards.remove(i);
    			i--;
    		}
    	}
    	
    	// These descending foundations start empty and must begin with a king.
    	for(int i=0; i<4; i++) {
    		s = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
    		s.addConstraint(new Constraint(Constraint.Type.OneLower));
    		s.addConstraint(new Constraint(Constraint.Type.SameSuit));
    		s.addConstraint(new Constraint(Constraint.Type.StartWithKing));
    		s.addDecoration(Stack.Decoration.KingsOnly);
    		stacks.add(s);
    		layout.addStack(s, i+2, 0);
    	}
    	
    	for(int i=0; i<4; i++) {
    		s = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
    		s.addConstraint(new Constraint(Constraint.Type.OneHigher));
    		s.addConstraint(new Constraint(Constraint.Type.SameSuit));
    		s.addConstraint(new Constraint(Constraint.Type.StartWithAce));
    		stacks.add(s);
    		layout.addStack(s, i+7, 0);
    		// Each ascending foundation starts with one ace, taken in the order the aces appeared
    		// in the shuffle.
    		s.addCard(aces.remove(0));
    	}
    	// The first four columns get three cards and the other nine get four: 12 + 36 = 48,
    	// exactly the cards left once the aces are out.
    	for(int i=0; i<13; i++) {
    		s = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
    		s.addConstraint(new Constraint(Constraint.Type.AdjacentValues));
    		s.addConstraint(new Constraint(Constraint.Type.SameSuit));
    		s.addConstraint(new Constraint(Constraint.Type.StayEmpty));
    		stacks.add(s);
    		layout.addStack(s, i, 1);
    		int cardCount = 4;
    		if(i < 4) {
    			cardCount = 3;
    		}
    		for(int j=0; j<cardCount; j++) {
    			Card card = cards.remove(0);
    			card.revealed = true;
    			s.addCard(card);
    		}
    	}
    	if(cards.size() != 0) {
    		throw new NotAllCardsDealtException();
    	}
    }
}
