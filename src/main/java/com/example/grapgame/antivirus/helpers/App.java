/*
 * Keeps the one Application object in a static field for app-wide access. On creation it starts
 * crash reporting, then starts FileObserverService, which later stores its recursive watcher in
 * the public fileObserver field.
 */
package com.example.grapgame.antivirus.helpers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

    private static App instance;
    public RecursiveFileObserver fileObserver;
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        App.instance = this;
        startService(new Intent(this,FileObserverService.class));
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static App getInstance() {
        return instance;
    }
}
