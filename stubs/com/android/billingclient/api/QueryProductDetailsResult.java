// Stand-in for Google Play Billing's product-details result.
package com.android.billingclient.api;

import java.util.List;

/**
 * Unlike the library's result, this stub holds no list of unfetched products.
 */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> details;

    QueryProductDetailsResult(List<ProductDetails> details) {
        this.details = details;
    }

    public List<ProductDetails> getProductDetailsList() {
        return details;
    }
}
