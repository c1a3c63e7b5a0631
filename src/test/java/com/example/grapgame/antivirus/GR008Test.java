/*
 * Tests the GR008 gauge view, its AutoSizeTextView and the AppFount helper on a bare activity.
 * Each gauge records every listener call into two lists and is laid out by hand at 400 by 400
 * pixels, since nothing attaches it to a window; settle then advances the main looper by a second
 * so the needle animation finishes. Drawing is checked through a Canvas that records text and line
 * calls, motion through the needle child's rotation, and settings through a save and restore of
 * the view hierarchy state.
 */
package com.example.grapgame.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evvebex.gauges.gr008.GR008;
import com.evvebex.gauges.gr008.TextView.AutoSizeTextView;
import com.example.grapgame.antivirus.helpers.AppFount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GR008Test {
    private Activity activity;
    /**
     * Every value the listener reports while the needle moves; changed gets only the values it
     * arrives at.
     */
    private final List<Float> changing = new ArrayList<>();
    private final List<Float> changed = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /** A gauge over 0 to 80 (its defaults) laid out at 400 by 400 pixels. */
    private GR008 gauge() {
        GR008 gauge = new GR008(activity);
        gauge.setOnValueChangingListener(new GR008.OnValueChangingListener() {
            @Override
            public void onValueChanging(float value) {
                changing.add(value);
            }

            @Override
            public void onValueChanged(float value) {
                changed.add(value);
            }
        });
        layOut(gauge);
        return gauge;
    }

    private static void layOut(View view) {
        // requestLayout marks the view for a fresh measure, which a repeated measure with the same
        // 400 pixel specs would otherwise skip after a setting changes.
        view.requestLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
    }

    private static void settle() {
        // idleFor moves the main looper's clock on by one second and runs the messages and
        // animation frames due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static float needle(GR008 gauge) {
        return gauge.findViewById(R.id.gr008_indicator).getRotation();
    }

    @Test
    public void drawsOneLabelPerMajorTickAndTheNotches() {
        GR008 gauge = gauge();
        List<String> texts = new ArrayList<>();
        int[] lines = {0};
        // Text and line calls are recorded instead of drawn; every other call still draws on the
        // bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines[0]++;
            }
        };
        gauge.draw(canvas);
        // Labels every 10 from 0 to 80 give nine strings, in drawing order.
        assertEquals(List.of("0", "10", "20", "30", "40", "50", "60", "70", "80"), texts);
        // 41 minor notches every 2 and 9 major ones every 10.
        assertEquals(50, lines[0]);

        // From 80 down to 0 the arc starts at 80, and so do its labels.
        gauge.setMinValue(80);
        gauge.setMaxValue(0);
        layOut(gauge);
        texts.clear();
        gauge.draw(canvas);
        assertEquals(List.of("80", "70", "60", "50", "40", "30", "20", "10", "0"), texts);
    }

    @Test
    public void beforeAndroidOTextThatNeverFitsTakesTheSmallestSize() {
        int sdk = Build.VERSION.SDK_INT;
        // N_MR1 is API 25, before Android O, so the view takes its pre-O sizing path; the finally
        // puts the real level back for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            AutoSizeTextView text = new AutoSizeTextView(activity);
            text.setMaxLines(1);
            // Three lines under a one-line limit fit at no size, so the size drops to its floor of
            // 1.
            text.setText("1\n2\n3");
            layOut(text);
            assertEquals(1, text.getTextSize(), 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void theNeedleMovesToTheValueAndTheListenerHearsOfItsArrivalOnce() {
        GR008 gauge = gauge();
        gauge.setValue(40);
        settle();
        // The middle of the sweep from -225 to 45 degrees is -90; the needle art points at 127.
        assertEquals(-90 - 127, needle(gauge), 0.001);
        // One arrival report, though the needle passed many values on its way.
        assertEquals(List.of(40f), changed);
        assertTrue(changing.stream().anyMatch(value -> value > 0 && value < 40));
        assertEquals(40, changing.get(changing.size() - 1), 0);

        gauge.setInverted(true);
        gauge.setValue(20);
        settle();
        // Inverted, a quarter of the way runs back from 45 degrees.
        assertEquals(45 - 270 / 4f - 127, needle(gauge), 0.001);
    }

    @Test
    public void aTouchOnTheArcSetsTheValueThere() {
        GR008 gauge = gauge();
        gauge.setEnableTouch(true);
        layOut(gauge);
        // The arc lies 5% in from the edges: its top is at (200, 20), half way along it.
        gauge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 22, 0));
        // No settle is needed here: the touch sets the value and reports one arrival at once.
        assertEquals(40, gauge.getValue(), 0.5);
        assertEquals(1, changed.size());

        gauge.setEnableTouch(false);
        // The point (20, 200) lies on the arc's left side, far from 40, so an unchanged value
        // shows the touch was ignored.
        gauge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 200, 0));
        assertEquals(40, gauge.getValue(), 0.5);
    }

    @Test
    public void textContourAndSavedStateFollowTheSettings() {
        GR008 gauge = gauge();
        gauge.setText("42 km/h");
        // On screen the new text shows with the layout that the setter asks for.
        assertTrue(gauge.isLayoutRequested());
        gauge.setShowContour(false);
        gauge.setMinValue(10);
        gauge.setMaxValue(50);
        gauge.setInverted(true);
        gauge.setFontName("serif");
        layOut(gauge);
        TextView text = gauge.findViewById(R.id.gr008_text);
        assertTrue(text instanceof AutoSizeTextView);
        assertEquals("42 km/h", text.getText().toString());
        assertEquals(View.GONE, gauge.findViewById(R.id.gr008_contour).getVisibility());
        // The typeface is read through the gauge's painter; the legacy typeface shadow keeps the
        // family name it was made with.
        ShadowLegacyTypeface font = Shadow.extract(gauge.getGauge().getWriter().getPainter().getTypeface());
        assertEquals("serif", font.getFontDescription().getFamilyName());

        SparseArray<Parcelable> state = new SparseArray<>();
        // Hierarchy state is saved and restored by view id, so both gauges get the same id.
        gauge.setId(1);
        gauge.saveHierarchyState(state);
        // A fresh gauge starts from its defaults, so every value asserted below must come from the
        // saved state.
        GR008 restored = new GR008(activity);
        restored.setId(1);
        restored.restoreHierarchyState(state);
        assertEquals("42 km/h", restored.getText());
        assertEquals(10, restored.getMinValue(), 0);
        assertEquals(50, restored.getMaxValue(), 0);
        assertTrue(restored.getInverted());
        assertEquals(View.GONE, restored.findViewById(R.id.gr008_contour).getVisibility());
        assertEquals("serif", restored.getFontName());
    }

    @Test
    public void appFountLoadsTheAppFontFromAssets() {
        Typeface typeface = AppFount.getFount(activity);
        ShadowLegacyTypeface font = Shadow.extract(typeface);
        // The family name held by the shadow carries the asset path the font was loaded from.
        assertTrue(font.getFontDescription().getFamilyName().endsWith("fonts/appfont.otf"));
    }
}
