// Stand-in for Google Play Billing's product-details query.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> products;

        public Builder setProductList(List<Product> products) {
            this.products = products;
            return this;
        }

        /**
         * Builds with any list, while the library throws on an empty list or on products of mixed
         * types.
         */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    /** One asked product: its id and type. */
    public static final class Product {
        final String productId;
        final String type;

        private Product(String productId, String type) {
            this.productId = productId;
            this.type = type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            private String type;

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String type) {
                this.type = type;
                return this;
            }

            /**
             * No check here, while the library throws when the id or the type is missing.
             */
            public Product build() {
                return new Product(productId, type);
            }
        }
    }
}
