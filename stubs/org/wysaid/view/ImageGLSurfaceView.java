/*
 * Stand-in for the GPU image library's GL view (org.wysaid gpuimage-plus, native, not served
 * here): a plain image view that shows the bitmap set on it. Filters and
 * deforms change nothing; the work the real view runs on its GL thread runs at once on the
 * calling thread, and results are copies of the shown bitmap.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.texUtils.TextureRenderer;

public class ImageGLSurfaceView extends ImageView {

    public enum DisplayMode {
        DISPLAY_SCALE_TO_FILL,
        DISPLAY_ASPECT_FIT
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bmp);
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    private final CGEImageHandler imageHandler = new CGEImageHandler();
    private volatile Bitmap bitmap;
    private DisplayMode displayMode = DisplayMode.DISPLAY_SCALE_TO_FILL;
    private OnSurfaceCreatedCallback surfaceCreatedCallback;

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        setScaleType(mode == DisplayMode.DISPLAY_ASPECT_FIT ? ScaleType.FIT_CENTER : ScaleType.FIT_XY);
    }

    /**
     * Callers set images from worker threads too; the view itself is updated on the main thread.
     */
    @Override
    public void setImageBitmap(Bitmap bmp) {
        bitmap = bmp;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setImageBitmap(bmp);
        } else {
            post(() -> super.setImageBitmap(bmp));
        }
    }

    /**
     * The surface counts as created once the view is attached to a window.
     */
    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        surfaceCreatedCallback = callback;
        if (callback != null && isAttachedToWindow()) {
            callback.surfaceCreated();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (surfaceCreatedCallback != null) {
            surfaceCreatedCallback.surfaceCreated();
        }
    }

    public void setFilterWithConfig(String config) {
    }

    public void setFilterIntensity(float intensity) {
    }

    public CGEImageHandler getImageHandler() {
        return imageHandler;
    }

    /**
     * The area the bitmap is drawn in, in view pixels: the whole view, or for DISPLAY_ASPECT_FIT
     * the centred fit of the bitmap.
     */
    public TextureRenderer.Viewport getRenderViewport() {
        TextureRenderer.Viewport viewport = new TextureRenderer.Viewport();
        viewport.width = getWidth();
        viewport.height = getHeight();
        Bitmap shown = bitmap;
        if (displayMode == DisplayMode.DISPLAY_ASPECT_FIT && shown != null && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min((float) getWidth() / shown.getWidth(), (float) getHeight() / shown.getHeight());
            viewport.width = Math.round(shown.getWidth() * scale);
            viewport.height = Math.round(shown.getHeight() * scale);
            viewport.x = (getWidth() - viewport.width) / 2;
            viewport.y = (getHeight() - viewport.height) / 2;
        }
        return viewport;
    }

    public void queueEvent(Runnable runnable) {
        runnable.run();
    }

    public void requestRender() {
        postInvalidate();
    }

    public void flush(boolean applyFilter, Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
        requestRender();
    }

    public void lazyFlush(boolean applyFilter, Runnable runnable) {
        flush(applyFilter, runnable);
    }

    /**
     * Hands a copy of the shown bitmap (null when none is set) to the callback at once.
     */
    public void getResultBitmap(QueryResultBitmapCallback callback) {
        Bitmap shown = bitmap;
        callback.get(shown == null ? null : shown.copy(Bitmap.Config.ARGB_8888, true));
    }
}
