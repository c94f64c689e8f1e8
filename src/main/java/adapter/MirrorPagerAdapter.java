package adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elrelin.mirrorphotoeditor.ui.mirror.MirrorFragment;

import filter2.FilterFragment;
import frame.FrameFragment;

/**
 * The three tabs of the mirror screen: 0 mirror layouts, 1 frames, 2 filters. It keeps the frame
 * and filter pages it puts in the pager (also when the pager restores them), so that the screen
 * can move their highlight.
 */
public class MirrorPagerAdapter extends FragmentPagerAdapter {
    private FrameFragment frameFragment;
    private FilterFragment filterFragment;

    public MirrorPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return MirrorFragment.newInstance();
        } else if (position == 1) {
            return FrameFragment.newInstance();
        }
        return FilterFragment.newInstance();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof FrameFragment) {
            frameFragment = (FrameFragment) fragment;
        } else if (fragment instanceof FilterFragment) {
            filterFragment = (FilterFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    public void selectFrame(int position) {
        if (frameFragment != null) {
            frameFragment.selectFrame(position);
        }
    }

    public void selectFilter(int position) {
        if (filterFragment != null) {
            filterFragment.selectFilter(position);
        }
    }
}
