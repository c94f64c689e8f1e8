/*
 * Adapts the image-save callback to an RxJava Completable: success completes the emitter and
 * failure errors it, ending the crop that CropImageActivity started.
 */
package com.solvenor.catcamera;

import io.reactivex.rxjava3.core.CompletableEmitter;

import app.data2.SaveCallback;

public class ImageSaveCallback implements SaveCallback {
    public final CropImageActivity activity;
    public final CompletableEmitter emitter;

    public ImageSaveCallback(CropImageActivity activity, CompletableEmitter emitter) {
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
