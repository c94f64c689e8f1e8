/*
 * Shows a horizontal strip of filter thumbnails with a strength slider, and passes taps and slider
 * moves to the host activity when it implements FilterListener. Once the view exists, an AsyncTask
 * builds the preset filters from FilterPresets and appends pro filters parsed from stored JSON. It
 * then has the host render one thumbnail per filter on the background thread and hands the
 * finished list to the adapter on the UI thread. The host is captured in onAttach and stays null
 * if the activity does not implement the interface, so every call to it is guarded.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.adapter.filters.FilterSelectListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.data2.FilterPresets;

import app.data2.AppPreferences;

public class FilterFragment extends BaseFragment implements FilterSelectListener {

    /**
     * Host callbacks, set in onAttach only when the attached context implements FilterListener;
     * otherwise null.
     */
    public FilterListener listener;

    public RecyclerView filterList;
    public ProgressBar progressBar;
    public SeekBar seekBar;

    public FilterAdapter filterAdapter;

    /**
     * Forwards every slider change to the host, whether the user moved it or setProgress did (see
     * onFilterClick).
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public interface FilterListener {
        void onFilterSelected(FilterItem filter, int pos);

        void onProgress(int progress);

        List<Bitmap> renderBitmaps(List<FilterItem> filterItems);

        Bitmap loadBitmap(String name);
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FilterListener) {
            listener = (FilterListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before any view exists so the load task can fill it; this
        // fragment receives its item taps.
        filterAdapter = new FilterAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        filterList.setAdapter(filterAdapter);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Kept hidden but still taking space until the load task's onPreExecute shows it;
        // setLoading later switches between VISIBLE and GONE.
        progressBar.setVisibility(View.INVISIBLE);
        startLoading();
    }

    private void bindViews(@NonNull View root) {
        seekBar = root.findViewById(R.id.filter_seekbar);
        filterList = root.findViewById(R.id.filter_list);
        progressBar = root.findViewById(R.id.pb_apply_filter);
    }

    public final void startLoading() {
        // The listener is captured here, so a load started before onAttach finds a host runs
        // without thumbnails.
        new FilterLoadTask(listener, this).execute();
    }

    /**
     * Weak references let the host and fragment be collected while the background work is still
     * running.
     */
    public class FilterLoadTask extends AsyncTask<String, Integer, List<FilterItem>> {
        public WeakReference<FilterListener> listenerRef;
        public WeakReference<FilterFragment> fragmentRef;

        public FilterLoadTask(FilterListener listener, FilterFragment fragment) {
            this.listenerRef = new WeakReference<>(listener);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<FilterItem> doInBackground(String... params) {
            // Presets come first, so their indexes match FilterPresets; pro filters follow. With
            // 10 presets and 3 stored filters, indexes 0–9 are presets and 10–12 are pro.
            List<FilterItem> filterItems = new ArrayList<>(buildFilterItems());
            if (AppPreferences.hasFilterJson()) {
                // Filters from the stored JSON are marked as pro
                Gson gson = new Gson();
                List<FilterItem> proFilters = gson.fromJson(AppPreferences.getFilterJson(), new TypeToken<List<FilterItem>>() {
                }.getType());
                for (FilterItem item : proFilters) {
                    item.setPro(true);
                }
                filterItems.addAll(proFilters);
            }
            // Without a host listener nothing renders them, and the items keep no bitmap.
            FilterListener host = listenerRef.get();
            if (host == null) {
                return filterItems;
            }
            // Runs on the background thread. Bitmaps are matched to filters by index, so the host
            // must return at least one bitmap per item, in the same order.
            List<Bitmap> result = host.renderBitmaps(filterItems);
            for (int i = 0; i < filterItems.size(); i++) {
                filterItems.get(i).setBitmap(result.get(i));
            }
            return filterItems;
        }

        @Override
        public void onPostExecute(List<FilterItem> filterItems) {
            super.onPostExecute(filterItems);
            // updateFilters and setLoading both check isAdded, so a result that arrives after the
            // fragment is removed changes no views.
            fragmentRef.get().updateFilters(filterItems);
            fragmentRef.get().setLoading(false);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().setLoading(true);
        }
    }

    @Override
    public void onFilterClick(FilterAdapter filterAdapter, FilterItem filterItem, int pos, View v) {
        if (listener != null) {
            listener.onFilterSelected(filterItem, pos);
        }
        // A new filter starts at full strength. Because the slider listener is attached, the host
        // also gets onProgress with the maximum when the value changes.
        seekBar.setProgress(seekBar.getMax());
    }

    private List<FilterItem> buildFilterItems() {
        List<FilterItem> list = new ArrayList<>();
        // The loop is bounded by configs, so names needs at least as many entries as configs.
        for (int i = 0; i < FilterPresets.configs.length; i++) {
            list.add(new FilterItem(FilterPresets.names[i], FilterPresets.configs[i]));
        }
        return list;
    }

    public final void updateFilters(List<FilterItem> items) {
        if (!isAdded()) {
            return;
        }
        filterAdapter.setFilterItems(items);
    }

    public final void setLoading(boolean isLoading) {
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads one thumbnail by its bitmap name. It is ignored when the fragment is not added or
     * has no host listener.
     */
    public void updateFilterBitmap(int pos) {
        if (!isAdded() || listener == null) {
            return;
        }
        // pos must be a valid adapter index; the host loads the bitmap by the filter's bitmap
        // name.
        FilterItem filter = filterAdapter.getFilterItem(pos);
        Bitmap bitmap = listener.loadBitmap(filter.getNameBitmap());
        filterAdapter.setFilterBitmap(pos, bitmap);
    }

    /**
     * Marks the filter at pos as the chosen one, as after its download.
     */
    public void setSelectedPosition(int pos) {
        filterAdapter.setSelectedPosition(pos);
    }

}
