// Stand-in: BillingClient under the name the billing manager holds it by.
package com.android.billingclient.api;

public final class a_2 extends BillingClient {
    a_2(r0.i_2 purchasesListener) {
        super(purchasesListener);
    }
}
