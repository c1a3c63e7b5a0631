package com.example.grapgame.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.evvebex.gauges.gr008.GR008;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
}
