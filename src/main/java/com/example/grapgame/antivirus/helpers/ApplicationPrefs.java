/*
 * Static accessors over one private SharedPreferences file. They hold a set of ignored issue
 * strings and two times in milliseconds: the last RAM boost and the last device clean. A missing
 * time reads as 0.
 */
package com.example.grapgame.antivirus.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's own settings: the issues the user chose to ignore and the times of the last RAM boost
 * and device clean.
 */
public class ApplicationPrefs {
    private static final String PREFS_NAME = "application_prefs";
    private static final String IGNORED_ISSUES = "ignored_issues";
    private static final String LAST_RAM_BOOST_TIME = "last_ram_boost_time";
    private static final String LAST_DEVICE_CLEAN_TIME = "last_device_clean_time";

    /**
     * Each call asks the Context for the file by the same name. Android caches SharedPreferences
     * by name, so every caller shares the same state.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void addToIgnoredIssues(Context context, String issue) {
        // The returned set is copied before adding because the set given by getStringSet must not
        // be modified in place. Adding an issue that is already present leaves the stored set
        // unchanged.
        Set<String> issues = new HashSet<>(getPrefs(context).getStringSet(IGNORED_ISSUES, new HashSet<>()));
        issues.add(issue);
        getPrefs(context).edit().putStringSet(IGNORED_ISSUES, issues).apply();
    }

    /**
     * Null while nothing is ignored.
     */
    public static String[] getIgnoredIssues(Context context) {
        Set<String> issues = getPrefs(context).getStringSet(IGNORED_ISSUES, null);
        // The array order follows the HashSet, not the order in which the issues were added.
        return issues == null ? null : issues.toArray(new String[0]);
    }

    /**
     * In milliseconds, 0 when never.
     */
    public static long getLastRamBoostTime(Context context) {
        return getPrefs(context).getLong(LAST_RAM_BOOST_TIME, 0);
    }

    public static void setLastRamBoostTime(Context context, long time) {
        getPrefs(context).edit().putLong(LAST_RAM_BOOST_TIME, time).apply();
    }

    /**
     * In milliseconds, 0 when never.
     */
    public static long getLastDeviceCleanTime(Context context) {
        return getPrefs(context).getLong(LAST_DEVICE_CLEAN_TIME, 0);
    }

    public static void setLastDeviceCleanTime(Context context, long time) {
        getPrefs(context).edit().putLong(LAST_DEVICE_CLEAN_TIME, time).apply();
    }
}
