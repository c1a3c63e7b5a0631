package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's request: it carries nothing, since no ad network is reachable.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
