package com.evvebex.gauges.gr008.ScGauges;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Small working replacement for the gauge drawing library that GR008 is built on (not served by
 * any registry), written from GR008's calls. A drawer is a view that builds its path inside its
 * padding.
 */
public abstract class ScDrawer extends View {

    /**
     * How the path fills the area inside the padding: NONE keeps its proportions, in the largest
     * centred square.
     */
    public enum FillingArea {NONE}

    private FillingArea mFillingArea = FillingArea.NONE;

    public ScDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillingArea(FillingArea area) {
        mFillingArea = area;
        invalidate();
    }

    protected abstract Path createPath(RectF area);

    /**
     * The area inside the padding that the path fills.
     */
    protected RectF getDrawArea() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        RectF area = new RectF(left, top, left + width, top + height);
        if (mFillingArea == FillingArea.NONE) {
            float size = Math.min(width, height);
            area.inset((width - size) / 2, (height - size) / 2);
        }
        return area;
    }

    protected Path getPath() {
        return createPath(getDrawArea());
    }

    public PathMeasure getPathMeasure() {
        return new PathMeasure(getPath(), false);
    }

    public float dipToPixel(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
}
