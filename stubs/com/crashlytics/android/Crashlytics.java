package com.crashlytics.android;

/**
 * Stand-in for the crash reporting kit that the app hands to Fabric.with; it reports nothing.
 */
public class Crashlytics {
}
