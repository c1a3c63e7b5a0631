/*
 * Tests the Wi-Fi speed screen and CheckWifiSpeedAsyncTask against a local HTTP server that each
 * test starts on a free port. The download points at that server through the
 * speedtest.download.url system property. Each test opens the screen from the home screen's
 * button, records every text the progress message shows through a TextWatcher, waits for a message
 * starting with 'Average Speed: ' or 'Error: ', and checks the text, background and gauge. The
 * After method stops the server and clears the property, so no address carries over between tests.
 * One test runs the task alone to check that its progress arrives on the main looper.
 */
package com.example.grapgame.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.example.grapgame.antivirus.asynctasks.CheckWifiSpeedAsyncTask;
import com.example.grapgame.antivirus.interfaces.CheckWifiSpeedCallback;
import com.example.grapgame.antivirus.ui.CheckWifiSpeedActivityNew;
import com.example.grapgame.antivirus.ui.MainActivity;
import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CheckWifiSpeedTest {
    /**
     * Set per test as a system property and cleared afterwards, so a test that sets none does not
     * inherit an address.
     */
    private static final String SETTING = "speedtest.download.url";

    private HttpServer server;
    private ActivityController<CheckWifiSpeedActivityNew> controller;
    private final List<String> messages = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        Screens.pauseFrames();
        // Port 0 lets the system pick a free port, which url() reads back. The second 0 takes the
        // default backlog.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A file of about 1 MB at full speed, and 64 KB sent slowly (about 0.6 Mbps).
        server.createContext("/1Mo.dat", exchange -> {
            // Declaring the length gives the client a fixed-size body of 1,000,000 bytes.
            exchange.sendResponseHeaders(200, 1_000_000);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(new byte[1_000_000]);
            }
        });
        server.createContext("/slow.dat", exchange -> {
            exchange.sendResponseHeaders(200, 64 * 1024);
            try (OutputStream body = exchange.getResponseBody()) {
                // Eight flushed 8 KB chunks, each followed by 100 ms, spread 65,536 bytes over
                // about 0.8 s. That is 524,288 bits / 0.8 s, roughly 0.66 Mbps, so the average
                // starts with 0 as the slow test expects.
                for (int i = 0; i < 8; i++) {
                    body.write(new byte[8 * 1024]);
                    body.flush();
                    sleep(100);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // stop(0) closes at once, without waiting for exchanges still in progress.
        server.stop(0);
        System.clearProperty(SETTING);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Catching the interrupt cleared the flag, so it is set again for the thread to
            // notice.
            Thread.currentThread().interrupt();
        }
    }

    private String url(String path) {
        // This is the port the system picked when the server was created.
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /** Sets the state of one network type; null removes the type, as on a device without it. */
    private static void network(int type, NetworkInfo.State state) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // DetailedState is looked up by the State's name. This works for CONNECTED and
        // DISCONNECTED, which both enums have.
        shadowOf(connectivity).setNetworkInfo(type, state == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
    }

    /** Opens the screen from the home screen's Wi-Fi button and keeps every message it shows. */
    private CheckWifiSpeedActivityNew open() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.scan_wifi_btn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();

        controller = Robolectric.buildActivity(CheckWifiSpeedActivityNew.class, intent);
        // The whole lifecycle up to visible runs before the watcher is added, so text shown during
        // those steps is not recorded.
        CheckWifiSpeedActivityNew activity = controller.create().start().resume().visible().get();
        ((TextView) activity.findViewById(R.id.progress_message_tv)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // This runs on every change, so the same text set twice is kept twice, and the
                // last entry is always the latest text shown.
                messages.add(text.toString());
            }
        });
        return activity;
    }

    private static int background(CheckWifiSpeedActivityNew activity) {
        return shadowOf(activity.findViewById(R.id.root_view).getBackground()).getCreatedFromResId();
    }

    private void waitForEnd() throws Exception {
        // Either final message ends the wait, so a failed download stops the wait as surely as a
        // finished one.
        Screens.waitFor(() -> messages.stream().anyMatch(message -> message.startsWith("Average Speed: ") || message.startsWith("Error: ")));
    }

    @Test
    public void measuresTheDownloadFromTheSetAddress() throws Exception {
        System.setProperty(SETTING, url("/1Mo.dat"));
        // Wi-Fi on a device with no mobile radio.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        // Passing null removes the mobile type, leaving Wi-Fi as the only network listed.
        network(ConnectivityManager.TYPE_MOBILE, null);
        CheckWifiSpeedActivityNew activity = open();
        // This is checked straight after open, while the loading view still shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_view).getVisibility());
        Screens.assertEveryButtonShowsAWord(activity);
        waitForEnd();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        // Step messages have a space before Mbps and the final average has none. Commas are
        // accepted for locales that write decimals with a comma.
        assertTrue(messages.stream().anyMatch(message -> message.matches("Speed: [0-9.,]+ Mbps")));
        assertTrue(messages.get(messages.size() - 1).matches("Average Speed: [0-9.,]+Mbps"));
        assertEquals(R.drawable.bg_gradient_green, background(activity));
        // A delta of 0 means the gauge must read exactly 100 at the end.
        assertEquals(100, ((PointerSpeedometer) activity.findViewById(R.id.progress_bar)).getValue(), 0);
    }

    @Test
    public void aSlowDownloadEndsOrange() throws Exception {
        System.setProperty(SETTING, url("/slow.dat"));
        CheckWifiSpeedActivityNew activity = open();
        waitForEnd();
        // The leading 0 asserts that the average is under 1 Mbps.
        assertTrue(messages.get(messages.size() - 1).matches("Average Speed: 0[.,][0-9]+Mbps"));
        assertEquals(R.drawable.bg_gradient_orange, background(activity));
    }

    @Test
    public void progressComesOnTheMainThread() throws Exception {
        System.setProperty(SETTING, url("/slow.dat"));
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        AtomicBoolean ended = new AtomicBoolean();
        // The task runs with no screen, so the thread check concerns only the task's own
        // callbacks.
        new CheckWifiSpeedAsyncTask(new CheckWifiSpeedCallback() {
            @Override
            public void onProgressUpdate(float percent, BigDecimal speed) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onTestComplete(BigDecimal speed) {
                ended.set(true);
            }

            @Override
            public void onError(String errorMessage) {
                ended.set(true);
            }
        }).execute();
        Screens.waitFor(ended::get);
        // Idling the main looper delivers any progress still queued there before the asserts read
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
        // With no updates, the contains check below would pass trivially, so at least one update
        // is required.
        assertFalse(onMainThread.isEmpty());
        assertFalse(onMainThread.contains(false));
    }

    @Test
    public void backStopsTheTestWithTheScreen() throws Exception {
        System.setProperty(SETTING, url("/slow.dat"));
        CheckWifiSpeedActivityNew activity = open();
        activity.findViewById(R.id.back_btn).performClick();
        // The screen is destroyed right after back. The slow download takes about 0.8 s, so over
        // the 2000 ms wait below its end would have shown if the test had kept running.
        controller.pause().stop().destroy();
        // The slow download would end in under a second.
        long end = System.currentTimeMillis() + 2000;
        Screens.waitFor(() -> System.currentTimeMillis() > end);
        // Neither a final average nor an error may have reached the message view.
        assertTrue(messages.stream().noneMatch(message -> message.startsWith("Average Speed: ") || message.startsWith("Error: ")));
    }

    @Test
    public void aClosedPortShowsTheErrorOnRed() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port that was free and now has no
        // listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(SETTING, "http://localhost:" + closedPort + "/1Mo.dat");
        CheckWifiSpeedActivityNew activity = open();
        waitForEnd();
        assertTrue(messages.get(messages.size() - 1).startsWith("Error: "));
        // A failed download ends on the red background.
        assertEquals(R.drawable.bg_red_gradient, background(activity));
    }

    @Test
    public void withNoConnectionAToastSaysSoAndNoTestRuns() {
        // Both types are set to disconnected rather than removed, so the device has networks but
        // none connected.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        CheckWifiSpeedActivityNew activity = open();
        assertEquals("No Internet Connection Available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        // An empty text shows that nothing ever wrote a step or a result to the message view.
        assertEquals("", ((TextView) activity.findViewById(R.id.progress_message_tv)).getText().toString());
    }
}
