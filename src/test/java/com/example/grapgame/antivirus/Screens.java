package com.example.grapgame.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvebex.gauges.gr008.GR008;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotEquals;

/**
 * Runs screens frame by frame: the clock moves on and the window is drawn, which moves view
 * animations and the drawer. Frames run only as the clock moves, since the home screen's pulse
 * never ends.
 */
final class Screens {

    static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    static void run(Activity activity, long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The values the gauge passes on its way, as they come. */
    static List<Float> follow(GR008 gauge) {
        List<Float> values = new ArrayList<>();
        gauge.setOnValueChangingListener(new GR008.OnValueChangingListener() {
            @Override
            public void onValueChanging(float value) {
                values.add(value);
            }

            @Override
            public void onValueChanged(float value) {
            }
        });
        return values;
    }

    /** Lets background work and the main thread go on until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /** The text view that shows a button's word: the button itself, or one shown on its face. */
    static TextView wordOn(View button) {
        if (button instanceof TextView) {
            return (TextView) button;
        }
        Rect face = bounds(button);
        List<View> views = new ArrayList<>();
        collect(button.getRootView(), views);
        for (View view : views) {
            if (view instanceof TextView && view.isShown() && view.getWidth() > 0
                    && ((TextView) view).getText().length() > 0 && face.contains(bounds(view))) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** Every button on screen shows a word, the ad button too once an ad has loaded and shown it. */
    static void assertEveryButtonShowsAWord(Activity activity) {
        View adButton = activity.findViewById(R.id.ad_btn);
        int adVisibility = adButton == null ? View.GONE : adButton.getVisibility();
        if (adButton != null) {
            adButton.setVisibility(View.VISIBLE);
        }
        run(activity, 32);
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view.hasOnClickListeners() && view.isShown()) {
                TextView word = wordOn(view);
                assertNotEquals(view.toString(), "", word == null ? "" : word.getText().toString());
            }
        }
        if (adButton != null) {
            adButton.setVisibility(adVisibility);
        }
    }

    /** A finger's tap on the middle of the word that a button shows. */
    static void tapWordOn(Activity activity, int buttonId) {
        run(activity, 32);
        Rect word = bounds(wordOn(activity.findViewById(buttonId)));
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, word.exactCenterX(), word.exactCenterY(), 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
