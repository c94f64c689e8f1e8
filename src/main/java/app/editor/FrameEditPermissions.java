/*
 * Checks and requests runtime read permissions for the frame editor activity. Each request method
 * calls the activity's granted callback at once when the permission is already held; otherwise it
 * asks the system, using its own request code. The activity must pass the system's results to
 * onRequestPermissionsResult, which maps the code back to the matching callback. A denial produces
 * no callback.
 */
package app.editor;

import com.solvenor.catcamera.frame.FrameEditActivity;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

import androidx.core.app.ActivityCompat;

/**
 * Static helpers that check and request the permissions {@link FrameEditActivity} needs.
 */
public final class FrameEditPermissions {

    public static final int REQUEST_STORAGE = 0;
    public static final int REQUEST_MEDIA = 1;
    public static final String[] PERMISSION_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE"};
    public static final String[] PERMISSION_MEDIA = {"android.permission.READ_MEDIA_IMAGES"};

    public static void requestStoragePermission(@NonNull FrameEditActivity activity) {
        String[] permissions = PERMISSION_STORAGE;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.onStoragePermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_STORAGE);
        }
    }

    public static void requestMediaPermission(@NonNull FrameEditActivity activity) {
        String[] permissions = PERMISSION_MEDIA;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.onMediaPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_MEDIA);
        }
    }

    /**
     * Request code 0 routes to the storage callback and code 1 to the media callback; any other
     * code is ignored.
     */
    public static void onRequestPermissionsResult(
            @NonNull FrameEditActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_STORAGE) {
            if (requestCode == REQUEST_MEDIA && PermissionUtils.verifyPermissions(grantResults)) {
                activity.onMediaPermissionGranted();
            }
        } else if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.onStoragePermissionGranted();
        }
    }

}
