package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash reporting service's starter: there is no report server here, so the kits
 * are not started and nothing is sent.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
