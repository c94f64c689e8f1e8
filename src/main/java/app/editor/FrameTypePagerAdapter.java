package app.editor;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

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
public class FrameTypePagerAdapter extends FragmentStatePagerAdapter {

    public List<FrameType> frameTypes = new ArrayList<>();
    /**
     * Keyed by position; an entry is added in instantiateItem and removed in destroyItem, so only
     * positions between those two calls are held.
     */
    public SparseArray<Fragment> fragments = new SparseArray<>();
    public int spanCount;

    public FrameTypePagerAdapter(FragmentManager manager, int spanCount) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.spanCount = spanCount;
    }

    @Override
    public Fragment getItem(int position) {
        // getList must return an ArrayList, or this cast throws ClassCastException. Each call
        // builds a new fragment with the same spanCount.
        return FrameListFragment.newInstance((ArrayList)
                frameTypes.get(position).getList(), spanCount);
    }

    @Override
    public int getCount() {
        return frameTypes.size();
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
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
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns the live map rather than a copy, so it changes with later instantiateItem and
     * destroyItem calls.
     */
    public SparseArray<Fragment> getFragments() {
        return fragments;
    }

    public void setFrameTypes(List<FrameType> frameTypes) {
        this.frameTypes.clear();
        // Copies the given list, so later changes to the caller's list are not seen.
        this.frameTypes.addAll(frameTypes);
        notifyDataSetChanged();
    }
}
