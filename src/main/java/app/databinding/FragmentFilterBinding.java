/*
 * Binds fragment_filter, whose root view is itself the RecyclerView, so bind needs no id lookup
 * and no missing-view check.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.elrelin.mirrorphotoeditor.R;

/**
 * Binding of fragment_filter: the layout is only the grid, filterList, which is also its root.
 */
public final class FragmentFilterBinding implements ViewBinding {
    @NonNull
    public final RecyclerView root;

    @NonNull
    public final RecyclerView filterList;

    public FragmentFilterBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView filterList) {
        this.root = rootView;
        this.filterList = filterList;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return root;
    }

    @NonNull
    public static FragmentFilterBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation; the caller attaches getRoot().
        return bind(inflater.inflate(R.layout.fragment_filter, null, false));
    }

    @NonNull
    public static FragmentFilterBinding bind(@NonNull View rootView) {
        // A root of any other type throws ClassCastException here, not the NullPointerException
        // the other bindings throw.
        RecyclerView filterList = (RecyclerView) rootView;
        // Both fields receive the same view, so root == filterList.
        return new FragmentFilterBinding(filterList, filterList);
    }
}
