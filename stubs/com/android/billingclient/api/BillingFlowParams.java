/* Stand-in for the Play Billing Library: what a purchase flow is for. */
package com.android.billingclient.api;

/** The product of a purchase flow. */
public class BillingFlowParams {
    private final String sku;

    private BillingFlowParams(String sku) {
        this.sku = sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    /** Builds {@link BillingFlowParams}. */
    public static class Builder {
        private String sku;

        private Builder() {
        }

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        /** The stand-in store sells one type of product, so the type is not kept. */
        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku);
        }
    }
}
