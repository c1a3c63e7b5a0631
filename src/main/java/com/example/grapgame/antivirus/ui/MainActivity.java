/*
 * Home screen that sends the user to the scan, RAM boost, junk cleaning and Wi-Fi check screens,
 * and manages ads and the remove-ads purchase. onCreate binds the views, starts the pulsing
 * scan-button loop, decides from stored purchase data whether to load the banner, sets up the
 * billing processor and asks for camera and storage permission. Clicks go through onClick, which
 * stops the pulse loop and then either plays the exit animation (scan) or passes through the
 * interstitial ad before starting the target screen. onResume animates the views back in and
 * restarts the loop when objectAnimator shows it was stopped.
 */
package com.example.grapgame.antivirus.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView scanBtnBgIv, scanBtnIv, removeAdsBtn;
    private RelativeLayout actionBar, scanBtn, bottomContainer;
    private ObjectAnimator objectAnimator;
    private InterstitialAd interstitialAd;
    private DrawerLayout drawerLayout;
    private NavigationView navView;
    /**
     * Created in onCreate and released in onDestroy. onActivityResult calls it without a null
     * check, so it must exist before any purchase flow returns.
     */
    private BillingProcessor bp;
    private AppPurchasesPrefs appPurchasesPrefs;
    private AdView mAdView;
    /**
     * Used by both the first request in onCreate and the retry from the rationale dialog, so both
     * results land in the same case of onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_main);

        // Registers the device for push messages sent to this topic; ScanDeviceActivity subscribes
        // to the same topic.
        FirebaseMessaging.getInstance().subscribeToTopic("appsDrive_anti_virus");
        initView();
        // initView must run first, because fadeIn animates scanBtnBgIv and scanBtnIv, which
        // initView looks up.
        fadeIn();

        appPurchasesPrefs = new AppPurchasesPrefs(getApplicationContext());
        //Check AppPurchase exist or not
        if (appPurchasesPrefs.getItemDetail().equals("") && appPurchasesPrefs.getProductId().equals("")) {
            // Ads show only while both stored purchase fields are empty. onProductPurchased fills
            // both fields, so after a purchase the next launch skips the banner.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // The banner is made visible only once an ad has actually loaded.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        } else
            mAdView.setVisibility(View.INVISIBLE);


        //AppPurchase integrations for in app purchase or paid apps.
        bp = new BillingProcessor(getApplicationContext(), getString(R.string.in_app_purchases_key), billingHandler);

        // Asks the billing library rather than AppPurchasesPrefs. When the item is owned, the
        // button is removed and gets no listener; otherwise a tap starts the purchase flow, whose
        // result comes back through onActivityResult and billingHandler.
        if (bp.isPurchased(getString(R.string.remove_ads_in_app_purchases_key))) {
            removeAdsBtn.setVisibility(View.GONE);
        } else {
            removeAdsBtn.setOnClickListener(view ->
                    bp.purchase(MainActivity.this, getString(R.string.remove_ads_in_app_purchases_key)));
        }

        // Camera first and storage second, the order onRequestPermissionsResult reads them in.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Receives the billing callbacks from bp. A completed purchase that has details is saved to
     * AppPurchasesPrefs, and that is what the ad checks here and in ScanDeviceActivity read.
     */
    private BillingProcessor.IBillingHandler billingHandler = new BillingProcessor.IBillingHandler() {

        @Override
        public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
            // Without details nothing is stored, so the ad check keeps treating the user as not
            // having purchased.
            if (details != null) {
                appPurchasesPrefs.setProductId(productId);
                appPurchasesPrefs.setItemDetails(details.toString());
            }
        }

        @Override
        public void onBillingError(int errorCode, @Nullable Throwable error) {
            // Each listed response code maps to a long toast; any other code does nothing.
            switch (errorCode) {
                case Constants.BILLING_RESPONSE_RESULT_OK: {
                    showToast("Successful purchase this item!");
                    break;
                }
                //Transaction Cancel
                case Constants.BILLING_RESPONSE_RESULT_USER_CANCELED: {
                    showToast("Transaction cancel!");
                    break;
                }
                //Network connection is down
                case Constants.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: {
                    showToast("Network connection is down!");
                    break;
                }
                //Not support this version
                case Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: {
                    showToast("This version is not supported for purchase this item!");
                    break;
                }
                case Constants.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: {
                    showToast("Transaction cancel!");
                    break;
                }
                //Developer error
                case Constants.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: {
                    showToast("Developer error!");
                    break;
                }
                //Already Purchase this item
                case Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: {
                    showToast("This item is already purchase!");
                    break;
                }

            }
        }

        @Override
        public void onBillingInitialized() {
        }

        @Override
        public void onPurchaseHistoryRestored() {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pulse loop so that its end listeners do not chain more animations on a
        // destroyed activity. bp is null only if onCreate did not reach the point where it is
        // created.
        cancelAnimator();
        if (bp != null)
            bp.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library gets first claim on the result; only results it does not recognise
        // go to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        // Any click stops the pulse, and onResume restarts it when the user comes back. A drawer
        // that is open is closed, so a drawer item does not leave it open behind the next screen.
        cancelAnimator();
        if (drawerLayout.isDrawerOpen(navView))
            drawerLayout.closeDrawers();

        if (view.getId() == R.id.scan_btn) {
            Intent i = new Intent(MainActivity.this, ScanDeviceActivity.class);
            // Scan uses its own exit animation and no interstitial. The other features go through
            // showAdAndMoveForward; junk cleaning enters from the left and the rest from the
            // right.
            startMoveOutAnimation(i);
        } else if (view.getId() == R.id.boost_ram_btn) {
            Intent i = new Intent(MainActivity.this, BoostRamActivity.class);
            showAdAndMoveForward(i, false);
        } else if (view.getId() == R.id.clean_junk_btn) {
            Intent i = new Intent(MainActivity.this, CleanJunkActivity.class);
            showAdAndMoveForward(i, true);
        } else if (view.getId() == R.id.scan_wifi_btn) {
            Intent i = new Intent(MainActivity.this, CheckWifiSpeedActivityNew.class);
            showAdAndMoveForward(i, false);
        } else if (view.getId() == R.id.more_apps_btn) {
            // Hands the store link to the system with ACTION_VIEW instead of opening an in-app
            // screen.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
        } else if (view.getId() == R.id.nav_boost_ram_btn) {
            Intent i = new Intent(MainActivity.this, BoostRamActivity.class);
            showAdAndMoveForward(i, false);
        } else if (view.getId() == R.id.nav_clean_junk_btn) {
            Intent i = new Intent(MainActivity.this, CleanJunkActivity.class);
            showAdAndMoveForward(i, true);
        } else if (view.getId() == R.id.nav_scan_wifi_btn) {
            Intent i = new Intent(MainActivity.this, CheckWifiSpeedActivityNew.class);
            showAdAndMoveForward(i, false);
        } else if (view.getId() == R.id.nav_more_apps_btn) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
        } else if (view.getId() == R.id.menu_btn) {
            drawerLayout.openDrawer(navView);
        } else if (view.getId() == R.id.languages_btn) {
            startActivity(new Intent(MainActivity.this, LanguageSelectionActivity.class));
            overridePendingTransition(R.anim.activity_enter_from_left, R.anim.fade_out);
        }
    }

    /**
     * Caches the views that the animation and ad code use, routes every main-screen and drawer
     * button to onClick, and starts loading the interstitial so it may be ready by the first
     * click.
     */
    private void initView() {
        mAdView = findViewById(R.id.adView);
        removeAdsBtn = findViewById(R.id.remove_ads_btn);
        actionBar = findViewById(R.id.action_bar);
        scanBtn = findViewById(R.id.scan_btn);
        bottomContainer = findViewById(R.id.bottom_container);
        scanBtnBgIv = findViewById(R.id.scan_btn_bg_iv);
        scanBtnIv = findViewById(R.id.scan_btn_iv);

        findViewById(R.id.scan_btn).setOnClickListener(this);
        findViewById(R.id.scan_wifi_btn).setOnClickListener(this);
        findViewById(R.id.boost_ram_btn).setOnClickListener(this);
        findViewById(R.id.clean_junk_btn).setOnClickListener(this);
        findViewById(R.id.more_apps_btn).setOnClickListener(this);
        findViewById(R.id.nav_boost_ram_btn).setOnClickListener(this);
        findViewById(R.id.nav_scan_wifi_btn).setOnClickListener(this);
        findViewById(R.id.nav_clean_junk_btn).setOnClickListener(this);
        findViewById(R.id.nav_more_apps_btn).setOnClickListener(this);
        findViewById(R.id.menu_btn).setOnClickListener(this);
        findViewById(R.id.languages_btn).setOnClickListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        navView = findViewById(R.id.nav_view);

        loadInterstitialAds(R.string.interstitial_ad_id);
    }

    /**
     * Builds a new interstitial for the given string resource id and starts loading it;
     * showAdAndMoveForward shows it only once isLoaded is true.
     */
    private void loadInterstitialAds(int adId) {
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(getString(adId));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does it ask before
        // leaving.
        if (drawerLayout.isDrawerOpen(navView)) {
            drawerLayout.closeDrawers();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.app_name);
            alertDialogBuilder.setIcon(R.mipmap.app_logo);
            // setCancelable(false) means the dialog can be left only through one of its three
            // buttons. Rate us opens this app's store page, built from getPackageName().
            alertDialogBuilder
                    .setMessage("Do you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, id) -> finish())
                    .setNegativeButton("No", (dialog, id) -> dialog.cancel())
                    .setNeutralButton("Rate us", (dialog, id) ->
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())))
                    );

            alertDialogBuilder.create().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty array means the request was interrupted, and nothing is done. Results
                // follow the order requested in onCreate: index 0 is camera and index 1 is
                // storage. The length check stops the storage read from going past the end when
                // only one result came back.
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean storageAccepted = grantResults.length > 1
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted && storageAccepted)

                        Log.d("Permission", "        requestPermission");

                    else {
                        // Rationale checks exist only from API 23, so on older versions a denial
                        // simply falls through. When the system offers no rationale for either
                        // permission, for example after the user chose not to be asked again,
                        // nothing further happens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                                    || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Offers to ask again when the system allows a rationale for
                                // either, and the retry requests both, as onCreate does.
                                showMessageOKCancel((dialog, i) -> {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                                });
                                return;
                            }
                        }

                    }
                }
                break;
        }
    }

    /**
     * Shows the dialog that comes before re-requesting permissions; OK runs the caller's listener,
     * and Cancel only dismisses it.
     */
    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage("You need to allow access to both the permissions")
                .setIcon(R.mipmap.app_logo)
                .setTitle(R.string.app_name)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * If the interstitial is ready, the target screen is started from onAdClosed after the ad;
     * otherwise it starts at once. The close listener is set on every call and replaces the
     * previous one, so a closed ad leads to the most recently requested screen. fromLeft picks the
     * enter animation.
     */
    private void showAdAndMoveForward(Intent i, boolean fromLeft) {
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        else {
            startActivity(i);
            overridePendingTransition(fromLeft ? R.anim.activity_enter_from_left
                    : R.anim.activity_enter_from_right, R.anim.fade_out);
        }

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Exceptions from starting the screen after the ad closes are printed instead of
                // propagating out of the ad callback.
                try {
                    startActivity(i);
                    overridePendingTransition(fromLeft ? R.anim.activity_enter_from_left
                            : R.anim.activity_enter_from_right, R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One beat of the pulse: the background fades in over 200 ms, then the heartbeat restarts on
     * the icon and fadeOut takes over. After its 2000 ms, fadeOut calls fadeIn again, so each
     * cycle lasts about 2200 ms until cancelAnimator removes the listeners.
     */
    private void fadeIn() {
        objectAnimator = ObjectAnimator.ofFloat(scanBtnBgIv, "alpha", 0f, 1f);
        objectAnimator.setDuration(200);
        Animation heartBeatAnim = AnimationUtils.loadAnimation(this, R.anim.heart_beat);
        scanBtnIv.startAnimation(heartBeatAnim);

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scanBtnIv.startAnimation(heartBeatAnim);
                fadeOut();
            }
        });

        objectAnimator.start();
    }

    private void fadeOut() {
        // Each phase creates a new animator and stores it in objectAnimator, so cancelAnimator
        // always reaches the running phase.
        objectAnimator = ObjectAnimator.ofFloat(scanBtnBgIv, "alpha", 1f, 0f);
        objectAnimator.setDuration(2000);

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeIn();
            }
        });

        objectAnimator.start();
    }

    /**
     * The listeners go first, so the cancelled phase starts no next one. Nulling the field makes a
     * second call a no-op, and onResume starts the loop again.
     */
    private void cancelAnimator() {
        if (objectAnimator != null) {
            objectAnimator.removeAllListeners();
            objectAnimator.cancel();
            objectAnimator = null;
        }
    }

    /**
     * Slides the action bar up, shrinks the scan button and slides the bottom container down, then
     * opens i when the bottom animation ends. Only that animation has a listener, so the launch
     * timing follows the bottom container alone.
     */
    private void startMoveOutAnimation(Intent i) {
        Animation slideUpOutAnim, pinchInAnim, slideDownOutAnim;
        slideUpOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up_out);
        pinchInAnim = AnimationUtils.loadAnimation(this, R.anim.pinch_in);
        slideDownOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);

        actionBar.startAnimation(slideUpOutAnim);
        scanBtn.startAnimation(pinchInAnim);
        bottomContainer.startAnimation(slideDownOutAnim);

        slideDownOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the three views while the next screen fades in. A Handler on this thread's
                // looper shows them again 600 ms later, so they are present when onResume plays
                // startMoveInAnimation.
                actionBar.setVisibility(View.GONE);
                scanBtn.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);

                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                new Handler().postDelayed(() -> {
                    actionBar.setVisibility(View.VISIBLE);
                    scanBtn.setVisibility(View.VISIBLE);
                    bottomContainer.setVisibility(View.VISIBLE);
                }, 600);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Plays on every onResume, including the first. actionBar and scanBtn share one Animation
     * instance, so they run it together.
     */
    private void startMoveInAnimation() {
        Animation slideDownInAnim, slideUpInAnim;
        slideDownInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
        slideUpInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);

        actionBar.startAnimation(slideDownInAnim);
        scanBtn.startAnimation(slideDownInAnim);
        bottomContainer.startAnimation(slideUpInAnim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startMoveInAnimation();
        // The loop is null here after onClick or onDestroy cancelled it. On the first resume after
        // onCreate it is already running, so it is not started twice.
        if (objectAnimator == null)
            fadeIn();
    }
}
