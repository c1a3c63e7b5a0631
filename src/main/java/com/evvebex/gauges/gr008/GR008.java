/*
 * A round gauge widget built on FrameLayout: it inflates a layout holding a background image, an
 * arc gauge, an indicator image, a text view and a contour, then drives them from a set of fields.
 * Fields come from XML attributes, from public setters or from a saved Bundle, and each path ends
 * in initComponents, which reapplies every field to the gauge and its notch and label features.
 * onLayout then sizes padding, ticks, label text and touch threshold as fractions of the smaller
 * view dimension, so those steps wait for real width and height. Value changes reported by the
 * gauge rotate the indicator image, update the current value and are forwarded to the optional
 * listener.
 */
package com.evvebex.gauges.gr008;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.gauges.gr008.ScGauges.ScArcGauge;
import com.evvebex.gauges.gr008.ScGauges.ScDrawer;
import com.evvebex.gauges.gr008.ScGauges.ScFeature;
import com.evvebex.gauges.gr008.ScGauges.ScGauge;
import com.evvebex.gauges.gr008.ScGauges.ScNotches;
import com.evvebex.gauges.gr008.ScGauges.ScRepetitions;
import com.evvebex.gauges.gr008.ScGauges.ScWriter;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class GR008 extends FrameLayout {

    private static final double MIN_VALUE = 0.0d;
    private static final double MAX_VALUE = 80.0d;
    /**
     * Default current value when no attribute is given; it sits below the default minimum of 0.
     */
    private static final double CUR_VALUE = -1.0d;
    private static final double MAJOR_TICKS = 10.0d;
    private static final double MINOR_TICKS = 2.0d;
    /**
     * START_ANGLE and END_ANGLE span 270 degrees: -225 to 45 gives a sweep of 270, and swapping
     * them when inverted gives a start of 45 and a sweep of -270, so the arc runs the other way.
     */
    private static final int START_ANGLE = -225;
    private static final int END_ANGLE = 45;
    private static final int ANIMATION_DURATION = 500;
    private static final int COLOR_LIGHT = Color.parseColor("#FAFAFA");
    /**
     * Tag under which the second, larger set of notches is stored in the gauge, so later rebuilds
     * find it instead of adding another.
     */
    private static final String MAJOR_TICKS_TAG = "MAJOR_NOTCHES";
    /**
     * At most one decimal digit: 12.5 formats as "12.5" and 10.0 as "10".
     */
    private static final String VALUE_FORMAT = "0.#";
    private static final String FONT_NAME = "Roboto";

    /**
     * Number of decimal places that numeric inputs are rounded to, half up, before being stored.
     */
    private static final int FLOAT_PRECISION = 6;

    /**
     * onValueChanging fires on every value change the gauge reports; onValueChanged fires only
     * when that value equals the gauge's current high value.
     */
    public interface OnValueChangingListener{

        public void onValueChanging(float value);
        public void onValueChanged(float value);

    }

    private float mMinValue, mCurrValue, mMaxValue;
    private float mMajorTicks, mMinorTicks;

    private String mText;
    private String mFontName;
    private float mLabelsSizeAdjust;
    private boolean mShowContour;
    private int mAnimDuration;
    private boolean mTouchEnabled;
    private boolean mShowLabels;
    private boolean mInverted;

    private ScArcGauge mGauge;

    private OnValueChangingListener mOnValueChangingListener;

    /**
     * The parent state is nested under "PARENT" and every field is stored under its own name;
     * onRestoreInstanceState must read the same keys back.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putParcelable("PARENT", superState);

        bundle.putFloat("mCurrValue", mCurrValue);
        bundle.putFloat("mMinValue", mMinValue);
        bundle.putFloat("mMaxValue", mMaxValue);
        bundle.putFloat("mMajorTicks", mMajorTicks);
        bundle.putFloat("mMinorTicks", mMinorTicks);
        bundle.putFloat("mLabelsSizeAdjust", mLabelsSizeAdjust);
        bundle.putBoolean("mShowLabels", mShowLabels);
        bundle.putBoolean("mShowContour", mShowContour);
        bundle.putBoolean("mInverted", mInverted);
        bundle.putBoolean("mTouchEnabled", mTouchEnabled);
        bundle.putString("mText", mText);
        bundle.putString("mFontName", mFontName);
        bundle.putInt("mAnimDuration", mAnimDuration);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having been produced by onSaveInstanceState above.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("PARENT");
        super.onRestoreInstanceState(superState);

        mCurrValue = bundle.getFloat("mCurrValue");
        mMinValue = bundle.getFloat("mMinValue");
        mMaxValue = bundle.getFloat("mMaxValue");
        mMajorTicks = bundle.getFloat("mMajorTicks");
        mMinorTicks = bundle.getFloat("mMinorTicks");
        mLabelsSizeAdjust = bundle.getFloat("mLabelsSizeAdjust");
        mShowLabels = bundle.getBoolean("mShowLabels");
        mShowContour = bundle.getBoolean("mShowContour");
        mInverted = bundle.getBoolean("mInverted");
        mTouchEnabled = bundle.getBoolean("mTouchEnabled");
        mText = bundle.getString("mText");
        mFontName = bundle.getString("mFontName");
        mAnimDuration = bundle.getInt("mAnimDuration");

        // Restored fields only take effect once initComponents pushes them into the gauge again.
        initComponents();
    }

    /**
     * Each constructor keeps the same order: attributes first, then the layout that creates
     * mGauge, then initComponents, which dereferences mGauge.
     */
    public GR008(Context context) {
        super(context);
        initAttributes(context, null, 0);
        initLayout();
        initComponents();
    }

    public GR008(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
        initLayout();
        initComponents();
    }

    public GR008(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
        initLayout();
        initComponents();
    }

    /**
     * Builds the clip oval inscribed in the centred square, pulled in by one dip on each side. For
     * a 400x300 view with padding p, minSize is 300, left is 50+p and top is p, so the oval runs
     * from (50+p, p) to (350-p, 300-p).
     */
    private Path createClip() {
        int padding = (int) mGauge.dipToPixel(1);
        int minSize = getMinDimension();

        int left = (getWidth() - minSize) / 2 + padding;
        int top = (getHeight() - minSize) / 2 + padding;

        RectF oval = new RectF(left, top,
                getWidth() - left,
                getHeight() - top);

        Path path = new Path();
        path.addOval(oval, Path.Direction.CW);

        return path;
    }

    private int getMinDimension() {
        int w = getWidth();
        int h = getHeight();
        return w >= h ? h : w;
    }

    /**
     * Null-tolerant equality: two nulls are equal, and null never equals a non-null string.
     */
    private boolean equals(String text1, String text2) {
        if (text1 == null)
            return text2 == null;
        return text1.equals(text2);
    }

    /**
     * Turns fractions of the centred square into pixel insets from each view edge; right and
     * bottom are measured from the same side offsets as left and top, so the Rect holds insets,
     * not coordinates. For 400x300, size is 300 and base_w is 50, so a left fraction of 0.05 gives
     * 50+15 = 65.
     */
    private Rect calcBoundaries(float left, float top, float right, float bottom) {
        int size = getMinDimension();

        int base_w = (getWidth() - size) / 2;
        int base_h = (getHeight() - size) / 2;

        int l = base_w + (int) (size * left);
        int t = base_h + (int) (size * top);
        int r = base_w + (int) (size * right);
        int b = base_h + (int) (size * bottom);

        return new Rect(l, t, r, b);
    }

    /**
     * Sizes the view to what remains after the left/right and top/bottom insets and places it with
     * top-left margins only. With fractions 0.36, 0.34, 0.36, 0.58 on a 300x300 view the insets
     * are 108, 102, 108, 174, giving an 84x24 box at (108, 102).
     */
    private void setMargins(View view, float left, float top, float right, float bottom) {
        Rect rect = calcBoundaries(left, top, right, bottom);

        int w = getWidth() - rect.left - rect.right;
        int h = getHeight() - rect.top - rect.bottom;

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(w, h);

        params.setMargins(rect.left, rect.top, 0, 0);

        view.setLayoutParams(params);

    }

    /**
     * Uses the same insets as padding, so the view keeps its full size but draws inside the
     * centred square.
     */
    private void setPadding(View view, float left, float top, float right, float bottom) {
        Rect rect = calcBoundaries(left, top, right, bottom);

        view.setPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    private String formatNumber(double val) {

        return new DecimalFormat(VALUE_FORMAT).format(val);
    }

    private BigDecimal toBigDecimal(double val) {
        // new BigDecimal(double) keeps the exact binary value, so rounding to six places turns,
        // for example, 0.1 into 0.100000 before it is converted back.
        return new BigDecimal(val).setScale(FLOAT_PRECISION, BigDecimal.ROUND_HALF_UP);
    }

    private int getStartAngle() {
        return (mInverted)
                ? END_ANGLE : START_ANGLE;
    }

    private int getSweepAngle() {
        int start = (mInverted)
                ? END_ANGLE : START_ANGLE;
        int end = (mInverted)
                ? START_ANGLE : END_ANGLE;

        return end - start;
    }

    /**
     * Inverted gauges place notches outside the arc, normal ones inside.
     */
    private ScFeature.Positions getPosition() {
        return (mInverted)
                ? ScFeature.Positions.OUTSIDE : ScFeature.Positions.INSIDE;
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.GR008, defStyle, 0);

        // All numeric attributes pass through toBigDecimal so XML values and setter values are
        // rounded the same way.
        mMinValue = toBigDecimal(a.getFloat(R.styleable.GR008_sccMinValue, (float) MIN_VALUE)).floatValue();
        mCurrValue = toBigDecimal(a.getFloat(R.styleable.GR008_sccValue, (float) CUR_VALUE)).floatValue();
        mMaxValue = toBigDecimal(a.getFloat(R.styleable.GR008_sccMaxValue, (float) MAX_VALUE)).floatValue();
        mMajorTicks = toBigDecimal(a.getFloat(R.styleable.GR008_sccMajorTicks, (float) MAJOR_TICKS)).floatValue();
        // Negative tick steps are clamped to 0; a zero major step later yields no labels instead
        // of a division by zero.
        mMajorTicks = (mMajorTicks < 0) ? 0 : mMajorTicks;
        mMinorTicks = toBigDecimal(a.getFloat(R.styleable.GR008_sccMinorTicks, (float) MINOR_TICKS)).floatValue();
        mMinorTicks = (mMinorTicks < 0) ? 0 : mMinorTicks;
        mShowLabels = a.getBoolean(R.styleable.GR008_sccShowLabels, true);
        mFontName = a.getString(R.styleable.GR008_sccFontName);
        mFontName = (mFontName == null) ? FONT_NAME : mFontName;
        mLabelsSizeAdjust = a.getFloat(R.styleable.GR008_sccLabelsSizeAdjust, 1f);
        mText = a.getString(R.styleable.GR008_sccText);
        mShowContour = a.getBoolean(R.styleable.GR008_sccShowContour, true);
        mInverted = a.getBoolean(R.styleable.GR008_sccInverted, false);
        mAnimDuration = a.getInt(R.styleable.GR008_sccAnimDuration, ANIMATION_DURATION);
        mTouchEnabled = a.getBoolean(R.styleable.GR008_sccEnableTouch, false);

        // The TypedArray must be recycled once all attributes are read.
        a.recycle();

    }

    private void initLayout() {

        LayoutInflater inflater =
                LayoutInflater.from(getContext());
        // Inflated without a root, so the content gets default layout params when added to this
        // view.
        View content = inflater.inflate(R.layout.gr008, null);

        addView(content);

        mGauge = content.findViewById(R.id.gr008_mainGauge);
        // Gauge value events are routed into onGaugeValueChange, which moves the indicator and
        // notifies the listener.
        mGauge.setOnEventListener(new ScGauge.OnEventListener() {
            @Override
            public void onValueChange(float percentage, float value, boolean userChanged) {
                onGaugeValueChange(percentage);
            }
        });
        mGauge.setOnDrawListener(new ScGauge.OnDrawListener() {

            @Override
            public void onDrawContour(ScFeature.ContourInfo contourInfo) {

            }

            @Override
            public void onDrawRepetition(ScRepetitions.RepetitionInfo repetitionInfo) {

                // Only label tokens from the writer are repositioned; notch repetitions are drawn
                // unchanged.
                if (repetitionInfo instanceof ScWriter.TokenInfo) {
                    onBeforeGaugeDrawToken((ScWriter.TokenInfo) repetitionInfo);
                }

            }

        });

    }

    /**
     * The order matters: the gauge range and angles are set before notches and labels, which
     * depend on them. The layout asked for last applies the sizes and the text in onLayout.
     */
    private void initComponents() {

        initGauge(mGauge);
        initBase(mGauge);
        initProgress(mGauge);
        initNotches(mGauge);
        initWriter(mGauge);
        initTexts();
        initContours();
        initBackground();
        requestLayout();

    }

    /**
     * No filling area is drawn, and the high value is set against the stored range; the value
     * animator uses the configured duration.
     */
    private void initGauge(ScArcGauge gauge) {
        gauge.setFillingArea(ScDrawer.FillingArea.NONE);
        gauge.setAngleStart(getStartAngle());
        gauge.setAngleSweep(getSweepAngle());
        gauge.setHighValue(mCurrValue, mMinValue, mMaxValue);
        gauge.setRecognizePathTouch(mTouchEnabled);
        gauge.getHighValueAnimator().setDuration(mAnimDuration);
    }

    /**
     * Base and progress arcs are hidden, so the value shows only through the indicator image, with
     * notches and labels as the scale.
     */
    private void initBase(ScArcGauge gauge) {
        gauge.getBase().setVisible(false);
    }

    private void initProgress(ScArcGauge gauge) {
        gauge.getProgress().setVisible(false);
    }

    /**
     * The gauge's built-in notches serve as minor ticks; the major ticks are a second ScNotches
     * feature looked up by tag, created on the first call only, so repeated rebuilds reuse it.
     */
    private void initNotches(ScArcGauge gauge) {

        ScNotches notches = gauge.getNotches();
        notches.setPosition(getPosition());
        notches.setLastRepetitionOnPathEnd(false);
        notches.setColors(COLOR_LIGHT);

        ScNotches majorTicks = (ScNotches) gauge.findFeature(MAJOR_TICKS_TAG);
        if (majorTicks == null) {
            majorTicks = (ScNotches) gauge.addFeature(ScNotches.class);
            majorTicks.setTag(MAJOR_TICKS_TAG);
        }
        majorTicks.setPosition(getPosition());
        majorTicks.setLastRepetitionOnPathEnd(false);
        majorTicks.setColors(COLOR_LIGHT);

        // Calling bringOnTop for the minor ticks first and the major ticks last leaves the major
        // ticks drawn above the minor ones.
        mGauge.bringOnTop(notches);
        mGauge.bringOnTop(majorTicks);

    }

    private void initWriter(ScArcGauge gauge) {

        // One label per major step, counting both ends: 0 to 80 with a step of 10 gives 80/10 + 1
        // = 9 labels, "0" through "80". A range that is not a whole multiple truncates: 0 to 75
        // gives 7 + 1 = 8 labels ending at 70.
        int count = 0;
        if (mMajorTicks != 0) {
            count = (int) (Math.abs(mMaxValue - mMinValue) / mMajorTicks) + 1;
        }
        String[] tokens = new String[count];

        for (int i = 0; i < tokens.length; i++) {

            // When max is below min the labels count down from min, so each label stands where
            // its value lies on the arc, which runs from min to max.
            float value = (mMaxValue > mMinValue) ?
                    mMinValue + (i * mMajorTicks) :
                    mMinValue - (i * mMajorTicks);

            tokens[i] = formatNumber(value);
        }

        ScWriter writer = gauge.getWriter();
        writer.setTokens(tokens);
        writer.setLastRepetitionOnPathEnd(false);
        writer.setVisible(mShowLabels);
        writer.setColors(COLOR_LIGHT);

        Paint paint = writer.getPainter();
        paint.setTextAlign(Paint.Align.CENTER);
        // The typeface is set here, while the text size is set later in adjustWriter because it
        // depends on the laid-out size.
        paint.setTypeface(Typeface.create(mFontName, Typeface.NORMAL));

    }

    /**
     * Only colour and typeface are set here; the text itself and its bounds are applied in
     * adjustTexts during layout.
     */
    private void initTexts() {

        Typeface typeface = Typeface.create(mFontName, Typeface.NORMAL);

        TextView text = findViewById(R.id.gr008_text);
        text.setTextColor(COLOR_LIGHT);
        text.getPaint().setTypeface(typeface);

    }

    private void initContours() {
        View contour = findViewById(R.id.gr008_contour);

        contour.setVisibility((mShowContour)
                ? VISIBLE : GONE);
    }

    private void initBackground() {
        ImageView background = findViewById(R.id.gr008_background);
        // The background image is tinted by multiplying its colours with black.
        background.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
    }

    /**
     * The background gets a 1% inset of the centred square, the gauge 5%, so the arc sits inside
     * the background.
     */
    private void adjustBackground() {
        ImageView background = findViewById(R.id.gr008_background);
        setPadding(background, 0.01f, 0.01f, 0.01f, 0.01f);
    }

    private void adjustGauge() {
        setPadding(mGauge, 0.05f, 0.05f, 0.05f, 0.05f);
    }

    /**
     * Converts tick steps from value units into spacing along the arc path. With a path length of
     * 600 px and a range of 80, a minor step of 2 gives 15 px and a major step of 10 gives 75 px.
     * A zero range returns early to avoid dividing by zero.
     */
    private void adjustNotches() {

        float valueDistance = Math.abs(mMaxValue - mMinValue);

        if (valueDistance == 0) return;

        float pathDistance = mGauge.getPathMeasure().getLength();

        float minorTicksDistance = (mMinorTicks / valueDistance) * pathDistance;
        float majorTicksDistance = (mMajorTicks / valueDistance) * pathDistance;

        int size = getMinDimension();

        ScNotches minorTicks = mGauge.getNotches();
        // Notch sizes scale with the smaller view dimension; major ticks are twice as tall and
        // more than twice as wide as minor ones.
        minorTicks.setHeights(
                mGauge.dipToPixel(size * 0.01f));
        minorTicks.setWidths(
                mGauge.dipToPixel(size * 0.0015f));
        minorTicks.setSpaceBetweenRepetitions(minorTicksDistance);

        // Never null here, because initNotches runs from the constructor before any layout pass
        // and adds this feature.
        ScNotches majorTicks = (ScNotches) mGauge.findFeature(MAJOR_TICKS_TAG);
        majorTicks.setHeights(
                mGauge.dipToPixel(size * 0.02f));
        majorTicks.setWidths(
                mGauge.dipToPixel(size * 0.004f));
        majorTicks.setSpaceBetweenRepetitions(majorTicksDistance);

    }

    /**
     * Labels use the major-tick spacing along the path, so each label lines up with a major notch.
     * Text size is 5.5% of the smaller dimension times the size adjustment: 300 px gives 16.5 px
     * at an adjustment of 1.
     */
    private void adjustWriter() {

        float valueDistance = Math.abs(mMaxValue - mMinValue);

        if (valueDistance == 0) return;

        int size = getMinDimension();

        float textSize = size * 0.055f * mLabelsSizeAdjust;
        float pathDistance = mGauge.getPathMeasure().getLength();
        float majorTickDistance = (mMajorTicks / valueDistance) * pathDistance;

        ScWriter writer = mGauge.getWriter();
        writer.setSpaceBetweenRepetitions(majorTickDistance);

        Paint paint = writer.getPainter();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);

    }

    private void adjustTexts() {
        TextView text = findViewById(R.id.gr008_text);
        setMargins(text, 0.36f, 0.34f, 0.36f, 0.58f);
        text.setText(mText);
    }

    /**
     * The touch threshold is 3.5% of the smaller dimension, passed through dipToPixel like the
     * notch sizes.
     */
    private void adjustTouchThreshold() {
        int size = getMinDimension();
        float threshold = mGauge.dipToPixel(size * 0.035f);
        mGauge.setPathTouchThreshold(threshold);
    }

    /**
     * Rotates the indicator image to the gauge angle for the given percentage, shifted by a fixed
     * 127 degrees, then updates mCurrValue from the gauge rather than from the computed value.
     */
    private void onGaugeValueChange(float percentage) {

        float currentAngle = mGauge.percentageToAngle(percentage);

        ImageView indicator = findViewById(R.id.gr008_indicator);
        indicator.setRotation(currentAngle - 127);

        float value = ScGauge.percentageToValue(percentage, mMinValue, mMaxValue);
        mCurrValue = mGauge.getHighValue(mMinValue, mMaxValue);

        if (mOnValueChangingListener != null) {
            mOnValueChangingListener.onValueChanging(value);
        }

        if (value == mGauge.getHighValue() &&
                mOnValueChangingListener != null) {
            mOnValueChangingListener.onValueChanged(value);
        }

    }

    /**
     * Moves each label off the arc along the normal, the tangent plus 90 degrees. The horizontal
     * offset adds half the text width so wide labels clear the arc, and the vertical offset uses a
     * larger factor. For a 300 px dimension, space is 18, giving factors of 21.6 + width/2 and
     * 32.4. Inverted gauges flip both offsets to the other side of the arc.
     */
    private void onBeforeGaugeDrawToken(ScWriter.TokenInfo tokenInfo) {

        int minDimension = getMinDimension();

        float width = tokenInfo.source
                .getPainter().measureText(tokenInfo.text);

        double angle = Math.toRadians(tokenInfo.tangent) + (Math.PI / 2);
        float space = minDimension * 0.06f;

        float multiply = (mInverted) ? -1 : 1;

        tokenInfo.offset[0] = (float) (((space * 1.2d) + (width / 2)) * Math.cos(angle) * multiply);
        tokenInfo.offset[1] = (float) ((space * 1.8d) * Math.sin(angle) * multiply);

        // Zeroing the tangent draws the label upright instead of rotated along the arc.
        tokenInfo.tangent = 0;

    }

    /**
     * All size-dependent settings use the current width and height, so they are recomputed on
     * every layout pass after the children are placed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        adjustBackground();
        adjustGauge();
        adjustNotches();
        adjustWriter();
        adjustTexts();

        adjustTouchThreshold();
    }

    /**
     * Children are clipped to the circle from createClip; a new Path is built on each draw.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.clipPath(createClip());
        super.dispatchDraw(canvas);
    }

    // Getter && Setter Methods

    public ScArcGauge getGauge() {
        return mGauge;
    }

    /**
     * The getters widen the stored float fields to double.
     */
    public double getMinValue() {
        return mMinValue;
    }
    /**
     * The rounded input is compared with the stored float, and any change rebuilds every
     * component, not just the range.
     */
    public void setMinValue(double val) {
        val = toBigDecimal(val).doubleValue();
        if (val != mMinValue) {
            mMinValue = (float) val;
            initComponents();
        }
    }

    public double getValue() {
        return mCurrValue;
    }
    public void setValue(double val) {
        val = toBigDecimal(val).doubleValue();
        if (val != mCurrValue) {
            mCurrValue = (float) val;
            initComponents();
        }
    }

    public double getMaxValue() {
        return mMaxValue;
    }
    public void setMaxValue(double val) {
        val = toBigDecimal(val).doubleValue();
        if (val != mMaxValue) {
            mMaxValue = (float) val;
            initComponents();
        }
    }

    public double getMajorTicks() {
        return mMajorTicks;
    }
    /**
     * Negative steps are clamped to 0 before rounding, matching the attribute handling.
     */
    public void setMajorTicks(double val) {
        val = (val < 0)? 0 : val;
        val = toBigDecimal(val).doubleValue();
        if (val != mMajorTicks) {
            mMajorTicks = (float) val;
            initComponents();
        }
    }

    public double getMinorTicks() {
        return mMinorTicks;
    }
    public void setMinorTicks(double val) {
        val = (val < 0)? 0 : val;
        val = toBigDecimal(val).doubleValue();
        if (val != mMinorTicks) {
            mMinorTicks = (float) val;
            initComponents();
        }
    }

    public String getText() {
        return mText;
    }
    /**
     * null is accepted and compared with the null-tolerant equals; the new text reaches the view
     * on the next layout pass.
     */
    public void setText(String val) {
        if (!equals(val, mText)) {
            mText = val;
            initComponents();
        }
    }

    public String getFontName() {
        return mFontName;
    }
    /**
     * After the rebuild, the writer is refreshed and the gauge invalidated so the labels are
     * redrawn with the new typeface.
     */
    public void setFontName(String val) {
        if (!equals(val, mFontName)) {
            mFontName = val;
            initComponents();
            mGauge.getWriter().refresh();
            mGauge.invalidate();
        }
    }

    public float getLabelsSizeAdjust() {
        return mLabelsSizeAdjust;
    }
    /**
     * Compared exactly as floats; refreshing the writer makes the new size show up once layout
     * reapplies the text size.
     */
    public void setLabelsSizeAdjust(float val) {
        if (val!= mLabelsSizeAdjust) {
            mLabelsSizeAdjust = val;
            initComponents();
            mGauge.getWriter().refresh();
            mGauge.invalidate();
        }
    }

    public int getAnimDuration() {
        return mAnimDuration;
    }
    public void setAnimDuration(int val) {
        if (val != mAnimDuration) {
            mAnimDuration = val;
            initComponents();
        }
    }

    public boolean getShowLabels() {
        return mShowLabels;
    }
    public void setShowLabels(boolean val) {
        if (val != mShowLabels) {
            mShowLabels = val;
            initComponents();
        }
    }

    public  boolean getEnableTouch() {
        return mTouchEnabled;
    }
    public void setEnableTouch(boolean val) {
        if (val != mTouchEnabled) {
            mTouchEnabled = val;
            initComponents();
        }
    }

    public boolean getShowContour() {
        return mShowContour;
    }
    public void setShowContour(boolean val) {
        if (val != mShowContour) {
            mShowContour = val;
            initComponents();
        }
    }

    public boolean getInverted() {
        return mInverted;
    }
    public void setInverted(boolean val) {
        if (val != mInverted) {
            mInverted = val;
            initComponents();
        }
    }

    /**
     * Passing null detaches the listener; both callbacks check for null before each call.
     */
    public void setOnValueChangingListener(OnValueChangingListener listener) {
        mOnValueChangingListener = listener;
    }

}
