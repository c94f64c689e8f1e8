/*
 * Stand-in for the ads module's full-screen ad: no ad is shown, the callback runs at once.
 */
package com.azmobile.adsmodule;

import android.app.Activity;

public class FullScreenAdManager {
    private static final FullScreenAdManager INSTANCE = new FullScreenAdManager();

    public static FullScreenAdManager getInstance() {
        return INSTANCE;
    }

    public void showFullScreenAd(Activity activity, AdsManager.AdCallback callback) {
        callback.onAdClosed();
    }
}
