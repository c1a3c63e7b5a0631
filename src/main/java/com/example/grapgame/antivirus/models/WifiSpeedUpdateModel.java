package com.example.grapgame.antivirus.models;

import java.math.BigDecimal;

/**
 * One step of the speed test: how far it is and the rate so far, in bits per second.
 */
public class WifiSpeedUpdateModel {
    private float percent;
    private BigDecimal speed;

    public WifiSpeedUpdateModel(float percent, BigDecimal speed) {
        this.percent = percent;
        this.speed = speed;
    }

    public float getPercent() {
        return percent;
    }

    public BigDecimal getSpeed() {
        return speed;
    }
}
