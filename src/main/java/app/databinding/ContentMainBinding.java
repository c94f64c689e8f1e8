/*
 * Binds content_main and offers only bind, which ActivityMainBinding calls on the included
 * contentMain view. The toolbar is checked first, then the seven buttons in array order. The first
 * one missing aborts binding with a NullPointerException naming its id.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrelin.mirrorphotoeditor.R;

/**
 * Binding of content_main, the mirror home's content: the toolbar in its collapsing header and
 * one button per tool. The layout's root is mainContainer.
 */
public final class ContentMainBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout root;

    /**
     * Same object as root, because the layout's root view is the one reached through
     * mainContainer.
     */
    @NonNull
    public final CoordinatorLayout mainContainer;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final Button btnMirror;

    @NonNull
    public final Button btnBodyShape;

    @NonNull
    public final Button btnCollage;

    @NonNull
    public final Button btnFreeStyle;

    @NonNull
    public final Button btnFrames;

    @NonNull
    public final Button btnMyPhotos;

    @NonNull
    public final Button btnMoreApps;

    public ContentMainBinding(
            @NonNull CoordinatorLayout rootView,
            @NonNull Toolbar toolbar,
            @NonNull Button btnMirror,
            @NonNull Button btnBodyShape,
            @NonNull Button btnCollage,
            @NonNull Button btnFreeStyle,
            @NonNull Button btnFrames,
            @NonNull Button btnMyPhotos,
            @NonNull Button btnMoreApps
    ) {
        this.root = rootView;
        this.mainContainer = rootView;
        this.toolbar = toolbar;
        this.btnMirror = btnMirror;
        this.btnBodyShape = btnBodyShape;
        this.btnCollage = btnCollage;
        this.btnFreeStyle = btnFreeStyle;
        this.btnFrames = btnFrames;
        this.btnMyPhotos = btnMyPhotos;
        this.btnMoreApps = btnMoreApps;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return root;
    }

    @NonNull
    public static ContentMainBinding bind(@NonNull View rootView) {
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbar == null) {
            throw missingView(rootView, R.id.toolbar);
        }
        // The order here must match the constructor's button parameters, since buttons[i] is
        // passed by position below.
        int[] ids = {R.id.btnMirror, R.id.btnBodyShape, R.id.btnCollage, R.id.btnFreeStyle,
                R.id.btnFrames, R.id.btnMyPhotos, R.id.btnMoreApps};
        Button[] buttons = new Button[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Stops at the first null. If btnFrames (index 4) is missing, btnMyPhotos and
            // btnMoreApps are never looked up.
            buttons[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (buttons[i] == null) {
                throw missingView(rootView, ids[i]);
            }
        }
        // Every slot is non-null here, because the loop throws on any missing button.
        return new ContentMainBinding((CoordinatorLayout) rootView, toolbar, buttons[0], buttons[1],
                buttons[2], buttons[3], buttons[4], buttons[5], buttons[6]);
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw missingView(...) and
     * the compiler sees that the branch ends.
     */
    private static NullPointerException missingView(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
