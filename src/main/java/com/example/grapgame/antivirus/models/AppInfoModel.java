package com.example.grapgame.antivirus.models;

import android.graphics.drawable.Drawable;

/**
 * One app as the helpers list it: package, label, icon, size text and the id used to kill it.
 */
public class AppInfoModel {
    private String packageName;
    private String appName;
    private Drawable appIcon;
    private String size;
    private int appId;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
