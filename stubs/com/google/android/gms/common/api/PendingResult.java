/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   the result of a call, computed when the call was made and handed out later. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** The result of a call, delivered to a callback on the main looper. */
public class PendingResult<R> {
    private final R result;

    /** Made by the stand-in's Games classes with the result they already computed. */
    public PendingResult(R result) {
        this.result = result;
    }

    /** Delivers the result to the callback, posted on the main looper. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
