package app.data2;

import android.os.Environment;

import java.io.File;

/**
 * Files of the app: saved photos, temporary files, downloads and sharing.
 */
public class ImageFileUtils {
    /** The album (media store bucket) that saved photos go into and My photos lists. */
    public static final String ALBUM_NAME = "MirrorPhotoEditor";

    /** Below Android 10 photos are written as files into the album folder, made here. */
    @SuppressWarnings("deprecation")
    public static void initLegacyStorage() {
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_NAME)
                .mkdirs();
    }
}
