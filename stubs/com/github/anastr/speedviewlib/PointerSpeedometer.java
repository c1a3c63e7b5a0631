package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;

import com.evvebex.gauges.gr008.GR008;

/**
 * Plain replacement for the speedometer library's pointer gauge (not served by any registry): the
 * project's own GR008 over the range 0 to 100.
 */
public class PointerSpeedometer extends GR008 {

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxValue(100);
    }

    public void speedTo(float speed) {
        setValue(speed);
    }

    public void speedPercentTo(int percent) {
        setValue(getMinValue() + (getMaxValue() - getMinValue()) * percent / 100);
    }
}
