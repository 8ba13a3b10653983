package com.brarato.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.brarato.cards.decks.ChrisAguilar;
import com.brarato.cards.decks.DavidBellot;
import com.brarato.cards.decks.DeckVariant;
import com.brarato.cards.decks.SimpleDeck;
import com.brarato.cards.decks.Snap2Objects;
import com.brarato.cards.game.Alhambra;
import com.brarato.cards.game.Batsford;
import com.brarato.cards.game.BeleagueredCastle;
import com.brarato.cards.game.Bisley;
import com.brarato.cards.game.Canfield;
import com.brarato.cards.game.Card;
import com.brarato.cards.game.EightOff;
import com.brarato.cards.game.FortyThieves;
import com.brarato.cards.game.FreeCell;
import com.brarato.cards.game.Game;
import com.brarato.cards.game.Gargantua;
import com.brarato.cards.game.Golf;
import com.brarato.cards.game.KingAlbert;
import com.brarato.cards.game.Klondike;
import com.brarato.cards.game.Penguin;
import com.brarato.cards.game.SirTommy;
import com.brarato.cards.game.Spider;
import com.brarato.cards.game.Yukon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The app's state (current game, seed, time, chosen deck, settings, player) and its records. It
 * holds no Android object when built, so the solver can use it on the plain JVM.
 */
public class Storage {

    /** The games by id: 0 to 14 as in AI, Golf 15. */
    static final List<Class<? extends Game>> GAMES = Arrays.<Class<? extends Game>>asList(
            Klondike.class, FortyThieves.class, FreeCell.class, KingAlbert.class, Gargantua.class,
            Yukon.class, Penguin.class, Alhambra.class, SirTommy.class, Batsford.class,
            EightOff.class, Bisley.class, BeleagueredCastle.class, Spider.class, Canfield.class,
            Golf.class);

    private static Storage instance;

    public static Storage getInstance() {
        if (instance == null)
            instance = new Storage();
        return instance;
    }

    public final int maxSeed = 1000000;

    public Game game;
    public long gameSeed;

    public final List<DeckVariant> deckVariants = Arrays.<DeckVariant>asList(
            new SimpleDeck(), new Snap2Objects(), new ChrisAguilar(), new DavidBellot());
    public DeckVariant deck = deckVariants.get(0);

    public boolean autoMoves = true;
    public boolean autoMovesJustTidyUp = false;
    public int hintLevel = 0;

    public List<AchievementData> myAchievements = new ArrayList<>();
    public boolean loadAchievements = true;
    public boolean forceAchievementReload = false;

    String playerId, playerName;
    Uri playerIcon;

    /** Time played before the timer last started; timerStart is -1 while it is stopped. */
    private long timePlayed = 0, timerStart = -1;

    private final Map<Integer, Bitmap> bitmaps = new HashMap<>();
    private DeckVariant bitmapDeck;
    private int bitmapWidth, bitmapHeight;

    Random random = new Random();

    private Storage() {
    }

    public int getIdOfGame() {
        return game == null ? -1 : GAMES.indexOf(game.getClass());
    }

    /** Builds game id with new Random(seed), as AI does, so a seed deals the same cards. */
    Game createGame(int id, long seed) throws ReflectiveOperationException {
        return GAMES.get(id).getConstructor(Random.class).newInstance(new Random(seed));
    }

    /** Deals game id with a random seed from 1 to maxSeed; an unfinished game counts as lost. */
    public void newGame(Context context, int id) throws ReflectiveOperationException {
        recordLossIfUnfinished(context);
        gameSeed = 1 + random.nextInt(maxSeed);
        game = createGame(id, gameSeed);
        prepareGolf(context);
        timePlayed = 0;
        timerStart = System.currentTimeMillis();
    }

    /** Ends the current game; unless it was won, it counts as lost. */
    public void abortGame(Context context) {
        recordLossIfUnfinished(context);
        game = null;
        stopTimer();
    }

    private void recordLossIfUnfinished(Context context) {
        if (game != null && !game.hasBeenRecorded && !game.hasWon())
            record(context, false);
    }

    /** Records a won game once; true only for the call that records it. */
    public boolean checkIfWon(Context context) {
        if (game == null || game.hasBeenRecorded || !game.hasWon())
            return false;
        record(context, true);
        return true;
    }

    private void record(Context context, boolean won) {
        SharedPreferences records = records(context);
        String key = key(game.getClass(), gameSeed) + (won ? "_won" : "_lost");
        SharedPreferences.Editor editor = records.edit().putInt(key, records.getInt(key, 0) + 1);
        if (won) {
            String total = game.getClass().getSimpleName() + "_won";
            editor.putInt(total, records.getInt(total, 0) + 1);
        }
        if (game instanceof Golf) {
            editor.putString("golf_scores", (records.getString("golf_scores", "") + " " + game.getScore()).trim());
            editor.putInt("golf_total", records.getInt("golf_total", 0) + game.getScore());
        }
        editor.apply();
        game.hasBeenRecorded = true;
        prepareGolf(context);
    }

    /** Golf shows the scores of the Golf games recorded so far and their total. */
    private void prepareGolf(Context context) {
        if (game instanceof Golf) {
            game.setSpecificDisplayData(records(context).getString("golf_scores", ""));
            game.setSpecificDisplayData2("" + records(context).getInt("golf_total", 0));
        }
    }

    private static SharedPreferences records(Context context) {
        return context.getSharedPreferences("records", Context.MODE_PRIVATE);
    }

    private static String key(Class gameClass, long seed) {
        return gameClass.getSimpleName() + "_" + seed;
    }

    public int getNumberOfWinsOf(Context context, Class gameClass, long seed) {
        return records(context).getInt(key(gameClass, seed) + "_won", 0);
    }

    public int getNumberOfLossesOf(Context context, Class gameClass, long seed) {
        return records(context).getInt(key(gameClass, seed) + "_lost", 0);
    }

    /** All recorded wins of a game, whatever the seed. */
    public int getNumberOfWinsOf(Context context, Class gameClass) {
        return records(context).getInt(gameClass.getSimpleName() + "_won", 0);
    }

    public long currentTime() {
        return timePlayed + (timerStart < 0 ? 0 : System.currentTimeMillis() - timerStart);
    }

    public void stopTimer() {
        timePlayed = currentTime();
        timerStart = -1;
    }

    public void resumeTimer() {
        if (timerStart < 0)
            timerStart = System.currentTimeMillis();
    }

    /**
     * The chosen deck's picture of the card (its back unless visible), scaled to the size; null
     * when a size is 0. Cached, since the table asks on every frame.
     */
    public Bitmap getBitmapOf(Resources resources, Card card, int width, int height, boolean visible) {
        if (width == 0 || height == 0)
            return null;
        if (deck != bitmapDeck || width != bitmapWidth || height != bitmapHeight) {
            bitmaps.clear();
            bitmapDeck = deck;
            bitmapWidth = width;
            bitmapHeight = height;
        }
        int resource = visible ? resourceOf(card) : deck.resourceOfBack();
        Bitmap bitmap = bitmaps.get(resource);
        if (bitmap == null) {
            bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, resource), width, height, true);
            bitmaps.put(resource, bitmap);
        }
        return bitmap;
    }

    private int resourceOf(Card card) {
        switch (card.getSuit()) {
            case Spade:
                return deck.resourceOfSpade(card.getValue());
            case Club:
                return deck.resourceOfClub(card.getValue());
            case Heart:
                return deck.resourceOfHeart(card.getValue());
            default:
                return deck.resourceOfDiamond(card.getValue());
        }
    }

    public void setPlayerId(String id) {
        playerId = id;
    }

    public void setPersonalData(String name, Uri icon, String id) {
        playerName = name;
        playerIcon = icon;
        playerId = id;
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("storage", Context.MODE_PRIVATE);
    }

    /** Saves the settings, the deck and the game in progress with its undo history and time. */
    public void save(Context context) {
        SharedPreferences.Editor editor = state(context).edit()
                .putBoolean("autoMoves", autoMoves)
                .putBoolean("autoMovesJustTidyUp", autoMovesJustTidyUp)
                .putInt("hintLevel", hintLevel)
                .putInt("deck", deckVariants.indexOf(deck))
                .putInt("gameId", getIdOfGame());
        if (game != null) {
            editor.putLong("seed", gameSeed)
                    .putString("save", game.toSaveString())
                    .putString("undo", game.getUndoString())
                    .putString("specific", game.getSpecificData())
                    .putBoolean("recorded", game.hasBeenRecorded)
                    .putLong("time", currentTime());
        }
        editor.apply();
    }

    /** Restores what save wrote; the game is rebuilt from its seed, then from its save string. */
    public void restore(Context context) {
        SharedPreferences state = state(context);
        autoMoves = state.getBoolean("autoMoves", autoMoves);
        autoMovesJustTidyUp = state.getBoolean("autoMovesJustTidyUp", autoMovesJustTidyUp);
        hintLevel = state.getInt("hintLevel", hintLevel);
        deck = deckVariants.get(state.getInt("deck", 0));
        game = null;
        int id = state.getInt("gameId", -1);
        if (id < 0)
            return;
        gameSeed = state.getLong("seed", 0);
        try {
            game = createGame(id, gameSeed);
            game.fromSaveString(state.getString("save", ""), state.getString("undo", ""));
        } catch (ReflectiveOperationException | Card.MismatchedCardData | Game.MismatchedSaveData e) {
            game = null;
            return;
        }
        game.setSpecificData(state.getString("specific", ""));
        game.hasBeenRecorded = state.getBoolean("recorded", false);
        prepareGolf(context);
        timePlayed = state.getLong("time", 0);
        timerStart = -1;
    }
}
