/*
 * Stand-in for Google Play's billing service, which can't be had here. It knows no purchases, so
 * every product answers unpaid, and a purchase flow ends without buying anything.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class BillingClient {

    /** The products bought on this device: always empty here. */
    static final Set<String> purchased = new HashSet<>();

    public BillingClient(Context context) {
    }

    public boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    /** Starts the store's purchase screen; here no store answers, so nothing is bought. */
    public boolean launchPurchase(Activity activity, String productId) {
        return false;
    }
}
