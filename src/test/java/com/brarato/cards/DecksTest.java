/*
 * Exercises choosing and buying decks through the running activity. A test opens the decks screen
 * from the menu, reads each row's preview images and buy button, clicks buttons, and checks the
 * shared storage object and the pixels drawn on the table. deckRow and button look rows up by
 * position in the selection layout, and the tests match those positions against
 * storage().deckVariants. topCardPixel samples a point just inside the top card of the first
 * tableau so that two decks can be told apart by colour.
 */
package com.brarato.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.brarato.cards.game.Stack;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: choosing a deck, and buying one through the store. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecksTest extends AppTest {

    /**
     * A row is the child at that position in the selection layout. An index past the child count
     * yields null, and button() then throws on it.
     */
    private View deckRow(int index) {
        return ((LinearLayout) activity.findViewById(R.id.deckSelectionLayout)).getChildAt(index);
    }

    private Button button(int index) {
        return (Button) deckRow(index).findViewById(R.id.buttonBuy);
    }

    /**
     * Samples the point four units right of and below the card's screen position, so the pixel
     * lies on the card face rather than on its edge.
     */
    private int topCardPixel() {
        Stack tableau = stacks(Stack.Name.Tableau).get(0);
        Table.CardDrawable top = table().getCardMap().get(tableau.getTop());
        Bitmap screen = frame();
        return screen.getPixel((int) top.getScreenPositionX() + 4, (int) top.getScreenPositionY() + 4);
    }

    @Test
    public void theListShowsEachDeckAndAnotherFreeDeckChangesTheCardsForGood() throws Exception {
        start();
        newGame(0);
        // Read before any deck change, so it holds the colour that the first deck draws.
        int simplePixel = topCardPixel();

        menu(R.id.action_decks);
        // Four rows are expected. Rows 0 and 1 offer Select, and rows 2 and 3 show a price.
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.deckSelectionLayout)).getChildCount());
        for (int row = 0; row < 4; row++) {
            for (int id : new int[]{R.id.imageViewDeckPreviewAce, R.id.imageViewDeckPreviewKing, R.id.imageViewDeckPreviewDeuce,
                    R.id.imageViewDeckPreviewSeven, R.id.imageViewDeckPreviewBack})
                assertNotNull(((ImageView) deckRow(row).findViewById(id)).getDrawable());
        }
        // The active deck's button reads as selected and is disabled.
        assertEquals(activity.getString(R.string.deck_selected), button(0).getText().toString());
        assertFalse(button(0).isEnabled());
        assertEquals(activity.getString(R.string.deck_select), button(1).getText().toString());

        button(1).performClick();
        // assertSame checks that storage holds the very deck object from the variants list, not an
        // equal copy.
        assertSame(storage().deckVariants.get(1), storage().deck);
        assertEquals(activity.getString(R.string.deck_selected), button(1).getText().toString());

        activity.onBackPressed();
        idle(0);
        // Once the screen is left, the top card must draw in a different colour, which shows the
        // new deck reached the table.
        assertNotEquals(simplePixel, topCardPixel());

        // The choice surviving a restart shows it is stored, not only held in memory.
        restart();
        assertSame(storage().deckVariants.get(1), storage().deck);
    }

    @Test
    public void aPaidDeckShowsItsPriceAndStaysLockedAfterAPurchaseThatTheStoreNeverCompletes() {
        start();
        menu(R.id.action_decks);
        assertEquals("$1.99", button(2).getText().toString());
        assertEquals("$1.99", button(3).getText().toString());

        button(2).performClick();
        idle(0);
        // After the click and one idle pass, a toast says the purchase did not complete and the
        // third deck stays locked.
        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(storage().deckVariants.get(2).isUnlocked());
    }

    @Test
    public void aDeckThatThePlayerOwnsIsUnlocked() {
        // The product is granted before start, so the check made at startup already sees it. Only
        // the fourth variant unlocks, which ties this product name to row 3.
        BillingClient.grantForTest(RuntimeEnvironment.getApplication(), "deck_hollins");
        start();
        assertTrue(storage().deckVariants.get(3).isUnlocked());
        assertFalse(storage().deckVariants.get(2).isUnlocked());
        menu(R.id.action_decks);
        assertEquals(activity.getString(R.string.deck_select), button(3).getText().toString());
    }
}
