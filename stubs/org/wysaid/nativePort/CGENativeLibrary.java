/*
 * Stand-in for the GPU image library's filter entry points (org.wysaid gpuimage-plus, native, not
 * served here). Filtering returns a copy of the input, unchanged.
 */
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {

    /**
     * Loads the images that a filter config names. The stand-in applies no config, so it never
     * asks for one.
     */
    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    private static LoadImageCallback loadImageCallback;
    private static Object loadImageArg;

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
        loadImageArg = arg;
    }

    /**
     * Always a new bitmap, even for an empty config, so a caller may recycle the result without
     * touching its source.
     */
    public static Bitmap filterImage_MultipleEffects(Bitmap bmp, String config, float intensity) {
        return bmp.copy(Bitmap.Config.ARGB_8888, true);
    }
}
