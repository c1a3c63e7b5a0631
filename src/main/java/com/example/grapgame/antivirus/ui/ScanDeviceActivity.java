/*
 * Runs the device scan on a background task, shows its progress on a gauge and two text lines,
 * then turns the findings into a list of issues for the user. onCreate creates ScanDeviceAsyncTask
 * with this activity as its callback and starts it; the task reports back through onProgressUpdate
 * and onDeviceScanComplete. A completed scan with findings opens ScanResultsForUserActivity and
 * closes this screen, while one with no findings turns the screen green. isRunning decides whether
 * a completion is acted on. Two interstitials are loaded: one behind the optional ad button and
 * one shown when leaving with back.
 */
package com.example.grapgame.antivirus.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.asynctasks.ScanDeviceAsyncTask;
import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;
import com.example.grapgame.antivirus.helpers.ApplicationPrefs;
import com.example.grapgame.antivirus.helpers.RESOLVE_ACTIONS;
import com.example.grapgame.antivirus.helpers.UtilHelpers;
import com.example.grapgame.antivirus.interfaces.ScanDeviceCallback;
import com.example.grapgame.antivirus.models.AppInfoModel;
import com.example.grapgame.antivirus.models.ProgressUpdateModel;
import com.example.grapgame.antivirus.models.ScanDeviceResultModel;
import com.example.grapgame.antivirus.models.ScanResultsForUserModel;
import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScanDeviceActivity extends AppCompatActivity implements ScanDeviceCallback, View.OnClickListener {
    private ScanDeviceAsyncTask scanDeviceAsyncTask;
    private PointerSpeedometer progressBar;
    private AdView mAdView;
    private ImageView adBtn;
    private ImageView backBtn;
    private RelativeLayout rootView;
    /**
     * Set in onResume and cleared in onPause and onBackPressed; onDeviceScanComplete ignores
     * results while it is false.
     */
    private boolean isRunning;
    private TextView progressMessageTitleTv, progressMessageDescriptionTv;
    /**
     * emojiInterstitialAd backs the optional ad button, and interstitialAd is shown on back.
     */
    InterstitialAd emojiInterstitialAd, interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_scan_device);
        initView();
        FirebaseMessaging.getInstance().subscribeToTopic("appsDrive_anti_virus");

        // The task is created here but started only at the end of onCreate, after initView has
        // bound the views its callbacks update.
        scanDeviceAsyncTask = new ScanDeviceAsyncTask(this);
        UtilHelpers.setStatusBarColor(this, R.color.colorPrimaryDark);

        AppPurchasesPrefs appPurchasesPrefs = new AppPurchasesPrefs(getApplicationContext());
        // Uses the same ad-free rule as the home screen. When a purchase is stored, mAdView is
        // never looked up and stays null.
        if (appPurchasesPrefs.getItemDetail().equals("") && appPurchasesPrefs.getProductId().equals("")) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }
        scanDeviceAsyncTask.execute(this);
    }

    private void initView() {
        adBtn = findViewById(R.id.ad_btn);
        adBtn.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        rootView = findViewById(R.id.root_view);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        progressMessageTitleTv = findViewById(R.id.progress_message_title_tv);
        progressMessageDescriptionTv = findViewById(R.id.progress_message_description_tv);

        loadInterstitialAds(false, R.string.interstitial_ad_id);
        loadInterstitialAds(true, R.string.emoji_interstitial_ad_id);
    }

    /**
     * The emoji ad drives adBtn: the button appears when an ad loads and hides when the ad closes.
     * A new load starts right away, so the button returns once the next ad is ready.
     */
    private void loadInterstitialAds(boolean isEmoji, int adId) {
        if (isEmoji) {
            emojiInterstitialAd = new InterstitialAd(ScanDeviceActivity.this);
            emojiInterstitialAd.setAdUnitId(getString(adId));
            emojiInterstitialAd.loadAd(new AdRequest.Builder().build());
            emojiInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    emojiInterstitialAd.loadAd(new AdRequest.Builder().build());
                    adBtn.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adBtn.setVisibility(View.VISIBLE);
                }
            });
        } else {
            interstitialAd = new InterstitialAd(ScanDeviceActivity.this);
            interstitialAd.setAdUnitId(getString(adId));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onProgressUpdate(final ProgressUpdateModel progressUpdateModel) {
        // Posts the update to the UI thread, so the task may call this from its worker thread.
        runOnUiThread(() -> {
            progressBar.speedTo(progressUpdateModel.getPercentage());
            // The message must hold a title and a description separated by a newline; a message
            // without a newline throws on lines[1].
            String[] lines = progressUpdateModel.getMessage().split("\n");
            progressMessageTitleTv.setText(lines[0]);
            progressMessageDescriptionTv.setText(lines[1]);
        });
    }

    @Override
    public void onDeviceScanComplete(final ScanDeviceResultModel scanDeviceResultModel) {

        // A completion that arrives while paused or after back is dropped: the gauge is not set to
        // 100 and no result screen opens.
        if (isRunning) {
            progressBar.speedTo(100);

            // The check uses the raw findings before ignored issues are filtered out. A scan whose
            // findings are all ignored still goes to the result screen, with an empty list.
            if (scanDeviceResultModel.isInstallationFromUnknownSourcesEnabled() ||
                    scanDeviceResultModel.isUSBDebuggingEnabled() ||
                    scanDeviceResultModel.getPotentiallyHarmfulApps().size() > 0 ||
                    scanDeviceResultModel.getHarmFulFiles().size() > 0)
                generateResultForUser(scanDeviceResultModel);
            else {
                Toast.makeText(this, "No issues were found!", Toast.LENGTH_SHORT).show();
                rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gradient_green));
                UtilHelpers.setStatusBarColor(ScanDeviceActivity.this, R.color.dark_green);
            }
        }
    }

    /**
     * Builds the list in a fixed order: USB debugging, unknown sources, each harmful app, then
     * each harmful file. Each entry is matched against the ignored list by its title, which is the
     * app name for apps and the bare file name, not the path, for files. Settings and apps are
     * marked as warnings and files are not. The list goes out as a Serializable extra, and finish
     * means back from the results does not return here.
     */
    private void generateResultForUser(ScanDeviceResultModel scanDeviceResultModel) {
        List<ScanResultsForUserModel> scanResultsForUserModels = new ArrayList<>();
        String[] ignoredIssues = ApplicationPrefs.getIgnoredIssues(this);
        if (scanDeviceResultModel.isUSBDebuggingEnabled() &&
                isNotIgnored(ignoredIssues, getString(R.string.usb_debugging_enabled_title_string))) {
            ScanResultsForUserModel result = new ScanResultsForUserModel();
            result.setTitle(getString(R.string.usb_debugging_enabled_title_string));
            result.setDescription(getString(R.string.usb_debugging_enabled_detail_string));
            result.setResolveActions(RESOLVE_ACTIONS.SETTINGS_DEBUG);
            result.setWarning(true);
            scanResultsForUserModels.add(result);
        }

        if (scanDeviceResultModel.isInstallationFromUnknownSourcesEnabled() &&
                isNotIgnored(ignoredIssues, getString(R.string.unknown_sources_enabled_title_string))) {
            ScanResultsForUserModel result = new ScanResultsForUserModel();
            result.setTitle(getString(R.string.unknown_sources_enabled_title_string));
            result.setDescription(getString(R.string.unknown_sources_enabled_detail_string));
            result.setResolveActions(RESOLVE_ACTIONS.SETTINGS_UNKNOWN_SOURCE);
            result.setWarning(true);
            scanResultsForUserModels.add(result);
        }

        if (scanDeviceResultModel.getPotentiallyHarmfulApps().size() > 0) {
            for (AppInfoModel a : scanDeviceResultModel.getPotentiallyHarmfulApps()) {
                if (isNotIgnored(ignoredIssues, a.getAppName())) {
                    ScanResultsForUserModel result = new ScanResultsForUserModel();
                    result.setTitle(a.getAppName());
                    result.setDescription(getString(R.string.harmful_file_app_string, a.getAppName()));
                    result.setResolveActions(RESOLVE_ACTIONS.APP_UNINSTALL);
                    result.setAppPackageName(a.getPackageName());
                    result.setWarning(true);
                    scanResultsForUserModels.add(result);
                }
            }
        }

        if (scanDeviceResultModel.getHarmFulFiles().size() > 0) {
            for (File f : scanDeviceResultModel.getHarmFulFiles()) {
                if (isNotIgnored(ignoredIssues, f.getName())) {
                    ScanResultsForUserModel result = new ScanResultsForUserModel();
                    result.setTitle(f.getName());
                    result.setDescription(getString(R.string.harmful_file_app_string, f.getAbsolutePath()));
                    result.setResolveActions(RESOLVE_ACTIONS.FILE_DELETE);
                    result.setFilePath(f.getAbsolutePath());
                    result.setWarning(false);
                    scanResultsForUserModels.add(result);
                }
            }
        }

        Intent intent = new Intent(ScanDeviceActivity.this, ScanResultsForUserActivity.class);
        intent.putExtra("SCAN_RESULT_FOR_USER_PASS_KEY", (Serializable) scanResultsForUserModels);
        startActivity(intent);
        finish();
    }

    /**
     * Does an exact, case-sensitive match against each stored title, and a null list means nothing
     * is ignored. Example: with ignored {"USB", "foo.apk"}, "foo.apk" gives false and "Foo.apk"
     * gives true. The loop does not stop at the first match, so duplicates change nothing.
     */
    private boolean isNotIgnored(@Nullable String[] ignoredIssues, String currentIssue) {
        if (ignoredIssues == null)
            return true;

        boolean isNotIgnored = true;
        for (String s : ignoredIssues)
            if (s.equals(currentIssue))
                isNotIgnored = false;

        return isNotIgnored;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn)
            onBackPressed();

        else if (view.getId() == R.id.ad_btn) {
            // Shows the ad only once it has loaded; the button is visible only then, through the
            // listener in loadInterstitialAds.
            if (emojiInterstitialAd.isLoaded())
                emojiInterstitialAd.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    public void onBackPressed() {
        // Clearing isRunning and cancelling the task first keeps a late completion from opening
        // the result screen while the ad or finish is in progress. Without a loaded ad the screen
        // closes at once; with one, it closes from onAdClosed.
        isRunning = false;
        scanDeviceAsyncTask.cancel(true);
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        else {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }
}
