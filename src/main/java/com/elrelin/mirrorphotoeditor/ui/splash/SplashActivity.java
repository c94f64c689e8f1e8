/*
 * Holds the splash screen while two tasks run side by side: the ad manager's loading and a
 * five-second progress timer that ticks every 100 ms. Navigation waits for both, and whichever
 * finishes last calls tryProceed. tryProceed shows a full-screen ad when the activity is in the
 * foreground and otherwise goes straight to the main screen. When the ad manager reports it is
 * ready, the ad configuration is fetched once and its country result is logged to Firebase
 * Analytics. Navigation builds a task stack ending in MainActivity, with the language picker on
 * top until the language preference is set.
 */
package com.elrelin.mirrorphotoeditor.ui.splash;

import android.annotation.SuppressLint;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;

import ads.AdManager;
import ads.InterstitialAds;
import app.data2.AppPreferences;
import app.data2.RemoteDataLoader;
import app.databinding.ActivitySplashBinding;

import com.azmobile.adsmodule.FullScreenAdManager;
import com.azmobile.languagepicker.activity.LanguageActivity;
import com.elrelin.mirrorphotoeditor.base.BaseViewBindingActivity;
import com.elrelin.mirrorphotoeditor.ui.main.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.Unit;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends BaseViewBindingActivity<ActivitySplashBinding> {

    public AdManager adManager;

    /**
     * Set when the timer completes or fails, and read by the ad listener's onFinished.
     */
    public boolean timerFinished = false;
    /**
     * Guards requestAd so repeated onReady calls fetch the ad config only once.
     */
    public final AtomicBoolean adRequested = new AtomicBoolean(false);

    // tổng thời gian splash đếm (ms) và bước increment (ms)
    public final long timeoutMillis = 5000L;
    public final long intervalMillis = 100L;   // 100ms

    /**
     * Tracks foreground state, so tryProceed skips the ad and navigates directly while paused.
     */
    public boolean resumed = true;

    @Override
    public ActivitySplashBinding createBinding() {
        return ActivitySplashBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        // Khởi tạo AdManager (luôn khởi tạo)
        adManager = AdManager.getInstance(getApplicationContext());
        adManager.load(
                this,
                "",
                new AdManager.Listener() {
                    @Override
                    public void onFinished() {
                        // Proceeds only when the timer has also ended; otherwise onTimerFinished
                        // proceeds once the timer ends.
                        if (timerFinished) {
                            tryProceed();
                        }
                    }

                    @Override
                    public void onReady() {
                        requestAd();
                    }
                });

        RemoteDataLoader.loadDefaultData(this);

        // take limits the emissions to the first 5000 ms, about 50 ticks of 100 ms each, and then
        // completes.
        disposables.add(
                Observable.interval(intervalMillis, TimeUnit.MILLISECONDS)
                        .take(timeoutMillis, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                // onNext
                                this::updateProgress,
                                // onError
                                this::onProgressError,
                                // onComplete
                                this::onTimerFinished
                        )
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    public final void updateProgress(Long tick) throws Throwable {
        // Maps the tick to a percentage assuming 50 ticks: tick 25 gives 50, and the last tick,
        // about 49, gives 98.
        int progress = (int) (tick / 50f * 100f);
        binding.progressBar.setProgress(progress);
    }

    public final void onProgressError(Throwable t) throws Throwable {
        // A timer error is handled like completion, so the splash does not wait forever for the
        // timer.
        onTimerFinished();
    }

    public final void onTimerFinished() {
        timerFinished = true;
        // Proceeds only if ads have also finished loading; otherwise the ad listener's onFinished
        // proceeds later.
        if (timerFinished && adManager.isFinished()) {
            tryProceed();
        }
    }

    public final void tryProceed() {
        if (resumed) {
            // The full-screen ad's completion callback is navigateToMain, so both branches end by
            // navigating to the main screen.
            runOnUiThread(this::showInterstitialAd);
        } else {
            runOnUiThread(this::navigateToMain);
        }
    }

    public final void requestAd() {
        // getAndSet returns the previous value, so only the first call gets past this line.
        if (adRequested.getAndSet(true)) return;

        InterstitialAds.INSTANCE.fetchAdConfig(
                this.getApplicationContext(),
                false,
                false,
                this::onCountryResult
        );
    }

    public final Unit onCountryResult(String nameCountry, Long secondShow) {
        logAdPackageEvent(nameCountry, secondShow);
        // The Kotlin callback's Unit return type requires a return value here.
        return null;
    }

    public final void logAdPackageEvent(String nameCountry, Long secondShow) {
        Bundle bundle = new Bundle();
        bundle.putString("country", nameCountry);
        bundle.putLong("time_show_full", secondShow);
        FirebaseAnalytics.getInstance(this)
                .logEvent("ads_package_country", bundle);
    }

    // ===== navigation & ads =====
    public final void showInterstitialAd() {
        FullScreenAdManager.getInstance().showFullScreenAd(this, this::navigateToMain);
    }

    public final void navigateToMain() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        Intent languageIntent = new Intent(this, LanguageActivity.class);

        TaskStackBuilder builder = TaskStackBuilder.create(this);
        builder.addParentStack(MainActivity.class);
        builder.addNextIntent(mainIntent);
        // Until the language preference is set, the language picker is pushed above MainActivity,
        // so it appears first and going back leads to the main screen.
        if (!AppPreferences.isLoadLanguage()) {
            builder.addNextIntent(languageIntent);
        }
        builder.startActivities();
        // Closes the splash so it does not stay in the back stack.
        finish();
    }
}
