package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrelin.mirrorphotoeditor.R;
import com.google.android.material.navigation.NavigationView;

/**
 * Binding of activity_main_drawer, the mirror home: the drawer, its navigation view and the
 * included content (contentMain). The photo editor home reads activity_main by id, so the mirror
 * home's layout has a name of its own.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    public final DrawerLayout root;

    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final ContentMainBinding contentMain;

    @NonNull
    public final NavigationView navigationView;

    public ActivityMainBinding(
            @NonNull DrawerLayout rootView,
            @NonNull ContentMainBinding contentMain,
            @NonNull NavigationView navigationView
    ) {
        this.root = rootView;
        this.drawerLayout = rootView;
        this.contentMain = contentMain;
        this.navigationView = navigationView;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_main_drawer, null, false));
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so the error below names the first missing one.
        int id = R.id.contentMain;
        View contentMain = ViewBindings.findChildViewById(rootView, id);
        if (contentMain != null) {
            ContentMainBinding contentMainBinding = ContentMainBinding.bind(contentMain);
            id = R.id.navigationView;
            NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
            if (navigationView != null) {
                return new ActivityMainBinding((DrawerLayout) rootView, contentMainBinding, navigationView);
            }
        }

        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
