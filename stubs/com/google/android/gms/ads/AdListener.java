/*
 * Stand-in for the ad network's listener: told when a banner has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
