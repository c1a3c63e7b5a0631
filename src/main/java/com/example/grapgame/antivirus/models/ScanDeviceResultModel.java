/*
 * Holds what one device scan found: the two settings flags and the lists of harmful apps and
 * harmful files. All four are set once in the constructor and are exposed only through getters.
 */
package com.example.grapgame.antivirus.models;

import java.io.File;
import java.util.List;

/**
 * What the device scan found.
 */
public class ScanDeviceResultModel {
    private boolean usbDebuggingEnabled;
    private boolean installationFromUnknownSourcesEnabled;
    private List<AppInfoModel> potentiallyHarmfulApps;
    private List<File> harmFulFiles;

    public ScanDeviceResultModel(boolean usbDebuggingEnabled, boolean installationFromUnknownSourcesEnabled,
                                 List<AppInfoModel> potentiallyHarmfulApps, List<File> harmFulFiles) {
        this.usbDebuggingEnabled = usbDebuggingEnabled;
        this.installationFromUnknownSourcesEnabled = installationFromUnknownSourcesEnabled;
        // The lists are stored as given, without copying, so later changes by the caller show
        // through the getters.
        this.potentiallyHarmfulApps = potentiallyHarmfulApps;
        this.harmFulFiles = harmFulFiles;
    }

    public boolean isUSBDebuggingEnabled() {
        return usbDebuggingEnabled;
    }

    public boolean isInstallationFromUnknownSourcesEnabled() {
        return installationFromUnknownSourcesEnabled;
    }

    public List<AppInfoModel> getPotentiallyHarmfulApps() {
        return potentiallyHarmfulApps;
    }

    public List<File> getHarmFulFiles() {
        return harmFulFiles;
    }
}
