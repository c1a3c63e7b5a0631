/*
 * Screen that measures network speed with CheckWifiSpeedAsyncTask and shows the result on a
 * speedometer and a message line. initView builds the views and requests two interstitials. Only
 * when a Wi-Fi or mobile connection is up does it start the task and show a spinner; otherwise it
 * shows a toast and nothing runs. The task reports through onProgressUpdate, onTestComplete and
 * onError, and each of these switches to the UI thread before touching views. After initView, a
 * banner is requested only when both stored purchase values are empty.
 */
package com.example.grapgame.antivirus.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.asynctasks.CheckWifiSpeedAsyncTask;
import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;
import com.example.grapgame.antivirus.helpers.UtilHelpers;
import com.example.grapgame.antivirus.interfaces.CheckWifiSpeedCallback;
import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.math.BigDecimal;

public class CheckWifiSpeedActivityNew extends AppCompatActivity implements View.OnClickListener,
        CheckWifiSpeedCallback {

    private PointerSpeedometer progressBar;
    private ImageView backBtn;
    private TextView progressMessageTv;
    private CheckWifiSpeedAsyncTask checkWifiSpeedAsyncTask;
    private RelativeLayout rootView;
    private ImageView adBtn;
    InterstitialAd interstitialAd;
    InterstitialAd emojiInterstitialAd;
    protected ProgressBar loadingView;
    private AdView mAdView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_check_wifi_speed_new);
        initView();
        AppPurchasesPrefs appPurchasesPrefs = new AppPurchasesPrefs(getApplicationContext());


        if (appPurchasesPrefs.getItemDetail().equals("") &&
                appPurchasesPrefs.getProductId().equals("")) {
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
    }

    /**
     * Returns true when the Wi-Fi or the mobile type is connected; a type the device lacks has no
     * info and counts as not connected. A missing ConnectivityManager gives false.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo mobileNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
                || (mobileNetworkInfo != null && mobileNetworkInfo.isConnected());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            onBackPressed();
        }

        else if(v.getId() == R.id.ad_btn){
            // Taps do nothing until the emoji ad has loaded.
            if (emojiInterstitialAd.isLoaded()) {
                emojiInterstitialAd.show();
            }
        }
    }

    private void initView() {
        adBtn = findViewById(R.id.ad_btn);
        adBtn.setOnClickListener(this);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        progressMessageTv = findViewById(R.id.progress_message_tv);
        // mAdView is looked up here as well as in onCreate, so the field is set even when no
        // banner is requested.
        mAdView = findViewById(R.id.adView);
        checkWifiSpeedAsyncTask = new CheckWifiSpeedAsyncTask(this);
        rootView = findViewById(R.id.root_view);
        loadingView = findViewById(R.id.loading_view);
        // Tints the spinner white: its drawable's shape keeps, its colors become white.
        loadingView.getIndeterminateDrawable().setColorFilter(Color.WHITE,
                PorterDuff.Mode.SRC_IN);

        loadInterstitialAds(false, R.string.interstitial_ad_id);
        loadInterstitialAds(true, R.string.emoji_interstitial_ad_id);

        // The spinner stays visible until the first progress update hides it.
        if (isInternetAvailable()) {
            checkWifiSpeedAsyncTask.execute();
            loadingView.setVisibility(View.VISIBLE);
            progressBar.speedTo(0);
            progressMessageTv.setText("Connecting...");
        } else {
            Toast.makeText(this, "No Internet Connection Available", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Creates and loads one of the two interstitials: the emoji one, which drives the ad button,
     * when isEmojiAd is true, and otherwise the plain one. adId is the string resource that holds
     * the unit id.
     */
    private void loadInterstitialAds(boolean isEmojiAd, int adId) {
        if (isEmojiAd) {
            emojiInterstitialAd = new InterstitialAd(this);
            emojiInterstitialAd.setAdUnitId(getString(adId));
            AdRequest adRequest = new AdRequest.Builder().build();
            emojiInterstitialAd.loadAd(adRequest);
            // The ad button is shown only while the emoji ad is loaded. Closing the ad requests
            // another one and hides the button until it arrives.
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
            interstitialAd.setAdUnitId(getString(adId));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * The speed test stops with the screen, so it no longer downloads nor updates it.
     */
    @Override
    protected void onDestroy() {
        checkWifiSpeedAsyncTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onProgressUpdate(float percent, BigDecimal speed) {
        // The callbacks may arrive off the main thread, so view updates are posted with
        // runOnUiThread.
        runOnUiThread(() -> {
            loadingView.setVisibility(View.GONE);
            progressBar.speedTo(percent);
            // The speed is divided by 1048576 for display; for example, 2097152 shows as Speed:
            // 2.00 Mbps.
            final float speedMbps = speed.floatValue() / (1024 * 1024);
            progressMessageTv.setText("Speed: " + String.format("%.2f", speedMbps) + " Mbps");
        });
    }

    @Override
    public void onTestComplete(BigDecimal speed) {
        runOnUiThread(() -> {

            // The gauge always jumps to full at the end, whatever speed was measured.
            progressBar.speedPercentTo(100);
            final float speedMbps = speed.floatValue() / (1024 * 1024);

            // A final rate under 1 after conversion turns the screen orange, and anything else
            // turns it green; 524288 gives 0.50 and orange.
            if (speedMbps < 1) {
                rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gradient_orange));
                UtilHelpers.setStatusBarColor(this, R.color.dark_orange);
            } else {
                rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gradient_green));
                UtilHelpers.setStatusBarColor(this, R.color.dark_green);
            }
            progressMessageTv.setText("Average Speed: " + String.format("%.2f", speedMbps) + "Mbps");

        });
    }

    @Override
    public void onError(String errorMessage) {
        runOnUiThread(() -> {

            loadingView.setVisibility(View.GONE);
            progressMessageTv.setText("Error: " + errorMessage);
            rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_red_gradient));
            UtilHelpers.setStatusBarColor(this, R.color.dark_red);
        });
    }
}
