package com.example.grapgame.antivirus.helpers;

/**
 * What Resolve does for a scan finding.
 */
public enum RESOLVE_ACTIONS {
    SETTINGS_DEBUG,
    SETTINGS_UNKNOWN_SOURCE,
    APP_UNINSTALL,
    FILE_DELETE
}
