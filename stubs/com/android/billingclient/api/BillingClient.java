// Stand-in for Google Play Billing's client (a billing service, not rebuilt). It answers unpaid:
// a launched purchase is cancelled unless a test's own pay() call has paid for that product. It
// holds a catalogue that addProduct() fills and the purchases owned. Connecting reports
// setupResponseCode (OK unless a test sets another) on the main looper; disconnect() tells the
// setup listener the connection was lost.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String PRODUCT_DETAILS = "fff";
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult result);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult result, String token);
    }

    /** The response the next connection reports. */
    public int setupResponseCode = BillingResponseCode.OK;
    /** How many times a connection was started. */
    public int connections;

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private BillingClientStateListener setupListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no listener and without enablePendingPurchases, where Play Billing's builder
         * throws for each.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Adds a product to the catalogue; a "subs" product gets one offer with one pricing phase. */
    public void addProduct(String id, String type, String title, String description,
            String price, long micros, String currency) {
        ProductDetails details = "subs".equals(type)
                ? new ProductDetails(id, type, title, description, null, Collections.singletonList(
                        new ProductDetails.SubscriptionOfferDetails(id + "-offer", new ProductDetails.PricingPhases(
                                Collections.singletonList(new ProductDetails.PricingPhase(price, micros, currency))))))
                : new ProductDetails(id, type, title, description,
                        new ProductDetails.OneTimePurchaseOfferDetails(price, micros, currency), null);
        catalogue.put(id, details);
    }

    /** Pays for one purchase of the product. */
    public void pay(String productId) {
        paid.add(productId);
    }

    public void disconnect() {
        setupListener.onBillingServiceDisconnected();
    }

    public void startConnection(BillingClientStateListener listener) {
        setupListener = listener;
        connections++;
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(setupResponseCode, "")));
    }

    public BillingResult isFeatureSupported(String feature) {
        // Reports OK for any feature even before connecting, while Play Billing reports a
        // disconnected service when it is not ready.
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Launches the purchase flow; its outcome reaches the purchases-updated listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.products.get(0).details.productId;
        if (!paid.remove(productId)) {
            mainHandler.post(() -> purchasesListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null));
            return new BillingResult(BillingResponseCode.OK, "");
        }
        String token = UUID.randomUUID().toString();
        String json;
        try {
            json = new JSONObject().put("productId", productId).put("purchaseToken", token)
                    .put("purchaseTime", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            return new BillingResult(BillingResponseCode.ERROR, e.getMessage());
        }
        Purchase purchase = new Purchase(json, productId, Purchase.PurchaseState.PURCHASED, token, sign(json));
        mainHandler.post(() -> {
            owned.put(token, purchase);
            purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Queries product details: the asked ids of the asked type that the catalogue holds. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = catalogue.get(product.productId);
            if (details != null && details.type.equals(product.type)) found.add(details);
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found));
    }

    /** Queries the owned purchases of a type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            ProductDetails details = catalogue.get(purchase.getProducts().get(0));
            if (details != null && details.type.equals(params.type)) purchases.add(purchase);
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(owned.containsKey(params.token)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned"));
    }

    /** Consumes a purchase, which is then no longer owned. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(owned.remove(params.token) != null
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.token);
    }

    /**
     * Not a Google Play signature: a Base64 SHA-256 digest of the JSON. A check against Play's RSA
     * public key fails on purchases from this stub, unlike real ones.
     */
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
