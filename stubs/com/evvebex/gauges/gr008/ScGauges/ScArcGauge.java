package com.evvebex.gauges.gr008.ScGauges;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Part of the replacement gauge drawing library (see ScDrawer). A gauge on an arc that runs from
 * its start angle over its sweep, clockwise for a positive sweep; angles in degrees, 0 pointing
 * right.
 */
public class ScArcGauge extends ScGauge {

    private float mAngleStart = 0;
    private float mAngleSweep = 360;

    public ScArcGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAngleStart(float angle) {
        mAngleStart = angle;
        invalidate();
    }

    public void setAngleSweep(float angle) {
        mAngleSweep = angle;
        invalidate();
    }

    public float percentageToAngle(float percentage) {
        return mAngleStart + mAngleSweep * percentage / 100;
    }

    @Override
    protected Path createPath(RectF area) {
        Path path = new Path();
        path.addArc(area, mAngleStart, mAngleSweep);
        return path;
    }

    @Override
    protected float pointToPercentage(float x, float y, float threshold) {
        RectF area = getDrawArea();
        float dx = x - area.centerX();
        float dy = y - area.centerY();
        if (Math.abs(Math.hypot(dx, dy) - area.width() / 2) > threshold) {
            return -1;
        }
        // The angle from the start, measured in the sweep's direction.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - mAngleStart;
        if (mAngleSweep < 0) {
            angle = -angle;
        }
        angle = (angle % 360 + 360) % 360;
        float sweep = Math.abs(mAngleSweep);
        return angle <= sweep ? angle * 100 / sweep : -1;
    }
}
