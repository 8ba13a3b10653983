/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   an OAuth scope a client asks for. */
package com.google.android.gms.common.api;

/** An OAuth scope; the stand-in signs in without asking for one, so the uri is not kept. */
public class Scope {

    public Scope(String scopeUri) {
    }
}
