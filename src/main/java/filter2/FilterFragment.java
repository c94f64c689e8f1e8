/*
 * Shows a five-column grid of filter previews. setupRecycler decodes a sample image and starts a
 * background thread that renders it through each preset configuration with the native library,
 * appends filters stored as JSON in preferences marked as pro, selects the first entry and hands
 * the list to the adapter on the UI thread. Selection marks exactly one filter chosen and
 * refreshes the old and new rows; the hosting context receives clicks if it implements the
 * listener.
 */
package filter2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.elrelin.mirrorphotoeditor.R;
import com.elrelin.mirrorphotoeditor.model.Filter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.data2.AppPreferences;
import app.databinding.FragmentFilterBinding;

import app.data2.FilterPresets;

import java.util.ArrayList;
import java.util.List;

import org.wysaid.nativePort.CGENativeLibrary;

import app.base.BaseFragment;

public class FilterFragment extends BaseFragment<FragmentFilterBinding> {

    public List<Filter> filterList;
    public FilterAdapter adapter;
    public int selectedIndex = 0;
    public OnFilterClickListener filterListener;
    public Bitmap sampleBitmap;

    public FilterFragment() {
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    /**
     * Named subclass so Gson can read the generic List<Filter> element type at runtime.
     */
    public class FilterListType extends  TypeToken<List<Filter>>{

    }

    private List<Filter> createFilterList() {
        List<Filter> list = new ArrayList<>();
        try {
            for(int i = 0; i < FilterPresets.configs.length; i++){
                Filter filter = new Filter(FilterPresets.names[i] ,FilterPresets.configs[i], false);
                filter.setBitmap(applyEffect(filter.getConfig()));
                list.add(filter);
            }
        }catch (OutOfMemoryError err){
            err.printStackTrace();
        }
        return list;
    }

    public final void loadFilters(){
        filterList = new ArrayList<>(createFilterList());
        if(AppPreferences.hasFilterJson()){
            List<Filter> topFilters = (new Gson()).fromJson(AppPreferences.getFilterJson(), new FilterListType().getType());
            for(Filter f: topFilters){
                // Stored filters are always shown as pro and start unselected, whatever the JSON
                // says.
                f.setPro(true);
                f.setChoose(false);
            }
            filterList.addAll(topFilters);
        }

        Activity activity = getActivity();
        // If the fragment is detached by the time loading ends, the list is built but never shown.
        if(activity == null){
            return;
        }
        if(filterList.size() > 0){
            filterList.get(0).setChoose(true);
        }
        activity.runOnUiThread(()-> updateAdapter());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof OnFilterClickListener){
            filterListener = (OnFilterClickListener)context;
        }
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        setupRecycler();
    }

    public void selectFilter(int position){
        for(int i = 0; i < filterList.size(); i++){
            filterList.get(i).setChoose(i == position);
        }
        adapter.notifyItemChanged(position);
        // Refreshing the previous index as well clears its highlight; with equal indices the row
        // is just notified twice.
        adapter.notifyItemChanged(selectedIndex);
        selectedIndex = position;
    }

    public final Bitmap applyEffect(String config) {
        return CGENativeLibrary.filterImage_MultipleEffects(sampleBitmap, config, 1.0f);
    }

    @Override
    public FragmentFilterBinding createBinding() {
        return FragmentFilterBinding.inflate(getLayoutInflater());
    }

    public final void setupRecycler(){
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),5);
        adapter = new FilterAdapter(filterListener,true);
        binding.filterList.setAdapter(adapter);
        binding.filterList.setLayoutManager(layoutManager);
        // Must be decoded before the loading thread starts, since applyEffect reads it.
        sampleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.filter_sample);
        new Thread(()-> loadFilters()).start();
    }

    public final void updateAdapter(){
        // Skips the update if the fragment was removed while filters loaded.
        if(isAdded()){
            adapter.replaceFilters(filterList);
        }
    }
}
