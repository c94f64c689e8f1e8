/*
 * Shows sticker categories in a horizontal list and the chosen category's icons in a five-column
 * grid, with an opacity panel holding a 0–255 slider. The mode from the arguments picks one of
 * three loaders, started on a background thread once the view exists. Each loader parses stored
 * JSON into categories, attaches an icon drawable to each category from a resource array, and
 * posts the list to the UI thread, where the first category's icons fill the grid. Icon taps and
 * slider moves go to the host's StickerListener. viewReady, hasPendingProgress and pendingProgress
 * let showProgress be called before the view exists; the request is replayed in onViewCreated.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import com.solvenor.catcamera.adapter.sticker.StickerCategoryAdapter;
import com.solvenor.catcamera.adapter.sticker.StickerIconAdapter;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;

import app.data2.AppPreferences;
import app.data2.AssetLoader;

public class StickerFragment extends BaseFragment implements StickerCategoryAdapter.StickerCategoryListener, StickerIconAdapter.StickerIconListener {

    public static final String STICKER_TYPE_KEY = "sticker_type";
    public static final int MODE_BUILTIN = 0;
    public static final int MODE_MAN = 1;
    public static final int MODE_WOMEN = 2;

    public RecyclerView categoryList;
    public RecyclerView stickerList;
    public SeekBar seekBar;
    public LinearLayout stickerPanel;

    public ConstraintLayout rootLayout;

    public StickerListener listener;

    public StickerCategoryAdapter categoryAdapter;
    public StickerIconAdapter stickerAdapter;

    /**
     * hasPendingProgress and pendingProgress hold a showProgress call made while no view existed;
     * onViewCreated applies it once.
     */
    public boolean hasPendingProgress = false;
    /**
     * True only between onViewCreated and onDestroyView; the methods that touch views check it
     * first.
     */
    public boolean viewReady = false;
    public int pendingProgress;

    /**
     * Stays MODE_BUILTIN when the fragment is created without arguments.
     */
    public int stickerType = MODE_BUILTIN;

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                listener.onOpacityChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public interface StickerListener {
        void onStickerSelected(StickerIcon stickerIcon);

        void onOpacityChanged(int alpha);
    }

    /**
     * The mode travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static StickerFragment newInstance(int stickerType) {
        Bundle arguments = new Bundle();
        arguments.putInt(STICKER_TYPE_KEY, stickerType);
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof StickerListener) {
            listener = (StickerListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stickerType = getArguments().getInt(STICKER_TYPE_KEY);
        }
        // The adapters outlive the view, so a recreated view reuses them; this fragment receives
        // both kinds of taps.
        categoryAdapter = new StickerCategoryAdapter(getContext());
        stickerAdapter = new StickerIconAdapter(getContext());
        categoryAdapter.notifyDataSetChanged();
        categoryAdapter.setListener(this);
        stickerAdapter.setListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a later showProgress stores its value instead of touching views that no
        // longer exist.
        viewReady = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(layoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setAdapter(categoryAdapter);
        // Stickers are laid out in five columns.
        GridLayoutManager stickerLayoutManager = new GridLayoutManager(getContext(), 5);
        stickerList.setLayoutManager(stickerLayoutManager);
        stickerList.setItemAnimator(new DefaultItemAnimator());
        stickerList.setAdapter(stickerAdapter);
        // The slider covers a full 0–255 alpha and starts fully opaque. The listener is attached
        // afterwards, so this first value is not reported.
        seekBar.setMax(255);
        seekBar.setProgress(255);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // The opacity panel starts hidden; showProgress or the pending request below opens it.
        stickerPanel.setVisibility(View.GONE);
        viewReady = true;
        // Replays an earlier showProgress. The listener is attached now, so the host hears the
        // stored value when it differs from 255. Unlike showProgress, the icon grid is left
        // visible here.
        if (hasPendingProgress) {
            hasPendingProgress = false;
            setPanelVisible(true);
            seekBar.setProgress(pendingProgress);
        }
        // Loading runs each time the view is created, so a recreated view gets fresh categories.
        loadByMode();
    }

    public final void loadByMode() {
        // A mode other than the three constants loads nothing and leaves the lists empty.
        switch (stickerType) {
            case MODE_BUILTIN:
                startBuiltInLoad();
                break;
            case MODE_MAN:
                startManLoad();
                break;
            case MODE_WOMEN:
                startWomenLoad();
                break;
        }
    }

    private void bindViews(View root) {
        categoryList = root.findViewById(R.id.rv_category);
        stickerList = root.findViewById(R.id.rv_sticker_item);
        seekBar = root.findViewById(R.id.sb_sticker);
        stickerPanel = root.findViewById(R.id.sticker_panel);
        rootLayout = root.findViewById(R.id.root_sticker);
    }

    /**
     * Switches the panel to opacity editing: the slider is shown, the grid is hidden and the
     * slider moves to progress, which the host then receives through onOpacityChanged.
     */
    public void showProgress(int progress) {
        if (viewReady) {
            setPanelVisible(true);
            setStickerListVisible(false);
            seekBar.setProgress(progress);
        } else {
            hasPendingProgress = true;
            pendingProgress = progress;
        }
    }

    /**
     * Back to the first category's icons, with the icon grid shown and the opacity panel hidden.
     * Before the view exists only a stored opacity request is dropped.
     */
    public void resetSelection() {
        hasPendingProgress = false;
        if (!viewReady) {
            return;
        }
        setPanelVisible(false);
        setStickerListVisible(true);
        if (categoryAdapter.getItemCount() > 0) {
            categoryAdapter.selectedPosition = 0;
            categoryAdapter.notifyDataSetChanged();
            stickerAdapter.setIcons(categoryAdapter.getCategory(0).getList());
        }
    }

    /**
     * Hides the grid and the opacity panel but leaves the category list visible; views must exist.
     */
    public void hideLists() {
        stickerList.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
    }

    public final void startManLoad() {
        // Each start runs its loader on a new plain thread; the loader posts its result back
        // through runOnUiThread.
        new Thread(this::loadManCategories).start();
    }

    public final void startBuiltInLoad() {
        new Thread(this::loadBuiltInCategories).start();
    }

    public final void startWomenLoad() {
        new Thread(this::loadWomenCategories).start();
    }

    public final void loadManCategories() {
        Gson gson = new Gson();
        List<StickerCategory> categories;
        // An empty stored string means nothing is loaded and the lists stay as they were.
        if (!AppPreferences.getManMakeUpJson().isEmpty()) {
            try {
                // The token subclass supplies the generic List<StickerCategory> type that Gson
                // needs to build typed elements.
                categories = gson.fromJson(AppPreferences.getManMakeUpJson(), new RemoteCategoryToken(this).getType());
                FragmentActivity activity = getActivity();
                // If the fragment has lost its activity, the parsed result is dropped and nothing
                // is posted.
                if (activity != null) {
                    // The i-th entry of the array becomes the icon of the i-th category; no_image
                    // is used when that entry holds no resource id.
                    TypedArray typedArray = activity.getResources().obtainTypedArray(R.array.f_c);
                    for (int i = 0; i < categories.size(); i++) {
                        Drawable drawable = ContextCompat.getDrawable(activity,
                                typedArray.getResourceId(i, R.drawable.no_image));
                        categories.get(i).setDrawable(drawable);
                    }
                    typedArray.recycle();
                    activity.runOnUiThread(() -> applyManCategories(categories));
                }
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
    }

    public final void loadBuiltInCategories() {
        // Without stored sticker JSON, not even the cat and dog face categories are loaded.
        if (AppPreferences.hasStickerJson()) {
            try {
                Gson gson = new Gson();
                List<StickerCategory> categories = new ArrayList<>();

                // Asset-built face categories come first, so when the cat face category exists it
                // is category 0 and its icons fill the grid first.
                StickerCategory catfaceCategory = AssetLoader.createCatFaceCategory(getContext());
                if (catfaceCategory != null) {
                    categories.add(catfaceCategory);
                }
                StickerCategory dogFaceCategory = AssetLoader.createDogFaceCategory(getContext());
                if (dogFaceCategory != null) {
                    categories.add(dogFaceCategory);
                }


                // Only the JSON categories get icons from icon_f, indexed from 0 for the first
                // JSON category; the face categories keep whatever drawable the loader gave them.
                List<StickerCategory> builtInCategories = gson.fromJson(AppPreferences.getStickerJson(), new BuiltInCategoryToken(this).getType());
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    TypedArray typedArray = activity.getResources().obtainTypedArray(R.array.icon_f);
                    for (int i = 0; i < builtInCategories.size(); i++) {
                        Drawable drawable = ContextCompat.getDrawable(activity,
                                typedArray.getResourceId(i, R.drawable.no_image));
                        builtInCategories.get(i).setDrawable(drawable);
                    }
                    typedArray.recycle();
                    categories.addAll(builtInCategories);

                    activity.runOnUiThread(() -> applyBuiltInCategories(categories));
                }
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Same flow as the man sticker load, but it reads the other stored JSON and the gr_c icon array.
     */
    public final void loadWomenCategories() {
        Gson gson = new Gson();
        List<StickerCategory> categories;
        if (!AppPreferences.getWomenMakeUpJson().isEmpty()) {
            try {
                categories = gson.fromJson(AppPreferences.getWomenMakeUpJson(), new SavedCategoryToken(this).getType());
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    TypedArray typedArray = activity.getResources().obtainTypedArray(R.array.gr_c);
                    for (int i = 0; i < categories.size(); i++) {
                        Drawable drawable = ContextCompat.getDrawable(activity,
                                typedArray.getResourceId(i, R.drawable.no_image));
                        categories.get(i).setDrawable(drawable);
                    }
                    typedArray.recycle();
                    activity.runOnUiThread(() -> applyWomenCategories(categories));
                }
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Runs on the UI thread. The first category's icons fill the grid, so the list must not be
     * empty.
     */
    public final void applyManCategories(List<StickerCategory> categories) {
        categoryAdapter.setCategories(categories);
        stickerAdapter.setIcons(categories.get(0).getList());

    }

    public final void applyBuiltInCategories(List<StickerCategory> categories) {
        categoryAdapter.setCategories(categories);
        stickerAdapter.setIcons(categories.get(0).getList());

    }

    public final void applyWomenCategories(List<StickerCategory> categories) {
        categoryAdapter.setCategories(categories);
        stickerAdapter.setIcons(categories.get(0).getList());

    }

    /**
     * Opens or closes the opacity panel; GONE also frees its layout space. Views must exist.
     */
    public final void setPanelVisible(boolean visible) {
        if (visible) {
            stickerPanel.setVisibility(View.VISIBLE);
        } else {
            stickerPanel.setVisibility(View.GONE);
        }
    }

    public final void setStickerListVisible(boolean visible) {
        if (visible) {
            stickerList.setVisibility(View.VISIBLE);
        } else {
            stickerList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onIconClick(int pos) {
        if (listener != null) {
            listener.onStickerSelected(stickerAdapter.getIcon(pos));
        }
    }

    @Override
    public void onCategoryClick(int pos) {
        // Picking a category brings back the icon grid and closes the opacity panel before the new
        // icons are shown.
        setStickerListVisible(true);
        setPanelVisible(false);
        stickerAdapter.setIcons(categoryAdapter.getCategory(pos).getList());
        stickerAdapter.notifyDataSetChanged();
    }
}
