/* Stand-in for the Play Billing Library: the listener told when a billing connection is set up or lost. */
package com.android.billingclient.api;

/** Told when the billing setup has finished or the service was disconnected. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
