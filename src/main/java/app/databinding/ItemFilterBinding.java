/*
 * Binds item_filter, one grid cell. inflate builds the tree with the given parent's layout params,
 * adds it to that parent only when asked, and binds it either way. bind checks five children in a
 * fixed order and names the first missing one in its exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrelin.mirrorphotoeditor.R;

/**
 * Binding of item_filter: one cell of the filter (and frame) grid. contentLayout carries the
 * selection background; over the preview image sit the pro label and the download badge; the
 * name is below.
 */
public final class ItemFilterBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ImageView filterImage;

    @NonNull
    public final TextView proLabel;

    @NonNull
    public final ImageView downloadImage;

    @NonNull
    public final TextView filterName;

    public ItemFilterBinding(
            @NonNull FrameLayout rootView,
            @NonNull LinearLayout contentLayout,
            @NonNull ImageView filterImage,
            @NonNull TextView proLabel,
            @NonNull ImageView downloadImage,
            @NonNull TextView filterName
    ) {
        this.root = rootView;
        this.contentLayout = contentLayout;
        this.filterImage = filterImage;
        this.proLabel = proLabel;
        this.downloadImage = downloadImage;
        this.filterName = filterName;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets its LayoutParams type apply to the root. Passing false defers
        // attaching, so the choice is made explicitly below.
        View root = inflater.inflate(R.layout.item_filter, parent, false);
        // A value of true needs a non-null parent, since addView is then called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView. Its lookups search only rootView's own subtree, so
        // attaching does not change what is found.
        return bind(root);
    }

    @NonNull
    public static ItemFilterBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so the error below names the first missing one.
        int id = R.id.contentLayout;
        // Looked up first, so a cell missing both contentLayout and filterImage reports
        // contentLayout.
        LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
        if (contentLayout != null) {
            id = R.id.filterImage;
            ImageView filterImage = ViewBindings.findChildViewById(rootView, id);
            if (filterImage != null) {
                id = R.id.proLabel;
                TextView proLabel = ViewBindings.findChildViewById(rootView, id);
                if (proLabel != null) {
                    id = R.id.downloadImage;
                    ImageView downloadImage = ViewBindings.findChildViewById(rootView, id);
                    if (downloadImage != null) {
                        id = R.id.filterName;
                        TextView filterName = ViewBindings.findChildViewById(rootView, id);
                        if (filterName != null) {
                            // The cast assumes item_filter's root is a FrameLayout, matching the
                            // root field's type.
                            return new ItemFilterBinding(
                                    (FrameLayout) rootView,
                                    contentLayout,
                                    filterImage,
                                    proLabel,
                                    downloadImage,
                                    filterName
                            );
                        }
                    }
                }
            }
        }

        // For example, if proLabel is missing, id is R.id.proLabel here, and downloadImage and
        // filterName were never searched.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
