/*
 * Callback through which the device scan reports its steps and its result.
 */
package com.example.grapgame.antivirus.interfaces;

import com.example.grapgame.antivirus.models.ProgressUpdateModel;
import com.example.grapgame.antivirus.models.ScanDeviceResultModel;

public interface ScanDeviceCallback {
    void onProgressUpdate(ProgressUpdateModel progressUpdateModel);

    void onDeviceScanComplete(ScanDeviceResultModel scanDeviceResultModel);
}
