/*
 * A TextView that shrinks or grows its text size so the text fits the view's measured bounds. On
 * Android O and later it turns on the platform's uniform auto-size and leaves its own search off.
 * On older versions it runs a step search whenever the text or the view size changes. The search
 * copies the view's paint into a scratch paint, lays the text out at trial sizes, compares height
 * and line count with the padded bounds, and applies the chosen size in pixels. Limits set through
 * setAutoSizeTextTypeUniformWithConfiguration are converted to pixels and kept in fields for the
 * older path.
 */
package com.evvebex.gauges.gr008.TextView;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoSizeTextView extends TextView {
    /**
     * Pixel limits read only below O; with the defaults from initialize (step 1, min 1, max
     * Integer.MAX_VALUE) the search stops only at the fit boundary.
     */
    private int mAutoSizeStepGranularity;
    private int mAutoSizeMaxTextSize;
    private int mAutoSizeMinTextSize;
    /**
     * True only below O, so the custom search never runs alongside the platform auto-size.
     */
    private boolean mNeedAutoSize;
    /**
     * Kept because getMaxLines reads it below JELLY_BEAN; -1 means no line limit, as checkBounds
     * expects.
     */
    private int mMaxLines;
    /**
     * Scratch paint that takes each trial size, so the view's own paint is not changed while
     * searching.
     */
    private TextPaint mTempPaint;

    public AutoSizeTextView(Context context) {
        super(context);
        initialize();
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Any onTextChanged call made during super construction returns early, because mNeedAutoSize
     * is still false until this runs.
     */
    private void initialize() {
        mMaxLines = -1;
        mTempPaint = new TextPaint();
        mAutoSizeStepGranularity = 1;
        mAutoSizeMaxTextSize = Integer.MAX_VALUE;
        mAutoSizeMinTextSize = 1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNeedAutoSize = false;
            setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        } else{
            mNeedAutoSize = true;
        }
    }

    /**
     * The width passed to the layout is the measured width minus compound padding, so wrapping
     * matches the drawable area.
     */
    private StaticLayout createTestLayout(float size) {
        // Account the padding.
        int availableWidth = getMeasuredWidth() - (getCompoundPaddingLeft() + getCompoundPaddingRight());

        float spacingMultiplier = 1.0f;
        float spacingAddition = 0.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //Use the getLineSpacingMultiplier() and getLineSpacingExtra()
            spacingMultiplier = getLineSpacingMultiplier();
            spacingAddition = getLineSpacingExtra();
        }

        Layout.Alignment alignmentRequested = Layout.Alignment.ALIGN_NORMAL;
        switch(getPaint().getTextAlign()) {
            case CENTER:
                alignmentRequested = Layout.Alignment.ALIGN_CENTER;
                break;
            case LEFT:
                alignmentRequested = Layout.Alignment.ALIGN_NORMAL;
                break;
            case RIGHT:
                alignmentRequested = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }

        mTempPaint.setTextSize(size);
        // Wrapping uses the same width, spacing, alignment and font padding as the view, so the
        // measured height matches what will be drawn.
        return new StaticLayout(getText(), mTempPaint, availableWidth, alignmentRequested, spacingMultiplier, spacingAddition, getIncludeFontPadding());
    }

    /**
     * Test if the text at the current paint size fits in the view bounds.
     * @param size Text size to check
     * @return greater than 0 if it fits, less than 0 if it overflows, 0
     * if fits perfectly.
     */
    private int checkBounds(float size) {
        // Example with 100 px available: a 120 px layout gives -1, 80 px gives 1, exactly 100 px
        // gives 0; exceeding the line limit gives -1 even when the height fits.
        int result = 0;
        StaticLayout layout = createTestLayout(size);

        // calculate text height
        int textHeight = layout.getHeight();

        // calculate available space
        int availableHeight = getMeasuredHeight() - (getCompoundPaddingTop() + getCompoundPaddingBottom());

        if ((getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) || textHeight > availableHeight ) {
            result = -1;
        } else if (textHeight < availableHeight) {
            result = 1;
        }

        return result;
    }

    /**
     * Walks one step at a time from the current size. Example with step 1 starting at 20 that
     * fits: 21 fits, 22 overflows, so the result is 21. Starting at 20 that overflows: 19 still
     * overflows, 18 fits, so the result is 18.
     */
    private float getFontAutoSize() {
        // Get current sizes
        float textSize = super.getTextSize();
        float minTextSize = getAutoSizeMinTextSize();
        int maxTextSize = getAutoSizeMaxTextSize();
        int stepGranularity = getAutoSizeStepGranularity();

        //Perform search
        mTempPaint.set(getPaint());

        int fitCheck = checkBounds(textSize);

        // An exact fit (0) at any step also differs from fitCheck, so that size is taken and the
        // loop ends.
        while (fitCheck != 0) {
            float testSize = textSize + stepGranularity * fitCheck;
            // Text that never fits, such as more hard line breaks than the line limit, shrinks
            // no further than the smallest size allowed.
            if (testSize < minTextSize) {
                break;
            }
            int newFitCheck = checkBounds(testSize);

            // Stop before overflowing, or on the step that reached the bounds
            if (newFitCheck != fitCheck && newFitCheck == -1) {
                break;
            }
            if (newFitCheck != fitCheck) {
                textSize = testSize;
                break;
            }
            textSize = testSize;
        }

        //Copy min or max value if is necessary
        if (textSize < minTextSize) {
            textSize = minTextSize;
        }
        if (textSize > maxTextSize){
            textSize = maxTextSize;
        }

        return textSize;
    }

    /**
     * Sizes from the search are pixels, so the result is applied with COMPLEX_UNIT_PX.
     */
    private void applyAutoSize(){
        if (!mNeedAutoSize){
            return;
        }
        // Before the first measure both sizes are 0; onSizeChanged runs the search again once real
        // bounds exist.
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            return;
        }

        // Solve size for text
        float textSize = getFontAutoSize();

        //Apply text size
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        super.setMaxLines(maxLines);
    }

    @Override
    public int getMaxLines() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return super.getMaxLines();
        }else {
            return mMaxLines;
        }
    }

    /**
     * Each text change restarts the search from the size currently set.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        applyAutoSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            applyAutoSize();
        }
    }

    /**
     * Values are converted to pixels and truncated to int; for example, 12 sp at a scaled density
     * of 2.0 becomes 24.
     */
    @Override
    public void setAutoSizeTextTypeUniformWithConfiguration(int autoSizeMinTextSize, int autoSizeMaxTextSize, int autoSizeStepGranularity, int unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.setAutoSizeTextTypeUniformWithConfiguration(autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, unit);
        }

        //Apply value for compatibility
        mAutoSizeStepGranularity = (int)TypedValue.applyDimension(unit, autoSizeStepGranularity, getResources().getDisplayMetrics());
        mAutoSizeMaxTextSize = (int)TypedValue.applyDimension(unit, autoSizeMaxTextSize, getResources().getDisplayMetrics());
        mAutoSizeMinTextSize = (int)TypedValue.applyDimension(unit, autoSizeMinTextSize, getResources().getDisplayMetrics());
    }

    /**
     * These getters choose the platform values on O and later, and the stored pixel values below
     * O.
     */
    @Override
    public int getAutoSizeStepGranularity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return super.getAutoSizeStepGranularity();
        }else{
            return mAutoSizeStepGranularity;
        }
    }

    @Override
    public int getAutoSizeMinTextSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return super.getAutoSizeMinTextSize();
        }else{
            return mAutoSizeMinTextSize;
        }
    }

    @Override
    public int getAutoSizeMaxTextSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return super.getAutoSizeMaxTextSize();
        }else{
            return mAutoSizeMaxTextSize;
        }
    }
}
