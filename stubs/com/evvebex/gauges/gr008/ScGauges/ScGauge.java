package com.evvebex.gauges.gr008.ScGauges;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the replacement gauge drawing library (see ScDrawer). A gauge draws its features on its
 * path in order (base, progress, notches, writer, then those added) and holds a high value, kept
 * as a percentage of the range it was last given, that it animates towards and that a touch on
 * the path can set.
 */
public abstract class ScGauge extends ScDrawer {

    public interface OnEventListener {
        /**
         * The percentage and the value in the gauge's range, each step of the way; userChanged
         * when a touch set it.
         */
        void onValueChange(float percentage, float value, boolean userChanged);
    }

    public interface OnDrawListener {
        void onDrawContour(ScFeature.ContourInfo contourInfo);

        void onDrawRepetition(ScRepetitions.RepetitionInfo repetitionInfo);
    }

    private final List<ScFeature> mFeatures = new ArrayList<>();
    private final ScFeature mBase = new ScFeature();
    private final ScFeature mProgress = new ScFeature();
    private final ScNotches mNotches = new ScNotches();
    private final ScWriter mWriter = new ScWriter();
    private final ValueAnimator mHighValueAnimator = new ValueAnimator();

    private float mMinValue = 0;
    private float mMaxValue = 100;
    /** The percentage the gauge goes to, and the one it shows on the way there. */
    private float mHighPercentage, mCurrentPercentage;
    private boolean mRecognizePathTouch;
    private float mPathTouchThreshold;
    private OnEventListener mOnEventListener;
    private OnDrawListener mOnDrawListener;

    public ScGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        Collections.addAll(mFeatures, mBase, mProgress, mNotches, mWriter);
        mBase.setColors(Color.LTGRAY);
        mProgress.setColors(Color.BLUE);
        mBase.getPainter().setStrokeWidth(dipToPixel(2));
        mProgress.getPainter().setStrokeWidth(dipToPixel(2));

        mHighValueAnimator.addUpdateListener(animation -> {
            // The last step takes the target itself, so that it arrives exactly.
            mCurrentPercentage = animation.getAnimatedFraction() == 1
                    ? mHighPercentage : (float) animation.getAnimatedValue();
            onValueChange(false);
        });
    }

    public static float percentageToValue(float percentage, float min, float max) {
        return min + (max - min) * percentage / 100;
    }

    /**
     * Sets the high value within the range min to max, which becomes the gauge's range, and
     * animates towards it. A value out of the range is taken to its nearer end.
     */
    public void setHighValue(float value, float min, float max) {
        mMinValue = min;
        mMaxValue = max;
        float percentage = (max == min) ? 0 : (value - min) * 100 / (max - min);
        percentage = Math.max(0, Math.min(100, percentage));
        if (percentage == mHighPercentage) {
            return;
        }
        mHighPercentage = percentage;
        mHighValueAnimator.cancel();
        mHighValueAnimator.setFloatValues(mCurrentPercentage, percentage);
        mHighValueAnimator.start();
    }

    /**
     * The value the gauge goes to, in its range.
     */
    public float getHighValue() {
        return getHighValue(mMinValue, mMaxValue);
    }

    public float getHighValue(float min, float max) {
        return percentageToValue(mHighPercentage, min, max);
    }

    public ValueAnimator getHighValueAnimator() {
        return mHighValueAnimator;
    }

    public void setRecognizePathTouch(boolean recognize) {
        mRecognizePathTouch = recognize;
    }

    public void setPathTouchThreshold(float threshold) {
        mPathTouchThreshold = threshold;
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        mOnDrawListener = listener;
    }

    public ScFeature getBase() {
        return mBase;
    }

    public ScFeature getProgress() {
        return mProgress;
    }

    public ScNotches getNotches() {
        return mNotches;
    }

    public ScWriter getWriter() {
        return mWriter;
    }

    public ScFeature findFeature(String tag) {
        for (ScFeature feature : mFeatures) {
            if (tag.equals(feature.getTag())) {
                return feature;
            }
        }
        return null;
    }

    public ScFeature addFeature(Class<? extends ScFeature> type) {
        try {
            ScFeature feature = type.getDeclaredConstructor().newInstance();
            mFeatures.add(feature);
            return feature;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Draws the feature after all the others.
     */
    public void bringOnTop(ScFeature feature) {
        mFeatures.remove(feature);
        mFeatures.add(feature);
    }

    private void onValueChange(boolean userChanged) {
        if (mOnEventListener != null) {
            mOnEventListener.onValueChange(
                    mCurrentPercentage, percentageToValue(mCurrentPercentage, mMinValue, mMaxValue), userChanged);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = getPath();
        for (ScFeature feature : mFeatures) {
            if (!feature.isVisible()) {
                continue;
            }
            Path toDraw = path;
            if (feature == mProgress) {
                PathMeasure measure = new PathMeasure(path, false);
                toDraw = new Path();
                measure.getSegment(0, measure.getLength() * mCurrentPercentage / 100, toDraw, true);
            }
            feature.draw(canvas, toDraw, mOnDrawListener);
        }
    }

    /**
     * The percentage at the point of the path nearest to (x, y), or -1 where the path is farther
     * than the threshold.
     */
    protected abstract float pointToPercentage(float x, float y, float threshold);

    /**
     * With path touch on, a touch within the threshold of the path sets the value there.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRecognizePathTouch) {
            return super.onTouchEvent(event);
        }
        float percentage = pointToPercentage(event.getX(), event.getY(), mPathTouchThreshold);
        if (percentage < 0) {
            return false;
        }
        mHighValueAnimator.cancel();
        mHighPercentage = mCurrentPercentage = percentage;
        onValueChange(true);
        return true;
    }
}
