/*
 * Follows a first start. With no game, the hint and no-game texts show, and opening the menu moves
 * on to the second hint. A new game hides both, and after a restart the hint stays hidden. The
 * test then draws the whole window into a bitmap and writes it to target/screen.png, asserting
 * nothing about that picture.
 */
package com.brarato.cards;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startShowsTheHintsThenTheGameAndKeepsTheHintLevel() throws Exception {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewNoGame1).getVisibility());
        assertEquals(activity.getString(R.string.nav_hints), text(R.id.textViewHint));
        // Undo with no game leaves the no-game text in place.
        menu(R.id.action_undo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewNoGame1).getVisibility());

        // Calling onMenuOpened directly with a null menu is enough to advance the hint text.
        activity.onMenuOpened(android.view.Window.FEATURE_OPTIONS_PANEL, null);
        assertEquals(activity.getString(R.string.nav_hints_2), text(R.id.textViewHint));

        newGame(0);
        assertEquals(View.GONE, activity.findViewById(R.id.textViewHint).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewNoGame1).getVisibility());

        // The hint level is kept across the restart, so the hint stays hidden.
        restart();
        assertEquals(View.GONE, activity.findViewById(R.id.textViewHint).getVisibility());
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap throws if either size is
        // zero.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
