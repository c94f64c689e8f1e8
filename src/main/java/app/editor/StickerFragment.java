/*
 * Lets the user pick a sticker from a horizontal row of category tabs and a five-column grid
 * showing the chosen category's icons. onCreateView binds both lists and creates their adapters
 * with this fragment as the click listener. It then starts a background thread that builds the
 * categories: two face categories built from assets, followed by categories stored as JSON in
 * preferences. The thread posts the result back to the UI thread. Picking an icon hides the grid
 * and reports the icon to the host; picking a category refills the grid and shows it again.
 */
package app.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data2.AppPreferences;
import app.data2.AssetLoader;

import com.solvenor.catcamera.adapter.sticker.StickerCategoryAdapter;
import com.solvenor.catcamera.adapter.sticker.StickerIconAdapter;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * This class define a Sticker fragment enabling user picking a sticker for their image.
 */
public class StickerFragment extends BaseFragment
        implements StickerIconAdapter.StickerIconListener, StickerCategoryAdapter.StickerCategoryListener {

    public RecyclerView stickerRecycler;
    public RecyclerView categoryRecycler;
    public StickerCategoryAdapter categoryAdapter;
    public StickerIconAdapter stickerAdapter;
    public StickerSelectionListener listener;

    private void setupRecyclers() {
        categoryAdapter = new StickerCategoryAdapter(getContext());
        categoryAdapter.setListener(this);
        stickerAdapter = new StickerIconAdapter(getContext());
        stickerAdapter.setListener(this);

        stickerRecycler.setAdapter(stickerAdapter);
        stickerRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));

        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    private void bindViews(View view) {
        stickerRecycler = view.findViewById(R.id.recycler_sticker);
        categoryRecycler = view.findViewById(R.id.recycler_sticker_category);
    }

    public static StickerFragment newInstance() {
        return new StickerFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Picks reach the host only when it implements StickerSelectionListener; with any other
        // host they are ignored.
        if (context instanceof StickerSelectionListener) {
            listener = (StickerSelectionListener) getContext();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_style_sticker, container, false);
        bindViews(view);
        // The adapters must exist before loading starts, because onStickersLoaded fills them.
        setupRecyclers();
        startLoading();
        return view;
    }


    @Override
    public void onIconClick(int position) {
        // The grid stays hidden until a category is tapped, which makes it visible again.
        stickerRecycler.setVisibility(View.GONE);
        if (listener != null) {
            listener.onStickerPicked(stickerAdapter.getItem(position));
        }
    }

    @Override
    public void onCategoryClick(int position) {
        StickerCategory category = categoryAdapter.getItem(position);
        stickerAdapter.setIcons(category.getList());
        if (stickerRecycler.getVisibility() == View.GONE) {
            stickerRecycler.setVisibility(View.VISIBLE);
        }
    }

    public final void onStickersLoaded(List<StickerCategory> categories) {
        // isAdded drops results that arrive after the fragment has been detached. The grid opens
        // on the first category, so the list must hold at least one entry; get(0) throws on an
        // empty list.
        if (isAdded()) {
            categoryAdapter.setCategories(categories);
            StickerCategory initialCategory = categories.get(0);
            stickerAdapter.setIcons(initialCategory.getList());
        }
    }


    // Runs on a worker thread; results are handed back on the UI thread
    public final void loadStickers() {
        // With no stored sticker JSON, nothing is loaded and onStickersLoaded is never called, so
        // both lists stay empty.
        if (AppPreferences.hasStickerJson()) {
            Context context = getContext();
            // context and activity become null if the fragment is detached while the thread runs;
            // loading then stops without posting anything.
            if (context == null) return;
            Gson gson = new Gson();
            List<StickerCategory> stickerCategories = new ArrayList<>();
            // Tabs are ordered cat face, dog face, then the stored categories. A face category is
            // left out when the loader returns null. Example: two face categories and three stored
            // ones give five tabs, and the grid first shows the cat face icons.
            StickerCategory catFaceCategory = AssetLoader.createCatFaceCategory(context);
            if (catFaceCategory != null) stickerCategories.add(catFaceCategory);
            StickerCategory dogFaceCategory = AssetLoader.createDogFaceCategory(context);
            if (dogFaceCategory != null) stickerCategories.add(dogFaceCategory);
            // The TypeToken subclass keeps the generic type List<StickerCategory>, so Gson builds
            // StickerCategory objects rather than plain maps.
            List<StickerCategory> storedCategories = gson.fromJson(
                    AppPreferences.getStickerJson(),
                    new StickerListType().getType()
            );
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            TypedArray typedArray = activity.getResources()
                    .obtainTypedArray(R.array.sticker_category_icons);
            // Stored category i takes the drawable at index i of sticker_category_icons, or the
            // default category icon where that entry is not a resource.
            for (int i = 0; i < storedCategories.size(); i++) {
                int defaultValue = R.drawable.ic_sticker_category_default;
                int resId = typedArray.getResourceId(i, defaultValue);
                Drawable drawable = ContextCompat.getDrawable(context, resId);
                storedCategories.get(i).setDrawable(drawable);
            }
            // The TypedArray is recycled once every icon has been read and must not be used after
            // this.
            typedArray.recycle();
            stickerCategories.addAll(storedCategories);
            // The adapters are only touched on the UI thread, so the finished list is posted
            // there.
            activity.runOnUiThread(() -> onStickersLoaded(stickerCategories));
        }
    }

    public final void startLoading() {
        try {
            // Every call starts a new thread, so each time the view is created a fresh load
            // begins.
            new Thread(this::loadStickers).start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private class StickerListType extends TypeToken<List<StickerCategory>> {
    }


    public interface StickerSelectionListener {

        void onStickerPicked(StickerIcon stickerIcon);
    }
}
