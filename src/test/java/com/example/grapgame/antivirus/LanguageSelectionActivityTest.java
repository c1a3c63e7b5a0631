/*
 * Checks that tapping a language row changes both the JVM default locale and the resources'
 * configuration, restarts the app at the splash screen in a cleared new task, and that the home
 * screen reached from there shows French text; the default locale is captured per test instance
 * and put back after each test.
 */
package com.example.grapgame.antivirus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.grapgame.antivirus.ui.LanguageSelectionActivity;
import com.example.grapgame.antivirus.ui.MainActivity;
import com.example.grapgame.antivirus.ui.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActivityTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void aTapSetsTheLocaleAndRestartsTheAppAtTheHomeScreen() {
        LanguageSelectionActivity activity = Robolectric.setupActivity(LanguageSelectionActivity.class);
        ListView list = activity.findViewById(R.id.languages_lv);
        assertEquals(33, list.getAdapter().getCount());

        // Row 8 of the 33 is French, as the next assertion confirms.
        int french = 8;
        TextView row = (TextView) list.getAdapter().getView(french, null, list);
        assertEquals("French", row.getText().toString());
        list.performItemClick(row, french, french);

        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must equal exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        Screens.pauseFrames();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The French label on the languages button shows that the new locale reached the restarted
        // home screen.
        assertEquals("Langues", ((TextView) home.findViewById(R.id.languages_btn)).getText().toString());
    }
}
