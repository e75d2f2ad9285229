package com.android.billingclient.api;

/** Test helper: sets the billing stand-in's premium purchase on or off (tests only). */
public final class StatsPremium {

    private StatsPremium() {
    }

    public static void setPaid(boolean paid) {
        if (paid) {
            BillingClient.purchased.add("premium_upgrade");
        } else {
            BillingClient.purchased.clear();
        }
    }
}
