/*
 * Fills a progress bar on a background thread for about five seconds while the remote data load is
 * started, then opens MainActivity after an interstitial ad. Each creation resets a stored rate of
 * 1 to 0, so ShareActivity's rate question can come back. Back presses are ignored on this screen.
 */
package com.solvenor.catcamera;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.azmobile.adsmodule.AdManager;
import com.solvenor.catcamera.commom.BaseActivity;

import app.data2.AppPreferences;
import app.data2.RemoteDataLoader;

public class SplashActivity extends BaseActivity {

    public int progress = 0;
    public Handler handler = new Handler();
    public ProgressBar progressBar;
    @Override
    public void finish() {
        super.finish();
    }

    public final void updateProgress(int value) {
        progressBar.setProgress(value);
    }

    /**
     * Clears the activities above MainActivity and finishes the splash, so back cannot return
     * here.
     */
    public final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public final void showAdThenOpenMain() {
        AdManager.getInstance().showInterstitialAd(this, () -> {
            openMainActivity();
        });
    }
    /**
     * Runs on the thread started in onCreate and makes 100 steps of 50 ms, about 5 s, posting
     * values 0 to 99. Updates go through runOnUiThread because the ProgressBar must be touched on
     * the UI thread. Copying i into value gives the lambda an effectively final variable, and a
     * failed sleep is printed and the loop continues.
     */
    public final void runProgressAnimation() {
        for (int i = 0; i < 100; i++) {
            try {
                Thread.sleep(50);
                int value = i;
                runOnUiThread(() -> updateProgress(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Once the loop ends, the ad and the navigation are handed back to the UI thread.
        runOnUiThread(this::showAdThenOpenMain);
    }

    public final void loadRemoteData() {
        RemoteDataLoader.loadDefaultData(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.progress_bar);
        // SRC_IN keeps the drawable's shape and replaces its colour with color_purple_light.
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_purple_light), PorterDuff.Mode.SRC_IN);
        new Thread(this::runProgressAnimation).start();
        // Called on the UI thread right after the animation thread starts, so both run at the same
        // time.
        loadRemoteData();
        if (AppPreferences.getRate() == 1) {
            AppPreferences.setRate(0);
        }
    }

    @Override
    public void onBackPressed() {
        // do not back
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
