package permissions;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.solvenor.catcamera.MainActivity;

import permissions.dispatcher.PermissionUtils;

/**
 * Checks and requests the permissions that {@link MainActivity#requestPermissionAndOpenMyPhotoList}
 * is declared with, and runs it once they are granted.
 */
public final class PhotoGalleryHelper {

    public static final int REQUEST_OPEN_MY_PHOTO_LIST = 0;
    public static final String[] PERMISSION_OPEN_MY_PHOTO_LIST = {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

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
