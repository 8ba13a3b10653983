/* Stand-in for the Play Billing Library: the listener told about the outcome of a purchase flow. */
package com.android.billingclient.api;

import java.util.List;

/** Told about the outcome of a purchase flow. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
