// Stand-in for Google Play Billing's purchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String productId;
    private final int state;
    private final String token;
    private final String signature;

    Purchase(String originalJson, String productId, int state, String token, String signature) {
        this.originalJson = originalJson;
        this.productId = productId;
        this.state = state;
        this.token = token;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Always one id here, while the library reads the list from the purchase JSON, which may name
     * several products.
     */
    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /** One of {@link PurchaseState}. */
    public int getPurchaseState() {
        return state;
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }
}
