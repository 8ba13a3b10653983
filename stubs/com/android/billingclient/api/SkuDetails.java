/* Stand-in for the Play Billing Library: the details of a product the store sells. */
package com.android.billingclient.api;

/** A product the store sells, with its price. */
public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
