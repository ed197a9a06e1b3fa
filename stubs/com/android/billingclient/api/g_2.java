// Stand-in for Google Play Billing's product-details query.
package com.android.billingclient.api;

import java.util.List;

public final class g_2 {
    final List<b_2> products;

    private g_2(List<b_2> products) {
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

        public g_2 a() {
            return new g_2(products);
        }
    }

    /** One asked product: its id and type. */
    public static final class b_2 {
        final String productId;
        final String type;

        private b_2(String productId, String type) {
            this.productId = productId;
            this.type = type;
        }

        public static a_2 a() {
            return new a_2();
        }

        public static final class a_2 {
            private String productId;
            private String type;

            public a_2 b(String productId) {
                this.productId = productId;
                return this;
            }

            public a_2 c(String type) {
                this.type = type;
                return this;
            }

            public b_2 a() {
                return new b_2(productId, type);
            }
        }
    }
}
