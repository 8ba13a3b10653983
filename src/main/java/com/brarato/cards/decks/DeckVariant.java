/*
 * Base type for a card design: subclasses supply the drawable ids, name and purchase key, while
 * the unlocked flag and price text are set from outside through the setters and read back
 * unchanged.
 */
package com.brarato.cards.decks;

import android.content.Context;

public abstract class DeckVariant {
    private boolean unlocked;

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Price text as passed to setPrice; null until it is set.
     */
    String price;

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public abstract String getIAPKey();

    public abstract int resourceOfBack();
    public abstract String getName(Context context);
    public abstract int resourceOfSpade(int value);
    public abstract int resourceOfClub(int value);
    public abstract int resourceOfHeart(int value);
    public abstract int resourceOfDiamond(int value);
}
