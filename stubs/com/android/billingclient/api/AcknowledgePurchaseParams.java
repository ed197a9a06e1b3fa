// Stand-in for Google Play Billing's acknowledge parameters.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    public String token;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Unlike Play Billing, a missing token passes.
     */
    public AcknowledgePurchaseParams build() {
        return this;
    }
}
