// Stand-in: BillingResult under the name the billing calls give it.
package com.android.billingclient.api;

public final class d_2 extends BillingResult {
    d_2(int responseCode, String debugMessage) {
        super(responseCode, debugMessage);
    }
}
