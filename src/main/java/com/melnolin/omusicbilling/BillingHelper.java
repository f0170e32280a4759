/*
 * Static helpers for the billing code: they build BillingResult values with fixed response codes
 * and messages, test results for success, turn results and values into short tagged strings and
 * read the first formatted price of a subscription. The tagged strings are "" when there is no
 * problem and tag plus a suffix otherwise, so callers can check them with an emptiness test.
 */
package com.melnolin.omusicbilling;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.melnolin.MelnolinApi.ApiStatus;
import com.melnolin.MelnolinApi.ApiResponse;

public class BillingHelper {

    /**
     * Every factory below passes its own response code and debug message through this builder.
     */
    private static BillingResult createResult(int responseCode, String debugMessage) {
        return BillingResult.newBuilder()
                .setResponseCode(responseCode)
                .setDebugMessage(debugMessage)
                .build();
    }

    /**
     * An empty string means success. A null result gives tag + "_null", and any other result gives
     * tag + "_" + the response code. For example, tag "ack" becomes "ack_" followed by that value.
     */
    public static String describeResult(String tag, BillingResult billingResult) {
        if (billingResult == null) {
            return tag + "_null";
        } else {
            if (BillingHelper.isSuccess(billingResult)) {
                return "";
            } else {
                return tag + "_" + billingResult.getResponseCode();
            }
        }
    }

    /**
     * Null and empty values both give tag + "_null"; tag "id" with value "x" gives "id_x".
     */
    public static String describeValue(String tag, String value) {
        if(TextUtils.isEmpty(value)) {
            return tag + "_null";
        } else {
            return tag + "_" + value;
        }
    }

    /**
     * Only the first problem found is reported: a null response gives "_E4", an empty body gives
     * "_E5" and a non-empty body gives "".
     */
    public static String describeTokenError(String tag, ApiResponse response) {
        if (response == null) {
            return tag + "_E4";
        } else {
            if(TextUtils.isEmpty(response.getBody())) {
                return tag + "_E5";
            } else {
                return "";
            }
        }
    }

    /**
     * A null status object gives "_E1", a status object with a null status field gives "_E2", and
     * anything else gives "".
     */
    public static String describeResponseError(String tag, ApiStatus apiStatus) {
        if (apiStatus == null) {
            return tag + "_E1";
        } else if(apiStatus.status == null) {
            return tag + "_E2";
        }

        return "";
    }

    /**
     * Walks to the first offer, then to its first pricing phase; a null productDetails, a missing
     * or empty level at any step, or any exception gives "".
     */
    public static String getFirstPrice(ProductDetails productDetails) {
        try {
            if (productDetails != null && productDetails.getSubscriptionOfferDetails() != null && productDetails.getSubscriptionOfferDetails().size() > 0) {
                ProductDetails.SubscriptionOfferDetails item = productDetails.getSubscriptionOfferDetails().get(0);
                if (item.getPricingPhases() != null && item.getPricingPhases().getPricingPhaseList() != null && item.getPricingPhases().getPricingPhaseList().size() > 0) {
                    return item.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logProductDetails(String tag, int index, ProductDetails details) {
    }

    public static void logPurchase(String tag, int index,  Purchase purchase) {
    }

    /**
     * Only the OK response code counts, and a null result counts as failure.
     */
    public static boolean isSuccess(BillingResult billingResult) {
        if (billingResult == null) {
            return false;
        } else {
            return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        }
    }

    public static void logResult(String tag, String msg, BillingResult billingResult) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static BillingResult createAcknowledgeError() {
        return createResult(BillingClient.BillingResponseCode.ERROR, "Can't acknowledge purchase");
    }

    public static BillingResult clientNotReady() {
        return createResult(BillingClient.BillingResponseCode.ERROR, "Client Not Ready");
    }

    /**
     * This and productQueryNotRun share ITEM_UNAVAILABLE, so only the debug message tells them
     * apart.
     */
    public static BillingResult productNotFound() {
        return createResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Product not find");
    }

    public static BillingResult productQueryNotRun() {
        return createResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Not query Product");
    }

    public static BillingResult okResult() {
        return createResult(BillingClient.BillingResponseCode.OK, "");
    }

    /**
     * Carries the OK code, so isSuccess is true and describeResult gives "" for it despite the
     * message.
     */
    public static BillingResult noPurchaseResult() {
        return createResult(BillingClient.BillingResponseCode.OK, "No Purchase");
    }
}
