/*
 * Binds fragment_mirror, whose single view, a RecyclerView, is both the root and mirrorList, so
 * bind only casts and never searches by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.elrelin.mirrorphotoeditor.R;

/**
 * Binding of fragment_mirror: the layout is only the grid, mirrorList, which is also its root.
 */
public final class FragmentMirrorBinding implements ViewBinding {
    @NonNull
    public final RecyclerView root;

    @NonNull
    public final RecyclerView mirrorList;

    public FragmentMirrorBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView mirrorList) {
        this.root = rootView;
        this.mirrorList = mirrorList;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return root;
    }

    @NonNull
    public static FragmentMirrorBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach: getRoot() comes back detached.
        return bind(inflater.inflate(R.layout.fragment_mirror, null, false));
    }

    @NonNull
    public static FragmentMirrorBinding bind(@NonNull View rootView) {
        // A root that is not a RecyclerView fails here with ClassCastException.
        RecyclerView mirrorList = (RecyclerView) rootView;
        // The one view fills both fields, so root == mirrorList.
        return new FragmentMirrorBinding(mirrorList, mirrorList);
    }
}
