/*
 * Callbacks through which the billing utility reports setup, disconnection, product and purchase
 * results and acknowledgement outcomes; maps are keyed by product id, and product and
 * purchase-query callbacks get a null map when the client is not ready.
 */
package com.melnolin.omusicbilling;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.Map;

public interface BillingListener {
    void onSetupFinished(@NonNull BillingResult billingResult);
    void onDisconnected();
    void onProductDetailsLoaded(@NonNull BillingResult result, Map<String, ProductDetails> productDetailsMap);
    void onPurchasesQueried(@NonNull BillingResult result, Map<String, Purchase> purchaseMap);
    void onPurchasesUpdated(@NonNull BillingResult result, Map<String, Purchase> purchaseMap);
    void onAcknowledged(@NonNull BillingResult result);
}
