/*
 * Callback through which a results row reports its Ignore and Resolve buttons.
 */
package com.example.grapgame.antivirus.interfaces;

import com.example.grapgame.antivirus.models.ScanResultsForUserModel;

public interface IgnoreResolveCallback {
    void onIgnoreClicked(ScanResultsForUserModel model);

    void onResolveClicked(ScanResultsForUserModel model);
}
