/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   why a connection failed. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** The outcome of a failed connection; the stand-in offers no resolution. */
public class ConnectionResult {
    public static final int SIGN_IN_FAILED = 17;

    /** Nothing reads the error code, so it is not kept. */
    public ConnectionResult(int errorCode) {
    }

    /** False: there is no resolution to start. */
    public boolean hasResolution() {
        return false;
    }

    /** There is no resolution, so nothing starts. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
    }
}
