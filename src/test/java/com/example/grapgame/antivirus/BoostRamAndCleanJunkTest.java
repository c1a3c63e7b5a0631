/*
 * Drives the RAM boost and junk clean screens as the home screen opens them. setUp fixes the
 * ActivityManager memory figures, makes external storage exist and grants permissions. run() opens
 * a screen from an intent, records every gauge value, waits for 100 and lets time pass, and then
 * the tests compare texts, background resources and files on disk. A second screen built from the
 * same intent shows that a finished run is remembered. The back test parks both tasks so it can
 * cancel them before they ever run.
 */
package com.example.grapgame.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.evvebex.gauges.gr008.GR008;
import com.example.grapgame.antivirus.helpers.ApplicationPrefs;
import com.example.grapgame.antivirus.ui.BoostRamActivity;
import com.example.grapgame.antivirus.ui.CleanJunkActivity;
import com.example.grapgame.antivirus.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoostRamAndCleanJunkTest {
    /** The values the screen's gauge passed. */
    private List<Float> gaugeValues;

    @Before
    public void setUp() {
        Screens.pauseFrames();
        // The system's memory figures and external storage, which a device always has.
        Environment.getExternalStorageDirectory().mkdirs();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // With 3,000,000,000 total and 1,234,567,890 free bytes, the expected figures are cut
        // rather than rounded. 3e9/1024^3 = 2.794 shows as 2.79GB, 1,765,432,110/3e9 = 58.847%
        // shows as 58.84%, and 1,234,567,890/3e9 = 41.152% shows as 41.15%.
        memory.totalMem = 3_000_000_000L;
        memory.availMem = 1_234_567_890L;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setMemoryInfo(memory);
        // Both permissions are granted before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Intent fromHome(int button) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        // The home activity is thrown away and only the intent its button started is kept. Each
        // screen then gets the same intent a real tap would give it.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the screen, follows its gauge and lets its task run to its end. */
    private <T extends Activity> T run(Class<T> screen, Intent intent) throws Exception {
        // The activity is only created here, so the gauge is followed before start, resume and
        // visible run.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        gaugeValues = Screens.follow(controller.get().findViewById(R.id.progress_bar));
        controller.start().resume().visible();
        // Waits until the gauge reads 100, then lets 2000 ms more pass on the screen so that what
        // follows the last value, such as the end message and background, has appeared.
        Screens.waitFor(() -> ((GR008) controller.get().findViewById(R.id.progress_bar)).getValue() == 100);
        Screens.run(controller.get(), 2000);
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(Activity activity) {
        // getCreatedFromResId returns the drawable resource the background came from, so colours
        // are compared by resource id.
        return shadowOf(activity.findViewById(R.id.root_view).getBackground()).getCreatedFromResId();
    }

    @Test
    public void boostKillsAppsShowsTheRamFiguresAndThenTheOptimalState() throws Exception {
        Intent intent = fromHome(R.id.boost_ram_btn);
        BoostRamActivity boost = run(BoostRamActivity.class, intent);
        // A value strictly between 0 and 100 shows that progress came in steps, not only at the
        // start and the end.
        assertTrue(gaugeValues.stream().anyMatch(value -> value > 0 && value < 100));
        assertTrue(text(boost, R.id.progress_message_tv).matches("[2-8] Apps killed"));
        assertEquals(R.drawable.bg_gradient_green, background(boost));
        assertEquals("Total RAM: 2.79GB", text(boost, R.id.total_ram_tv));
        assertEquals("Used RAM: 58.84%", text(boost, R.id.used_ram_tv));
        assertEquals("Free RAM: 41.15%", text(boost, R.id.free_ram_tv));

        // This second screen is built from the same intent but only created. Because the boost has
        // just finished, it shows the optimal state message.
        BoostRamActivity again = Robolectric.buildActivity(BoostRamActivity.class, intent).create().get();
        assertEquals("Your device is already in optimal state", text(again, R.id.progress_message_tv));
    }

    @Test
    public void cleanDeletesOnlyTheJunkShowsTheStorageFiguresAndThenTheOptimalState() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // The junk covers each rule in CleanJunkAsyncTask: the .tmp suffix, an upper-case .LOG
        // inside a folder, and any file below .thumbnails. Each kept file differs from junk by one
        // detail, such as app.log.txt or a photo outside .thumbnails.
        String[] junk = {"cache.tmp", "logs/app.LOG", "DCIM/.thumbnails/photo.jpg"};
        String[] kept = {"notes.txt", "DCIM/photo.jpg", "logs/app.log.txt"};
        for (String name : concat(junk, kept)) {
            File file = new File(storage, name);
            // Parent folders are made first because Files.write does not create them.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), name.getBytes());
        }

        Intent intent = fromHome(R.id.clean_junk_btn);
        CleanJunkActivity clean = run(CleanJunkActivity.class, intent);
        for (String name : junk) {
            assertFalse(name, new File(storage, name).exists());
        }
        for (String name : kept) {
            assertTrue(name, new File(storage, name).exists());
        }
        assertTrue(gaugeValues.stream().anyMatch(value -> value > 0 && value < 100));
        assertEquals("Device Cleaned", text(clean, R.id.progress_message_tv));
        assertEquals(R.drawable.bg_gradient_green, background(clean));
        // Rebuilds the text the screen is expected to show: bytes are turned into whole MB, then
        // into GB as a float, and cut to four characters. For example, 64,000 MB gives 62.5, shown
        // as 62.5GB, and 100,000 MB gives 97.65625, shown as 97.6GB.
        String total = String.valueOf(storage.getTotalSpace() / (1024 * 1024) / 1024.0F);
        assertEquals("Total Memory: " + total.substring(0, Math.min(4, total.length())) + "GB", text(clean, R.id.total_memory_tv));
        assertTrue(text(clean, R.id.used_memory_tv).matches("Used Memory: [0-9.]+%"));

        // Right after a clean, a freshly created screen shows the optimal state on the green
        // background.
        CleanJunkActivity again = Robolectric.buildActivity(CleanJunkActivity.class, intent).create().get();
        assertEquals("Your device is already in optimal state", text(again, R.id.progress_message_tv));
        assertEquals(R.drawable.bg_gradient_green, background(again));
    }

    @Test
    public void backCancelsEitherTask() throws Exception {
        // The tasks wait until back has been pressed on both screens.
        List<Runnable> waiting = new ArrayList<>();
        // Every submitted task is parked in the list instead of being run, so back is pressed on
        // both screens before either task has started.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        BoostRamActivity boost = Robolectric.buildActivity(BoostRamActivity.class).setup().get();
        Screens.assertEveryButtonShowsAWord(boost);
        Screens.tapWordOn(boost, R.id.back_btn);
        CleanJunkActivity clean = Robolectric.buildActivity(CleanJunkActivity.class).setup().get();
        Screens.assertEveryButtonShowsAWord(clean);
        Screens.tapWordOn(clean, R.id.back_btn);
        // The parked tasks run only now, after back has cancelled them. The asserts below then
        // show that neither one stored a completion time, which would be nonzero.
        waiting.forEach(Runnable::run);
        Screens.run(clean, 2000);
        assertTrue(boost.isFinishing() && clean.isFinishing());
        assertEquals(0, ApplicationPrefs.getLastRamBoostTime(boost));
        assertEquals(0, ApplicationPrefs.getLastDeviceCleanTime(clean));
    }

    private static String[] concat(String[] first, String[] second) {
        // List.of rejects null elements, so neither array may hold a null.
        List<String> all = new ArrayList<>(List.of(first));
        all.addAll(List.of(second));
        return all.toArray(new String[0]);
    }
}
