/*
 * Wraps a layout whose root view is itself a CropImageView and exposes that one view twice, as
 * root and as cropImageView, so either field reaches the same object. Both inflate overloads end
 * in bind, which casts the root view; if the layout root were any other type, the cast would throw
 * ClassCastException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.canhub.cropper.CropImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvenor.catcamera.R;

public final class CropImageBinding implements ViewBinding {
    @NonNull
    public final CropImageView root;

    @NonNull
    public final CropImageView cropImageView;

    public CropImageBinding(
            @NonNull CropImageView rootView,
            @NonNull CropImageView cropImageView
    ) {
        this.root = rootView;
        this.cropImageView = cropImageView;
    }

    @Override
    @NonNull
    public CropImageView getRoot() {
        return root;
    }

    @NonNull
    public static CropImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CropImageBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflating with attach set to false returns the layout root rather than parent, and bind
        // needs that root.
        View root = inflater.inflate(R.layout.crop_image, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CropImageBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        CropImageView cropImageView = (CropImageView) rootView;

        return new CropImageBinding(cropImageView, cropImageView);
    }
}
