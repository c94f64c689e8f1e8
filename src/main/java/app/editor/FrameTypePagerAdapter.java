package app.editor;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.t_2;

import com.solvenor.catcamera.frame.FrameListFragment;
import com.solvenor.catcamera.frame.models.FrameType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame type will be viewed through frame list fragment which is a instance of
 * {@link FrameListFragment}
 */
public class FrameTypePagerAdapter extends t_2 {

    public List<FrameType> frameTypes = new ArrayList<>();
    /**
     * Keyed by position; an entry is added in j and removed in b, so only positions between those
     * two calls are held.
     */
    public SparseArray<Fragment> fragments = new SparseArray<>();
    public int displayMode;

    public FrameTypePagerAdapter(FragmentManager manager, int displayMode) {
        super(manager, 1);
        this.displayMode = displayMode;
    }

    @Override
    public Fragment v(int position) {
        // getList must return an ArrayList, or this cast throws ClassCastException. Each call
        // builds a new fragment with the same displayMode.
        return FrameListFragment.newInstance((ArrayList)
                frameTypes.get(position).getList(), displayMode);
    }

    @Override
    public int e() {
        return frameTypes.size();
    }

    @Override
    @Nullable
    public CharSequence g(int position) {
        return frameTypes.get(position).getName();
    }


    /**
     * Instantiate the view pager's item then keeping the reference to the
     * instantiated item.
     *
     * @param container a container hold the page
     * @param position the page's position
     * @return the instantiated item
     */
    @Override
    @NonNull
    public Object j(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.j(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.b(container, position, object);
    }

    /**
     * Returns the live map rather than a copy, so it changes with later j and b calls.
     */
    public SparseArray<Fragment> getFragments() {
        return fragments;
    }

    public void setFrameTypes(List<FrameType> frameTypes) {
        this.frameTypes.clear();
        // Copies the given list, so later changes to the caller's list are not seen.
        this.frameTypes.addAll(frameTypes);
        l();
    }
}
