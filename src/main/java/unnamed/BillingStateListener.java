/*
 * Relays billing client connection state to BillingManager. A successful setup marks it ready,
 * resets the retry count, runs every queued task and then recovers pending purchases; a failed
 * setup or a disconnect schedules a retry, and a disconnect also clears ready.
 */
package unnamed;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.lib.czsdk.BillingManager;

public final class BillingStateListener implements BillingClientStateListener {
    public final BillingManager manager;

    public BillingStateListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            manager.ready = true;
            manager.retryCount = 0;
            // Tasks run one at a time on the callback's thread; poll can still return null if the
            // queue empties between the check and the call, so the null guard is needed.
            while (!manager.pendingTasks.isEmpty()) {
                final Runnable task = manager.pendingTasks.poll();
                if (task != null) task.run();
            }
            // Recovery runs only after all queued tasks have finished.
            manager.recoverPendingPurchases();
        } else {
            result.getDebugMessage();
            manager.scheduleRetry();
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        manager.ready = false;
        manager.scheduleRetry();
    }
}
