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

import billing.BillingSetupListener;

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

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    public interface ProductDetailsListener {
        void onResult(d_2 result, h_2 details);
    }

    public interface PurchasesListener {
        void onResult(d_2 result, List<Purchase> purchases);
    }

    public interface AcknowledgeListener {
        void onResult(d_2 result);
    }

    public interface ConsumeListener {
        void onResult(d_2 result, String token);
    }

    /** The response the next connection reports. */
    public int setupResponseCode = OK;
    /** How many times a connection was started. */
    public int connections;

    private final r0.i_2 purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, f_2> catalogue = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private BillingSetupListener setupListener;

    BillingClient(r0.i_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private r0.i_2 listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /** Sets the purchases-updated listener. */
        public Builder c(r0.i_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a() {
            return new a_2(listener);
        }
    }

    /** Adds a product to the catalogue; a "subs" product gets one offer with one pricing phase. */
    public void addProduct(String id, String type, String title, String description,
            String price, long micros, String currency) {
        f_2 details = "subs".equals(type)
                ? new f_2(id, type, title, description, null, Collections.singletonList(
                        new f_2.e_2(id + "-offer", new f_2.a_2(Collections.singletonList(
                                new f_2.c_2(price, micros, currency))))))
                : new f_2(id, type, title, description, new f_2.b_2(price, micros, currency), null);
        catalogue.put(id, details);
    }

    /** Pays for one purchase of the product. */
    public void pay(String productId) {
        paid.add(productId);
    }

    public void disconnect() {
        setupListener.onDisconnected();
    }

    /** Starts the connection. */
    public void h(BillingSetupListener listener) {
        setupListener = listener;
        connections++;
        mainHandler.post(() -> listener.onSetupFinished(new d_2(setupResponseCode, "")));
    }

    public d_2 isFeatureSupported(String feature) {
        return new d_2(OK, "");
    }

    /** Launches the purchase flow; its outcome reaches the purchases-updated listener. */
    public d_2 d(Activity activity, c_2 params) {
        String productId = params.products.get(0).details.productId;
        if (!paid.remove(productId)) {
            mainHandler.post(() -> purchasesListener.a(new d_2(USER_CANCELED, "canceled"), null));
            return new d_2(OK, "");
        }
        String token = UUID.randomUUID().toString();
        String json;
        try {
            json = new JSONObject().put("productId", productId).put("purchaseToken", token)
                    .put("purchaseTime", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            return new d_2(6, e.getMessage());
        }
        Purchase purchase = new Purchase(json, productId, 1, token, sign(json));
        mainHandler.post(() -> {
            owned.put(token, purchase);
            purchasesListener.a(new d_2(OK, ""), Collections.singletonList(purchase));
        });
        return new d_2(OK, "");
    }

    /** Queries product details: the asked ids of the asked type that the catalogue holds. */
    public void f(g_2 params, ProductDetailsListener listener) {
        List<f_2> found = new ArrayList<>();
        for (g_2.b_2 product : params.products) {
            f_2 details = catalogue.get(product.productId);
            if (details != null && details.type.equals(product.type)) found.add(details);
        }
        listener.onResult(new d_2(OK, ""), new h_2(found));
    }

    /** Queries the owned purchases of a type. */
    public void g(r0.j_2 params, PurchasesListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            f_2 details = catalogue.get(purchase.b().get(0));
            if (details != null && details.type.equals(params.type)) purchases.add(purchase);
        }
        listener.onResult(new d_2(OK, ""), purchases);
    }

    /** Acknowledges a purchase. */
    public void a(r0.a_2 params, AcknowledgeListener listener) {
        listener.onResult(owned.containsKey(params.token)
                ? new d_2(OK, "") : new d_2(ITEM_NOT_OWNED, "not owned"));
    }

    /** Consumes a purchase, which is then no longer owned. */
    public void b(r0.e_2 params, ConsumeListener listener) {
        listener.onResult(owned.remove(params.token) != null
                ? new d_2(OK, "") : new d_2(ITEM_NOT_OWNED, "not owned"), params.token);
    }

    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
