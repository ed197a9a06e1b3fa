// Stand-in for Google Play Billing's purchases query: the product type asked.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    public final String type;

    private QueryPurchasesParams(String type) {
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String type;

        public Builder setProductType(String type) {
            this.type = type;
            return this;
        }

        /**
         * No check here, while the library throws when no product type is set.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(type);
        }
    }
}
