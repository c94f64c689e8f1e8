/*
 * On lifecycle start, a current SplashActivity or AlbumSelectActivity only sets
 * AdsApplication.skipAppOpenAd to true and skips the parent's onStart. Any other activity defers
 * to the parent.
 */
package com.elrelin.mirrorphotoeditor;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.azmobile.adsmodule.AdsApplication;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.solvenor.catcamera.SplashActivity;

public class App extends com.solvenor.catcamera.App {
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        if (currentActivity instanceof SplashActivity) {
            AdsApplication.skipAppOpenAd = true;
        } else if (currentActivity instanceof AlbumSelectActivity) {
            AdsApplication.skipAppOpenAd = true;
        } else {
            super.onStart(owner);
        }
    }
}
