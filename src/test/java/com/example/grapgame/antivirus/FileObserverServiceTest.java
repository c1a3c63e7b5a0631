/*
 * Drives the file watcher service the way the running app starts it, then checks what it shows for
 * files written into a downloads folder on external storage. Setup builds the service from the
 * intent the application itself queued, runs one start command, waits for the foreground
 * notification and expects the app-wide watcher to exist; after each test that watcher is stopped.
 * Alerts are read from the window manager's views, and settle gives late file events time to
 * arrive before anything is asserted.
 */
package com.example.grapgame.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.example.grapgame.antivirus.helpers.App;
import com.example.grapgame.antivirus.helpers.FileObserverService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FileObserverServiceTest {
    // One of the hash markers that the scanner lists.
    private static final String MARKER = "2565346807a87c3b149a5f66fb9ee7dc";

    private FileObserverService service;
    private File folder;

    @Before
    public void startAsTheHostDoes() throws Exception {
        folder = new File(Environment.getExternalStorageDirectory(), "downloads");
        folder.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService hands back the start intent the application queued, so the service
        // receives that intent rather than one made here.
        ServiceController<FileObserverService> controller =
                Robolectric.buildService(FileObserverService.class, shadowOf(app).getNextStartedService());
        // Flags 0 and start id 1; get() returns the service once onCreate and onStartCommand have
        // run.
        service = controller.create().startCommand(0, 1).get();
        // Polled rather than read once, since the foreground notification need not be posted by
        // the time startCommand returns.
        Screens.waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        assertNotNull(App.getInstance().fileObserver);
    }

    @After
    public void stopWatching() {
        App.getInstance().fileObserver.stopWatching();
    }

    /** The alerts on screen: added to the window manager and not removed. */
    private List<View> alerts() {
        // The shadow lists every view added to the window; the parent check drops those already
        // taken off it.
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews().stream().filter(view -> view.getParent() != null).collect(Collectors.toList());
    }

    /**
     * Writes the file (again and again where its folder's watcher may start late) until an alert
     * shows, then lets the events still on their way arrive.
     */
    private View writeUntilAlert(File file, String text) throws Exception {
        // Each poll writes again, so a folder watcher that starts after the first write still sees
        // a change; polling ends at the first alert.
        Screens.waitFor(() -> {
            write(file, text);
            return !alerts().isEmpty();
        });
        // Settling first lets the events of the repeated writes arrive before the first alert is
        // picked.
        settle();
        return alerts().get(0);
    }

    private static void write(File file, String text) {
        try {
            // Files.write creates or truncates the file, so each call replaces the whole content
            // and makes a fresh change.
            Files.write(file.toPath(), text.getBytes());
        } catch (Exception e) {
            // The checked exception is wrapped so callers, the polling lambda above among them,
            // need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static void settle() throws Exception {
        // Twenty-five rounds of an already-true wait plus 20 ms of sleep give about 500 ms of real
        // time for pending events.
        for (int i = 0; i < 25; i++) {
            Screens.waitFor(() -> true);
            Thread.sleep(20);
        }
    }

    /**
     * The check comes after settling, so an alert that arrives late still fails the test.
     */
    private void assertNoAlertAfterWriting(File file, String text) throws Exception {
        write(file, text);
        settle();
        assertTrue(alerts().isEmpty());
    }

    @Test
    public void harmfulFileRaisesTheAlertAndNotificationAndResolveDeletesIt() throws Exception {
        File threat = new File(folder, "evil.txt");
        View alert = writeUntilAlert(threat, MARKER);
        assertEquals("evil.txt", ((TextView) alert.findViewById(R.id.description_tv)).getText().toString());
        assertEquals(threat.getAbsolutePath(), ((TextView) alert.findViewById(R.id.file_path_tv)).getText().toString());
        Notification notice = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Malware detected : Open app and start a scan", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A second threat while the alert shows: resolve still deletes the file that it shows.
        File second = new File(folder, "second.txt");
        write(second, MARKER);
        settle();
        // The button belongs to the first alert, clicked after the second threat was written, so
        // the deleted file must be the one that alert names.
        alert.findViewById(R.id.resolve_btn).performClick();
        settle();
        assertFalse(threat.exists());
        assertTrue(second.exists());
        assertTrue(alerts().isEmpty());
    }

    @Test
    public void ignoredNamesAndCleanFilesRaiseNothingAndNewFoldersAreWatched() throws Exception {
        // The subfolder is made after the watcher started, so an alert from it shows that new
        // folders are watched too.
        File later = new File(folder, "later");
        later.mkdirs();
        File threat = new File(later, "again.txt");
        writeUntilAlert(threat, MARKER).findViewById(R.id.ignore_btn).performClick();
        assertTrue(alerts().isEmpty());
        assertTrue(threat.exists());

        // Rewritten content that still holds the marker raises no alert, so ignoring goes by the
        // file, not by its content.
        assertNoAlertAfterWriting(threat, MARKER + " changed");
        assertNoAlertAfterWriting(new File(folder, "clean.txt"), "nothing to see");
    }
}
