/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   an OAuth scope a client asks for. */
package com.google.android.gms.common.api;

/** An OAuth scope, held as its uri. */
public class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
