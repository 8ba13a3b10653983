/* Stand-in for the Play Billing Library: a store that sells the products listed here but never takes
   payment, so a purchase never completes; owned products are kept in memory per application. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** Talks to the stand-in store; callbacks are posted on the main looper. */
public class BillingClient {

    /** Response codes. */
    public @interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
    }

    /** Product types. */
    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** Builds a {@link BillingClient}. */
    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** The products the store sells, with their prices. */
    private static final Map<String, String> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("deck_ridgeway", "$1.99");
        PRICES.put("deck_hollins", "$1.99");
    }

    /** Application -> owned products. */
    private static final Map<Context, Set<String>> OWNED = new WeakHashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Marks the product owned for the context's application; only a test's own call may use it
     * (the stand-in store never completes a purchase).
     */
    public static void grantForTest(Context context, String sku) {
        ownedBy(context).add(sku);
    }

    /** Reports OK at once. */
    public void startConnection(final BillingClientStateListener stateListener) {
        // Always reports OK, unlike the library, which binds to the Play Store service and can
        // report a failure.
        new Handler(Looper.getMainLooper()).post(
                () -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    /** There is no connection to end. */
    public void endConnection() {
    }

    /** Reports OK with the details of the requested products the store sells, in request order. */
    public void querySkuDetailsAsync(SkuDetailsParams params,
            final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String price = PRICES.get(sku);
            if (price != null) {
                details.add(new SkuDetails(sku, price));
            }
        }
        new Handler(Looper.getMainLooper()).post(
                () -> detailsListener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    /** The application's owned products. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        // skuType is ignored, so every owned product is listed whatever type is asked for; the
        // library lists only that type.
        for (String sku : ownedBy(context)) {
            purchases.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(purchases);
    }

    /**
     * Returns ITEM_ALREADY_OWNED for an owned product, ITEM_UNAVAILABLE for one the store does not
     * sell, else OK; since no payment is taken, the listener is then told BILLING_UNAVAILABLE.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSku();
        if (ownedBy(context).contains(sku)) {
            return BillingResponse.ITEM_ALREADY_OWNED;
        }
        if (!PRICES.containsKey(sku)) {
            return BillingResponse.ITEM_UNAVAILABLE;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null));
        }
        return BillingResponse.OK;
    }

    private static Set<String> ownedBy(Context context) {
        Context app = context.getApplicationContext();
        Set<String> owned = OWNED.get(app);
        if (owned == null) {
            owned = new LinkedHashSet<>();
            OWNED.put(app, owned);
        }
        return owned;
    }
}
