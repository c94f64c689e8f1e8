/*
 * Stand-in for the ads module's interstitial manager: no ad is loaded or shown, and every callback
 * runs at once, as after an ad that was closed.
 */
package com.azmobile.adsmodule;

import android.app.Activity;

public class AdsManager {
    private static final AdsManager INSTANCE = new AdsManager();

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    public void loadAds(Activity activity, boolean force) {
    }

    public void showAd(Activity activity) {
    }

    public void showAdWithListener(Activity activity, AdListener listener) {
        listener.onAdClosed();
    }

    public void showInterstitialAd(Activity activity, AdCallback callback) {
        callback.onAdClosed();
    }

    public interface AdListener {
        void onAdClosed();

        void onAdShowed();
    }

    public interface AdCallback {
        void onAdClosed();
    }
}
