/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   the callback that receives a {@link PendingResult}. */
package com.google.android.gms.common.api;

/** Receives the result of a call. */
public interface ResultCallback<R> {
    void onResult(R result);
}
