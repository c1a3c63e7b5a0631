/*
 * Tests the home screen. open() can grant camera and storage permission first, builds the activity
 * through its full start-up and runs it 500 ms; the controller is kept so a test can take the
 * screen through destroy. nextScreen consumes the next started intent and gives its target class,
 * or its data URI for a link. The tests cover the main buttons and their drawer twins, back and
 * exit handling, the ad banner against a stored purchase, and the permission request with its
 * retry offer.
 */
package com.example.grapgame.antivirus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;
import com.example.grapgame.antivirus.ui.BoostRamActivity;
import com.example.grapgame.antivirus.ui.CheckWifiSpeedActivityNew;
import com.example.grapgame.antivirus.ui.CleanJunkActivity;
import com.example.grapgame.antivirus.ui.LanguageSelectionActivity;
import com.example.grapgame.antivirus.ui.MainActivity;
import com.example.grapgame.antivirus.ui.ScanDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by the latest open(), so a second call replaces it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Screens.pauseFrames();
    }

    private MainActivity open(boolean permissionsGranted) {
        if (permissionsGranted) {
            shadowOf(RuntimeEnvironment.getApplication())
                    .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Screens.run(activity, 500);
        return activity;
    }

    private static String nextScreen(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Intents to a screen name a class, store links carry a URI instead; reading an intent
        // removes it, so each call sees the next one.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getData().toString();
    }

    @Test
    public void eachButtonAndItsDrawerTwinOpenTheirScreen() {
        MainActivity activity = open(true);
        Rect topBar = Screens.bounds(activity.findViewById(R.id.action_bar));
        Rect bottomRow = Screens.bounds(activity.findViewById(R.id.bottom_container));
        // The bottom row must sit in the lower half of the window and not overlap the top bar.
        assertTrue(bottomRow.top > activity.getWindow().getDecorView().getHeight() / 2 && !Rect.intersects(topBar, bottomRow));
        Screens.assertEveryButtonShowsAWord(activity);
        // Parallel to screens: buttons[i] must open screens[i], each main button followed by its
        // drawer twin.
        int[] buttons = {R.id.boost_ram_btn, R.id.nav_boost_ram_btn, R.id.clean_junk_btn, R.id.nav_clean_junk_btn,
                R.id.scan_wifi_btn, R.id.nav_scan_wifi_btn, R.id.languages_btn};
        Class<?>[] screens = {BoostRamActivity.class, BoostRamActivity.class, CleanJunkActivity.class,
                CleanJunkActivity.class, CheckWifiSpeedActivityNew.class, CheckWifiSpeedActivityNew.class,
                LanguageSelectionActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextScreen(activity));
        }

        activity.findViewById(R.id.more_apps_btn).performClick();
        // Both more-apps buttons open the store's developer page.
        assertTrue(nextScreen(activity).startsWith("https://play.google.com/store/apps/developer"));
        activity.findViewById(R.id.nav_more_apps_btn).performClick();
        assertTrue(nextScreen(activity).startsWith("https://play.google.com/store/apps/developer"));

        // The scan opens once the screen's move-out animation has run.
        activity.findViewById(R.id.scan_btn).performClick();
        Screens.run(activity, 1000);
        assertEquals(ScanDeviceActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void menuOpensTheDrawerBackClosesItThenAsksBeforeExiting() {
        MainActivity activity = open(true);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navView = activity.findViewById(R.id.nav_view);

        activity.findViewById(R.id.menu_btn).performClick();
        // One second for the drawer to slide open.
        Screens.run(activity, 1000);
        assertTrue(drawer.isDrawerOpen(navView));

        // With the drawer open, back only closes it and the screen stays.
        activity.onBackPressed();
        Screens.run(activity, 1000);
        assertFalse(drawer.isDrawerVisible(navView));
        assertFalse(activity.isFinishing());

        // With the drawer closed, back asks before exiting.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button opens this app's own store page and leaves the screen running.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.run(activity, 100);
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), nextScreen(activity));
        assertFalse(activity.isFinishing());

        // Back once more, and the new dialog's positive button finishes the screen.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.run(activity, 100);
        assertTrue(activity.isFinishing());

        // Gone, the screen's scan button pulses no more.
        controller.pause().stop().destroy();
        View pulse = activity.findViewById(R.id.scan_btn_bg_iv);
        // The alpha is noted and 500 ms more run; an equal value shows the pulse stopped with the
        // screen.
        float alpha = pulse.getAlpha();
        Screens.run(activity, 500);
        assertEquals(alpha, pulse.getAlpha(), 0);
    }

    @Test
    public void bannerIsRequestedOnlyWhileNoPurchaseIsStoredAndRemoveAdsGoesToBilling() {
        MainActivity activity = open(true);
        View banner = activity.findViewById(R.id.adView);
        activity.findViewById(R.id.remove_ads_btn).performClick();
        // No store is reachable, so nothing is bought and the banner stays where it was.
        assertEquals(View.GONE, banner.getVisibility());
        // An empty product id means no purchase is stored.
        assertEquals("", new AppPurchasesPrefs(activity).getProductId());

        // With a product id and item details stored, a new home screen leaves the banner INVISIBLE
        // rather than GONE as in the first.
        AppPurchasesPrefs prefs = new AppPurchasesPrefs(activity);
        prefs.setProductId("remove_ads");
        prefs.setItemDetails("details");
        assertEquals(View.INVISIBLE, open(true).findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void asksForCameraAndStorageAndOffersToAskAgainAfterADenial() {
        MainActivity activity = open(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 200 is the one fed back to onRequestPermissionsResult below.
        assertEquals(200, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);

        // Both denied, then the camera allowed and storage denied: each time the offer asks for both.
        String[] permissions = request.requestedPermissions;
        int[][] results = {{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED},
                {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}};
        // Each row is one answer from the user; the camera's rationale flag is set only when the
        // camera was denied, storage's always.
        for (int[] result : results) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA,
                    result[0] == PackageManager.PERMISSION_DENIED);
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            activity.onRequestPermissionsResult(200, permissions, result);
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.run(activity, 100);
            // Both permissions are asked for again, the camera too when it was already granted.
            assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        }
    }
}
