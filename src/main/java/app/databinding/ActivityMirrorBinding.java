/*
 * Wraps an inflated activity_mirror view tree and exposes its named children as final fields.
 * inflate builds the tree with no parent and passes it to bind. bind looks up each child by id in
 * a fixed order and builds the binding only when all six are found; otherwise it throws, naming
 * the first id that is missing. Every field is set once in the constructor, so a binding stays
 * tied to the one tree it was built from.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.elrelin.mirrorphotoeditor.R;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.MirrorView;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding of activity_mirror: the toolbar with its title, the mirror view with its progress
 * spinner, the tab pages and the tabs.
 */
public final class ActivityMirrorBinding implements ViewBinding {
    /**
     * Same object as the rootView passed to bind, cast to LinearLayout.
     */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final MirrorView mirrorView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final TabLayout tabLayout;

    /**
     * Does no lookups or checks of its own. bind is the path that ensures all six children were
     * found before this runs.
     */
    public ActivityMirrorBinding(
            @NonNull LinearLayout rootView,
            @NonNull Toolbar toolbar,
            @NonNull TextView titleText,
            @NonNull MirrorView mirrorView,
            @NonNull ProgressBar progressBar,
            @NonNull ViewPager viewPager,
            @NonNull TabLayout tabLayout
    ) {
        this.root = rootView;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.mirrorView = mirrorView;
        this.progressBar = progressBar;
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityMirrorBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes are not turned into LayoutParams. With
        // false, the tree stays detached, so the caller attaches getRoot() itself.
        return bind(inflater.inflate(R.layout.activity_mirror, null, false));
    }

    @NonNull
    public static ActivityMirrorBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so the error below names the first missing one.
        int id = R.id.toolbar;
        // findChildViewById searches rootView's descendants and yields null when the id is absent,
        // and each null ends the nesting below.
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar != null) {
            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = R.id.mirrorView;
                MirrorView mirrorView = ViewBindings.findChildViewById(rootView, id);
                if (mirrorView != null) {
                    id = R.id.progressBar;
                    ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                    if (progressBar != null) {
                        id = R.id.viewPager;
                        ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
                        if (viewPager != null) {
                            id = R.id.tabLayout;
                            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
                            if (tabLayout != null) {
                                // Reached only when every lookup succeeded. The cast throws
                                // ClassCastException if the layout's root is not a LinearLayout.
                                return new ActivityMirrorBinding(
                                        (LinearLayout) rootView,
                                        toolbar,
                                        titleText,
                                        mirrorView,
                                        progressBar,
                                        viewPager,
                                        tabLayout
                                );
                            }
                        }
                    }
                }
            }
        }

        // id is the last id assigned before a null. For example, if mirrorView is missing, id is
        // R.id.mirrorView, and progressBar, viewPager and tabLayout are never looked up.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
