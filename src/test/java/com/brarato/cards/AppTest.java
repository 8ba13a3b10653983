package com.brarato.cards;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;

import com.brarato.cards.game.Card;
import com.brarato.cards.game.Game;
import com.brarato.cards.game.Stack;
import com.brarato.cards.game.actions.Action;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Starts the app as its host does and plays on its table with touch events. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void newProcess() throws Exception {
        Field instance = Storage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Storage.getInstance().random = new Random(1);
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(0);
        return activity;
    }

    /** The activity is destroyed with its process, then started again. */
    MainActivity restart() throws Exception {
        controller.pause().stop().destroy();
        newProcess();
        return start();
    }

    Storage storage() {
        return Storage.getInstance();
    }

    Game game() {
        return storage().game;
    }

    Table table() {
        return (Table) activity.findViewById(R.id.tableView);
    }

    String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle(0);
    }

    void newGame(int id) {
        menu(MainActivity.NEW_GAME_ITEMS[id]);
        frame();
    }

    /** Draws the table once, as the screen does: it places the stacks and moves animations on. */
    Bitmap frame() {
        Table table = table();
        Bitmap bitmap = Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888);
        table.draw(new Canvas(bitmap));
        return bitmap;
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws frames while the clock moves on, until no animation is left. */
    void animate() {
        for (int i = 0; i < 500 && (table().currentAnimation != null || game().getQueuedAction() != null); i++) {
            idle(50);
            frame();
        }
        frame();
    }

    List<Stack> stacks(Stack.Name name) {
        List<Stack> result = new ArrayList<>();
        for (Stack stack : game().getStacks()) {
            if (stack.getName() == name)
                result.add(stack);
        }
        return result;
    }

    void touch(int action, float x, float y) {
        table().onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    float[] centre(Stack stack) {
        Table.DrawnStack drawn = table().getStacks().get(stack);
        return new float[]{drawn.x + drawn.width / 2, drawn.y + Math.min(Math.abs(drawn.width), Math.abs(drawn.height)) / 2};
    }

    void tap(Stack stack) {
        float[] at = centre(stack);
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
        frame();
    }

    Card card(Card.Suit suit, int value) {
        for (Card card : game().getCards()) {
            if (card.getSuit() == suit && card.getValue() == value)
                return card;
        }
        return null;
    }

    /** Empties every stack of the game in play. */
    void clearTable() {
        for (Stack stack : game().getStacks())
            stack.clear();
    }

    void put(Stack stack, Card card) {
        card.setRevealed(true);
        stack.addCard(card);
    }

    /** Takes the card from where it lies and puts it face up on the stack. */
    void move(Card card, Stack to) {
        game().getStackOf(card).removeCard(card);
        put(to, card);
    }

    /** Klondike with every card on the foundations but the king of hearts, alone on the tableau. */
    Card oneMoveFromWinning() {
        clearTable();
        Card.Suit[] suits = {Card.Suit.Spade, Card.Suit.Club, Card.Suit.Diamond, Card.Suit.Heart};
        for (int i = 0; i < 4; i++) {
            for (int value = 1; value <= 13; value++)
                put(stacks(Stack.Name.Foundation).get(i), card(suits[i], value));
        }
        Card king = stacks(Stack.Name.Foundation).get(3).getTop();
        stacks(Stack.Name.Foundation).get(3).removeCard(king);
        put(stacks(Stack.Name.Tableau).get(0), king);
        frame();
        return king;
    }

    /** The first legal move of a top card onto another stack, or null. */
    Action legalMove() {
        for (Stack from : game().getStacks()) {
            for (Stack to : game().getStacks()) {
                if (from.getTop() != null && from != to && game().isActionValid(new Action(from.getTop(), from, to)))
                    return new Action(from.getTop(), from, to);
            }
        }
        return null;
    }

    /** Chooses Abort game in the menu and answers the dialog. */
    void abort(boolean yes) {
        menu(R.id.action_abort);
        AbortGameDialogFragment dialog = (AbortGameDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("abort");
        ((AlertDialog) dialog.getDialog()).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
    }

    /** Drags a card by its top left corner and drops it on the stack. */
    void drag(Card card, Stack to) {
        Table.CardDrawable drawable = table().getCardMap().get(card);
        float x = drawable.getScreenPositionX() + 3, y = drawable.getScreenPositionY() + 3;
        float[] at = centre(to);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
        frame();
    }
}
