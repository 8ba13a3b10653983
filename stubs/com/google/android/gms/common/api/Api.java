/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   a marker for an API a client uses. */
package com.google.android.gms.common.api;

/** Marks an API added to a {@link GoogleApiClient}; it carries nothing. */
public class Api {
}
