/*
 * Reports the total and usable space of external storage in whole megabytes, reading the storage
 * root again on every call.
 */
package com.example.grapgame.antivirus.helpers;

import android.os.Environment;

/**
 * Sizes of external storage, in MB.
 */
public class DeviceMemoryHelper {
    /**
     * This is 1,048,576 bytes. Integer division drops the remainder, so 1,572,864 bytes gives 1.
     */
    private static final long MB = 1024 * 1024;

    public static DeviceMemoryHelper getInstance() {
        // A new instance is made on every call, which is harmless because the object holds no
        // state.
        return new DeviceMemoryHelper();
    }

    public long getTotalExternalMemorySize() {
        return Environment.getExternalStorageDirectory().getTotalSpace() / MB;
    }

    public long getAvailableExternalMemorySize() {
        return Environment.getExternalStorageDirectory().getUsableSpace() / MB;
    }
}
