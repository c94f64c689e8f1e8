/*
 * Binds item_mirror, checking the thumbnail MirrorView first and then the name TextView. inflate
 * takes an optional parent and binds the result whether or not it is attached.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrelin.mirrorphotoeditor.R;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.MirrorView;

/**
 * Binding of item_mirror: one cell of the mirror layout grid, a thumbnail MirrorView over the
 * layout's name.
 */
public final class ItemMirrorBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    /**
     * A full MirrorView, the same view type as the one in ActivityMirrorBinding.
     */
    @NonNull
    public final MirrorView mirrorThumbnail;

    @NonNull
    public final TextView mirrorName;

    public ItemMirrorBinding(
            @NonNull LinearLayout rootView,
            @NonNull MirrorView mirrorThumbnail,
            @NonNull TextView mirrorName
    ) {
        this.root = rootView;
        this.mirrorThumbnail = mirrorThumbnail;
        this.mirrorName = mirrorName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ItemMirrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies LayoutParams for the root. Attaching happens separately below only when
        // asked, and asking needs a non-null parent.
        View root = inflater.inflate(R.layout.item_mirror, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMirrorBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so the error below names the first missing one.
        int id = R.id.mirrorThumbnail;
        // Looked up first, so when both children are missing the message names mirrorThumbnail.
        MirrorView mirrorThumbnail = ViewBindings.findChildViewById(rootView, id);
        if (mirrorThumbnail != null) {
            id = R.id.mirrorName;
            TextView mirrorName = ViewBindings.findChildViewById(rootView, id);
            if (mirrorName != null) {
                // The cast throws ClassCastException if item_mirror's root is not a LinearLayout.
                return new ItemMirrorBinding((LinearLayout) rootView, mirrorThumbnail, mirrorName);
            }
        }

        // id is R.id.mirrorThumbnail or R.id.mirrorName, whichever lookup returned null first.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
