package com.brarato.cards;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarato.cards.decks.DeckVariant;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DeckSelectionFragment.OnDeckSelectionInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DeckSelectionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DeckSelectionFragment extends Fragment {


    private OnDeckSelectionInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DeckSelectionFragment.
     */
    public static DeckSelectionFragment newInstance() {
        DeckSelectionFragment fragment = new DeckSelectionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DeckSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_deck_selection, container, false);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.deckSelectionLayout);

        rebuildUI( layout );

        return view;
    }

    private void rebuildUI( final LinearLayout layout ) {
        // Clears the old rows so a rebuild after a selection does not add duplicate entries.
        layout.removeAllViews();
        layout.removeAllViewsInLayout();

        LayoutInflater mInflater = getLayoutInflater( null );
        // One row per deck variant, in the order held by Storage.
        for( final DeckVariant deckVariant : Storage.getInstance().deckVariants ) {
            View holder = mInflater.inflate( R.layout.deck_item, layout, false );

            TextView name = (TextView) holder.findViewById( R.id.textViewNameOfDeck );
            name.setText( deckVariant.getName( getContext() ) );

            ImageView topLeft = (ImageView) holder.findViewById( R.id.imageViewDeckPreviewAce );
            // Preview shows four sample cards plus the back: club 1, heart 13, spade 11 and heart
            // 7.
            topLeft.setImageResource( deckVariant.resourceOfClub( 1 ));

            ImageView topRight = (ImageView) holder.findViewById( R.id.imageViewDeckPreviewKing );
            topRight.setImageResource( deckVariant.resourceOfHeart( 13 ));

            ImageView midRight = (ImageView) holder.findViewById( R.id.imageViewDeckPreviewDeuce );
            midRight.setImageResource( deckVariant.resourceOfSpade( 11 ));

            ImageView bottomLeft = (ImageView) holder.findViewById( R.id.imageViewDeckPreviewSeven );
            bottomLeft.setImageResource( deckVariant.resourceOfHeart( 7 ));

            ImageView bottomRight = (ImageView) holder.findViewById( R.id.imageViewDeckPreviewBack );
            bottomRight.setImageResource( deckVariant.resourceOfBack() );

            Button button = (Button) holder.findViewById( R.id.buttonBuy );
            if ( deckVariant.isUnlocked() ) {
                // Compared by reference, so the selected deck must be the same instance as the one
                // in the list.
                if ( Storage.getInstance().deck == deckVariant ) {
                    button.setText( R.string.deck_selected );
                    // The current deck's button is disabled and has no click handler.
                    button.setEnabled( false );
                } else {
                    button.setText( R.string.deck_select );
                    button.setOnClickListener( new View.OnClickListener() {
                        public void onClick( View v ) {
                            // Selecting a deck rebuilds the whole list so button labels and
                            // enabled states are updated.
                            Storage.getInstance().deck = deckVariant;
                            rebuildUI( layout );
                        }
                    } );
                }
            } else {
                // Button mit dem (erwarteten) Kaufpreis beschrifen
                button.setText( deckVariant.getPrice() == null ? "???" : deckVariant.getPrice() );
                button.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v ) {
                        // mListener is cleared in onDetach, so this click is only valid while the
                        // fragment is attached.
                        mListener.buyDeck( deckVariant.getIAPKey() );
                    }
                } );
            }


            layout.addView( holder );
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnDeckSelectionInteractionListener; otherwise
            // attaching fails with a ClassCastException.
            mListener = (OnDeckSelectionInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Replaces the listener set in onAttach, but onDetach still resets it to null.
     */
    public void setListener( OnDeckSelectionInteractionListener listener ) {
        mListener = listener;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnDeckSelectionInteractionListener {
        void buyDeck( String key );
    }
}
