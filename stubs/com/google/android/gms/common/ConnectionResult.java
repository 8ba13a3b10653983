/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   why a connection failed and how it might be resolved. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/** The outcome of a failed connection, with an optional resolution. */
public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int NETWORK_ERROR = 7;
    public static final int SIGN_IN_FAILED = 17;

    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** True when there is a resolution to start. */
    public boolean hasResolution() {
        return resolution != null;
    }

    /** Starts the resolution for a result; does nothing when there is none. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null,
                    0, 0, 0);
        }
    }
}
