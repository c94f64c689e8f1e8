/*
 * Stand-in for the ads module's ad manager: no ad is shown, the callback runs at once.
 */
package com.azmobile.adsmodule;

import android.app.Activity;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void showInterstitialAd(Activity activity, AdsManager.AdCallback callback) {
        callback.onAdClosed();
    }
}
