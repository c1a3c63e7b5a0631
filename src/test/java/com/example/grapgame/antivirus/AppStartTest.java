/*
 * Checks startup under Robolectric. Creating the Application must have started
 * FileObserverService, and the manifest's launcher activity, once set up, must start MainActivity
 * and finish itself.
 */
package com.example.grapgame.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.example.grapgame.antivirus.helpers.FileObserverService;
import com.example.grapgame.antivirus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsTheWatcherAndTheLauncherOpensTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService takes the oldest recorded service start. Robolectric creates the
        // Application before the test body runs, so that start is already recorded.
        assertEquals(FileObserverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest through the launch intent, not named in the
        // test. The test therefore follows whichever activity is declared as the launcher.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
