/*
 * Records the grid cell of each stack and widens the grid's extent as stacks are added. getColumns
 * and getRows report the size, with getColumns adding any padding columns set on the left or
 * right. debugPrint draws a text view of the cells and their cards on standard output.
 */
package com.brarato.cards.game;

import java.util.ArrayList;
import java.util.List;

public class Layout {
	List<Position> positions = new ArrayList<Position>();
	/**
	 * These hold the largest x and y index seen so far, not counts.
	 */
	int columns = 0;
	private int rows = 0;

	private int paddingColumnRight = 0;
	private int paddingColumnLeft = 0;

	/**
	 * Finds the position by stack identity and returns "x-y", or "??-??" if the stack was never
	 * added.
	 */
	public String debugString(Stack stack) {
		for (Position pos : positions) {
			if (pos.stack == stack) {
				return "" + pos.xPosition + "-" + pos.yPosition;
			}
		}
		return "??-??";
	}
	public List<Position> getPositions() {
		return positions;
	}
	public float getRows() {
		// The row count is the largest y plus one, returned as a float.
		return rows + 1;
	}
	public void setPaddingColumnRight(int paddingColumnRight) {
		this.paddingColumnRight = paddingColumnRight;
	}
	public void setPaddingColumnLeft(int paddingColumnLeft) {
		this.paddingColumnLeft = paddingColumnLeft;
	}
	public int getPaddingColumnsLeft() {
		return paddingColumnLeft;
	}
	public int getColumns() { 
		// With stacks up to x = 7 and one padding column on each side, this gives 7 + 1 + 1 + 1 =
		// 10.
		return columns + 1 + paddingColumnLeft + paddingColumnRight;
	}
	public void addStack(Stack stack, int xPosition, int yPosition) {
		positions.add(new Position(stack, xPosition, yPosition));
		if (xPosition > columns) columns = xPosition;
		if (yPosition > rows) rows = yPosition;
	}
	public void debugPrint() {
		int w = 4;
		int X = 0;
		int Y = 0;

		// Each stack takes a 4-character cell with '[' and ']' at its edges and colour and value
		// characters between them. The fixed 20 by 40 buffer fits only x up to 9 and columns that
		// end before row 20; larger indexes throw ArrayIndexOutOfBoundsException.
		char[][] line = new char[20][40];
		for (int j = 0; j < 20; j++) {
			for (int k = 0; k < 40; k++) {
				line[j][k] = ' ';
			}
		}
		for (Position p : positions) {
			X = p.xPosition * w;
			Y = p.yPosition;

			line[Y][X] = '[';
			line[Y][X+w-1] = ']';
			switch (p.stack.getType()) {
				case ShowAll: {
					int z = 0;
					// ShowAll prints its cards one per row, going down from the stack's row, and
					// face-down cards print as XX.
					for (Card j : p.stack.getCards()) {
						if (j != null) {
							if (j.revealed) {
								line[Y+z][X+1] = j.debugColorString();
								line[Y+z][X+2] = j.debugValueString();
							} else {
								line[Y+z][X+1] = 'X';
								line[Y+z][X+2] = 'X';
							}
						}
						z++;
					}
				}
				break;
				case ShowTop: {
					Card j = p.stack.getTop();
					if (j != null) {
						if (j.revealed) {
							line[Y][X+1] = j.debugColorString();
							line[Y][X+2] = j.debugValueString();
						} else {
							line[Y][X+1] = 'X';
							line[Y][X+2] = 'X';
						}
					}
				}
				break;
				case ShowNone: {
					Card j = p.stack.getTop();
					// ShowNone hides every card, so any non-empty stack prints XX.
					if (j != null) {
						line[Y][X+1] = 'X';
						line[Y][X+2] = 'X';
					}
				}
				break;
			}
		}
		for (int j = 0; j < 20; j++) {
			for (int k = 0; k < 40; k++) {
				System.out.print(line[j][k]);
			}
			System.out.println();
		}
		System.out.println();
	}

	/**
	 * A non-static inner class that pairs a stack with its grid cell, as recorded by addStack.
	 */
	public class Position {
		Stack stack;
		int xPosition; // x position inside grid
		int yPosition; // y position inside grid (0 == top)
		public Position(Stack stack, int xPosition, int yPosition) {
			this.stack = stack;
			this.xPosition = xPosition;
			this.yPosition = yPosition;
		}
		public int getXPosition() { return xPosition; }
		public int getYPosition() {
			return yPosition;
		}
		public Stack getStack() { return stack; }
	}
}
