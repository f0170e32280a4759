/*
 * Wraps a Play Billing client for subscriptions and reports every outcome to one BillingListener,
 * dropping results when no listener is set. The calls are expected in this order: setListener,
 * then startConnection, then queryProductDetails and queryPurchases once setup has succeeded, then
 * startSubscription and acknowledgePurchase. Product details and purchases are cached in two maps
 * keyed by product id. Each response clears and refills its map, so a map holds only the latest
 * answer. Purchases made through startSubscription come back through the client's purchase
 * listener, which replaces the purchase cache.
 */
package com.melnolin.omusicbilling;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MelnolinBillingUtility {
    public final static String logTag = MelnolinBillingUtility.class.getSimpleName();

    private BillingClient billingClient = null;
    private BillingListener listener = null;
    /**
     * Filled only by productDetailsResponseListener; startSubscription will not launch while it is
     * empty.
     */
    private Map<String, ProductDetails> productDetailsMap= new HashMap<>();
    /**
     * Keyed by each purchase's first product id and rebuilt by both purchase callbacks.
     */
    private Map<String, Purchase> purchaseMap= new HashMap<>();

    /**
     * Clears the map before reading, so products missing from the latest response disappear. The
     * listener receives the field's own map object, which the next response clears and refills.
     */
    private ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
            productDetailsMap.clear();
            if (productDetailsList == null) {
                BillingHelper.logDebug(logTag,"onProductDetailsResponse e3: productDetailsList==null");
            } else {
                Log.e(logTag,"onProductDetailsResponse get:" + productDetailsList.size());

                for (int i=0; i< productDetailsList.size(); i++) {
                    ProductDetails details = productDetailsList.get(i);

                    productDetailsMap.put(details.getProductId(), details);

                    BillingHelper.logProductDetails(logTag, i, details);
                }
            }
            if(hasListener()) {
                listener.onProductDetailsLoaded(billingResult, productDetailsMap);
            }
        }
    };

    /**
     * Answers queryPurchases; the cache is replaced whatever the result code, because
     * keepOwnPurchases runs unconditionally.
     */
    private PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
            BillingHelper.logDebug(logTag,"onQueryPurchasesResponse");
            keepOwnPurchases(purchases);

            if(hasListener()) {
                listener.onPurchasesQueried(billingResult, getPurchaseMap());
            }
        }
    };

    /**
     * Registered on the client in startConnection, so purchases finished after startSubscription
     * land here and replace the whole cache.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
            BillingHelper.logResult(logTag,"onPurchasesUpdated:", billingResult);
            keepOwnPurchases(purchases);

            if(hasListener()) {
                listener.onPurchasesUpdated(billingResult, getPurchaseMap());
            }
        }
    };

    /**
     * Forwards the outcome of the asynchronous acknowledge started in acknowledgePurchase.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            BillingHelper.logResult(logTag,"onAcknowledgePurchaseResponse:", billingResult);
            if(hasListener()) {
                listener.onAcknowledged(billingResult);
            }
        }
    };

    /**
     * False before startConnection has built a client, and also whenever the client reports it is
     * not ready.
     */
    private boolean isClientReady() {
        if(billingClient == null) {
            return false;
        } else {
            return billingClient.isReady();
        }
    }

    /**
     * A null or empty list leaves the map empty. Purchases without a product id are skipped, and
     * when two purchases share a first product id only the later one is kept.
     */
    private void keepOwnPurchases(@NonNull List<Purchase> purchases) {
        BillingHelper.logDebug(logTag,"keepOwnPurchaseMap");
        purchaseMap.clear();

        if(purchases == null || purchases.size() == 0) {
            BillingHelper.logDebug(logTag,"keepOwnPurchaseMap null");
            return;
        }

        for (int i=0; i< purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            String productId = getProductId(purchase);

            if(!TextUtils.isEmpty(productId)) {
                purchaseMap.put(productId, purchase);

                BillingHelper.logDebug(logTag, "keepOwnPurchaseMap: " + i + productId);
            }

            BillingHelper.logPurchase(logTag, i,  purchase);
        }
    }

    /**
     * Checks readiness again, so a disconnect after startSubscription's own check returns
     * clientNotReady instead of reaching the client.
     */
    private BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if(!isClientReady()) {
            BillingHelper.logDebug(logTag,"launchBillingFlow: BillingClient is not ready");
            return BillingHelper.clientNotReady();
        }

        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        BillingHelper.logDebug(logTag,"launchBillingFlow: launch");
        return billingResult;
    }

    /**
     * Every path reports through onAcknowledged when a listener is set. A null purchase gives
     * noPurchaseResult, which has the OK code. An already acknowledged purchase gives okResult at
     * once, and any state other than PURCHASED, such as pending, gives createAcknowledgeError. An
     * unacknowledged purchased one is acknowledged by its token and reported later through
     * acknowledgeListener.
     */
    public void acknowledgePurchase(Purchase purchase) {
        if (purchase == null) {
            BillingHelper.logDebug(logTag,"acknowledgePurchases e: purchase null");
            if(hasListener()) {
                listener.onAcknowledged(BillingHelper.noPurchaseResult());
            }
            return;
        }

        BillingHelper.logDebug(logTag,"acknowledgePurchases 1: " + purchase.getPurchaseState());

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            BillingHelper.logDebug(logTag,"acknowledgePurchases 2: have buy from Google Play");

            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                BillingHelper.logDebug(logTag,"acknowledgePurchases 4: prepare Acknowledged");

                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);

                BillingHelper.logDebug(logTag,"acknowledgePurchases 5: Wait Acknowledged");
            } else {
                BillingHelper.logDebug(logTag,"handlePurchase 3: Acknowledged !!!");
                if(hasListener()) {
                    listener.onAcknowledged(BillingHelper.okResult());
                }
            }

        } else {
            if(hasListener()) {
                listener.onAcknowledged(BillingHelper.createAcknowledgeError());
            }
        }
    }

    /**
     * Null for any id that the last purchase response did not include.
     */
    public Purchase getPurchase(String key) {
        if(purchaseMap != null && purchaseMap.containsKey(key)) {
            return purchaseMap.get(key);
        }

        return null;
    }

    /**
     * Null until a product details response has contained this id.
     */
    public ProductDetails getProductDetails(String key) {
        if(productDetailsMap != null && productDetailsMap.containsKey(key)) {
            return productDetailsMap.get(key);
        }

        return null;
    }

    /**
     * Returns the first non-null element of getProducts(), or "" for a null purchase or an empty list.
     */
    public String getProductId(Purchase purchase) {
        if(purchase != null && purchase.getProducts() != null && purchase.getProducts().size() != 0 && purchase.getProducts().get(0) != null) {
            return purchase.getProducts().get(0);
        }

        return "";
    }

    /**
     * Requests details for two fixed subscription ids in one call. When the client is not ready,
     * the listener gets clientNotReady with a null map and nothing is queried.
     */
    public void queryProductDetails() {
        if(!isClientReady()) {
            BillingHelper.logDebug(logTag,"queryProductDetails e: BillingClient is not ready");

            if(hasListener()) {
                listener.onProductDetailsLoaded(BillingHelper.clientNotReady(), null);
            }
            return;
        }

        BillingHelper.logDebug(logTag,"queryProductDetails");

        QueryProductDetailsParams.Product productTest = QueryProductDetailsParams.Product.newBuilder()
                .setProductId("test_friday_music_subscription")
                .setProductType("subs")
                .build();

        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId("friday_music_subscription")
                .setProductType("subs")
                .build();

        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(product);
        products.add(productTest);
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    /**
     * Asks only for subscription purchases; an unready client is reported as in
     * queryProductDetails, with a null map.
     */
    public void queryPurchases() {
        if(!isClientReady()) {
            BillingHelper.logDebug(logTag,"queryPurchases e: BillingClient is not ready");

            if(hasListener()) {
                listener.onPurchasesQueried(BillingHelper.clientNotReady(), null);
            }
            return;
        }

        BillingHelper.logDebug(logTag,"queryPurchases");

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType("subs")
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
    }

    /**
     * Synchronized, so concurrent calls cannot build two clients at once. A ready client is reused
     * and success is reported straight away. Otherwise every call builds a new client that
     * replaces the old reference, including after a disconnect. Nothing reconnects automatically:
     * onDisconnected only informs the listener.
     */
    synchronized public void startConnection(Context context) {

        BillingHelper.logDebug(logTag,"start");

        if(isClientReady()) {
            if(hasListener()) {
                listener.onSetupFinished(BillingHelper.okResult());
            }
            return;
        }

        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if(hasListener()) {
                    listener.onSetupFinished(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if(hasListener()) {
                    listener.onDisconnected();
                }
            }
        });
    }

    /**
     * Checks in order that the client is ready, that details are loaded and that the requested id
     * is present, and each failure returns its own result without launching. Calling before
     * queryProductDetails has answered gives productQueryNotRun. The returned result covers only
     * the launch; the purchase arrives later through purchasesUpdatedListener.
     */
    public BillingResult startSubscription(Activity activity, String subscription) {
        if(!isClientReady()) {
            return BillingHelper.clientNotReady();
        }

        if(getProductDetailsMap() == null || getProductDetailsMap().size() == 0) {
            return BillingHelper.productQueryNotRun();
        }

        ProductDetails productDetails = getProductDetailsMap().get(subscription);

        if(productDetails == null) {
            return BillingHelper.productNotFound();
        }

        BillingHelper.logDebug(logTag,"startSubscription: " + productDetails.getProductId());

        // The offer token always comes from the first subscription offer.
        String offer_token = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offer_token)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        return launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Returns the cached field itself, so later responses change what callers hold.
     */
    public Map<String, ProductDetails> getProductDetailsMap() {
        return productDetailsMap;
    }

    public Map<String, Purchase> getPurchaseMap() {
        return purchaseMap;
    }

    public boolean hasListener() {
        return listener != null;
    }

    /**
     * Passing null makes every later callback be dropped.
     */
    public void setListener(BillingListener billingListener) {
        listener = billingListener;
    }

}
