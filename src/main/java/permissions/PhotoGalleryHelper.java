package permissions;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.solvenor.catcamera.MainActivity;

import permissions.dispatcher.PermissionUtils;

/**
 * Checks and requests the permission to read photos that {@link MainActivity#requestPermissionAndOpenMyPhotoList}
 * needs, and runs it once it is granted.
 */
public final class PhotoGalleryHelper {

    public static final int REQUEST_OPEN_MY_PHOTO_LIST = 0;
    /**
     * What reading the photos needs on the running SDK: READ_MEDIA_IMAGES from 33,
     * READ_EXTERNAL_STORAGE before, and WRITE_EXTERNAL_STORAGE up to 28, where the manifest
     * declares it.
     */
    public static final String[] PERMISSION_OPEN_MY_PHOTO_LIST = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
            : Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void openWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_OPEN_MY_PHOTO_LIST)) {
            activity.requestPermissionAndOpenMyPhotoList();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSION_OPEN_MY_PHOTO_LIST,
                    REQUEST_OPEN_MY_PHOTO_LIST);
        }
    }

    /**
     * Other request codes are ignored; a refusal opens nothing.
     */
    public static void onRequestPermissionsResult(
            @NonNull MainActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_OPEN_MY_PHOTO_LIST && PermissionUtils.verifyPermissions(grantResults)) {
            activity.requestPermissionAndOpenMyPhotoList();
        }
    }
}
