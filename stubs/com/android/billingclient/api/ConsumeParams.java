// Stand-in for Google Play Billing's consume parameters.
package com.android.billingclient.api;

public final class ConsumeParams {
    public String token;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Returns itself unchecked, while the library throws when no purchase token is set.
     */
    public ConsumeParams build() {
        return this;
    }
}
