/*
 * Shows the card table view and the text overlays around it for the game held in the Storage
 * singleton: a no-game hint, a won, lost or score banner, a seed, record and time line, and
 * navigation hints. The view fields stay null until onCreateView inflates the layout, so each
 * public refresh method checks them and does little or nothing when called earlier. The listener
 * and hint level are kept in fields so onCreateView can apply values set before the view existed.
 * Callers refresh it through init, update, undoAction and updateTexts after the game changes.
 */
package com.brarato.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class TableFragment extends Fragment {
    TextView mNoGame1, mNoGame2;
    Table mTable;
    private TextView mGameInfo, mGameState, mGameState2, mHint, mHint2;
    /**
     * Kept here as well as on the table so a listener set before the view exists still reaches the
     * table in onCreateView; cleared again in onDetach.
     */
    Table.Listener listener;
    /**
     * Last requested hint level, reapplied by onCreateView: 0 and 1 each pick a hint text, and 2
     * or more hides both hint views.
     */
    int hintLevel=0;

    /**
     * Builds the fragment with an empty argument bundle; nothing in the shown code reads arguments
     * back.
     */
    public static TableFragment newInstance() {
        TableFragment fragment = new TableFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public TableFragment() {
        // Required empty public constructor
    }

    /**
     * Writes "#seed, Won: n, Lost: m Time: hh:mm:ss" for the current game, or clears the text when
     * Storage holds no game.
     */
    public void updateGameInfo() {
        if (mGameInfo!=null) {
            if (Storage.getInstance().game == null) {
                mGameInfo.setText(null);
            } else {
                long millis = Storage.getInstance().currentTime();
                // Splits elapsed milliseconds by subtracting whole larger units: 3,725,000 ms
                // gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, shown as
                // 01:02:05; hours are not capped at 24.
                String timeString = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                        TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                        TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
                );

                // Stored totals are looked up by game class and seed, so each deal of each game
                // type keeps its own record.
                int numWon = Storage.getInstance().getNumberOfWinsOf(getContext(), Storage.getInstance().game.getClass(), Storage.getInstance().gameSeed);
                int numLost = Storage.getInstance().getNumberOfLossesOf(getContext(), Storage.getInstance().game.getClass(), Storage.getInstance().gameSeed);
                // A finished game not yet written to storage is added to the shown totals so its
                // result appears at once; hasWon is tested first, so a won game is never also
                // counted as a loss.
                if (!Storage.getInstance().game.hasBeenRecorded) {
                    if (Storage.getInstance().game.hasWon())
                        numWon++;
                    else if (Storage.getInstance().game.gameOver())
                        numLost++;
                }
                String text = "#" + Storage.getInstance().gameSeed + ", Won: " + numWon + ", Lost: " + numLost + " Time: " + timeString;
                mGameInfo.setText(text);
            }
        }
    }
    /**
     * Both no-game texts are visible only when Storage holds no game; each view is checked on its
     * own because either may still be null before onCreateView.
     */
    public void updateNoGameHint() {
        Log.d("Cards", "updateNoGameHint called, game is null? " + (Storage.getInstance().game==null? "Yes":"no"));
        if (mNoGame1 != null)
            mNoGame1.setVisibility(Storage.getInstance().game==null?View.VISIBLE:View.GONE);
        if (mNoGame2 != null)
            mNoGame2.setVisibility(Storage.getInstance().game!=null?View.GONE:View.VISIBLE);
    }
    public void showGameInfo(boolean b) {
        if (mGameInfo!=null)
            mGameInfo.setVisibility(b?View.VISIBLE:View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_table, container, false);
        mTable = (Table) rootView.findViewById(R.id.tableView);

        // Hands on a listener set before the view existed; this passes null if setListener was
        // never called.
        mTable.setListener(listener);

        mNoGame1 = (TextView) rootView.findViewById(R.id.textViewNoGame1);
        mNoGame2 = (TextView) rootView.findViewById(R.id.textViewNoGame2);
        mGameInfo = (TextView) rootView.findViewById(R.id.textViewGameInfo);
        mGameState = (TextView) rootView.findViewById(R.id.textViewGameState);
        mGameState2 = (TextView) rootView.findViewById(R.id.textViewGameState2);
        mHint = (TextView) rootView.findViewById(R.id.textViewHint);
        mHint2 = (TextView) rootView.findViewById(R.id.textViewHint2);

        // The views were just recreated, so the overlays are synced with whatever game Storage
        // already holds and the saved hint level is applied again.
        updateTexts();
        setHintLevel(hintLevel);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTexts();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This can run before onCreateView, when mGameState is still null, so updateTexts then
        // only reaches the null-checked no-game hint step.
        updateTexts();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        updateTexts();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the stored listener, so a view created after a later attach gets null unless
        // setListener is called again.
        listener = null;
        updateTexts();
    }

    /**
     * Rebuilds the table's cards, redraws it and refreshes the overlays; does nothing until the
     * view exists.
     */
    public void init() {
        if (mTable!=null) {
            mTable.initCards();
            mTable.invalidate();
            updateNoGameHint();
            updateTexts();
        }
    }
    /**
     * Chooses the banner from the game state: no game hides the banner and info line; a win or a
     * game over shows the score with its detail line when the game asks for a score at the end, or
     * else a fixed won or game-over message, plus the info line; a game in progress hides both.
     * Win is checked before game over.
     */
    public void updateTexts() {
        updateNoGameHint();
        if (mGameState!=null) {
            if (Storage.getInstance().game==null) {
                mGameState.setVisibility(View.GONE);
                mGameState2.setVisibility(View.GONE);
                // mGameState2 and mGameInfo are used without their own checks; they are assigned
                // in the same onCreateView pass as mGameState.
                mGameInfo.setVisibility(View.GONE);
            } else {
                if (Storage.getInstance().game.hasWon()) {
                    mGameState.setVisibility(View.VISIBLE);
                    if (Storage.getInstance().game.showScoreAtEnd()) {
                        mGameState.setText(getResources().getString(R.string.score) + " " + Storage.getInstance().game.getScore());
                        mGameState2.setVisibility(View.VISIBLE);
                        // Detail line is the game's first display string, the total label and the
                        // second display string, joined with no added spaces.
                        mGameState2.setText(Storage.getInstance().game.getSpecificDisplayData() + getResources().getString(R.string.score_sub_text_total) + Storage.getInstance().game.getSpecificDisplayData2());
                    }
                    else {
                        mGameState.setText(R.string.you_have_won);
                        mGameState2.setVisibility(View.GONE);
                    }
                    showGameInfo(true);
                } else if (Storage.getInstance().game.gameOver()) {
                    mGameState.setVisibility(View.VISIBLE);
                    if (Storage.getInstance().game.showScoreAtEnd()) {
                        mGameState.setText(getResources().getString(R.string.score) + " " + Storage.getInstance().game.getScore());
                        mGameState2.setVisibility(View.VISIBLE);
                        mGameState2.setText(Storage.getInstance().game.getSpecificDisplayData() + getResources().getString(R.string.score_sub_text_total) + Storage.getInstance().game.getSpecificDisplayData2());
                    }
                    else {
                        mGameState.setText(R.string.game_over);
                        mGameState2.setVisibility(View.GONE);
                    }
                    showGameInfo(true);
                } else {
                    mGameState.setVisibility(View.GONE);
                    mGameState2.setVisibility(View.GONE);
                    showGameInfo(false);
                }
                // Runs for every non-null game, so the time and record line is current whenever it
                // becomes visible.
                updateGameInfo();
            }
        }
    }

    /**
     * Lighter refresh than updateTexts: it redraws the table and the no-game hint but leaves the
     * banner and info texts unchanged.
     */
    public void update() {
        if (mTable!=null)
            mTable.invalidate();
        updateNoGameHint();
    }

    /**
     * Lets the table step back one move, then refreshes all overlays, because undoing can turn a
     * finished game back into one in progress.
     */
    public void undoAction() {
        if (mTable != null)
            mTable.undoAction();
        updateNoGameHint();
        updateTexts();
    }

    /**
     * Stored first so onCreateView can hand it to a table built later, and forwarded at once if
     * the table already exists.
     */
    public void setListener(Table.Listener l) {
        listener = l;
        if (mTable!=null)
            mTable.setListener(l);
    }

    /**
     * Saved even when there are no views yet, so onCreateView can apply it; any value below 2
     * other than 0, negatives included, shows the second hint text.
     */
    public void setHintLevel(int hintLevel) {
        this.hintLevel = hintLevel;
        if (mHint!=null && mHint2!=null) {
            if (hintLevel>=2) {
                mHint.setVisibility(View.GONE);
                mHint2.setVisibility(View.GONE);
            } else {
                mHint.setVisibility(View.VISIBLE);
                mHint2.setVisibility(View.VISIBLE);
                if (hintLevel==0)
                    mHint.setText(R.string.nav_hints);
                else
                    mHint.setText(R.string.nav_hints_2);
            }
        }
    }
}
