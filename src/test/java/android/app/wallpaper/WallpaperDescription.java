/*
 * Placeholder for a framework class of Android 16 that Robolectric 4.18's WallpaperManager shadow
 * names in its fields and methods. The SDK 35 framework that the tests run on lacks it, so without
 * it the shadow can't be loaded and every WallpaperManager call fails. Nothing creates one.
 */
package android.app.wallpaper;

import android.util.SparseArray;

public final class WallpaperDescription {
    private WallpaperDescription() {
    }

    public SparseArray<?> getCropHints() {
        return null;
    }
}
