/*
 * Application object that keeps a static reference to itself, prepares the storage, asset and
 * preference helpers at startup, and tracks whether any activity is visible. It does this by
 * counting lifecycle start and stop callbacks; activityCount, wasChangingConfigurations and
 * foreground form shared state that onActivityStarted and onActivityStopped update together.
 */
package com.solvenor.catcamera;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.azmobile.adsmodule.AdsApplication;

import androidx.multidex.MultiDex;

import app.data2.AssetLoader;
import app.data2.ImageFileUtils;
import app.data2.PrefsManager;

public class App extends AdsApplication {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    public static App instance;

    public int activityCount = 0;
    public boolean wasChangingConfigurations = false;
    public boolean foreground = false;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run in attachBaseContext so the secondary dex files load before
        // other code needs their classes.
        MultiDex.install(this);
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        super.onActivitySaveInstanceState(activity, outState);
    }

    // Counts started activities; the app comes to the foreground with the first one,
    // ignoring restarts caused by configuration changes.
    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        activityCount++;
        if (activityCount == 1 && !wasChangingConfigurations) {
            foreground = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        // The flag comes from the stopping activity before the count drops. On a rotation the
        // count goes 1 to 0 with the flag true, so foreground stays true. When the recreated
        // activity starts, the flag is still true, so the count returns to 1 without a change.
        wasChangingConfigurations = activity.isChangingConfigurations();
        activityCount--;
        if (activityCount == 0 && !wasChangingConfigurations) {
            foreground = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance returns this object during the helper init calls below.
        instance = this;
        // Below Android 10 (API 29) the legacy storage setup runs; newer versions skip it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ImageFileUtils.initLegacyStorage();
        }
        AssetLoader.init(this);
        PrefsManager.getInstance().init(this);
    }

}
