package com.evvebex.gauges.gr008.ScGauges;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;

/**
 * Part of the replacement gauge drawing library (see ScDrawer). Repeats a drawing along the path,
 * from its start, every given distance. Each repetition goes through the draw listener before it
 * is drawn, so its offset and tangent can be changed there.
 */
public class ScRepetitions extends ScFeature {

    public static class RepetitionInfo {
        public ScRepetitions source;
        public int index;
        public int color;
        public float[] point = new float[2];
        public float[] offset = new float[2];
        /** The direction of the path at the point, in degrees. */
        public float tangent;
    }

    private float mSpaceBetweenRepetitions;
    private boolean mLastRepetitionOnPathEnd = true;
    private Positions mPosition = Positions.INSIDE;

    public void setSpaceBetweenRepetitions(float space) {
        mSpaceBetweenRepetitions = space;
    }

    /**
     * True stretches the space so that the last repetition falls on the path's end; false keeps
     * the space as it is, and the last repetition falls wherever it fits.
     */
    public void setLastRepetitionOnPathEnd(boolean onPathEnd) {
        mLastRepetitionOnPathEnd = onPathEnd;
    }

    public void setPosition(Positions position) {
        mPosition = position;
    }

    Positions getPosition() {
        return mPosition;
    }

    /**
     * The info of the repetition at this index, or null where there is none to draw.
     */
    protected RepetitionInfo createInfo(int index) {
        return new RepetitionInfo();
    }

    protected void drawRepetition(Canvas canvas, RepetitionInfo info) {
    }

    @Override
    void draw(Canvas canvas, Path path, ScGauge.OnDrawListener listener) {
        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();
        if (mSpaceBetweenRepetitions <= 0 || length == 0) {
            return;
        }
        float space = mSpaceBetweenRepetitions;
        // The small allowance keeps a repetition that rounding puts just past the end.
        int intervals = (int) (length / space + 0.001f);
        if (mLastRepetitionOnPathEnd) {
            intervals = Math.max(1, Math.round(length / space));
            space = length / intervals;
        }
        float[] tangent = new float[2];
        for (int i = 0; i <= intervals; i++) {
            RepetitionInfo info = createInfo(i);
            if (info == null) {
                return;
            }
            info.source = this;
            info.index = i;
            info.color = getColor(i);
            measure.getPosTan(Math.min(i * space, length), info.point, tangent);
            info.tangent = (float) Math.toDegrees(Math.atan2(tangent[1], tangent[0]));
            if (listener != null) {
                listener.onDrawRepetition(info);
            }
            drawRepetition(canvas, info);
        }
    }
}
