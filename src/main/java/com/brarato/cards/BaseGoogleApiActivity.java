/*
 * Manages the Google Play Games sign-in shared by its subclasses. onCreate builds the
 * GoogleApiClient, and onStart connects only while the stored auto-login flag is on and no error
 * resolution is in progress. onStop disconnects, so the connection lasts only while the activity
 * is visible. A successful connection copies the player's data into Storage, turns auto-login on
 * and lets the subclass update its buttons; disconnect signs out and turns auto-login off again.
 */
package com.brarato.cards;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

public abstract class BaseGoogleApiActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public abstract void updateGooglePlayButtons();
    public abstract void abortActivityDueToFailedLogin();

    public GoogleApiClient mGoogleApiClient;

    /**
     * Key in getPreferences storage, which Android keeps per activity class, so each subclass has
     * its own auto-login flag.
     */
    private static final String AUTO_LOGIN = "AUTO_LOGIN";
    boolean autoConnect = false;
    boolean mResolvingError = false;
    protected static final String STATE_RESOLVING_ERROR = "resolving_error";
    protected static final int REQUEST_RESOLVE_ERROR = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ( ! autoConnect ) {
            autoConnect = getPreferences( Activity.MODE_PRIVATE ).getBoolean( AUTO_LOGIN, false );
        }

        // Restores the flag saved in onSaveInstanceState, so a recreated activity does not start
        // connecting while an error resolution is still pending.
        mResolvingError = (savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false));

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks( this )
                .addOnConnectionFailedListener( this )
                .addApi( Games.API ).addScope( Games.SCOPE_GAMES )
                .build();

        View contentView = findViewById(R.id.viewStub);
        // Popups are attached only if the viewStub view already exists when this runs.
        if ( contentView != null ) {
            Games.setViewForPopups( mGoogleApiClient, findViewById(R.id.viewStub) );
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

    //Signs the user out, disconnects and turns off auto-login
    public void disconnect() {
        // Sign-out is requested while the client is still connected, before disconnecting.
        Games.signOut(mGoogleApiClient);
        mGoogleApiClient.disconnect();

        autoConnect = false;
        SharedPreferences.Editor editor = getPreferences( Activity.MODE_PRIVATE ).edit();
        editor.putBoolean( AUTO_LOGIN, false );
        editor.apply();
    }
    /**
     * Connects the GoogleApiClient on start if auto-login is enabled
     */
    @Override
    protected void onStart() {

        super.onStart();


        if ( ! mGoogleApiClient.isConnected() && autoConnect && ! mResolvingError )
        {
            mGoogleApiClient.connect();
        }
    }
    /**
     * Disconnects Google API Client when user leaves the app
     */
    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();

        super.onStop();
    }



    @Override
    public void onConnected(Bundle bundle) {


        // The current player may be null, so each use is guarded.
        Player player = Games.Players.getCurrentPlayer( mGoogleApiClient );
        if ( player != null ) {
            Storage.getInstance().setPlayerId( Games.Players.getCurrentPlayer( mGoogleApiClient ).getPlayerId() );
        }

        Player me = Games.Players.getCurrentPlayer( mGoogleApiClient );
        if  (me != null ) {
            Storage.getInstance().setPersonalData( me.getDisplayName(), me.getIconImageUri(), me.getPlayerId() );
        }


        // From here on, later starts of this activity connect automatically.
        autoConnect = true;
        SharedPreferences.Editor editor = getPreferences( Activity.MODE_PRIVATE ).edit();
        editor.putBoolean( AUTO_LOGIN, true );
        editor.apply();

        // nun die Buttons updaten (sichtbar, nicht sichtbar)
        updateGooglePlayButtons();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only informs the user; no reconnect is started here.
        Toast.makeText(this, "onConnectionSuspended!", Toast.LENGTH_LONG).show();
    }

}
