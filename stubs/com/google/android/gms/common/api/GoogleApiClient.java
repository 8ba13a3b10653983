/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   a client that signs in the one local player of the application at once. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once and signs in the application's local player; callbacks are posted on the main
 * looper.
 */
public class GoogleApiClient {

    /** Told when the client has connected or lost its connection. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Told when a connection attempt failed. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Collects the listeners of a new client. */
    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, failedListeners);
        }
    }

    private static ConnectionResult nextConnectFailure;

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks,
            List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.callbacks = new ArrayList<>(callbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    /**
     * Makes the next {@link #connect()} of any client fail with the given result; only a test's
     * own call may use it. It is cleared by that connect.
     */
    public static void failNextConnect(ConnectionResult result) {
        nextConnectFailure = result;
    }

    /**
     * Reports an armed failure and stays disconnected, or else signs in the local player, becomes
     * connected and reports onConnected(null). Does nothing when already connected.
     */
    public void connect() {
        if (connected) {
            return;
        }
        final ConnectionResult failure = nextConnectFailure;
        nextConnectFailure = null;
        Handler handler = new Handler(Looper.getMainLooper());
        if (failure != null) {
            for (final OnConnectionFailedListener listener : failedListeners) {
                handler.post(() -> listener.onConnectionFailed(failure));
            }
            return;
        }
        // connected is true before any onConnected runs, unlike the library, where isConnected
        // stays false until the connection is made.
        connected = true;
        for (final ConnectionCallbacks callback : callbacks) {
            handler.post(() -> {
                if (connected) {
                    callback.onConnected(null);
                }
            });
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The context the client was built with; the stand-in's Games classes key state by it. */
    public Context getContext() {
        return context;
    }

    /** The stand-in shows no popups, so the view is not kept. */
    public void setViewForPopups(View view) {
    }
}
