/*
 * Animates a talon action one card at a time, giving each card an equal share of the total length.
 * On each update the inner helper works out from the elapsed time which card is in flight and how
 * far along it is. The position methods then move that card from its current drawn position to the
 * bottom of its target stack. shouldHideCard hides the cards already dealt and the one in flight,
 * and getCards returns only the card in flight.
 */
package com.brarato.cards.game;

import com.brarato.cards.Table;
import com.brarato.cards.game.actions.TalonAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnimationTalon extends Animation {
	/**
	 * The index of the card in flight. It is kept between 0 and numCards - 1.
	 */
	int currentCardIdx;
	int numCards;
	TimeAndCardInterpolation timeAndCardInterpolation = new TimeAndCardInterpolation();
	private float timeEachCard;
	
	public AnimationTalon(Table table, TalonAction action, long length) {
		super(table, action, length);
		numCards = action.numberOfCards();
		currentCardIdx = 0;
		// For example, 400 ms with 4 cards gives 100 ms per card.
		timeEachCard = (float)length / (float)numCards;
	}
	
	@Override
	public boolean animatesCard(Card c) {
		return action.hasCard(c);
	}
	
	@Override
	public void update() {
		super.update();
		// The clock has to be set before the interpolation reads currentTime.
		timeAndCardInterpolation.invoke();
	}

	@Override
	public float getCurrentX() {
		float timeCard = timeAndCardInterpolation.getTimeCard();
		float factor = getFactor(timeEachCard, timeCard);
		
		// The start position is the in-flight card's own drawn position, not the upper card's as
		// in the base class.
		Card card = ((TalonAction)action).getCard(currentCardIdx);
		Map<Card, Table.CardDrawable> map = table.getCardMap();
		Table.CardDrawable drawable = map.get(card);
		float startX = drawable.getScreenPositionX();
		
		Stack target = ((TalonAction)action).getTargetStack(currentCardIdx); 
		Table.DrawnStack drawnTarget = table.getStacks().get(target);
		float targetX = drawnTarget.x;				
		
		return ((targetX - startX) * factor) + startX;
		
	}
	
	// cards up to the currently animated one are drawn by the animation
	@Override
	public boolean shouldHideCard(Card c) {
		// Cards are compared by identity. For example, with currentCardIdx 2, the cards at
		// positions 0 to 2 are hidden and later cards stay drawn in place.
		List<Card> allValues = action.getCards();
		for (int idx = 0; idx < allValues.size(); idx++) {
			Card card = allValues.get(idx);
			if (card == c) {
				if (idx <= currentCardIdx)
					return true;
				break;
			}
		}
		return false;
	}

	@Override
	public float getCurrentY() {
		float timeCard = timeAndCardInterpolation.getTimeCard();
		float factor = getFactor(timeEachCard, timeCard);
		
		Card card = ((TalonAction)action).getCard(currentCardIdx);
		Map<Card, Table.CardDrawable> map = table.getCardMap();
		Table.CardDrawable drawable = map.get(card);
		float startY = drawable.getScreenPositionY();
		
		Stack target = ((TalonAction)action).getTargetStack(currentCardIdx); 
		Table.DrawnStack top = table.getStacks().get(target);
		float height = drawable.getHeight();
		// Subtracting the card height aligns the card's bottom edge with the bottom of the target
		// stack.
		float targetY = top.y + top.height - height;
		
		return ((targetY - startY) * factor) + startY;
	}
	
	/**
	 * @return A list holding the card that is animated at the moment.
	 */
	@Override
	public List<Card> getCards() {
		List<Card> currentlyAnimated = new ArrayList<Card>();
		currentlyAnimated.add(((TalonAction)action).getCard(currentCardIdx));
		return currentlyAnimated;
	}
	
	/**
	 * Clamps to the range 0 to 1, so a card that has finished stays on its target and one that has
	 * not started stays at its start.
	 */
	private float getFactor(float timeEachCard, float timeCard) {
		float factor = timeCard / timeEachCard;
		if (factor > 1.0f)
			factor = 1.0f;
		if (factor < 0.0f)
			factor = 0.0f;
		return factor;
	}
	
	public int getCurrentCardIdx() {
        return currentCardIdx;
    }

	/**
	 * Gives the target x position for any card index, without interpolation.
	 */
	public float getTargetX(int idx) {
		Stack target = ((TalonAction)action).getTargetStack(idx);
		Table.DrawnStack drawnTarget = table.getStacks().get(target);
		
		return drawnTarget.x;
	}

	/**
	 * Uses the same bottom-aligned target y as getCurrentY, but for any given index.
	 */
	public float getTargetY(int idx) {
		Card dealingCard = ((TalonAction)action).getCard(idx);
		Map<Card, Table.CardDrawable> map = table.getCardMap();
		Table.CardDrawable drawable = map.get(dealingCard);
		
	    Stack targetStack = ((TalonAction)action).getTargetStack(idx);
	    Table.DrawnStack targetStackDrawn = table.getStacks().get(targetStack);
	    float targetY = targetStackDrawn.y + targetStackDrawn.height - drawable.getHeight();
	    return targetY;
	}

	public Card getCard(int idx) {
		return ((TalonAction)action).getCard(idx);
	}

	/**
	 * Writes the outer currentCardIdx directly and keeps the time spent on the current card.
	 */
	private class TimeAndCardInterpolation {
		private float timeCard;

		public float getTimeCard() {
			return timeCard;
		}

		public TimeAndCardInterpolation invoke() {
			long timePassed = currentTime - started;
			// For example, with 100 ms per card and 250 ms passed, the index is 2 and timeCard is
			// 50, so the factor is 0.5. At 450 ms with 4 cards, the index is clamped to 3 and
			// timeCard 150 is clamped to 100.
			currentCardIdx = (int)Math.floor(timePassed / timeEachCard);
			if (currentCardIdx >= numCards)
				currentCardIdx = numCards - 1;
			
			timeCard = (float)timePassed - (float)currentCardIdx * timeEachCard;
			
			if (timeCard > timeEachCard)
				timeCard = timeEachCard;
			// This can go negative when the clock reads earlier than started, so it is clamped to
			// 0.
			if (timeCard < 0)
				timeCard = 0.0f;
			return this;
		}
	}
}
