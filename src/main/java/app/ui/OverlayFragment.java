/*
 * Shows a horizontal strip of overlays, a "none" button and an opacity slider, and reports taps
 * and slider moves through OverlayListener to the host activity. The overlay list is parsed from
 * stored JSON on a worker thread started in onCreate. The result is copied into the list the
 * adapter already holds, on the UI thread, and the adapter is then refreshed. updateOverlay and
 * its two aliases refresh one row chosen by overlay name, and the host is told when the panel's
 * view is destroyed.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.models.Overlay;

import com.solvenor.catcamera.frame.OverlayAdapter;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;

import app.data2.AppPreferences;

public class OverlayFragment extends BaseFragment implements OverlayAdapter.OverlayAdapterListener {

    public OverlayAdapter overlayAdapter;
    /**
     * The adapter receives this same list instance in onCreate, so it is only ever cleared and
     * refilled, never reassigned, or the adapter would keep showing the old list.
     */
    public List<Overlay> overlays = new ArrayList<>();

    public RecyclerView overlayList;

    public SeekBar seekBar;
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                listener.onOverlayOpacityChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public OverlayListener listener;

    /**
     * What the panel reports. The screens name the same events differently, so each event also
     * reaches its other names: applyOverlayOpacity → applyOverlay → onOverlaySelected, then
     * onOverlayAlphaChanged with the slider's value; onOverlayOpacityChanged →
     * onOverlayAlphaChanged → onOpacityChanged; onOverlayReset → onOverlayAlphaReset →
     * onOverlayNone → onOverlayCleared. A host overrides the names it uses.
     */
    public interface OverlayListener {
        /** An overlay was tapped; opacity is the slider's value from 0 to 1. */
        default void applyOverlayOpacity(Overlay overlay, float opacity) {
            applyOverlay(overlay, opacity);
        }

        default void applyOverlay(Overlay overlay, float opacity) {
            onOverlaySelected(overlay);
            // Turns the 0–1 opacity into a 0–255 alpha: 0.5 becomes Math.round(127.5) = 128, and
            // 1.0 becomes 255.
            onOverlayAlphaChanged(Math.round(opacity * 255));
        }

        default void onOverlaySelected(Overlay overlay) {
        }

        /** The slider moved: progress is the overlay's alpha, 0 to 255. */
        default void onOverlayOpacityChanged(int progress) {
            onOverlayAlphaChanged(progress);
        }

        default void onOverlayAlphaChanged(int progress) {
            onOpacityChanged(progress);
        }

        default void onOpacityChanged(int alpha) {
        }

        /** None was tapped. */
        default void onOverlayReset() {
            onOverlayAlphaReset();
        }

        default void onOverlayAlphaReset() {
            onOverlayNone();
        }

        default void onOverlayNone() {
            onOverlayCleared();
        }

        default void onOverlayCleared() {
        }

        /** The panel was closed (its view is gone). */
        default void onPanelDismissed() {
        }
    }

    public static OverlayFragment newInstance() {
        return new OverlayFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OverlayListener) {
            listener = (OverlayListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts with the still-empty shared list; loadOverlays fills it later.
        overlayAdapter = new OverlayAdapter(getActivity(), overlays);
        overlayAdapter.setListener(this);
        // Loading starts before the view exists; the result is posted to the UI thread whenever it
        // is ready.
        new Thread(this::loadOverlays).start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overlay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        overlayList.setLayoutManager(layoutManager);
        overlayList.setAdapter(overlayAdapter);
        // The starting value is set before the listener is attached, so the host is not told about
        // it.
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private void bindViews(View root) {
        seekBar = root.findViewById(R.id.sb_sticker);
        overlayList = root.findViewById(R.id.overlay_list);
        // The "none" button takes the same path as the adapter's reset callback.
        root.findViewById(R.id.btn_overlay_none).setOnClickListener(v -> onResetClick());
    }

    @Override
    public void onOverlayClick(Overlay overlay) {
        if (listener != null) {
            // The slider value becomes a fraction of its maximum: progress 50 with a max of 100
            // gives 0.5, which applyOverlay then turns into alpha 128.
            float opacity = seekBar.getProgress() * 1.0f / seekBar.getMax();
            listener.applyOverlayOpacity(overlay, opacity);
        }
    }

    @Override
    public void onResetClick() {
        if (listener != null) {
            listener.onOverlayReset();
        }
    }

    public final void loadOverlays() {
        // Runs on a worker thread and fills a list of its own. The list the adapter holds is
        // replaced on the UI thread, which then refreshes the adapter.
        List<Overlay> loaded = new ArrayList<>();
        if (AppPreferences.hasOverlayJson()) {
            Gson gson = new Gson();
            String json = AppPreferences.getOverlayJson();
            loaded.addAll(gson.fromJson(json, new TypeToken<List<Overlay>>() {
            }.getType()));
        }
        // When the fragment is detached nothing is handed over; the next onCreate loads again.
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            activity.runOnUiThread(() -> {
                // Runs on the UI thread, where the adapter reads the list, so the shared list is
                // never changed while it is being drawn.
                overlays.clear();
                overlays.addAll(loaded);
                refreshAdapter();
            });
        }
    }

    public final void refreshAdapter() {
        overlayAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the first overlay whose name equals the given one and refreshes only that row;
     * overlay.getName() must not be null.
     */
    public void updateOverlay(Overlay overlay) {
        int pos = 0;
        for (Overlay item : overlays) {
            if (overlay.getName().equals(item.getName())) {
                pos = overlays.indexOf(item);
                break;
            }
        }
        // The position lookup runs first, but the adapter is notified only while the fragment is
        // added.
        if (!isAdded()) {
            return;
        }
        overlayAdapter.notifyItemChanged(pos);
    }

    /**
     * Both setters take the same path as updateOverlay: they refresh the matching row and keep no
     * selection of their own.
     */
    public void setSelectedOverlay(Overlay overlay) {
        updateOverlay(overlay);
    }

    public void setOverlay(Overlay overlay) {
        updateOverlay(overlay);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fires on every view teardown, including when the fragment is only detached, not
        // destroyed.
        if (listener != null) {
            listener.onPanelDismissed();
        }
    }
}
