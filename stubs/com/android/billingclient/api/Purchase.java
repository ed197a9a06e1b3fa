// Stand-in for Google Play Billing's purchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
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

    public String a() {
        return originalJson;
    }

    public List<String> b() {
        return Collections.singletonList(productId);
    }

    /** The purchase state: 1 purchased, 2 pending. */
    public int c() {
        return state;
    }

    public String d() {
        return token;
    }

    public String e() {
        return signature;
    }
}
