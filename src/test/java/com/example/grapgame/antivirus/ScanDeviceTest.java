/*
 * Tests the device scan from the home screen through to the results list. setUp pauses frames and
 * writes two clean files into external storage; scan() builds the scan screen from an intent,
 * records the gauge's values, waits until the gauge reads 100, runs 600 ms more and returns the
 * intent the screen started, if any. The results list is read through its adapter: titles builds a
 * fresh row for every position, and click presses a button in a fresh row for the first matching
 * title. Other tests cover a clean device, a cancelled scan task and the size limit of the
 * harmful-file check.
 */
package com.example.grapgame.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.example.grapgame.antivirus.asynctasks.ScanDeviceAsyncTask;
import com.example.grapgame.antivirus.helpers.AppsHelper;
import com.example.grapgame.antivirus.interfaces.ScanDeviceCallback;
import com.example.grapgame.antivirus.models.ProgressUpdateModel;
import com.example.grapgame.antivirus.models.ScanDeviceResultModel;
import com.example.grapgame.antivirus.ui.MainActivity;
import com.example.grapgame.antivirus.ui.ScanDeviceActivity;
import com.example.grapgame.antivirus.ui.ScanResultsForUserActivity;
import com.github.anastr.speedviewlib.PointerSpeedometer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScanDeviceTest {
    // Two of the hash markers that the scanner lists.
    private static final String MARKER = "69630e4574ec6798239b091cda43dca0";
    private static final String OTHER_MARKER = "8ea80c6ec7067ca1570caff5dd08d180";

    private File storage;
    /** The values the scan's gauge passed in the last scan. */
    private List<Float> gaugeValues;

    @Before
    public void setUp() throws Exception {
        Screens.pauseFrames();
        storage = Environment.getExternalStorageDirectory();
        write("notes.txt", "shopping list");
        write("music/readme.txt", "clean");
    }

    private File write(String name, String text) throws Exception {
        File file = new File(storage, name);
        // Parent folders are made first for nested names such as downloads/deep/nested.txt.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /**
     * A package name and a non-localized label are all the listed app needs; the label becomes the
     * title of its finding.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs a scan from its intent; the result is the intent it hands on, or null. */
    private Intent scan(Intent intent) throws Exception {
        ScanDeviceActivity activity = Robolectric.buildActivity(ScanDeviceActivity.class, intent).setup().get();
        PointerSpeedometer gauge = activity.findViewById(R.id.progress_bar);
        gaugeValues = Screens.follow(gauge);
        // A reading of 100 marks the scan's end; the 600 ms after it give the screen time to hand
        // on its results.
        Screens.waitFor(() -> gauge.getValue() == 100);
        Screens.run(activity, 600);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a new row, so every position is read, not only
            // those on screen.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.issue_title_tv)).getText().toString());
        }
        return titles;
    }

    private static void click(ListView list, String title, int button) {
        int row = titles(list).indexOf(title);
        // The row is built only for this click, so its buttons act through the adapter's data
        // rather than anything on screen.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
    }

    @Test
    public void scanFromTheHomeScreenListsTheFindingsAndTheirButtonsWork() throws Exception {
        // ADB_ENABLED set to 1 makes USB debugging a finding.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        install("com.example.sideloaded", "Sideloaded");
        install("com.example.fromstore", "From store");
        // Only the second app gets the store as its installer, so only Sideloaded is listed as a
        // finding.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.example.fromstore", "com.android.vending");
        // The marker counts even with other text before it.
        File threat = write("threat.txt", "x " + MARKER);
        // Two folders down, so the scan must walk into subfolders.
        File nested = write("downloads/deep/nested.txt", OTHER_MARKER);

        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.scan_btn).performClick();
        // One second for the scan button's move-out animation before the scan screen starts.
        Screens.run(home, 1000);
        Intent toScan = shadowOf(home).getNextStartedActivity();

        Intent toResults = scan(toScan);
        assertTrue(gaugeValues.stream().anyMatch(value -> value > 0 && value < 100));
        assertEquals(ScanResultsForUserActivity.class.getName(), toResults.getComponent().getClassName());
        ScanResultsForUserActivity results = Robolectric.buildActivity(ScanResultsForUserActivity.class, toResults).setup().get();
        ListView list = results.findViewById(R.id.results_lv);
        String usb = results.getString(R.string.usb_debugging_enabled_title_string);
        // The USB and app findings come first in that order; the two files may come in either
        // order, hence the set.
        assertEquals(List.of(usb, "Sideloaded"), titles(list).subList(0, 2));
        assertEquals(Set.of("threat.txt", "nested.txt"), Set.copyOf(titles(list).subList(2, 4)));

        click(list, usb, R.id.resolve_btn);
        // Resolving USB debugging opens the developer settings; resolving the app asks to
        // uninstall it by package URI.
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(results).getNextStartedActivity().getAction());
        click(list, "Sideloaded", R.id.resolve_btn);
        Intent uninstall = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.sideloaded", uninstall.getDataString());

        // Resolving a file deletes it and confirms with a toast.
        click(list, "nested.txt", R.id.resolve_btn);
        assertFalse(nested.exists());
        assertEquals("Action successful", ShadowToast.getTextOfLatestToast());
        click(list, usb, R.id.ignore_btn);
        click(list, "threat.txt", R.id.ignore_btn);
        // Resolved and ignored findings leave the list, while the app, whose uninstall was only
        // requested, stays.
        assertEquals(List.of("Sideloaded"), titles(list));
        assertTrue(threat.exists());

        // Next scan: USB debugging off and the app gone; an infected file alone still opens the
        // results, the ignored file stays out and ignoring the USB warning hides no file.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.sideloaded");
        write("music/new.txt", MARKER);
        // The intent from the home screen is reused for the second scan.
        Intent again = scan(toScan);
        ScanResultsForUserActivity second = Robolectric.buildActivity(ScanResultsForUserActivity.class, again).setup().get();
        assertEquals(List.of("new.txt"), titles(second.findViewById(R.id.results_lv)));
    }

    @Test
    public void cleanDeviceEndsGreen() throws Exception {
        ScanDeviceActivity activity = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        Screens.assertEveryButtonShowsAWord(activity);
        // Waits for the clean-result toast, then checks the green background and that no results
        // screen was started.
        Screens.waitFor(() -> "No issues were found!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.bg_gradient_green,
                shadowOf(activity.findViewById(R.id.root_view).getBackground()).getCreatedFromResId());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCancelledScanReportsItsEndOnce() throws Exception {
        List<ScanDeviceResultModel> ends = new ArrayList<>();
        // Progress is ignored; only end reports are kept.
        ScanDeviceAsyncTask task = new ScanDeviceAsyncTask(new ScanDeviceCallback() {
            @Override
            public void onProgressUpdate(ProgressUpdateModel progressUpdateModel) {
            }

            @Override
            public void onDeviceScanComplete(ScanDeviceResultModel scanDeviceResultModel) {
                ends.add(scanDeviceResultModel);
            }
        });
        task.execute(RuntimeEnvironment.getApplication());
        // Cancelled right after starting, the task must still report its end exactly once.
        task.cancel(true);
        Screens.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(1, ends.size());
    }

    @Test
    public void markersCountOnlyInFilesUnder100000Bytes() throws Exception {
        // Padding stops at the first length of at least 100000 characters, all ASCII, so the file
        // is at least 100000 bytes and its marker does not count.
        StringBuilder big = new StringBuilder(MARKER);
        while (big.length() < 100000) {
            big.append("padding ");
        }
        // A marker on the second line, after a CRLF, still counts in a small file.
        assertTrue(AppsHelper.getInstance().isHarmful(write("small.txt", "a\r\n" + MARKER)));
        assertFalse(AppsHelper.getInstance().isHarmful(write("big.txt", big.toString())));
        // The note written in setUp holds no marker.
        assertFalse(AppsHelper.getInstance().isHarmful(new File(storage, "notes.txt")));
    }
}
