/*
 * Reads two system flags: USB debugging from Settings.Global and installs from unknown sources
 * from Settings.Secure.
 */
package com.example.grapgame.antivirus.helpers;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the system settings that the scan warns about.
 */
public class DeviceSettingsHelper {

    public static DeviceSettingsHelper getInstance() {
        return new DeviceSettingsHelper();
    }

    public boolean isUsbDebuggingEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public boolean isInstallationFromUnknownSourcesEnabled(Context context) {
        // A flag counts as on only when the stored value is 1. The 0 default makes a missing
        // setting read as off.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }
}
