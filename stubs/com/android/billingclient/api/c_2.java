// Stand-in for Google Play Billing's purchase-flow parameters.
package com.android.billingclient.api;

import java.util.List;

public final class c_2 {
    final List<b_2> products;

    private c_2(List<b_2> products) {
        this.products = products;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static final class a_2 {
        private List<b_2> products;

        public a_2 b(List<b_2> products) {
            this.products = products;
            return this;
        }

        public c_2 a() {
            return new c_2(products);
        }
    }

    /** One product to buy, with the offer token of a subscription. */
    public static final class b_2 {
        final f_2 details;
        final String offerToken;

        private b_2(f_2 details, String offerToken) {
            this.details = details;
            this.offerToken = offerToken;
        }

        public static a_2 a() {
            return new a_2();
        }

        public static final class a_2 {
            private f_2 details;
            private String offerToken;

            public a_2 c(f_2 details) {
                this.details = details;
                return this;
            }

            public a_2 b(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public b_2 a() {
                return new b_2(details, offerToken);
            }
        }
    }
}
