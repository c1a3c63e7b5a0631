/*
 * Callback through which the speed test reports its progress and rate, its average rate (both in
 * bits per second) and its errors.
 */
package com.example.grapgame.antivirus.interfaces;

import java.math.BigDecimal;

public interface CheckWifiSpeedCallback {
    void onProgressUpdate(float percent, BigDecimal speed);

    void onTestComplete(BigDecimal speed);

    void onError(String errorMessage);
}
