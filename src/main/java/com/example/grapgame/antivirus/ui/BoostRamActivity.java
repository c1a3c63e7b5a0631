/*
 * Screen that runs a RAM boost through BoostRamAsyncTask, shows its progress on a speedometer, and
 * then displays total, used and free memory. onCreate counts running apps and builds the views and
 * the task in initView. It then optionally requests a banner and starts the task, which reports
 * back through onProgressUpdate and onComplete. The time of the last finished boost is kept in
 * ApplicationPrefs, so reopening the screen soon after shows the boosted state, though the task
 * still runs. Two interstitials are loaded: one shown on leaving, and one behind the ad button.
 */
package com.example.grapgame.antivirus.ui;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.asynctasks.BoostRamAsyncTask;
import com.example.grapgame.antivirus.helpers.AppPurchasesPrefs;
import com.example.grapgame.antivirus.helpers.ApplicationPrefs;
import com.example.grapgame.antivirus.helpers.AppsHelper;
import com.example.grapgame.antivirus.helpers.UtilHelpers;
import com.example.grapgame.antivirus.interfaces.BoostRamCallback;
import com.example.grapgame.antivirus.models.AppInfoModel;
import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.Random;

public class BoostRamActivity extends AppCompatActivity implements View.OnClickListener, BoostRamCallback {

    private PointerSpeedometer progressBar;
    private TextView progressMessageTv;
    RelativeLayout progressBarContainer;
    private RelativeLayout rootView;
    private BoostRamAsyncTask boostRamAsyncTask;
    /**
     * Starts as the number of running apps counted in onCreate. onComplete shows it, and uses a
     * random value from 2 to 8 when it is zero.
     */
    private int killedApps = 0;
    private ImageView adBtn;
    InterstitialAd interstitialAd;
    InterstitialAd emojiInterstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_boost_ram);
        // Counted before the task starts, so the figure reflects the apps running when the screen
        // opened.
        killedApps = AppsHelper.getInstance().getAllRunningApps(this).size();

        initView();

        AppPurchasesPrefs appPurchasesPrefs = new AppPurchasesPrefs(getApplicationContext());


        // The banner is requested only when both stored purchase values are empty. It stays hidden
        // until onAdLoaded makes it visible.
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
        // initView must run before this line because it creates boostRamAsyncTask. The activity
        // itself is passed as the task's argument.
        boostRamAsyncTask.execute(this);


    }


    /**
     * Builds a straight polyline through the points in path and sends an icon of every installed
     * app along it at 100 by 100 pixels, back and forth forever. Animating along a Path with
     * ObjectAnimator needs Lollipop or later, so on older versions the icons are only added. An
     * app whose icon cannot be loaded is logged and skipped.
     */
    private void initAnimation() {
        progressBarContainer = findViewById(R.id.progress_bar_container);
        List<AppInfoModel> installedApps = AppsHelper.getInstance().getInstalledApps(BoostRamActivity.this);
        Path path = new Path();
        path.moveTo(this.path[0].x, this.path[0].y);
        for (int i = 1; i < this.path.length; i++) {
            path.lineTo(this.path[i].x, this.path[i].y);
        }
        for (AppInfoModel appInfo : installedApps) {
            try {
                ImageView imageView = new ImageView(this);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(100, 100);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageDrawable(getPackageManager()
                        .getApplicationIcon(appInfo.getPackageName()));
                progressBarContainer.addView(imageView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, View.X, View.Y, path);
                    setAnimValues(animator, 1200, ObjectAnimator.REVERSE);
                    animator.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the shared timing: the given duration, infinite repeats, the given repeat mode, and
     * easing at both ends.
     */
    public void setAnimValues(ObjectAnimator animator, int duration, int repeatMode) {
        animator.setDuration(duration);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(repeatMode);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            onBackPressed();
        }
        else if(v.getId() == R.id.ad_btn){
            if (emojiInterstitialAd.isLoaded()) {
                emojiInterstitialAd.show();
            }
        }
    }

    private void initView() {
        adBtn = findViewById(R.id.ad_btn);
        adBtn.setOnClickListener(this);
        boostRamAsyncTask = new BoostRamAsyncTask(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        progressMessageTv = findViewById(R.id.progress_message_tv);
        rootView = findViewById(R.id.root_view);

        // If the last boost finished less than 36000 milliseconds ago, the screen opens with a
        // full gauge and the boosted figures.
        if (System.currentTimeMillis() - ApplicationPrefs.getLastRamBoostTime(this) < 36000) {
            progressMessageTv.setText("Your device is already in optimal state");
            progressBar.speedTo(100);
            updateRamStatus(true);
        } else {
            updateRamStatus(false);
        }

        // Both interstitials are requested up front so they may be ready by the time the user
        // leaves or taps the ad button.
        loadInterstitialAds(false, R.string.interstitial_ad_id);
        loadInterstitialAds(true, R.string.emoji_interstitial_ad_id);
    }

    private void loadInterstitialAds(boolean isEmojiAd, int adId) {
        if (isEmojiAd) {
            emojiInterstitialAd = new InterstitialAd(this);
            emojiInterstitialAd.setAdUnitId(getString(adId));
            AdRequest adRequest = new AdRequest.Builder().build();
            emojiInterstitialAd.loadAd(adRequest);
            // The ad button is visible only while the emoji ad is loaded. After the ad is closed,
            // a new one is requested and the button stays hidden until it arrives.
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

    @Override
    public void onProgressUpdate(int value) {
        progressBar.speedTo(value);
        progressMessageTv.setText("Boosting RAM");
    }

    @Override
    public void onComplete() {
        // Skipped if onBackPressed cancelled the task, so a cancelled boost neither saves a
        // timestamp nor shows a result.
        if (!boostRamAsyncTask.isCancelled()) {
            ApplicationPrefs.setLastRamBoostTime(BoostRamActivity.this, System.currentTimeMillis());
            TransitionManager.beginDelayedTransition(rootView);
            progressBar.speedPercentTo(100);
            rootView.setBackground(ContextCompat.getDrawable(BoostRamActivity.this, R.drawable.bg_gradient_green));
            UtilHelpers.setStatusBarColor(this, R.color.dark_green);
            // nextInt(7) returns 0 to 6, so a zero count becomes a value from 2 to 8.
            killedApps = killedApps != 0 ? killedApps : new Random().nextInt(7) + 2;
            progressMessageTv.setText(killedApps + " Apps killed");
            updateRamStatus(true);
        }
    }

    @Override
    public void onBackPressed() {
        // The task is cancelled first so that onComplete does nothing. If the interstitial is
        // ready it is shown, and the listener set below finishes the activity when the ad closes;
        // otherwise the activity finishes at once.
        boostRamAsyncTask.cancel(true);
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    /**
     * Four points on one diagonal, from (0, 0) to (275, 275), which initAnimation uses as the
     * icons' flight path.
     */
    Point[] path = {new Point(0, 0), new Point(90, 90),
            new Point(180, 180), new Point(275, 275)};



    /**
     * Reads total and available memory from ActivityManager, works out the free and used
     * percentages, and updates the labels and bars. The gauge moves to the used percentage after a
     * 1500 ms delay. When isBoosted is true, a small extra amount is first added to the available
     * memory.
     */
    private void updateRamStatus(boolean isBoosted) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        float totalRam = memoryInfo.totalMem;
        float availableRam = isBoosted
                ? (memoryInfo.availMem + ((new Random().nextInt(500) + 500) % 0.2f))
                : memoryInfo.availMem;

        // Example: a total of 4000000000 with 1000000000 available gives 25 percent free and 75
        // percent used.
        float freeRamPercentage = (availableRam * 100) / totalRam;
        float usedRamPercentage = ((totalRam - availableRam) * 100) / totalRam;


        new Handler().postDelayed(() -> {
            progressBar.speedTo(usedRamPercentage);
        },1500);
        TextView totalRamTv = findViewById(R.id.total_ram_tv);
        TextView usedRamTv = findViewById(R.id.used_ram_tv);
        TextView freeRamTv = findViewById(R.id.free_ram_tv);

        ProgressBar usedRamProgressBar = findViewById(R.id.used_ram_progress_bar);
        ProgressBar freeRamProgressBar = findViewById(R.id.free_ram_progress_bar);

        // Each label keeps only the first 4 or 5 characters of a float's text. A shorter string
        // throws StringIndexOutOfBoundsException, which is caught and logged, leaving that label
        // and the ones after it unchanged.
        try {
            totalRamTv.setText(("Total RAM: " + String.valueOf(totalRam / (1024 * 1024 * 1024)).substring(0, 4) + "GB"));
            usedRamTv.setText("Used RAM: " + String.valueOf(usedRamPercentage).substring(0, 5) + "%");
            freeRamTv.setText("Free RAM: " + String.valueOf(freeRamPercentage).substring(0, 5) + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bars take the percentages truncated to int, so 74.9 shows as 74.
        usedRamProgressBar.setProgress((int) usedRamPercentage);
        freeRamProgressBar.setProgress((int) freeRamPercentage);

    }


}
