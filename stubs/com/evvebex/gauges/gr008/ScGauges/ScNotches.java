package com.evvebex.gauges.gr008.ScGauges;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Part of the replacement gauge drawing library (see ScDrawer). Draws a notch, a line across the
 * path on the feature's side, at each repetition.
 */
public class ScNotches extends ScRepetitions {

    private float[] mHeights = {0};
    private float[] mWidths = {0};

    public void setHeights(float... heights) {
        mHeights = heights;
    }

    public void setWidths(float... widths) {
        mWidths = widths;
    }

    @Override
    protected void drawRepetition(Canvas canvas, RepetitionInfo info) {
        float height = mHeights[info.index % mHeights.length];
        double normal = Math.toRadians(info.tangent + (getPosition() == Positions.INSIDE ? 90 : -90));
        float x = info.point[0] + info.offset[0];
        float y = info.point[1] + info.offset[1];

        Paint paint = getPainter();
        paint.setColor(info.color);
        paint.setStrokeWidth(mWidths[info.index % mWidths.length]);
        canvas.drawLine(x, y, x + (float) (height * Math.cos(normal)), y + (float) (height * Math.sin(normal)), paint);
    }
}
