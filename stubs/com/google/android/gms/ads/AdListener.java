package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's listener. No ad ever loads here, so neither event is ever sent.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
