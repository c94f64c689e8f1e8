package com.solvenor.catcamera;

import ka.f_2;

import app.data2.SaveCallback;

/**
 * Passes the save result to the crop emitter. Success completes it, and failure signals an
 * IllegalStateException.
 */
public class ImageSaveCallback implements SaveCallback {
    public final CropImageActivity activity;
    public final f_2 emitter;

    public ImageSaveCallback(CropImageActivity activity, f_2 emitter) {
        this.activity = activity;
        this.emitter = emitter;
    }

    @Override
    public void onFailure() {
        emitter.onError(new IllegalStateException());
    }

    @Override
    public void onSuccess() {
        emitter.onComplete();
    }
}
