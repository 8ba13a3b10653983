package com.brarato.cards;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Dient zur Erstellung und Steuerung eines AlertDialogs, in welchen
 * der Benutzer das Abbrechen der aktuellen Partie bestätigen kann oder nicht.
 */
public class AbortGameDialogFragment extends DialogFragment {

    /**
     * Set only through setListener; while null, both buttons just close the dialog without
     * reporting a choice.
     */
    OnFragmentInteractionListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

         // Use the Builder class for convenient dialog construction
         AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

        // Set message
        builder.setMessage( getResources().getString(R.string.abort_text) )

                // Yes-Button
                .setPositiveButton(getResources().getString(R.string.abort_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if ( listener != null ) {
                            // True means the player confirmed aborting the running game.
                            listener.gameAborted(true);
                        }
                        dismiss();
                    }
                })

                // No-Button
                .setNegativeButton( getResources().getString(R.string.abort_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if ( listener != null ) {
                            // False means the player wants to keep playing; the caller still hears
                            // about it so it can resume.
                            listener.gameAborted(false);
                        }

                        dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }


    /**
     * Callbak-Implementation,, damit man reagieren kann, wenn der Spieler
     * den Dialog betätigt hat.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called once per button press, before the dialog is dismissed.
         */
        void gameAborted( boolean abortGame );
    }
    void setListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }
}
