package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/**
 * The base of the app's panels and tabs. A subclass either inflates its own view in onCreateView,
 * or returns a view binding from createBinding(); that binding is kept in binding and its root
 * becomes the fragment's view. setupViews runs once the view is created. Subclasses that need
 * none of this extend it raw.
 */
public abstract class BaseFragment<T extends ViewBinding> extends Fragment {
    public T binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = createBinding();
        if (binding == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view, savedInstanceState);
    }

    /**
     * The binding to inflate, or null when the subclass makes its view itself.
     */
    public T createBinding() {
        return null;
    }

    /**
     * Runs after the view is created.
     */
    public void setupViews(View view, Bundle savedInstanceState) {
    }
}
