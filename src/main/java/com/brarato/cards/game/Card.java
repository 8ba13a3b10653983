/*
 * Holds one card's suit, value and face-up flag plus an id, and converts the card to and from a
 * compact save string. toString gives a suit letter followed by the value. toSaveString adds the
 * face-up sign in front and the id behind, and the String constructor parses that same form back.
 */
package com.brarato.cards.game;

public class Card {
	Suit suit;
	int value;
	boolean revealed;
	/**
	 * Cache for toString, filled on first use.
	 */
	String toStringResult;
	
	private int id;
	
	public Card(Suit suit, int value) {
		this.value = value;
		this.suit = suit;
		this.revealed = false;
	}
	
	/**
	 * Example: "+h12_7" is a face-up heart of value 12 with id 7. Strings shorter than 5 or longer
	 * than 8 characters, or not split into exactly two parts by the underscore, are rejected.
	 */
	public Card(String saveString) throws MismatchedCardData {
		if(saveString.length() < 5 || saveString.length() > 8) {
			throw new MismatchedCardData(saveString);
		}
		
		revealed = saveString.charAt(0) == '+';
		
		switch(saveString.charAt(1)) {
		case 'c':
			suit = Suit.Club;
			break;
		case 'd':
			suit = Suit.Diamond;
			break;
		case 'h':
			suit = Suit.Heart;
			break;
		case 's':
			suit = Suit.Spade;
			break;
		}
		
		String[] s = saveString.substring(2).split("_");
		if(s.length != 2) {
			throw new MismatchedCardData(saveString);
		}
		
		// Integer.valueOf throws NumberFormatException if either part is not a decimal integer.
		value = Integer.valueOf(s[0]);
		id = Integer.valueOf(s[1]);
	}
	
	/**
	 * Spades, clubs, diamonds and hearts add 100, 200, 300 and 400 to the value, so a diamond 7
	 * gives 307.
	 */
	public int valueIncludingSuit() {
		int value = 0;
		
		if(suit == Suit.Spade) {
			value += 100;
		}
		if(suit == Suit.Club) {
			value += 200;
		}
		if(suit == Suit.Diamond) {
			value += 300;
		}
		if(suit == Suit.Heart) {
			value += 400;
		}
		
		value += this.value;
		
		return value;
	}
	
	public char debugColorString() {
		int code;
		
		switch(suit) {
		case Spade:
			code = 0x2660; 
			break;
		case Club:
			code = 0x2663; 
			break;
		case Heart:
			code = 0x2665; 
			break;
		case Diamond:
			code = 0x2666; 
			break;
		default:
			code = 63; 
			break;
		}

		return (char) code;
	}
	
	@Override
	public String toString() {
		// Built only once, so the string reflects the suit and value at the first call.
		if(toStringResult == null) {
			String result = "";
			switch(suit) {
			case Spade:
				result += "s";
				break;
			case Club:
				result += "c";
				break;
			case Heart:
				result += "h";
				break;
			case Diamond:
				result += "d";
				break;
			default:
				break;
			}
			result += value;
			toStringResult = result;
		}
		return toStringResult;
	}
	
	public char debugValueString() {
		char result = ' ';
		
		// Values below 10 become digits and higher ones letters: 12 gives 12 + 0x41 - 0x0A = 0x43,
		// which is 'C'.
		if(value < 10) {
			result = (char)value;
			result += 0x30;
		}
		else {
			result = (char)value;
			result += 0x41 - 0x0A;
		}
		
		return result;
	}
	
	public String debugUnicode() {
		String result = null;
		switch(suit) {
		default:
			break;
		}
		
		return result; 
	}
	
	public boolean isRevealed() {
		return revealed;
	}
	
	public Suit getSuit() {
		return suit;
	}
	
	public int getValue() {
		return value;
	}

	public enum Suit {
		Spade,
		Club,
		Heart,
		Diamond
	}

	public String toSaveString() {
		// Example: a face-down spade 13 with id 40 gives "-s13_40", the form the String
		// constructor reads.
		return (revealed ? "+" + toString() : "-" + toString()) + "_" + id;
	}

	public void setRevealed(boolean revealed) {
		this.revealed = revealed;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	
	/**
	 * Inner checked exception carrying the rejected save string in wrongData.
	 */
	public class MismatchedCardData extends Throwable {
		public String wrongData;
		public MismatchedCardData(String data) {
			wrongData = data;
		}
	}
}
