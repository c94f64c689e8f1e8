/*
 * Takes the screen-sized decode of the first picked image and seeds PhotoEditorActivity's bitmaps
 * from it. These are the GL surface input, separate copies for the original, edited and cached
 * states, a filter thumbnail, and a blurred copy that becomes the background panel and, through
 * SetImageRunnable, the background view. A null result only clears baseBitmap. Both callbacks
 * return false, so Glide still finishes the request normally.
 */
package com.solvenor.catcamera;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.GlideException;
import com.solvenor.catcamera.frame.BackgroundPanel;

import androidx.annotation.Nullable;

import app.display.DisplayHelper;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import org.wysaid.nativePort.CGENativeLibrary;

public class ImageLoadListener implements RequestListener<Bitmap> {

    public final PhotoEditorActivity host;

    public ImageLoadListener(PhotoEditorActivity host) {
        this.host = host;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                     com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {

        host.baseBitmap = resource;
        if (resource != null) {

            // A zero-size bitmap is still stored but is not handed to the GL view.
            if (host.baseBitmap.getWidth() > 0 && host.baseBitmap.getHeight() > 0) {
                host.glSurfaceView.setImageBitmap(host.baseBitmap);
            }

            // Each copy is a new mutable bitmap, so recycling or transforming one leaves the
            // others intact.
            host.originalBitmap = resource.copy(resource.getConfig(), true);
            host.editedBitmap = host.baseBitmap.copy(host.baseBitmap.getConfig(), true);
            host.cachedBitmap = host.baseBitmap.copy(host.baseBitmap.getConfig(), true);

            host.thumbnailBitmap = DisplayHelper.getInstance(host.getApplicationContext())
                    .createThumbnail(host.baseBitmap);

            Bitmap blurredBitmap = CGENativeLibrary.filterImage_MultipleEffects(resource,
                    "#unpack @blur lerp " + host.blendAmount, 1);

            host.backgroundPanel = BackgroundPanel.newInstance(blurredBitmap);
            host.runOnUiThread(new SetImageRunnable(this, blurredBitmap));
        }

        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        return false;
    }
}
