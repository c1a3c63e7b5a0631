package com.example.grapgame.antivirus.models;

/**
 * One step of the device scan: how far it is, its message (a title, a newline and a second line)
 * and whether a threat has been found so far.
 */
public class ProgressUpdateModel {
    private float percentage;
    private String message;
    private boolean threatDetected;

    public ProgressUpdateModel(float percentage, String message, boolean threatDetected) {
        this.percentage = percentage;
        this.message = message;
        this.threatDetected = threatDetected;
    }

    public float getPercentage() {
        return percentage;
    }

    public String getMessage() {
        return message;
    }
}
