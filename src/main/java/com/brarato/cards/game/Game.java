/*
 * Abstract base for a patience card game that keeps the stacks, the cards, the layout and a
 * history of performed actions. Subclasses build the stacks in initGame, which the constructor
 * calls after creating the lists it fills. Moves are found by asking each stack how many top cards
 * can move and which other stacks accept them. performAction records each move for undoLastAction,
 * and queuedAction holds at most one pending animated move. Save and restore turn the stacks and
 * the history into strings keyed by card and stack positions, so toSaveString must renumber before
 * writing and fromSaveString rebuilds the history only after the stacks are reloaded.
 */
package com.brarato.cards.game;

import android.util.Log;

import com.brarato.cards.Storage;
import com.brarato.cards.game.actions.Action;
import com.brarato.cards.game.actions.MultiAction;
import com.brarato.cards.game.actions.ReplenishAction;
import com.brarato.cards.game.actions.TalonAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public abstract class Game {

    /**
     * Set to false by the constructor; nothing in this class reads or changes it afterwards.
     */
    public boolean hasBeenRecorded;

    public void setSpecificDisplayData(String displayData)
    {
        this.displayData = displayData;
    }
    public void setSpecificDisplayData2(String displayData2) { this.displayData2 = displayData2; }

    public String getSpecificDisplayData() {
        return displayData;
    }
    public String getSpecificDisplayData2() { return displayData2; }

    String displayData;
    String displayData2;
    Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Thrown by fromSaveString when the save string holds fewer stack sections than the game has
     * stacks, carrying both counts.
     */
    public class MismatchedSaveData extends Throwable {
        public final int readData;
        public final int expectedSize;
        public MismatchedSaveData(int readData, int expectedSize) {
            this.readData = readData;
            this.expectedSize = expectedSize;
        }
    }

    /**
     * Numbers cards by their position in the cards list, so ids are only meaningful until that
     * list changes.
     */
    public void setCardIDs()
    {
        for(int i = 0; i < cards.size(); ++i)
        {
            cards.get(i).setId(i);
        }
    }

    // stacks separated by ';'
    public String toSaveString()
    {
        // Ids are refreshed first so the undo string built at the end refers to the same numbering
        // as the stack data.
        setCardIDs();
        setStackIDs();
        String result = "";
        for(int i = 0; i < stacks.size(); ++i) {
            Stack stack = stacks.get(i);
            result += stack.toSaveString();
            if (i != stacks.size() -1)
                result += ";";
        }
        // Rebuilds undoString as a side effect; callers read it afterwards through getUndoString.
        createUndoString();
        return result;
    }

    private void setStackIDs()
    {
        for(int i = 0; i < stacks.size(); ++i) {
            Stack stack = stacks.get(i);
            stack.setId(i);
        }
    }

    private void createUndoString() {
        undoString = "";
        for(int i = 0; i < actions.size(); ++i) {
            undoString += actions.get(i).toString();
            if (i != actions.size() - 1)
                undoString += ";";
        }
        Log.d("Undo", "Saving undo with string: " + undoString);
    }

    /**
     * Parses undoString back into actions: records are split on ';', fields on '-', and the first
     * field picks the kind: A, MA, TA or RA; records with any other tag are skipped. For example
     * "A-3-7-12-Y-N-N" moves card 12 from stack 3 to stack 7, with wasRevealed true and the other
     * two flags false. Stack and card ids must already match the loaded state, or the lookups
     * return null.
     */
    public void recreateUndoStack() {
        actions.clear();
        Log.d("Undo", "Recreating undo with string: " + undoString);
        if (undoString.length() != 0)
        {
            String[] undos = undoString.split(";");
            for (String undo : undos) {
                String[] data = undo.split("-");
                if (data[0].equals("A")) {
                    Stack from = getStackById(Integer.valueOf(data[1]));
                    Stack to = getStackById(Integer.valueOf(data[2]));
                    Card card = getCardById(Integer.valueOf(data[3]));
                    Action action = new Action(card, from, to);
                    action.setWasRevealed(data[4].equals("Y"));
                    action.setRevealedNewTop(data[5].equals("Y"));
                    action.setSkipUndo(data[6].equals("Y"));
                    actions.add(action);
                }
                if (data[0].equals("MA")) {
                    Stack from = getStackById(Integer.valueOf(data[1]));
                    Stack to = getStackById(Integer.valueOf(data[2]));
                    String[] cards = data[3].split(":");
                    List<Card> toMove = new LinkedList<>();
                    for (String card : cards) toMove.add(getCardById(Integer.valueOf(card)));
                    // A reversed move writes its cards the other way round.
                    if (data[6].equals("Y")) Collections.reverse(toMove);
                    MultiAction multiAction = new MultiAction(from, to, toMove, data[4].equals("Y"), data[6].equals("Y"), data[5].equals("Y"));
                    actions.add(multiAction);
                }
                if (data[0].equals("TA")) {
                    Stack from = getStackById(Integer.valueOf(data[1]));
                    // Talon targets and moved cards are ':'-separated id lists.
                    String[] stackList = data[2].split(":");
                    List<Stack> targets = new LinkedList<>();
                    for (String target : stackList) targets.add(getStackById(Integer.valueOf(target)));
                    String[] cards = data[3].split(":");
                    List<Card> toMove = new LinkedList<>();
                    for (String card : cards) toMove.add(getCardById(Integer.valueOf(card)));
                    TalonAction talonAction = new TalonAction(from, targets, toMove);
                    actions.add(talonAction);
                }
                if (data[0].equals("RA")) {
                    Stack from = getStackById(Integer.valueOf(data[1]));
                    Stack to = getStackById(Integer.valueOf(data[2]));
                    ReplenishAction replenishAction = new ReplenishAction(from, to);
                    actions.add(replenishAction);
                }
            }
        }
    }

    /**
     * Linear search; returns null when no card carries the id.
     */
    private Card getCardById(int id)
    {
        for(Card card : cards)
        {
            if (card.getId() == id)
                return card;
        }
        return null;
    }

    private Stack getStackById(int id)
    {
        for(Stack stack : stacks)
        {
            if (stack.getId() == id)
                return stack;
        }
        return null;
    }

    public String getUndoString()
    {
        return undoString;
    }

    /**
     * Rebuilds every stack from a ';'-separated string whose sections follow the order of the
     * stacks list, with cards in a section separated by ':'. The split limit keeps trailing empty
     * sections, so with three stacks "a;b;" yields "a", "b" and an empty third stack, while "a;b"
     * yields two sections and throws. Card lookups in the restored history depend on the ids the
     * loaded cards carry, since setCardIDs is not called here.
     */
    public void fromSaveString(String str, String undoString) throws Card.MismatchedCardData, MismatchedSaveData {
        cards.clear();
        String[] stack_strings = str.split(";", stacks.size());
        if (stack_strings.length != stacks.size())
            throw new MismatchedSaveData( stack_strings.length, stacks.size());
        for(int i = 0; i < stacks.size(); ++i) {
            Stack stack = stacks.get(i);
            stack.clear();
            String stackstring = stack_strings[i];
            if (stackstring.length() != 0) {
                String[] cardstrings = stackstring.split(":");
                for (int j = 0; j < cardstrings.length; ++j) {
                    Card card = new Card(cardstrings[j]);
                    stack.addCard(card);
                    cards.add(card);
                }
            }
        }
        // Stack ids must match list positions before recreateUndoStack resolves the stack ids in
        // the history.
        setStackIDs();

        this.undoString = undoString;
        recreateUndoStack();
    }

    public String getSpecificData() {
        return "";
    }

    public void setSpecificData(String data) {}

    /**
     * Returns null unless the target is Replenishable, replenishing is allowed and the target is
     * empty. Otherwise it returns an action from the first stack in list order that is non-empty
     * and Replenishes, or null if there is none.
     */
    public ReplenishAction generateReplenishActionFor(Stack target) {
        ReplenishAction result = null;

        if (!target.hasConstraint(Constraint.Type.Replenishable) || !canReplenish()) return null;

        if (target.getTop() == null)
        {
            for(Stack source : stacks)
            {
                if (target == source)
                    continue;
                if (!source.hasConstraint(Constraint.Type.Replenishes))
                    continue;
                if (source.getCards().size() == 0)
                    continue;
                result = new ReplenishAction(source, target);
                break;
            }
        }

        return result;
    }

    public TalonAction generateTalonAction()
    {
        return null;
    }

    public interface Listener {
        void onActionPerformed();
    }

    protected void hasReplenished()
    {
        /* Hook */
    }
    protected void replenishUndone()
    {
        /* Hook */
    }

    /**
     * Does nothing after a win or while an action waits to be animated. Pops and undoes actions
     * from the end, and keeps going while the one just undone has skipUndo set, so those moves are
     * undone together with the one before them. Stops quietly when the history runs out.
     */
    public void undoLastAction() {
        if (hasWon() || queuedAction != null)
            return;
        Action action;
        do {
            if (actions.size() == 0)
                return;
            action = actions.remove(actions.size()-1);

            if (action == null)
                return;
            undoAction(action);
        } while (action.skipUndo);
    }

    List<Stack> stacks;
    List<Card> cards;
    Layout layout;
    protected Random random;
    List<Action> actions;
    Action queuedAction;
    String undoString;

    protected abstract void initGame() throws NotAllCardsDealtException;
    public abstract boolean gameOver();
    public abstract boolean hasWon();
    public abstract long rate();

    /**
     * Hook for subclasses; when false, no replenish actions are generated or carried out.
     */
    public boolean canReplenish() {
        return true;
    }

    /**
     * The lists and layout are created before initGame because subclasses add their stacks and
     * cards to them there.
     */
    public Game(Random random) throws NotAllCardsDealtException {
        this.random = random;
        stacks = new ArrayList<>();
        layout = new Layout();
        hasBeenRecorded = false;
        actions = new ArrayList<>();
        initGame();
    }

    public Stack getStackOf(Card card)
    {
        for(Stack s : stacks)
        {
            if (s.getCards().contains(card))
                return s;
        }
        return null;
    }

    /**
     * Only acts when auto moves are enabled in Storage. In tidy-up mode it proceeds only when
     * every tableau can move all its cards and every Waste, Reserve, Stock and Talon stack is
     * empty. It then queues, animated, the first single-card move of a revealed card from a
     * non-foundation stack onto a foundation that shouldMoveCardToFoundation approves; it queues
     * rather than performs, and does nothing if a move is already queued.
     */
    public void performAutoMoves() {
        if (Storage.getInstance().autoMoves)
        {
            if (Storage.getInstance().autoMovesJustTidyUp) {
                for(Stack stack : stacks) {
                    switch(stack.getName())
                    {
                        case Tableau:
                            if (numberOfMoveableCards(stack) != stack.getCards().size()) return;
                            break;
                        case Waste:
                        case Reserve:
                        case Stock:
                        case Talon:
                            if (stack.getTop() != null) return;
                    }
                }
            }

            if (queuedAction != null)
                return;
            List<Action> allowedActions = generateAllowedActions();
            for(Action action : allowedActions) {
                if (action.getClass().equals(ReplenishAction.class)) continue;
                if (action.getClass().equals(MultiAction.class)) continue;
                if (action.getClass().equals(TalonAction.class)) continue;
                if (action.getCard() != null && !action.getCard().revealed) continue;
                if (action.getSourceStack().getName() == Stack.Name.Foundation)
                    continue;
                if (action.getTargetStack().getName() != Stack.Name.Foundation)
                    continue;
                if (!shouldMoveCardToFoundation(action.getCard()))
                    continue;
                action.animated = true;
                queuedAction = action;
                break;
            }
        }
    }

    public boolean shouldMoveCardToFoundation(Card card) {
        return true;
    }

    /**
     * Built once and cached in cards: later calls return the same list, including any changes made
     * to it. Two full decks give 104 cards, shuffled with the game's Random, so the same seed
     * gives the same deal.
     */
    public List<Card> shuffledCardsTwoDecks() {
        if (cards != null)
            return cards;
        cards = new ArrayList<>();
        for(int deck = 0; deck < 2; ++deck) {
            for (int i = 1; i <= 13; ++i) {
                cards.add(new Card(Card.Suit.Club, i));
                cards.add(new Card(Card.Suit.Diamond, i));
                cards.add(new Card(Card.Suit.Heart, i));
                cards.add(new Card(Card.Suit.Spade, i));
            }
        }
        Collections.shuffle(cards, random);
        return cards;
    }

    public int getScore() {
        return 0;
    }
    public boolean showScoreAtEnd() {
        return false;
    }

    /**
     * Base rule: 1 if the stack is non-empty and its top card is revealed or the stack has
     * OnlyServe, else 0. Subclasses may allow longer runs.
     */
    public int numberOfMoveableCards(Stack stack) {
        return (stack.getTop() == null || stack.getTop().revealed || stack.hasConstraint(Constraint.Type.OnlyServe)) && stack.getCards().size() != 0  ? 1 : 0;
    }

    /**
     * Single-deck counterpart of shuffledCardsTwoDecks, with the same caching in cards; 52 cards.
     */
    public List<Card> shuffledCards() {
        if (cards != null)
            return cards;
        cards = new ArrayList<>();
        for(int i = 1; i <= 13; ++i)
        {
            cards.add(new Card(Card.Suit.Club, i));
            cards.add(new Card(Card.Suit.Diamond, i));
            cards.add(new Card(Card.Suit.Heart, i));
            cards.add(new Card(Card.Suit.Spade, i));
        }
        Collections.shuffle(cards, random);
        return cards;
    }

    abstract List<Action> filterUselessActions(List<Action> allowedActions);

    /**
     * For each stack with n movable cards, i counts cards from the top: i = 1 is the top card as a
     * single Action, and a larger i is a MultiAction of i cards, offered only to targets with
     * AllowsMultipleCards. Acceptance is tested on the card i places down. With ServesThree only i
     * = n is tried, in reverse order: with n = 3, only the block of three is offered.
     */
    List<Action> generateAllowedActions() {

        List<Action> allowedActions = new ArrayList<>();

        for(Stack stack : stacks)
        {
            int numberOfMoveableCards = numberOfMoveableCards(stack);
            int start = 1;
            boolean reverseOrder = false;
            if (stack.hasConstraint(Constraint.Type.ServesThree))
            {
                start = numberOfMoveableCards;
                reverseOrder = true;
            }
            if (numberOfMoveableCards == 0) continue;
            for(int i = start; i <= numberOfMoveableCards; ++i) {
                Card card = stack.getCards().get(stack.getCards().size() - i);
                for(Stack target : stacks)
                {
                    if (target == stack)
                        continue;
                    if (target.accepts(stack, card))
                    {
                        if (i == 1) {
                            allowedActions.add(new Action(card, stack, target));
                        } else {
                            if (target.hasConstraint(Constraint.Type.AllowsMultipleCards))
                            {
                                allowedActions.add(new MultiAction(i, stack, target, reverseOrder));
                            }
                        }
                    }
                }
            }
        }
        // Here source is the empty Replenishable stack; as in generateReplenishActionFor, the
        // action turns the Replenishes stack over onto it.
        if (canReplenish()) {
            for(Stack source : stacks)
            {
                if (!source.hasConstraint(Constraint.Type.Replenishable))
                    continue;
                if (source.getTop() != null)
                    continue;
                for(Stack target : stacks)
                {
                    if (!target.hasConstraint(Constraint.Type.Replenishes)) continue;
                    if (target.getTop() == null) continue;
                    allowedActions.add(new ReplenishAction(target, source));
                }
            }
        }

        return allowedActions;
    }

    @Override
    public String toString() {
        String result = this.getClass().toString() + "|";
        for(Stack stack : stacks)
        {
            result += stack.toString();
        }
        return result;
    }

    /**
     * Like toString, but foundations and tableaus are each sorted by their bottom card, with empty
     * stacks last, so two positions that differ only in which column holds which pile give the
     * same string. Other stacks keep list order.
     */
    public String toSortedString() {
        String result = this.getClass().toString() + "|";
        List<Stack> tableaus = new ArrayList<>();
        List<Stack> foundations = new ArrayList<>();
        List<Stack> rest = new ArrayList<>();
        for(Stack stack : stacks)
        {
            if (stack.getName() == Stack.Name.Foundation)
                foundations.add(stack);
            else if (stack.getName() == Stack.Name.Tableau)
                tableaus.add(stack);
            else
                rest.add(stack);
        }
        Comparator<Stack> comparator = new Comparator<Stack>() {
            @Override
            public int compare(Stack lhs, Stack rhs) {
                Card leftFirstCard = null;
                Card rightFirstCard = null;
                if (!(lhs.getCards().size() == 0)) {
                    leftFirstCard = lhs.getCards().get(0);
                }
                if (!(rhs.getCards().size() == 0)) {
                    rightFirstCard = rhs.getCards().get(0);
                }
                if (leftFirstCard == null && rightFirstCard == null) {
                    return 0;
                }
                if (leftFirstCard == null)
                    return 1;
                if (rightFirstCard == null)
                    return -1;
                return leftFirstCard.valueIncludingSuit() - rightFirstCard.valueIncludingSuit();
            }
        };
        Collections.sort(foundations, comparator);
        Collections.sort(tableaus, comparator);
        for(Stack stack : foundations)
        {
            result += stack.toString();
        }
        for(Stack stack : tableaus)
        {
            result += stack.toString();
        }
        for(Stack stack : rest)
        {
            result += stack.toString();
        }
        return result;
    }

    public void debugPrint() {
        layout.debugPrint();
    }


    /**
     * Only one action may wait for animation at a time; a second request throws instead of
     * replacing it.
     */
    public void animateAction(Action action) throws TwoAnimationsExceptions {
        if (queuedAction != null)
            throw new TwoAnimationsExceptions();
        action.animated = true;
        queuedAction = action;
    }

    public class TwoAnimationsExceptions extends Throwable {
    }

    public Layout getLayout() {
        return layout;
    }

    public List<Card> getCards() {return cards;}

    /**
     * Rebuilds the full move list on every call and relies on Action.equals to match the given
     * action.
     */
    public boolean isActionValid(Action action)
    {
        List<Action> allActions = generateAllowedActions();
        for(Action a : allActions)
        {
            if (a.equals(action))
                return true;
        }
        return false;
    }

    public List<Stack> getStacks() {
        return stacks;
    }

    /**
     * Moves every card of the first non-empty Replenishes stack onto toReplenish face down. The
     * source list is reversed in place first, so a waste A, B, C with C on top is appended as C,
     * B, A, leaving A on top. The source is then emptied and the hook runs.
     */
    public void replenish(Stack toReplenish)
    {
        if (!canReplenish()) return;
        for(Stack stack : stacks)
        {
            if (stack == toReplenish) continue;
            if (!stack.hasConstraint(Constraint.Type.Replenishes)) continue;
            if (stack.getCards().size() == 0) continue;
            List<Card> cards = stack.getCards();
            Collections.reverse(cards);
            for(Card card : cards)
            {
                card.revealed = false;
                toReplenish.getCards().add(card);
            }
            cards.clear();
            hasReplenished();
            return;
        }
    }

    /**
     * The replenish hook fires only for an exact ReplenishAction class match, not for subclasses.
     */
    private void undoAction(Action action)
    {
        action.undo();
        if (action.getClass().equals(ReplenishAction.class))
            replenishUndone();
    }

    /**
     * Clears the queue if this is the queued action, then performs, records it for undo, lets
     * update run and notifies the listener, in that order.
     */
    public void performAction(Action action) {
        if (action == queuedAction)
            queuedAction = null;
        action.perform();
        if (action.getClass().equals(ReplenishAction.class))
            hasReplenished();
        actions.add(action);
        update();
        if (listener != null)
            listener.onActionPerformed();
    }

    /**
     * Hook; the base version returns null and performAction ignores the result.
     */
    public Action update() {
        return null;
    }

    public Action getQueuedAction() {
        return queuedAction;
    }

    public void resetQueuedAction() {
        queuedAction = null;
    }

    public class NotAllCardsDealtException extends Throwable {
    }
}
