// Stand-in for Google Play Billing's pending-purchases setting.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    public static PendingPurchasesParams newBuilder() {
        return new PendingPurchasesParams();
    }

    public PendingPurchasesParams enableOneTimeProducts() {
        return this;
    }

    /**
     * No check here, while the library throws unless enableOneTimeProducts() was called.
     */
    public PendingPurchasesParams build() {
        return this;
    }
}
