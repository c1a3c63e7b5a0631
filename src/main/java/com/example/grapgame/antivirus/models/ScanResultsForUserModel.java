/*
 * Holds one scan finding shown to the user: a title, a description, the resolve action, a file
 * path or app package name, and a warning flag. It can pass between Android components as a
 * Parcel, through CREATOR and writeToParcel, or through Java serialization. The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so any new field must be added
 * at the same position in both.
 */
package com.example.grapgame.antivirus.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.grapgame.antivirus.helpers.RESOLVE_ACTIONS;

import java.io.Serializable;

public class ScanResultsForUserModel implements Parcelable, Serializable {

    private String title;
    private String description;
    private RESOLVE_ACTIONS resolveActions;
    private String filePath;
    private String appPackageName;
    private boolean isWarning;


    public ScanResultsForUserModel(){}

    public ScanResultsForUserModel(String title, String description, RESOLVE_ACTIONS resolveActions, String filePath, String appPackageName, boolean isWarning) {
        this.title = title;
        this.description = description;
        this.resolveActions = resolveActions;
        this.filePath = filePath;
        this.appPackageName = appPackageName;
        this.isWarning = isWarning;
    }

    /**
     * Rebuilds an instance from a parcel. The enum is restored from its name string, so a name
     * that is not a constant makes valueOf throw.
     */
    protected ScanResultsForUserModel(Parcel in) {
        title = in.readString();
        description = in.readString();
        resolveActions = RESOLVE_ACTIONS.valueOf(in.readString());
        filePath = in.readString();
        appPackageName = in.readString();
        isWarning = in.readByte() != 0;
    }

    public static final Creator<ScanResultsForUserModel> CREATOR = new Creator<ScanResultsForUserModel>() {
        @Override
        public ScanResultsForUserModel createFromParcel(Parcel in) {
            return new ScanResultsForUserModel(in);
        }

        @Override
        public ScanResultsForUserModel[] newArray(int size) {
            return new ScanResultsForUserModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        // resolveActions must be non-null here because name() is called on it. The enum is written
        // as its constant name so the reader can restore it with valueOf.
        dest.writeString(resolveActions.name());
        dest.writeString(filePath);
        dest.writeString(appPackageName);
        // The boolean is written as one byte, 1 or 0, which the reader turns back with its nonzero
        // test.
        dest.writeByte((byte) (isWarning ? 1 : 0));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public RESOLVE_ACTIONS getResolveActions() {
        return resolveActions;
    }

    public void setResolveActions(RESOLVE_ACTIONS resolveActions) {
        this.resolveActions = resolveActions;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public boolean isWarning() {
        return isWarning;
    }

    public void setWarning(boolean warning) {
        isWarning = warning;
    }
}
