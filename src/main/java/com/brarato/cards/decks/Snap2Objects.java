/*
 * A card deck that is always unlocked and needs no purchase key. It takes its display name from a
 * string resource and maps each suit and value from 1 to 13 to one of its own drawable ids. The
 * card back also comes from its own drawable.
 */
package com.brarato.cards.decks;

import android.content.Context;

import com.brarato.cards.R;

public class Snap2Objects extends DeckVariant {
	
	/**
	 * Returns null instead of a key, which goes together with isUnlocked always returning true.
	 */
	@Override
	public String getIAPKey() {
		return null;
	}

	@Override
	public boolean isUnlocked() {
		return true;
	}
	
	/**
	 * The name is looked up in the given context, so it follows that context's locale.
	 */
	@Override
	public String getName(Context context) {
		return context.getString(R.string.deck_mauricio_duque);
	}

	@Override
	public int resourceOfBack() {
		return R.drawable.s2o_back;
	}
	
	
	/**
	 * Values 1 to 13 map straight to the matching spade drawable. Any other value, for example 0
	 * or 14, falls through to the 0 below, and 0 is never a valid Android resource id.
	 */
	@Override
	public int resourceOfSpade(int value) {
		switch (value) {
			case 1: return R.drawable.s2o_spade_1;
			case 2: return R.drawable.s2o_spade_2;
			case 3: return R.drawable.s2o_spade_3;
			case 4: return R.drawable.s2o_spade_4;
			case 5: return R.drawable.s2o_spade_5;
			case 6: return R.drawable.s2o_spade_6;
			case 7: return R.drawable.s2o_spade_7;
			case 8: return R.drawable.s2o_spade_8;
			case 9: return R.drawable.s2o_spade_9;
			case 10: return R.drawable.s2o_spade_10;
			case 11: return R.drawable.s2o_spade_11;
			case 12: return R.drawable.s2o_spade_12;
			case 13: return R.drawable.s2o_spade_13;
		}
		// Values outside 1 to 13 end here, and callers get 0 rather than an exception.
		return 0;
	}

	/**
	 * Follows the same 1 to 13 mapping as the spades, and returns 0 for any other value.
	 */
	@Override
	public int resourceOfClub(int value) {
		switch (value) {
			case 1: return R.drawable.s2o_club_1;
			case 2: return R.drawable.s2o_club_2;
			case 3: return R.drawable.s2o_club_3;
			case 4: return R.drawable.s2o_club_4;
			case 5: return R.drawable.s2o_club_5;
			case 6: return R.drawable.s2o_club_6;
			case 7: return R.drawable.s2o_club_7;
			case 8: return R.drawable.s2o_club_8;
			case 9: return R.drawable.s2o_club_9;
			case 10: return R.drawable.s2o_club_10;
			case 11: return R.drawable.s2o_club_11;
			case 12: return R.drawable.s2o_club_12;
			case 13: return R.drawable.s2o_club_13;
		}
		return 0;
	}

	/**
	 * Follows the same 1 to 13 mapping as the spades, and returns 0 for any other value.
	 */
	@Override
	public int resourceOfHeart(int value) {
		switch (value) {
			case 1: return R.drawable.s2o_heart_1;
			case 2: return R.drawable.s2o_heart_2;
			case 3: return R.drawable.s2o_heart_3;
			case 4: return R.drawable.s2o_heart_4;
			case 5: return R.drawable.s2o_heart_5;
			case 6: return R.drawable.s2o_heart_6;
			case 7: return R.drawable.s2o_heart_7;
			case 8: return R.drawable.s2o_heart_8;
			case 9: return R.drawable.s2o_heart_9;
			case 10: return R.drawable.s2o_heart_10;
			case 11: return R.drawable.s2o_heart_11;
			case 12: return R.drawable.s2o_heart_12;
			case 13: return R.drawable.s2o_heart_13;
		}
		return 0;
	}

	/**
	 * Follows the same 1 to 13 mapping as the spades, and returns 0 for any other value.
	 */
	@Override
	public int resourceOfDiamond(int value) {
		switch (value) {
			case 1: return R.drawable.s2o_diamond_1;
			case 2: return R.drawable.s2o_diamond_2;
			case 3: return R.drawable.s2o_diamond_3;
			case 4: return R.drawable.s2o_diamond_4;
			case 5: return R.drawable.s2o_diamond_5;
			case 6: return R.drawable.s2o_diamond_6;
			case 7: return R.drawable.s2o_diamond_7;
			case 8: return R.drawable.s2o_diamond_8;
			case 9: return R.drawable.s2o_diamond_9;
			case 10: return R.drawable.s2o_diamond_10;
			case 11: return R.drawable.s2o_diamond_11;
			case 12: return R.drawable.s2o_diamond_12;
			case 13: return R.drawable.s2o_diamond_13;
		}
		return 0;
	}

}
