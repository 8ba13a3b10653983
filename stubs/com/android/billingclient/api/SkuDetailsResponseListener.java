/* Stand-in for the Play Billing Library: the listener that receives product details. */
package com.android.billingclient.api;

import java.util.List;

/** Receives the details of the queried products. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
