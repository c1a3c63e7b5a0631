/*
 * Callback through which a scan reports each file it flags as a threat.
 */
package com.example.grapgame.antivirus.interfaces;

import java.io.File;

public interface ThreatDetectedCallback {
    void onThreatDetected(File filePath);
}
