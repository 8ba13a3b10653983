/*
 * Tags a stack with one rule kind; stacks keep these and are queried by Type through
 * hasConstraint, addConstraintIfNotAvailable and removeConstraint.
 */
package com.brarato.cards.game;

public class Constraint {
	Type type;

	public Constraint(Type type) {
		this.type = type;
	}
	
	public enum Type {
		OneHigher,
		OneLower,
		SameSuit,
		DifferentColor,
		AcceptNone,
		OnlyServe,
		OnlyServed,
		StartWithAce,
		StartWithKing,
		RevealsNewTop,
		Replenishable,
		Replenishes,
		OnlyOneCard,
		AllowsMultipleCards,
		StartWithSpecificValue,
		StartWithOneBelowSpecificValue,
		AdjacentValues,
		OnlySpaceAccepts,
		AlsoServed,
		StayEmpty,
		DealOneToEach,
		ServesThree,
		KingAcceptsNone,
		AllowsMultiSelect
	}
}
