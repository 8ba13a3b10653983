/*
 * A command-line solver that checks each seed from a start seed up to Storage's maxSeed and prints
 * for each one whether that deal can be won. For every seed the constructor builds the chosen game
 * from a Random seeded with it and stores that game in the Storage singleton. solve then runs a
 * depth-first search: it skips states it has seen before, tries the highest-rated actions first,
 * and backtracks by undoing actions until the game's action history is back to its earlier length.
 */
package com.brarato.cards.game;

import com.brarato.cards.Storage;
import com.brarato.cards.game.actions.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AI {
	Game game;
	/**
	 * Holds every visited state, keyed by game.toSortedString(). Only the presence of a key
	 * matters, since the value stored is always true.
	 */
	Map<String, Boolean> states;
	/**
	 * Once set, each recursive frame returns at once, so the winning position stays on the board.
	 */
	boolean solved;
	
	long seed;
	Random random;
	List<Action> lastActions;

	/**
	 * Unknown gametype values leave game null and end the process with exit code 2; a failed
	 * deal exits with code 1.
	 */
	public AI(int gametype, long seed) {
		solved = false;
		this.seed = seed;
		// Seeding from the seed makes a given seed replay the same random sequence that the game
		// deals from.
		random = new Random(seed);
		
		lastActions = new ArrayList<Action>();
		try {
			// Codes 0 to 14 each select one game. For example, 2 builds FreeCell.
			switch (gametype) {
			case 0:
				game = new Klondike(random);
				break;
			case 1:
				game = new FortyThieves(random);
				break;
			case 2:
				game = new FreeCell(random);
				break;
			case 3:
				game = new KingAlbert(random);
				break;
			case 4:
				game = new Gargantua(random);
				break;
			case 5:
				game = new Yukon(random);
				break;
			case 6:
				game = new Penguin(random);
				break;
			case 7:
				game = new Alhambra(random);
				break;
			case 8:
				game = new SirTommy(random);
				break;
			case 9:
				game = new Batsford(random);
				break;
			case 10:
				game = new EightOff(random);
				break;
			case 11:
				game = new Bisley(random);
				break;
			case 12:
				game = new BeleagueredCastle(random);
				break;
			case 13:
				game = new Spider(random);
				break;
			case 14:
				game = new Canfield(random);
				break;
			}
			
			if (game == null)
				System.exit(2);
			
			// The game is published as the shared game, which other code such as Animation.finish
			// reads from Storage.
			Storage.getInstance().game = game;
		} catch (Game.NotAllCardsDealtException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		// A new map is made for each AI, so visited states are never shared between seeds.
		states = new HashMap<String, Boolean>();
	}
	
	/**
	 * args[0] is the game type code and args[1] is the start seed. Missing or non-numeric
	 * arguments throw before any seed is tried.
	 */
	public static void main(String[] args) {
		int gametype = Integer.parseInt(args[0]);
		int startseed = Integer.parseInt(args[1]);
		// The upper bound is inclusive, and each seed gets a fresh AI and game.
		for (long n = startseed; n <= Storage.getInstance().maxSeed; n++) {
			AI ai = new AI(gametype, n);
			try {
				ai.solve();
				if (!ai.solved)
					System.out.println(ai.seed + " can't be solved");
			} catch (StackOverflowError | OutOfMemoryError e) {
				System.out.println(ai.seed + " is too complicated, move on");
			}
		}
	}
	
	public void solve() {
		String state = game.toSortedString();
		if (states.containsKey(state))
			return;
		states.put(state, true);
		
		if (game.hasWon()) {
			System.out.println(seed + " can be solved");
			solved = true;
			return;
		}

		List<Action> actions = game.generateAllowedActions();
		actions = game.filterUselessActions(actions);
		
		// A dead end: once useless actions are filtered out, nothing is left to try.
		if (actions.size() == 0)
			return;
		
		// try the best rated actions first
		Collections.sort(actions, new Comparator<Action>() {
			
			@Override
			public int compare(Action lhs, Action rhs) {
				game.performAction(lhs);
				long rating1 = game.rate();
				game.undoLastAction();
				
				game.performAction(rhs);
				long rating2 = game.rate();
				game.undoLastAction();
				return (int)(rating2 - rating1);
			}
		});
		
		for (Action action : actions) {
			// The history length is recorded before moving, so the undo loop below can also remove
			// the queued follow-up action and any other actions the move added.
			int sizeOfStoredActions = game.actions.size();
			game.performAction(action);
			if (game.queuedAction != null)
				game.performAction(game.queuedAction);
			
			solve();
			if (solved)
				return;
			
			// Undoes every action added since the recorded length, restoring the state before the
			// next sibling action is tried.
			while (game.actions.size() > sizeOfStoredActions) {
				game.undoLastAction();
			}
		}
	}
}
