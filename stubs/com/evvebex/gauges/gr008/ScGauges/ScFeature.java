package com.evvebex.gauges.gr008.ScGauges;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Part of the replacement gauge drawing library (see ScDrawer). A feature is one layer drawn on
 * the gauge's path; this base class strokes the path, which is its contour.
 */
public class ScFeature {

    /**
     * The side of the path a feature is drawn on, seen along the path's direction: INSIDE is the
     * side the path turns to (the inner side of a clockwise arc), OUTSIDE the other.
     */
    public enum Positions {INSIDE, OUTSIDE}

    public static class ContourInfo {
        public ScFeature source;
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mTag;
    private boolean mVisible = true;
    private int[] mColors = {Color.BLACK};

    public ScFeature() {
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    boolean isVisible() {
        return mVisible;
    }

    /**
     * One colour for all, or several that the repetitions take in turn.
     */
    public void setColors(int... colors) {
        mColors = colors;
        refresh();
    }

    int getColor(int index) {
        return mColors[index % mColors.length];
    }

    public Paint getPainter() {
        return mPaint;
    }

    /**
     * Applies the settings to the painter again.
     */
    public void refresh() {
        mPaint.setColor(getColor(0));
    }

    void draw(Canvas canvas, Path path, ScGauge.OnDrawListener listener) {
        ContourInfo info = new ContourInfo();
        info.source = this;
        if (listener != null) {
            listener.onDrawContour(info);
        }
        canvas.drawPath(path, mPaint);
    }
}
