/*
 * Binds the crop_view layout to its three children: a CropOverlayView, a ProgressBar and an
 * ImageView. inflate merges the layout's views straight into the caller's parent and then binds
 * with parent as the root, so root is that container, not a view created by the layout. bind looks
 * the children up by ID in a fixed order and stops at the first one that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.canhub.cropper.CropOverlayView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenor.catcamera.R;

public final class CropViewBinding implements ViewBinding {
    @NonNull
    public final View root;

    @NonNull
    public final CropOverlayView overlay;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ImageView imageView;

    public CropViewBinding(
            @NonNull View rootView,
            @NonNull CropOverlayView overlay,
            @NonNull ProgressBar progressBar,
            @NonNull ImageView imageView
    ) {
        this.root = rootView;
        this.overlay = overlay;
        this.progressBar = progressBar;
        this.imageView = imageView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static CropViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // The two-argument inflate attaches to parent, so the inflated views become children of
        // parent, which is why parent is the view searched next.
        inflater.inflate(R.layout.crop_view, parent);
        return bind(parent);
    }

    @NonNull
    public static CropViewBinding bind(@NonNull View rootView) {
        int id = R.id.overlay_view;
        CropOverlayView overlay = ViewBindings.findChildViewById(rootView, id);
        if (overlay != null) {
            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar != null) {
                id = R.id.image_view;
                ImageView imageView = ViewBindings.findChildViewById(rootView, id);
                if (imageView != null) {
                    return new CropViewBinding(
                            rootView,
                            overlay,
                            progressBar,
                            imageView
                    );
                }
            }
        }

        // id still holds the ID of the lookup that failed, so the message names that view. For
        // example, if the overlay is found but the progress bar is not, the message names
        // progress_bar.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
