/*
 * Runs a junk-cleaning screen: on creation it builds the views, fills storage figures from
 * DeviceMemoryHelper, loads banner and interstitial ads, then starts a CleanJunkAsyncTask that
 * reports back through the BoostRamCallback methods this activity implements. onProgressUpdate
 * moves the speedometer while the task runs, and onComplete switches the screen to its green
 * finished state and recomputes storage as cleaned. Two interstitials are kept: one tied to the ad
 * button, whose visibility tracks whether that ad is ready, and another that is only loaded.
 * Pressing back finishes the activity and cancels the task.
 */
package com.example.grapgame.antivirus.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.asynctasks.CleanJunkAsyncTask;
import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;
import com.example.grapgame.antivirus.helpers.ApplicationPrefs;
import com.example.grapgame.antivirus.helpers.DeviceMemoryHelper;
import com.example.grapgame.antivirus.helpers.UtilHelpers;
import com.example.grapgame.antivirus.interfaces.BoostRamCallback;
import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CleanJunkActivity extends AppCompatActivity implements View.OnClickListener, BoostRamCallback {

    protected ImageView backBtn;
    protected PointerSpeedometer progressBar;
    protected TextView progressMessageTv;
    protected RelativeLayout rootView;
    private AdView mAdView;
    private ImageView adBtn;
    /**
     * Created in onCreate with this activity as its callback, and cancelled in onBackPressed, so
     * it must exist before back can be pressed.
     */
    private CleanJunkAsyncTask cleanJunkAsyncTask;
    InterstitialAd interstitialAd;
    InterstitialAd emojiInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_clean_junk);

        initView();

        cleanJunkAsyncTask = new CleanJunkAsyncTask(this);
        AppPurchasesPrefs appPurchasesPrefs = new AppPurchasesPrefs(getApplicationContext());
        // Banner ads load only when both stored purchase values are empty; otherwise mAdView stays
        // null and is never touched again.
        if (appPurchasesPrefs.getItemDetail().equals("")
                && appPurchasesPrefs.getProductId().equals("")) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // The banner is made visible only once an ad has actually loaded, so a failed request
            // leaves it as the layout set it.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }

        // The task always starts, even when initView has already shown the recent-clean state;
        // onComplete later redraws that state again.
        cleanJunkAsyncTask.execute();
    }

    @Override
    public void onClick(View view) {
        // The && short-circuits, so emojiInterstitialAd is only queried for the ad button, and a
        // tap before its ad loads does nothing.
        if (view.getId() == R.id.back_btn) {
            onBackPressed();
        } else if (view.getId() == R.id.ad_btn && emojiInterstitialAd.isLoaded()) {
            emojiInterstitialAd.show();
        }
    }

    private void initView() {
        adBtn = findViewById(R.id.ad_btn);
        adBtn.setOnClickListener(this);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        progressMessageTv = findViewById(R.id.progress_message_tv);
        rootView = findViewById(R.id.root_view);
        // Elapsed milliseconds since the last stored clean time are compared with 36000, so any
        // clean less than 36 seconds ago counts as recent.
        long recentCleanWindow = 36000;
        if ((System.currentTimeMillis() - ApplicationPrefs.getLastDeviceCleanTime(this)) < recentCleanWindow) {
            progressMessageTv.setText("Your device is already in optimal state");
            rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gradient_green));
            UtilHelpers.setStatusBarColor(this, R.color.dark_green);
            progressBar.speedTo(100f);
            updateMemoryStatus(true);
        } else {
            updateMemoryStatus(false);
        }

        // Both ads are created before the task starts; each request is independent and may finish
        // in any order.
        loadInterstitialAds(false, R.string.interstitial_ad_id);
        loadInterstitialAds(true, R.string.emoji_interstitial_ad_id);
    }

    private void loadInterstitialAds(boolean isEmojiAds, int stringResId) {
        if (isEmojiAds) {
            emojiInterstitialAd = new InterstitialAd(this);
            emojiInterstitialAd.setAdUnitId(getString(stringResId));
            emojiInterstitialAd.loadAd(new AdRequest.Builder().build());
            // Closing the ad hides the button and requests a new ad, and the next onAdLoaded shows
            // the button again, so it is visible only while a shown-ready ad exists.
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
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(stringResId));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onProgressUpdate(int progress) {
        // progress is passed straight to the gauge, which reads 0 to 100, matching the
        // speedTo(100) used when finished.
        progressBar.speedTo(progress);
        progressMessageTv.setText("Cleaning Device");
    }

    @Override
    public void onComplete() {
        ApplicationPrefs.setLastDeviceCleanTime(this, System.currentTimeMillis());
        // The gauge jumps to 100 here, but updateMemoryStatus then posts a move to the used
        // percentage 1.5 seconds later, so it settles below full.
        progressBar.speedTo(100);
        progressMessageTv.setText("Device Cleaned");
        rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gradient_green));
        UtilHelpers.setStatusBarColor(this, R.color.dark_green);
        updateMemoryStatus(true);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first and finishes the activity; cancel(true) also asks
        // AsyncTask to interrupt a running background thread.
        cleanJunkAsyncTask.cancel(true);
    }


    private void updateMemoryStatus(boolean isCleaned) {
        // Helper values are divided by 1024 and labelled GB; the 250 below is added before that
        // division, in the helper's own unit.
        float totalStorage = DeviceMemoryHelper.getInstance().getTotalExternalMemorySize() / 1024.0F;
        // A cleaned device is shown with 250 MB more free space
        float availableStorage = isCleaned ?
                (DeviceMemoryHelper.getInstance().getAvailableExternalMemorySize() + 250.0F) / 1024.0F :
                DeviceMemoryHelper.getInstance().getAvailableExternalMemorySize() / 1024.0F;

        // Example: total 32768 and available 8192 give 32.0 and 8.0, so 25% free and 75% used;
        // cleaned, available becomes 8442/1024 ≈ 8.244, giving about 25.76% free and 74.23% used.
        // A total of zero yields NaN, which the int casts below turn into 0.
        float freeStoragePercent = (availableStorage * 100) / totalStorage;
        float usedStoragePercent = ((totalStorage - availableStorage) * 100) / totalStorage;

        // The Handler is bound to the main thread's looper, so the gauge update runs on the UI
        // thread after 1.5 seconds, overriding any earlier speedTo.
        new Handler().postDelayed(() -> progressBar.speedTo(usedStoragePercent), 1500);

        TextView totalMemoryTv = findViewById(R.id.total_memory_tv);
        TextView usedMemoryTv = findViewById(R.id.used_memory_tv);
        TextView freeMemoryTv = findViewById(R.id.free_memory_tv);

        ProgressBar usedMemoryProgressBar = findViewById(R.id.used_memory_progress_bar);
        ProgressBar freeMemoryProgressBar = findViewById(R.id.free_memory_progress_bar);

        totalMemoryTv.setText("Total Memory: " + truncate(String.valueOf(totalStorage), 4) + "GB");
        usedMemoryTv.setText("Used Memory: " + truncate(String.valueOf(usedStoragePercent), 5) + "%");
        freeMemoryTv.setText("Free Memory: " + truncate(String.valueOf(freeStoragePercent), 5) + "%");

        usedMemoryProgressBar.setProgress((int) usedStoragePercent);
        freeMemoryProgressBar.setProgress((int) freeStoragePercent);
    }

    /**
     * Cuts the float's text form rather than rounding it, e.g. "74.23706" becomes "74.23" with
     * maxLength 5; shorter strings such as "32.0" are returned whole.
     */
    private static String truncate(String value, int maxLength) {
        return value.substring(0, Math.min(maxLength, value.length()));
    }

}
