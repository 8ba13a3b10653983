/*
 * Animates one action over length milliseconds, moving the action's upper card in a straight line
 * from its current screen position to the drawn position of the target stack. update must be
 * called before isOver or getCurrentX/Y, because until then currentTime is 0. finish applies the
 * action to the shared game in Storage.
 */
package com.brarato.cards.game;

import com.brarato.cards.Storage;
import com.brarato.cards.Table;
import com.brarato.cards.game.actions.Action;

import java.util.List;

public class Animation {
	protected final Table table;
	Action action;
	/**
	 * Millisecond times from System.currentTimeMillis(). started is fixed at construction, and
	 * currentTime changes only through update.
	 */
	long currentTime, started, length;
	
	public Animation(Table table, Action action, long length) {
		this.table = table;
		this.action = action;
		this.length = length;
		
		started = System.currentTimeMillis();
	}
	
	public boolean animatesCard(Card card) {
		return action.hasCard(card);
	}

	public boolean isOver() {
		return started + length <= currentTime;
		
	}

	/**
	 * The action is applied only here, after the animation ends, and it is then returned to the
	 * caller.
	 */
	public Action finish() {
		Storage.getInstance().game.performAction(action);
		return action;
	}

	public float getCurrentX() {
		Card upperCard = action.getUpperCard();
		Table.CardDrawable drawable = table.getCardMap().get(upperCard);
		float startX = drawable.getScreenPositionX();
		
		Stack target = action.getTargetStack(); 
		Table.DrawnStack drawnTarget = table.getStacks().get(target);
		float targetX = drawnTarget.x;
		
		// The fraction of time elapsed, capped at 1. For example, 150 ms into a 300 ms animation
		// gives 0.5, so the card is halfway to the target.
		float factor = (float)(currentTime - started) / (float)length;
		if (factor > 1.0f)
			factor = 1.0f;
		
		return ((targetX - startX) * factor) + startX;
	}

	public float getCurrentY() {
		Card upperCard = action.getUpperCard();
		Table.CardDrawable drawable = table.getCardMap().get(upperCard);
		float startY = drawable.getScreenPositionY();
		
		Stack target = action.getTargetStack(); 
		Table.DrawnStack drawnTarget = table.getStacks().get(target);
		float targetY = drawnTarget.y;
		
		float factor = (float)(currentTime - started) / (float)length;
		if (factor > 1.0f)
			factor = 1.0f;
				
		return ((targetY - startY) * factor) + startY;
	}

	/**
	 * @return The cards moved by the animated action.
	 */
	public List<Card> getCards() {
		return action.getCards();
	}

	public boolean shouldHideCard(Card card) {
		return animatesCard(card);
	}

	public void update() {
		currentTime = System.currentTimeMillis();
	}

	
}
