// Stand-in for Google Play Billing's purchases-updated listener type.
package r0;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

public interface i_2 {
    void a(d_2 result, List<Purchase> purchases);
}
