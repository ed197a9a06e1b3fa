/*
 * Wraps a Google Play BillingClient in a process-wide singleton that queries products, launches
 * purchases, restores, acknowledges and consumes purchases, and reports results through CzSdk
 * callbacks. purchase, queryProducts, restorePurchases, acknowledgePurchase and consumePurchase
 * run their work at once when ready is true and otherwise append it to pendingTasks.
 * connectBilling hands the manager to a BillingStateListener, and scheduleRetry reposts
 * connectBilling with a growing delay. Product queries end in handleProductDetails, which fills
 * productDetailsCache so purchase can launch the flow without another query. Purchased, pending
 * and restored purchases from purchasesUpdatedListener, restorePurchases and
 * recoverPendingPurchases all pass through dispatchPurchase, which picks one callback or stores
 * the event until setDefaultCallback replays it.
 */
package com.lib.czsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.BillingStateListener;

/**
 * 内购管理（单例）。
 *  - 连接未就绪前的调用放进 pendingTasks，待就绪后执行
 *  - 连接失败按指数退避重试
 *  - purchaseCallbacks / restoreCallback / defaultCallback 三套回调用于不同场景的结果分发
 */
public final class BillingManager {

    /**
     * Lazily created by getInstance, which is synchronized on the class, so concurrent first calls
     * still produce a single instance.
     */
    public static BillingManager instance;

    /**
     * connectBilling returns silently while this is null, but the query, launch, acknowledge and
     * consume paths dereference it directly.
     */
    public BillingClient billingClient;
    /**
     * While false, the five queuing operations defer their work to pendingTasks instead of running
     * it; recoverPendingPurchases ignores this flag.
     */
    public boolean ready = false;
    public final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    /**
     * Bound to the main looper, so delayed reconnects and replayed purchase events run on the UI
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Raised by scheduleRetry and capped at MAX_RETRY, which also caps the backoff delay.
     */
    public int retryCount = 0;
    private static final int MAX_RETRY = 5;

    /**
     * Keyed by product id; written by handleProductDetails for every returned product and read by
     * purchase to skip a network query.
     */
    public final HashMap<String, ProductDetails> productDetailsCache = new HashMap<>();

    // purchaseCallbacks：键为 productId，值为对应回调
    public final HashMap<String, CzSdk.CZIAPPurchaseCallback> purchaseCallbacks = new HashMap<>();
    /**
     * Set by restorePurchases and cleared once its dispatch loop finishes; dispatchPurchase uses
     * it only for RESTORED events.
     */
    public CzSdk.CZIAPPurchaseCallback restoreCallback;
    public CzSdk.CZIAPPurchaseCallback defaultCallback;
    // defaultCallback 未设置时暂存购买事件，避免丢失
    public final java.util.ArrayList<Object[]> pendingPurchases = new java.util.ArrayList<>();

    /**
     * Always returns the same manager once created.
     */
    public static synchronized BillingManager getInstance() {
        if (instance == null) instance = new BillingManager();
        return instance;
    }

    /**
     * Each call starts a new connection attempt and passes this manager to the listener.
     */
    public final void connectBilling() {
        if (billingClient == null) return;
        billingClient.startConnection(new BillingStateListener(this));
    }

    public final void scheduleRetry() {
        // Example: retryCount 0 becomes 1, giving 2^1 * 1000 = 2000 ms; once it reaches 5 it stays
        // there, so every later retry waits 32000 ms.
        retryCount = Math.min(retryCount + 1, MAX_RETRY);
        long delayMs = (long) Math.pow(2, retryCount) * 1000L; // 2,4,8,16,32 秒
        // Posting to mainHandler makes the reconnect run on the main thread after the delay.
        mainHandler.postDelayed(this::connectBilling, delayMs);
    }

    /** 购买结果更新：取消、失败时通知所有等待中的购买回调，成功或挂起时逐条分发。 */
    public final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        // Cancellation and error results carry no product id, so they are applied to every waiting
        // purchase callback rather than one.
        int respCode = billingResult.getResponseCode();
        if (respCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // 用户取消：通知所有等待中的购买回调
            for (Map.Entry<String, CzSdk.CZIAPPurchaseCallback> entry : new HashMap<>(purchaseCallbacks).entrySet()) {
                entry.getValue().onEvent(CzSdk.CZIAPState.CANCELLED, entry.getKey(), null, null, null);
                // Removing from the live map is only possible because the loop walks a copy;
                // iterating purchaseCallbacks directly would throw
                // ConcurrentModificationException.
                purchaseCallbacks.remove(entry.getKey());
            }
            return;
        }
        // An OK code with a null list is treated as a failure too; the Throwable text carries both
        // the debug message and the numeric code.
        if (respCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            Throwable err = new Throwable("billing error: " + billingResult.getDebugMessage() + " (code=" + respCode + ")");
            for (Map.Entry<String, CzSdk.CZIAPPurchaseCallback> entry : new HashMap<>(purchaseCallbacks).entrySet()) {
                entry.getValue().onEvent(CzSdk.CZIAPState.FAILED, entry.getKey(), null, null, err);
                purchaseCallbacks.remove(entry.getKey());
            }
            return;
        }
        // Purchases in any state other than purchased or pending are ignored, and no callback fires
        // for them.
        for (Purchase purchase : purchases) {
            int state = purchase.getPurchaseState();
            if (state == Purchase.PurchaseState.PURCHASED) {
                dispatchPurchase(purchase, CzSdk.CZIAPState.SUCCESS);
            } else if (state == Purchase.PurchaseState.PENDING) {
                dispatchPurchase(purchase, CzSdk.CZIAPState.DEFERRED);
            }
        }
    };

    /**
     * Only the first product id of a multi-product purchase is used for callback lookup and
     * reporting.
     */
    public final void dispatchPurchase(Purchase purchase, CzSdk.CZIAPState state) {
        String productId = purchase.getProducts().isEmpty() ? null : purchase.getProducts().get(0);
        String token = purchase.getPurchaseToken();
        // originalJson 和 signature 一起打包为 receiptData
        String originalJson = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        // Example: receiptData becomes {"originalJson":"…","signature":"…"}, with a null field
        // written as an empty string.
        String receiptData;
        try {
            org.json.JSONObject obj = new org.json.JSONObject();
            obj.put("originalJson", originalJson != null ? originalJson : "");
            obj.put("signature", signature != null ? signature : "");
            receiptData = obj.toString();
        } catch (Exception e) {
            // If building the JSON throws, listeners still receive the event, with an empty
            // receipt.
            receiptData = "";
        }

        // Priority: a per-product purchase callback wins even for RESTORED events, then
        // restoreCallback for RESTORED only, then defaultCallback, else the event is stored.
        CzSdk.CZIAPPurchaseCallback callback = null;
        if (productId != null) {
            callback = purchaseCallbacks.get(productId);
        }
        if (callback != null) {
            callback.onEvent(state, productId, token, receiptData, null);
            // Removal makes each purchase callback fire at most once.
            purchaseCallbacks.remove(productId);
        } else if (restoreCallback != null && state == CzSdk.CZIAPState.RESTORED) {
            // 恢复购买：走 restore 回调
            restoreCallback.onEvent(state, productId, token, receiptData, null);
        } else if (defaultCallback != null) {
            defaultCallback.onEvent(state, productId, token, receiptData, null);
        } else {
            // 最后兜底：defaultCallback 尚未设置，暂存事件，待 setDefaultCallback 补发
            pendingPurchases.add(new Object[]{state, productId, token, receiptData, null});
        }
    }

    /**
     * Invalid input fails synchronously; a later call for the same productId replaces the earlier
     * callback, since the map holds one per id.
     */
    public final void purchase(final Activity activity, final String productId, CzSdk.CZIAPPurchaseCallback callback) {
        if (activity == null || productId == null || productId.isEmpty()) {
            if (callback != null) {
                callback.onEvent(CzSdk.CZIAPState.FAILED, productId, null, null,
                        new Throwable("activity or productId empty"));
            }
            return;
        }
        // Registered before the task runs so cancel, error or purchase results for this product
        // can find it.
        if (callback != null) purchaseCallbacks.put(productId, callback);
        Runnable task = () -> {
            ProductDetails cached = productDetailsCache.get(productId);
            if (cached != null) {
                launchPurchaseFlow(activity, cached);
            } else {
                // Always queries as a one-time product ("inapp"), so an uncached subscription id
                // is looked up with the wrong type.
                queryProducts(false, java.util.Collections.singletonList(productId), (products, notFound, error) -> {
                    if (error != null || products.isEmpty()) {
                        // 查询失败或未找到商品时通知回调失败
                        CzSdk.CZIAPPurchaseCallback cb = purchaseCallbacks.remove(productId);
                        if (cb != null) cb.onEvent(CzSdk.CZIAPState.FAILED, productId, null, null,
                                error != null ? error : new Throwable("Product not found on Play Store"));
                        return;
                    }
                    // Read from the cache because handleProductDetails stored every returned
                    // product before invoking this callback.
                    ProductDetails detail = productDetailsCache.get(productId);
                    if (detail != null) {
                        launchPurchaseFlow(activity, detail);
                    }
                });
            }
        };
        // When not ready, the whole lookup-and-launch step waits in pendingTasks.
        if (ready) task.run(); else pendingTasks.add(task);
    }

    /**
     * One-time products have no subscription offers, so only subscriptions get an offer token,
     * always the first offer's.
     */
    public final void launchPurchaseFlow(Activity activity, ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
            builder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(builder.build()))
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        // An OK result only means the flow opened; the actual outcome arrives later through
        // purchasesUpdatedListener.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // launchBillingFlow 失败时清理并通知对应回调
            CzSdk.CZIAPPurchaseCallback cb = purchaseCallbacks.remove(productDetails.getProductId());
            if (cb != null) {
                cb.onEvent(CzSdk.CZIAPState.FAILED, productDetails.getProductId(), null, null,
                        new Throwable("launchBillingFlow: " + result.getDebugMessage()));
            }
        }
    }

    /**
     * On a non-OK code the callback receives two empty lists and a Throwable, and the cache is
     * left untouched.
     */
    public final void handleProductDetails(CzSdk.CZIAPProductsCallback callback, List<String> productIds, BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            if (callback != null) callback.onResult(Collections.emptyList(), Collections.emptyList(), new Throwable("queryProductDetailsAsync failed: " + billingResult.getDebugMessage()));
            return;
        }
        List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
        ArrayList<CzSdk.CZIAPProduct> products = new ArrayList<>();
        ArrayList<String> foundIds = new ArrayList<>();

        for (ProductDetails pd : productDetailsList) {
            productDetailsCache.put(pd.getProductId(), pd);
            foundIds.add(pd.getProductId());

            CzSdk.CZIAPProduct product = new CzSdk.CZIAPProduct();
            product.productId = pd.getProductId();
            product.localizedTitle = pd.getTitle();
            product.localizedDescription = pd.getDescription();

            // One-time price comes first; otherwise the first pricing phase of the first
            // subscription offer; if neither exists the price fields stay unset.
            ProductDetails.OneTimePurchaseOfferDetails oneTime = pd.getOneTimePurchaseOfferDetails();
            if (oneTime != null) {
                product.priceString = oneTime.getFormattedPrice();
                // Micros are millionths of the currency unit, so 990000 means 0.99.
                product.priceAmountMicros = oneTime.getPriceAmountMicros();
                product.currencyCode = oneTime.getPriceCurrencyCode();
            } else if (pd.getSubscriptionOfferDetails() != null && !pd.getSubscriptionOfferDetails().isEmpty()) {
                // 订阅：取第一个优惠的第一个价格阶段
                List<ProductDetails.PricingPhase> phases =
                        pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                if (!phases.isEmpty()) {
                    ProductDetails.PricingPhase phase = phases.get(0);
                    product.priceString = phase.getFormattedPrice();
                    product.priceAmountMicros = phase.getPriceAmountMicros();
                    product.currencyCode = phase.getPriceCurrencyCode();
                }
            }
            products.add(product);
        }

        // Example: requesting [a, b, c] with details returned for a and c gives notFound [b];
        // removeAll also drops duplicate requested ids.
        ArrayList<String> notFound = new ArrayList<>(productIds);
        notFound.removeAll(foundIds);

        if (callback != null) callback.onResult(products, notFound, null);
    }

    /**
     * The callback is stored immediately, even if the query waits in pendingTasks, and it replaces
     * any earlier restore callback.
     */
    public final void restorePurchases(CzSdk.CZIAPPurchaseCallback callback) {
        restoreCallback = callback;
        Runnable task = () -> {
            QueryPurchasesParams inappParams = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
            QueryPurchasesParams subsParams = QueryPurchasesParams.newBuilder().setProductType("subs").build();
            // The subscription query is nested inside the in-app callback so both lists are
            // available together; neither response code is checked.
            billingClient.queryPurchasesAsync(inappParams, (r, inappList) -> {
                billingClient.queryPurchasesAsync(subsParams, (r2, subsList) -> {
                    ArrayList<Purchase> all = new ArrayList<>();
                    all.addAll(inappList);
                    all.addAll(subsList);
                    // With nothing to restore the callback receives one SUCCESS event with all
                    // other arguments null.
                    if (all.isEmpty()) {
                        if (restoreCallback != null) {
                            restoreCallback.onEvent(CzSdk.CZIAPState.SUCCESS, null, null, null, null);
                            restoreCallback = null;
                        }
                        return;
                    }
                    for (Purchase p : all) {
                        // restoreCallback can receive one RESTORED event per purchase, except for
                        // products that have a pending purchase callback.
                        dispatchPurchase(p, CzSdk.CZIAPState.RESTORED);
                    }
                    restoreCallback = null;
                });
            });
        };
        if (ready) task.run(); else pendingTasks.add(task);
    }

    public final void acknowledgePurchase(final String token) {
        // A null or empty token is ignored, and the acknowledge outcome reaches no callback.
        if (token == null || token.isEmpty()) return;
        Runnable task = () -> {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
            billingClient.acknowledgePurchase(params, billingResult -> {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    billingResult.getDebugMessage();
                }
            });
        };
        if (ready) task.run(); else pendingTasks.add(task);
    }

    public final void queryProducts(boolean isSubscription, final List<String> productIds, final CzSdk.CZIAPProductsCallback callback) {
        // Empty or null input yields empty results and no error without touching the client.
        if (productIds == null || productIds.isEmpty()) {
            if (callback != null) callback.onResult(Collections.emptyList(), Collections.emptyList(), null);
            return;
        }
        Runnable task = () -> {
            // Every id in one call is queried with the same product type.
            final String productType = isSubscription ? "subs" : "inapp";
            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (String productId : productIds) {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build());
            }
            QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            // The response is handled by handleProductDetails, which caches details before calling
            // the caller's callback.
            billingClient.queryProductDetailsAsync(queryParams, (billingResult, productDetailsResult) ->
                    handleProductDetails(callback, productIds, billingResult, productDetailsResult));
        };
        if (ready) task.run(); else pendingTasks.add(task);
    }

    public final void setDefaultCallback(CzSdk.CZIAPPurchaseCallback callback) {
        this.defaultCallback = callback;
        // Passing null just clears the default callback; stored events stay stored.
        if (callback == null || pendingPurchases.isEmpty()) return;
        // 补发暂存购买
        final List<Object[]> pending = new java.util.ArrayList<>(pendingPurchases);
        // Copied and cleared before posting so events dispatched after this call go straight to
        // the new callback instead of being stored again.
        pendingPurchases.clear();
        // Replay happens on the main thread after this method returns, in the order events were
        // stored.
        mainHandler.post(() -> {
            for (Object[] args : pending) {
                // Indexes match the array built in dispatchPurchase: state, product id, token,
                // receipt, error.
                callback.onEvent((CzSdk.CZIAPState) args[0], (String) args[1], (String) args[2], (String) args[3], (Throwable) args[4]);
            }
        });
    }

    public final void consumePurchase(final String token) {
        // A null or empty token is ignored, and the consume outcome reaches no callback.
        if (token == null || token.isEmpty()) return;
        Runnable task = () -> {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
            billingClient.consumeAsync(params, (billingResult, consumeToken) -> {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    billingResult.getDebugMessage();
                }
            });
        };
        if (ready) task.run(); else pendingTasks.add(task);
    }

    /**
     * 查询 inapp 购买，重新分发 PURCHASED 状态且没有对应购买回调的订单。
     */
    public final void recoverPendingPurchases() {
        // Runs immediately without consulting ready or pendingTasks, and only one-time products
        // are queried.
        QueryPurchasesParams inappParams = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        billingClient.queryPurchasesAsync(inappParams, (r, purchases) -> {
            for (Purchase p : purchases) {
                if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue; // 仅恢复 PURCHASED 状态
                String productId = p.getProducts().isEmpty() ? null : p.getProducts().get(0);
                // 已有购买回调的商品跳过
                if (productId != null && purchaseCallbacks.containsKey(productId)) continue;
                // Reported as SUCCESS, so it reaches defaultCallback or is stored for later
                // replay.
                dispatchPurchase(p, CzSdk.CZIAPState.SUCCESS);
            }
        });
    }
}
