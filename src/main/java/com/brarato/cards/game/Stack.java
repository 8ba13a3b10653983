/*
 * A pile of cards and the rules for what it will take. The cards list runs bottom to top, and
 * accepts checks the constraints in the order they were added. Decorations, type, name and
 * direction are only stored here for other code to read. The actions call addCard and removeCard
 * directly, so keeping face-down cards and revealed tops correct is up to them.
 */
package com.brarato.cards.game;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class Stack {
	private int id;

	public enum Direction {Left, Right, Down, Up};

	public enum Decoration {AcesOnly, KingsOnly, Waste, MarkIfNoReplenishesLeft, MarkIfReplenishLeft, MarkIfEmpty};

	public enum Type {ShowAll, ShowTop, ShowNone, ShowLastThree};

	public enum Name {Foundation, Waste, Reserve, Tableau, Talon, Stock};

	final private Type type;
	final private Name name;

	/**
	 * Checked by accepts in list order, so where OnlyOneCard or OnlySpaceAccepts sits decides
	 * which rules after it are still looked at.
	 */
	List<Constraint> constraints;

	/**
	 * Index 0 is the bottom card and the last index is the top, as getBottom and getTop read them.
	 */
	List<Card> cards;

	/**
	 * When true, OneHigher, OneLower and AdjacentValues also treat king (13) and ace (1) as
	 * neighbours.
	 */
	boolean wrapping;

	Direction direction;

	EnumSet<Decoration> decorations;

	/**
	 * Stays 0 until set; compared against the card by StartWithSpecificValue and
	 * StartWithOneBelowSpecificValue when the stack is empty.
	 */
	private int specificStartingValue;

	/**
	 * Removes only the first constraint of that type. The break also ends the for-each, which
	 * would otherwise throw ConcurrentModificationException on its next step after removing from
	 * the ArrayList.
	 */
	public void removeConstraint(Constraint.Type constraint) {
		for (Constraint con : this.constraints) {
			if (con.type == constraint) {
				constraints.remove(con);
				break;
			}
		}		
	}

	public List<Constraint> getConstraints() {
		return constraints;
	}

	/**
	 * Does nothing when a constraint of that type is already present, so calling it twice leaves a
	 * single entry.
	 */
	public void addConstraintIfNotAvailable(Constraint.Type type) {
		for (Constraint c : constraints) {
			if (c.type == type) {
				return;
			}
		}
		constraints.add(new Constraint(type));
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	/**
	 * A new stack is empty, has no constraints or decorations, does not wrap and has direction
	 * Down.
	 */
	public Stack(Type type, Name name) {
		this.type = type; 
		this.name = name;

		this.constraints = new ArrayList<Constraint>();
		this.cards = new ArrayList<Card>();

		this.wrapping = false;
		this.direction = Direction.Down;

		this.decorations = EnumSet.noneOf(Decoration.class);
	}

	public void addConstraint(Constraint constraint) {
		this.constraints.add(constraint);
	}

	public void addCard(Card card) {
		//TODO beware! this will just ADD the card. if you are using this
		//to move from stack to stack, beware of the revealing constraint
		this.cards.add(card);
	}

	public void addDecoration(Decoration decoration) {
		this.decorations.add(decoration);
	}

	public EnumSet<Decoration> getDecorations() {
		return this.decorations;
	}

	public Name getName() {
		return name;
	}

	public Type getType() {
		return this.type;
	}

	/**
	 * Returns null on an empty stack, and accepts relies on this to spot the empty-pile cases.
	 */
	public Card getTop() {
		return (this.cards.size() == 0) ? null : this.cards.get(this.cards.size() - 1);
	}

	/**
	 * Returns the live list, so any change the caller makes changes this stack.
	 */
	public List<Card> getCards() {
		return this.cards;
	}

	public List<Card> getMoveableCards() {
		List<Card> moveables = new ArrayList<Card>();
		//only the top card is moveable
		if (this.cards.size() != 0) {
			moveables.add(this.getTop());
		}
		return moveables;
	}

	/**
	 * Gives "S-" followed by each card's string, bottom to top, with no separator.
	 */
	public String toString() {
		StringBuilder result = new StringBuilder("S-");
		for (Card card: cards) {
			result.append(card.toString());
		}
		return result.toString();
	}

	/**
	 * Returns true at once when the source has OnlyServe and this stack has OnlyServed or
	 * AlsoServed. Otherwise each constraint either continues the loop (passed) or breaks out of
	 * the switch, which lands on the rejection below it. A card that passes every constraint, or
	 * any card on a stack with none, is accepted. Example: a top of 5 with OneHigher takes a 6
	 * because 5 - 6 == -1, and with wrapping a king on top takes an ace.
	 */
	public boolean accepts(Stack from, Card card) {
		boolean accept = true;
		boolean accepted = false;
		Card top = getTop();

		//served cards bypass all other checks
		if (from.hasConstraint(Constraint.Type.OnlyServe)) {
			if (this.hasConstraint(Constraint.Type.OnlyServed)) {
				return true;
			} else if (this.hasConstraint(Constraint.Type.AlsoServed)) {
				return true;
			}
		}

		//will be determined by constraints. iterate through checks
		search: {
			for (Constraint constraint : constraints) {
				switch (constraint.type) {
				case OnlyOneCard: {
					// Ends the checks at once: true only on an empty stack, and no later
					// constraint is looked at.
					accepted = getTop() == null ? accept : false;
					break search;
					}
				case OneHigher:
					if (top == null || (wrapping && top.value == 13 && card.value == 1) || top.value - card.value == -1) {
						continue;
					}
					break;
				case OneLower:
					if (top == null || (wrapping && top.value == 1 && card.value == 13) || top.value - card.value == 1) {
						continue;
					}
					break;
				case StartWithKing:
					// Binds only the first card: an empty stack takes just a king, and a non-empty
					// one passes this check.
					if (top == null && card.value != 13) {
						break;
					} else {
						continue;
					}
				case StartWithAce:
					if (top == null && card.value != 1) {
						break;
					} else {
						continue;
					}
				case SameSuit:
					if (top == null || top.suit == card.suit) {
						continue;
					}
					break;
				case StayEmpty:
					if (top == null) {
						break;
					} else {
						continue;
					}
				case DifferentColor:
					if (top == null) {
						continue;
					} else {
						// Clubs and spades count as one color, hearts and diamonds as the other. A
						// same-color card breaks this inner switch and then hits the break below,
						// which rejects; an opposite-color card continues the outer loop.
						switch (top.suit) {
						case Club:
						case Spade:
							if (card.suit == Card.Suit.Spade || card.suit == Card.Suit.Club) {
								break;
							} else {
								continue;
							}
						case Heart:
						case Diamond:
							if (card.suit == Card.Suit.Heart || card.suit == Card.Suit.Diamond) {
								break;
							} else {
								continue;
							}
						default:
							continue;
						}
						break;
					}
				case OnlyServed:
					if (from.hasConstraint(Constraint.Type.OnlyServe)) {
						continue;
					}
					break;
				case OnlySpaceAccepts: {
					accepted = top == null ? accept : false;
					break search;
					}
				// These three reject whenever the loop reaches them.
				case AcceptNone:
					break;
				case OnlyServe: 
					break;
				case DealOneToEach:
					break;
				// Rejects any card once a king (13) is on top.
				case KingAcceptsNone:
					if (top != null && top.value == 13) {
						break;
					} else {
						continue;
					}
				case StartWithSpecificValue:
					if (top == null && card.value != specificStartingValue) {
						break;
					} else {
						continue;
					}
				case StartWithOneBelowSpecificValue:
					// On an empty stack the card must be one below specificStartingValue, e.g. 7
					// when it is 8. When the value is 1, a king is taken instead, wrapping below
					// the ace.
					if (card.value == 13 && top == null && 1 == specificStartingValue) { // special case: card's value is king and +1 equals first card of game here, so it doesn't trigger the break; below
						continue;
					} else if (top == null && card.value + 1 != specificStartingValue){
						break;
					} else {
						continue;
					}
				case AdjacentValues:
					// Example: a top of 9 takes 8 or 10; with wrapping, an ace and a king also
					// count as adjacent.
					if (top == null || Math.abs(card.value - top.value) == 1 ||
							(wrapping && ((card.value == 13 && top.value == 1) || (card.value == 1 && top.value == 13)))) {
						continue;
					}
					break;
				default:
					continue;
				}
				// Reached only by a break out of the switch, that is, a failed constraint.
				accepted = false;
				break search;
			}
			// Reached only when the loop runs through every constraint without a rejection.
			accepted = true;
		}//search:
		return accepted;
	}

	public boolean hasConstraint(Constraint.Type type) {
		for (Constraint constraint : constraints) {
			if (constraint.type == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the first element equal to card, and nothing if it is absent.
	 */
	public void removeCard(Card card) {
		this.cards.remove(card);
	}

	/**
	 * Joins the cards' save strings bottom to top with ':' between them, e.g. three cards give
	 * three parts and two colons.
	 */
	public String toSaveString() {
		String result = "";
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			result += card.toSaveString();
			if (i != cards.size() - 1) {
				result += ":";
			}
		}
		return result;
	}

	public void clear() {
		this.cards.clear();
	}

	public void setWrapping(boolean wrapping) {
		this.wrapping = wrapping;
	}

	public void setSpecificStartingValue(int value) {
		this.specificStartingValue = value;
	}

	public int getSpecificStartingValue() {
		return this.specificStartingValue;
	}


	/**
	 * Returns null when empty, otherwise index 0.
	 */
	public Card getBottom() {
		return (this.cards.size() == 0) ? null : this.cards.get(0);
	}

	public void setDirection(Stack.Direction direction) {
		this.direction = direction;	
	}

	public Stack.Direction getDirection() {
		return this.direction;
	}
	
}
