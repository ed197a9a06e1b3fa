// Stand-in for Google Play Billing's pending-purchases setting.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    public static PendingPurchasesParams c() {
        return new PendingPurchasesParams();
    }

    /** Enables pending one-time purchases. */
    public PendingPurchasesParams b() {
        return this;
    }

    public PendingPurchasesParams a() {
        return this;
    }
}
