package app.constants;

import com.solvenor.catcamera.R;

/**
 * The crop bindings' layouts and view ids, read from R.
 */
public class AppResources {

    public static class LayoutIds {
        public static final int crop_image = R.layout.crop_image;
        public static final int crop_view = R.layout.crop_view;
    }

    public static class ViewIds {
        public static final int overlay_view = R.id.overlay_view;
        public static final int progress_bar = R.id.progress_bar;
        public static final int image_view = R.id.image_view;
    }
}
