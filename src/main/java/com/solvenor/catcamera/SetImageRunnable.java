/*
 * Posted by ImageLoadListener to the UI thread to show the blurred bitmap in the host activity's
 * background image view.
 */
package com.solvenor.catcamera;

import android.graphics.Bitmap;

public class SetImageRunnable implements Runnable {

    public final ImageLoadListener listener;
    public final Bitmap bitmap;

    public SetImageRunnable(ImageLoadListener listener, Bitmap bitmap) {
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        listener.host.imageView.setImageBitmap(bitmap);
    }

}
