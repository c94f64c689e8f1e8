/*
 * Base activity that records the running class's simple name, creates the analytics handle and
 * preloads ads in onCreate, and disposes every collected RxJava subscription in onDestroy.
 * Subclasses register subscriptions through addDisposables so that they all end with this
 * activity. Ads are shown through the AdsManager singleton, either plainly or with a callback that
 * fires when the ad closes.
 */
package com.solvenor.catcamera.commom;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.azmobile.adsmodule.AdsManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

public class BaseActivity extends AppCompatActivity {
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Static, so it holds the simple name of whichever subclass ran onCreate last, not necessarily
     * the one on screen.
     */
    public static String currentScreenName;

    public AdCallback adCallback;

    /**
     * Passes each given disposable to disposables in argument order. An empty call does nothing.
     */
    public void addDisposables(Disposable ... subscriptions) {
        for (Disposable subscription : subscriptions) {
            disposables.add(subscription);
        }

    }

    /**
     * Null until onCreate runs, so logItemEvent called before that throws NullPointerException.
     */
    public FirebaseAnalytics analytics;

    public void runGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    public void showAd() {
        AdsManager.getInstance()
                .showAd(this);
    }



    /**
     * type becomes the analytics event name, and id and name become the item id and item name
     * parameters.
     */
    public void logItemEvent(String id, String name, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);

        analytics.logEvent(type, bundle);
    }

    public void showAdWithCallback(AdCallback callback) {
        AdsManager
                .getInstance()
                .showAdWithListener(this, new AdsManager.AdListener(){
                    @Override
                    public void onAdClosed() {
                        // The callback gets true only when the ad closes; showing the ad reports
                        // nothing.
                        callback.onResult(true);
                    }

                    @Override
                    public void onAdShowed() {
                    }
                });
        adCallback = callback;
    }

    @Override
    public void finish() {

        super.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentScreenName = getClass().getSimpleName();

        analytics = FirebaseAnalytics.getInstance(this);
        AdsManager.getInstance().loadAds(this, false);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once disposed, the composite disposes anything added later at once, so addDisposables
        // after this cancels the new subscriptions.
        disposables.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface AdCallback {
        void onResult(boolean isLoaded);
    }
}
