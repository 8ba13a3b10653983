/*
 * Supplies the card design that needs no purchase: it has no purchase key, reports itself unlocked
 * at all times, and gives a localized name, one back drawable and one drawable for each value of
 * each suit. Every suit method maps card values 1 to 13 to the drawable carrying that suit and
 * number, and returns 0, never a real resource id in Android, for any other value. Callers must
 * therefore keep values from 1 to 13 to get an image.
 */
package com.brarato.cards.decks;

import android.content.Context;

import com.brarato.cards.R;

public class SimpleDeck extends DeckVariant {
    @Override
    public String getIAPKey() {
        // Returns null because this deck has no purchase key; code that reads the key must handle
        // null.
        return null;
    }

    @Override
    public int resourceOfBack() {
        // Every card of this deck uses this single back drawable.
        return R.drawable.simple_back;
    }

    @Override
    public boolean isUnlocked() {
        // Always true regardless of setUnlocked, so this deck stays usable even if purchase state
        // is reset to locked.
        return true;
    }

    @Override
    public String getName(Context c) {
        // Name comes from string resources through the given Context and so follows the device
        // language.
        return c.getString(R.string.deck_simple);
    }

    @Override
    public int resourceOfSpade(int value) {
        // Value n returns the spade drawable numbered n; value 5, for example, gives the fifth
        // spade image.
        switch (value) {
            case 1:
                return R.drawable.simple_spade_1;
            case 2:
                return R.drawable.simple_spade_2;
            case 3:
                return R.drawable.simple_spade_3;
            case 4:
                return R.drawable.simple_spade_4;
            case 5:
                return R.drawable.simple_spade_5;
            case 6:
                return R.drawable.simple_spade_6;
            case 7:
                return R.drawable.simple_spade_7;
            case 8:
                return R.drawable.simple_spade_8;
            case 9:
                return R.drawable.simple_spade_9;
            case 10:
                return R.drawable.simple_spade_10;
            case 11:
                return R.drawable.simple_spade_11;
            case 12:
                return R.drawable.simple_spade_12;
            case 13:
                return R.drawable.simple_spade_13;
            // Values such as 0, 14 or negatives return 0 instead of throwing, leaving the caller
            // without a drawable.
            default:
                return 0;
        }
    }

    @Override
    public int resourceOfClub(int value) {
        // Same 1 to 13 mapping as the spade method, using the club drawables.
        switch (value) {
            case 1:
                return R.drawable.simple_club_1;
            case 2:
                return R.drawable.simple_club_2;
            case 3:
                return R.drawable.simple_club_3;
            case 4:
                return R.drawable.simple_club_4;
            case 5:
                return R.drawable.simple_club_5;
            case 6:
                return R.drawable.simple_club_6;
            case 7:
                return R.drawable.simple_club_7;
            case 8:
                return R.drawable.simple_club_8;
            case 9:
                return R.drawable.simple_club_9;
            case 10:
                return R.drawable.simple_club_10;
            case 11:
                return R.drawable.simple_club_11;
            case 12:
                return R.drawable.simple_club_12;
            case 13:
                return R.drawable.simple_club_13;
            // Any value outside 1 to 13 returns 0.
            default:
                return 0;
        }
    }

    @Override
    public int resourceOfHeart(int value) {
        // Heart drawables follow the same numbering: value 11 returns the heart image numbered 11.
        switch (value) {
            case 1:
                return R.drawable.simple_heart_1;
            case 2:
                return R.drawable.simple_heart_2;
            case 3:
                return R.drawable.simple_heart_3;
            case 4:
                return R.drawable.simple_heart_4;
            case 5:
                return R.drawable.simple_heart_5;
            case 6:
                return R.drawable.simple_heart_6;
            case 7:
                return R.drawable.simple_heart_7;
            case 8:
                return R.drawable.simple_heart_8;
            case 9:
                return R.drawable.simple_heart_9;
            case 10:
                return R.drawable.simple_heart_10;
            case 11:
                return R.drawable.simple_heart_11;
            case 12:
                return R.drawable.simple_heart_12;
            case 13:
                return R.drawable.simple_heart_13;
            // Out-of-range values return 0 here too.
            default:
                return 0;
        }
    }

    @Override
    public int resourceOfDiamond(int value) {
        // Diamond drawables follow the numbering used by the other three suits.
        switch (value) {
            case 1:
                return R.drawable.simple_diamond_1;
            case 2:
                return R.drawable.simple_diamond_2;
            case 3:
                return R.drawable.simple_diamond_3;
            case 4:
                return R.drawable.simple_diamond_4;
            case 5:
                return R.drawable.simple_diamond_5;
            case 6:
                return R.drawable.simple_diamond_6;
            case 7:
                return R.drawable.simple_diamond_7;
            case 8:
                return R.drawable.simple_diamond_8;
            case 9:
                return R.drawable.simple_diamond_9;
            case 10:
                return R.drawable.simple_diamond_10;
            case 11:
                return R.drawable.simple_diamond_11;
            case 12:
                return R.drawable.simple_diamond_12;
            case 13:
                return R.drawable.simple_diamond_13;
            // Values outside 1 to 13 return 0, matching the other suit methods.
            default:
                return 0;
        }
    }
}
