package editor;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.FrameListFragment;
import com.solvenor.catcamera.frame.models.FrameType;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.data2.AppPreferences;
import app.editor.FrameTypePagerAdapter;

/**
 * The frame catalogue: one tab per frame category, each a grid of its frames
 * ({@link FrameListFragment}). A tapped frame goes to the host activity. Mode 0 fills the frames
 * screen; mode 1 is the smaller list in the frame editor's panel, with more columns.
 */
public class ContentFragment extends BaseFragment {
    public static final String ARG_MODE = "mode";
    public static final int MODE_SCREEN = 0;
    public static final int MODE_PANEL = 1;

    public int mode;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public FrameTypePagerAdapter adapter;

    public static ContentFragment newInstance(int mode) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt(ARG_MODE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        // The adapter hands this number to each FrameListFragment as its column count.
        adapter = new FrameTypePagerAdapter(getChildFragmentManager(), mode == MODE_PANEL ? 5 : 3);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        adapter.setFrameTypes(loadFrameTypes());
        return view;
    }

    /** The categories of the stored frame catalogue. */
    public static List<FrameType> loadFrameTypes() {
        List<FrameType> types = null;
        if (AppPreferences.hasFrameJson()) {
            types = new Gson().fromJson(AppPreferences.getFrameJson(),
                    new TypeToken<List<FrameType>>() {
                    }.getType());
        }
        return types != null ? types : new ArrayList<>();
    }

    /**
     * Redraws the frame lists' selected items (a frame has been downloaded, for example).
     */
    public void refreshFrameLists() {
        if (adapter == null) {
            return;
        }
        SparseArray<Fragment> fragments = adapter.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.valueAt(i);
            if (fragment instanceof FrameListFragment && fragment.getView() != null) {
                ((FrameListFragment) fragment).refreshAdapter();
            }
        }
    }
}
