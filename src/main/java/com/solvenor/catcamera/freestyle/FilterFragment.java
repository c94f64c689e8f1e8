/*
 * Shows a horizontal list of filter previews and a strength slider for the hosting activity.
 * setupList decodes a bundled drawable and starts a worker thread. That thread renders the
 * drawable through each preset with the CGE native library, appends extra filters from stored JSON
 * marked as pro, and posts the result back to the UI thread for FilterAdapter. When a drag ends,
 * the slider reports a strength from 0 to 2 through FilterStrengthListener. A selection reaches
 * the host through the FilterSelectListener handed to the adapter.
 */
package com.solvenor.catcamera.freestyle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.util.ArrayList;
import java.util.List;

import org.wysaid.nativePort.CGENativeLibrary;

import app.data2.AppPreferences;

import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.adapter.filters.FilterSelectListener;

import app.base.BaseFragment;
import app.data2.FilterPresets;

public class FilterFragment extends BaseFragment {

    /**
     * Full strength: seek bar progress 100 out of 200, and the strength every preview is rendered
     * with.
     */
    public static final float DEFAULT_STRENGTH = 1f;

    public interface FilterStrengthListener {
        void onStrengthChanged(float strength);
    }

    public RecyclerView filterList;
    public SeekBar seekBar;

    public ProgressBar progressBar;

    public FilterSelectListener filterListener;
    public FilterStrengthListener strengthListener;

    public FilterAdapter adapter;

    /**
     * Written on the UI thread in setupList before the worker starts, so the worker's reads see
     * it.
     */
    public Bitmap sourceBitmap;
    public CGENativeLibrary.LoadImageCallback imageCallback;

    public float strength = DEFAULT_STRENGTH;

    private Bitmap applyFilter(String filterConfig) throws OutOfMemoryError {
        // Always renders at DEFAULT_STRENGTH, so the previews ignore the slider value held in
        // strength.
        return CGENativeLibrary.filterImage_MultipleEffects(sourceBitmap, filterConfig, DEFAULT_STRENGTH);
    }


    public void setImageCallback(CGENativeLibrary.LoadImageCallback callback) {
        imageCallback = callback;
        // Hands the callback to the native library's static setter, with null as its second
        // argument.
        CGENativeLibrary.setLoadImageCallback(imageCallback, null);
    }

    private List<FilterItem> buildFilterItems() {
        List<FilterItem> items = new ArrayList<>();
        try {
            // Runs on the worker thread started in setupList. names must be at least as
            // long as configs.
            for (int i = 0; i < FilterPresets.configs.length; i++) {
                FilterItem filterItem = new FilterItem(FilterPresets.names[i], FilterPresets.configs[i]);
                Bitmap bitmap = applyFilter(filterItem.getConfig());
                filterItem.setBitmap(bitmap);
                items.add(filterItem);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return items;
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // onAttach runs before onCreateView, so filterListener is already set here if the host
        // implements it.
        adapter = new FilterAdapter(filterListener, true);
        filterList.setAdapter(adapter);
        filterList.setLayoutManager(layoutManager);
        sourceBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_catt);

        progressBar.setVisibility(View.VISIBLE);
        // Rendering every preset is slow, so it runs off the UI thread while the progress bar
        // shows; showFilters hides the bar.
        new Thread(this::loadFilters).start();

    }

    private void bindViews(View view) {
        filterList = view.findViewById(R.id.cards_list);
        seekBar = view.findViewById(R.id.seek_bar);
        progressBar = view.findViewById(R.id.progressBar2);
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilterSelectListener) {
            filterListener = (FilterSelectListener) context;
        }
        if (context instanceof FilterStrengthListener) {
            strengthListener = (FilterStrengthListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_free_style_filter, container, false);
        bindViews(v);
        seekBar.setMax(200);
        // Maps strength onto the slider: 1f gives progress 100, halfway along the 200 range.
        seekBar.setProgress((int) (strength * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Read only when a drag ends, so one drag gives one callback; progress 150 becomes
                // strength 1.5.
                strength = seekBar.getProgress() / 100f;
                if (strengthListener != null) {
                    strengthListener.onStrengthChanged(strength);
                }
            }
        });
        setupList();
        return v;
    }

    public final void showFilters(List<FilterItem> items) {
        // The fragment may have been detached between the post and its run on the UI thread; the
        // result is then dropped.
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        adapter.setItems(items);
    }

    public final void loadFilters() {
        List<FilterItem> items = new ArrayList<>(buildFilterItems());
        if (AppPreferences.hasFilterJson()) {
            // Parsed with FilterListTypeToken so that Gson builds FilterItem elements. These come
            // after every preset, so their positions start at the preset count.
            List<FilterItem> moreFilters = new Gson().fromJson(AppPreferences.getFilterJson(), new FilterListTypeToken().getType());
            for (FilterItem filterItem : moreFilters) {
                filterItem.setPro(true);
            }
            items.addAll(moreFilters);
        }

        Activity activity = getActivity();
        // Without an activity there is no UI thread to post to, so the built list is discarded.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> showFilters(items));

    }

    public void notifyFilterChanged(int index) {
        // index is an adapter position: presets first, then pro filters.
        if (!isAdded()) {
            return;
        }
        adapter.notifyItemChanged(index);
    }

    /**
     * Marks the filter at position as the chosen one, once its download has finished.
     */
    public void setSelectedFilter(int position) {
        if (!isAdded()) {
            return;
        }
        adapter.setSelectedPosition(position);
    }
}
