/*
 * Runs a one-deck game whose four foundations all start from the rank of the first card dealt and
 * build up by suit. Four single-card tableau stacks build down in alternating colours. A
 * thirteen-card face-up reserve refills them, and a stock serving three at a time feeds a waste.
 * After each move, update keeps empty tableau stacks reserved for the reserve's top card by
 * queueing that move, and lifts the restriction once the reserve runs out. numberOfMoveableCards,
 * rate and filterUselessActions supply run counting, position scoring and move pruning, while
 * gameOver and hasWon decide the end.
 */
package com.brarato.cards.game;

import com.brarato.cards.game.actions.Action;
import com.brarato.cards.game.actions.MultiAction;
import com.brarato.cards.game.actions.ReplenishAction;
import com.brarato.cards.game.actions.TalonAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Canfield extends Game {
	/**
	 * The four tableau stacks, filled by initGame, that empty spaces are refilled into.
	 */
	List<Stack> autofillTo;
	/**
	 * The face-up reserve whose top card refills empty tableau stacks.
	 */
	Stack autofillFrom;
	/**
	 * Rank of the first card dealt, which every foundation must start with; saved and restored as
	 * a decimal string.
	 */
	int specificStartingValueOfFoundations;
	
	public Canfield(Random r) throws NotAllCardsDealtException {
		super(r);
	}
	
	@Override
	public String getSpecificData() {
		return String.valueOf(specificStartingValueOfFoundations);
	}
	
	@Override
	public void setSpecificData(String specifics) {
		specificStartingValueOfFoundations = Integer.valueOf(specifics);
	}
	
	@Override
	public Action update() {
		// move a card from the reserve to any empty stack if there are empty stacks
		
		if(autofillFrom.getCards().size() == 0) {
			for(Stack s : autofillTo) {
				s.removeConstraint(Constraint.Type.StayEmpty);
			}
		}
		else {
			for(Stack s : autofillTo) {
				s.addConstraintIfNotAvailable(Constraint.Type.StayEmpty);
			}
			
			// At most one refill is queued per call, and only when nothing is already queued, so a
			// pending queued action is never replaced.
			if(queuedAction == null) {
				for(Stack s : autofillTo) {
					if(s.getTop() == null) {
						Card topcard = autofillFrom.getTop();
						queuedAction = new Action(topcard, autofillFrom, s);
						queuedAction.skipUndo = true;
						break;
					}
				}
			}
		}
		
		// Always returns null; the refill is handed on through queuedAction instead.
		return null;
	}
	
    @Override
    protected void initGame() throws NotAllCardsDealtException {
    	List<Card> allcards = shuffledCards();
    	List<Card> cards = new ArrayList<Card>();
    	cards.addAll(allcards);
    	Stack s;
    	
    	// get the card from the top of the deck which will be the base card of all foundations
    	Card base = cards.remove(0);
    	// The first card dealt goes face up onto the first foundation and fixes the starting rank,
    	// so a 7 means every foundation must begin with a 7.
    	base.setRevealed(true);
    	specificStartingValueOfFoundations = base.getValue();
    	
    	autofillTo = new ArrayList<Stack>();
    	
    	for(int i=0; i<4; i++) {
    		s = new Stack(Stack.Type.ShowTop, Stack.Name.Foundation);
    		s.addConstraint(new Constraint(Constraint.Type.OneHigher));
    		s.addConstraint(new Constraint(Constraint.Type.SameSuit));
    		s.addConstraint(new Constraint(Constraint.Type.StartWithSpecificValue));
    		s.setWrapping(true);
    		s.setSpecificStartingValue(specificStartingValueOfFoundations);
    		stacks.add(s);
    		layout.addStack(s, i, 0);
    		
    		// put base card into first foundation
    		if(i == 0) {
    			s.addCard(base);
    		}
    	}
    	for(int i=0; i<4; i++) {
    		s = new Stack(Stack.Type.ShowAll, Stack.Name.Tableau);
    		s.addConstraint(new Constraint(Constraint.Type.OneLower));
    		s.addConstraint(new Constraint(Constraint.Type.DifferentColor));
    		s.addConstraint(new Constraint(Constraint.Type.StayEmpty));
    		s.addConstraint(new Constraint(Constraint.Type.AllowsMultiSelect));
    		s.addConstraint(new Constraint(Constraint.Type.AllowsMultipleCards));
    		s.setWrapping(true);
    		stacks.add(s);
    		layout.addStack(s, i, 1);
    		
    		autofillTo.add(s);
    		
    		// Each tableau stack starts with a single face-up card.
    		Card card = cards.remove(0);
    		card.revealed = true;
    		s.addCard(card);
    	}
    	// The reserve accepts no cards; update moves its top card into empty tableau stacks.
    	s = new Stack(Stack.Type.ShowTop, Stack.Name.Waste);
    	s.addConstraint(new Constraint(Constraint.Type.AcceptNone));
    	stacks.add(s);
    	layout.addStack(s, 6, 1);
    	
    	autofillFrom = s;
    	
    	// Thirteen face-up cards are dealt to the reserve.
    	for(int j=0; j<13; j++) {
    		Card add = cards.remove(0);
    		add.setRevealed(true);
    		s.addCard(add);
    	}
    	
    	// This waste receives the cards the stock serves.
    	s = new Stack(Stack.Type.ShowTop, Stack.Name.Waste);
    	s.addConstraint(new Constraint(Constraint.Type.OnlyServed));
    	s.addConstraint(new Constraint(Constraint.Type.AllowsMultipleCards));
    	s.addConstraint(new Constraint(Constraint.Type.Replenishes));
    	stacks.add(s);
    	layout.addStack(s, 5, 1);
    	
    	// The face-down stock serves three cards at a time and receives every card left after the
    	// deals above.
    	s = new Stack(Stack.Type.ShowNone, Stack.Name.Stock);
    	s.addConstraint(new Constraint(Constraint.Type.OnlyServe));
    	s.addConstraint(new Constraint(Constraint.Type.Replenishable));
    	s.addConstraint(new Constraint(Constraint.Type.ServesThree));
    	s.addDecoration(Stack.Decoration.MarkIfReplenishLeft);
    	for(Card card : cards) {
    		s.addCard(card);
    	}
    	cards.clear();
    	stacks.add(s);
    	layout.addStack(s, 5, 0);
    }
    
    @Override
    public int numberOfMoveableCards(Stack s) {
   		int available = 0;
    	
    	// Counting applies to empty stacks, stacks with a face-up top, and serving stacks, whose
    	// hidden cards still count; a stack with a face-down top yields 0.
    	if(s.getTop() == null || s.getTop().revealed || s.hasConstraint(Constraint.Type.OnlyServe)) {
    		List<Card> cards = s.getCards();

    		// A serving stack offers min(size, 3) cards.
    		if(s.hasConstraint(Constraint.Type.ServesThree)) {
    			if(cards.size() >= 3) {
    				available = 3;
    			}
    			else if(cards.size() >= 2) {
    				available = 2;
    			}
    			else if(cards.size() >= 1) {
    				available = 1;
    			}
    		}
    		else {
    			if(cards.size() > 0) {
    				available = 1;
    			}
    			
    			// Walks down from the top card and counts each card that is face up, one higher
    			// than the card above it and of the other colour, stopping at the first break.
    			// Example: spade 9, heart 8, club 7 with the club on top gives 3.
    			if(cards.size() > 1 && s.hasConstraint(Constraint.Type.AllowsMultiSelect)) {
    				Card.Suit prevSuit = cards.get(cards.size()-1).getSuit();
    				int prevValue = cards.get(cards.size()-1).getValue();
    				for(int i=cards.size()-2; i >= 0; i--) {
    					// On a wrapping stack a king may sit on an ace, so the card below a king
    					// must be 1; otherwise it must be one higher than the card above.
    					Card c = cards.get(i);
    					
    					// is next card correct (alternating color and one lower,
    					// but allow wrapping for stacks that allow wrapping)
    					if(!c.revealed || (s.wrapping ? (prevValue == 13 ? c.value != 1 : c.value != prevValue + 1) : c.value != prevValue + 1)) {
    						break;
    					}
    					
    					switch(c.getSuit()) {
    					case Spade:
    					case Club:
    						if(prevSuit == Card.Suit.Heart || prevSuit == Card.Suit.Diamond) {
    							prevSuit = c.getSuit();
    							prevValue = c.getValue();
    							available++;
    							continue;
    						}
    						break;
    					case Heart:
    					case Diamond:
    						if(prevSuit == Card.Suit.Spade || prevSuit == Card.Suit.Club) {
    							prevSuit = c.getSuit();
    							prevValue = c.getValue();
    							available++;
    							continue;
    						}
    						break;
    					default:
    						break;
    					}
    					
    					// Reached when the two colours match, which ends the run.
    					break;
    				}
    			}
    		}
    	}
    	return available;
    }
    
    @Override
    public long rate() {
    	long rating = 0;
    	for(Stack s : stacks) {
    		switch(s.getName()) {
    		case Foundation:
    			// Example: a foundation of 5 cards adds 100, and a tableau stack of 4 cards whose
    			// top 3 form a run adds 20 + 30 = 50.
    			rating += s.getCards().size() * 20;
    			break;
    		case Tableau:
    			rating += s.getCards().size() * 5 + numberOfMoveableCards(s) * 10;
    			break;
    		default:
    			break;
    		}
    	}
    	
    	return rating;
    }
    
    @Override
    List<Action> filterUselessActions(List<Action> allowed) {    
    	// The list is edited in place; i steps back after each removal so no action is skipped.
    	for(int i=0; i<allowed.size(); i++) {
			Action allowedAction = allowed.get(i);
			
			// Sort out useless actions
			if(allowedAction.getClass().equals(ReplenishAction.class) || allowedAction.getClass().equals(TalonAction.class)) {
				continue;
			}
			
			boolean deleteThis = false;
			
			// Don't allow moving cards from foundation to foundation
			if(allowedAction.getSourceStack().getName() == Stack.Name.Foundation && allowedAction.getTargetStack().getName() == Stack.Name.Foundation) {
				deleteThis = true;
			}
			
			// Don't allow moving a single card to an empty stack other than a foundation, unless it comes from a serving stack
			if(allowedAction.getSourceStack().getCards().size() == 1 && allowedAction.getTargetStack().getCards().size() == 0 && allowedAction.getTargetStack().getName() != Stack.Name.Foundation && !allowedAction.getSourceStack().hasConstraint(Constraint.Type.OnlyServe)) {
				// Moving a stack's only card into an empty tableau space just trades one space for
				// another; serving stacks are exempt.
				deleteThis = true;
			}
			
			// drop a move to a foundation if a later action moves the same card to a foundation
			if(!deleteThis && allowedAction.getTargetStack().getName() == Stack.Name.Foundation) {
				// Only the last foundation move of a given card survives, with cards matched by
				// reference; later MultiAction entries are ignored.
				for(int j=i+1; j<allowed.size(); j++) {
					Action act = allowed.get(j);
					
					// skip multiactions
					if(act.getClass().equals(MultiAction.class)) {
						continue;
					}
					
					if(allowedAction.getCard() == act.getCard() && act.getTargetStack().getName() == Stack.Name.Foundation) {
						deleteThis = true;
						break;
					}
				}
			}
			
			if(deleteThis) {
				allowed.remove(i);
				i--;
			}
    	}
    	return allowed;
    }

	@Override
	public boolean gameOver() {
		// The game ends as soon as no action is allowed, whether it was won or not.
		if(generateAllowedActions().size() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasWon() {
		// Winning means every non-foundation stack is empty, including the stock, the waste and
		// the reserve.
		for(Stack s : stacks) {
			if(s.getName() != Stack.Name.Foundation && s.getCards().size() > 0) {
				return false;
			}
		}
		return true;
	}
}
