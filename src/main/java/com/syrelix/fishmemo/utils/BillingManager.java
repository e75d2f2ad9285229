/*
 * Asks the store's billing service whether the premium upgrade was bought, and starts its
 * purchase. Premium removes the ads and the sample data of the statistics.
 */
package com.syrelix.fishmemo.utils;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.syrelix.fishmemo.MyApp;

public class BillingManager {

    public static final String PREMIUM = "premium_upgrade";

    private final BillingClient billingClient;

    public BillingManager(MyApp app) {
        billingClient = new BillingClient(app);
    }

    public boolean isPremium() {
        return billingClient.isPurchased(PREMIUM);
    }

    public void purchasePremium(Activity activity) {
        if (!billingClient.launchPurchase(activity, PREMIUM)) {
            DebugLog.debug("premium purchase not made");
        }
    }
}
