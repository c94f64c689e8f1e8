/*
 * Opens the system photo picker for one image or for up to a chosen number of images, and turns
 * the returned URIs into Image objects for an ImagesCallback. Both launchers are registered in the
 * constructor. launch picks between them by count, and launchMultiple stores maxCount, which
 * PickImagesContract reads when the picker intent is created. Cancelled or empty results produce
 * no callback.
 */
package com.solvenor.catcamera.freestyle;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers must check the device API level against UPSIDE_DOWN_CAKE before creating this class.
 */
@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
public class MultiImagePicker {
    public final ActivityResultLauncher<PickVisualMediaRequest> singleLauncher;
    public final ActivityResultLauncher<PickVisualMediaRequest> multipleLauncher;

    public interface ImagesCallback {
        void onImagesSelected(ArrayList<Image> images);
    }

    public int maxCount = 9;

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, so construct
     * this early, for example in onCreate.
     */
    public MultiImagePicker(@NonNull FragmentActivity activity, @NonNull ImagesCallback callback) {
        singleLauncher = activity.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri ->
                deliverSingle(callback, uri));

        multipleLauncher = activity.registerForActivityResult(new PickImagesContract(), uris ->
                deliverMultiple(callback, uris));
    }

    public class PickImagesContract extends ActivityResultContracts.PickMultipleVisualMedia {
        // Caps the system picker at the currently requested number of images
        @Override
        @NonNull
        public Intent createIntent(@NonNull Context context, @NonNull PickVisualMediaRequest input) {
            Intent intent = super.createIntent(context, input);
            // maxCount is read at launch time, so the limit applied is the value that
            // launchMultiple set just before launching.
            intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxCount);
            return intent;
        }
    }

    public static void deliverSingle(ImagesCallback callback, Uri uri) {
        if (uri == null) {
            return;
        }
        ArrayList<Image> images = new ArrayList<>();
        // The URI's hash code serves as both the id and the name suffix; the last field holds the
        // URI's string form.
        images.add(new Image(uri.hashCode(), "image_" + uri.hashCode(), uri.toString()));
        callback.onImagesSelected(images);
    }

    public static void deliverMultiple(ImagesCallback callback, List<Uri> uris) {
        // An empty list, as when the picker is closed without a choice, sends no callback.
        if (uris.isEmpty()) {
            return;
        }
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            images.add(new Image(uris.get(i).hashCode(), "image_" + uris.get(i).hashCode(), uris.get(i).toString()));
        }

        callback.onImagesSelected(images);
    }

    public void launchSingle() throws ActivityNotFoundException {
        singleLauncher.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    public void launchMultiple(int maxNumberOfImages) throws ActivityNotFoundException {
        this.maxCount = maxNumberOfImages;
        multipleLauncher.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    public void launch(int maxNumberOfImages) throws ActivityNotFoundException {
        // A count of 1 or less, including 0 or a negative, opens the single picker; 5 opens the
        // multiple picker capped at 5.
        if(maxNumberOfImages > 1) {
            launchMultiple(maxNumberOfImages);
        } else {
            launchSingle();
        }
    }
}
