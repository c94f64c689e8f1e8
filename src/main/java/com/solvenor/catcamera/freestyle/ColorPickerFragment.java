/*
 * Offers a horizontal row of palette colour swatches, a strength slider and a confirm tick, and
 * forwards each choice to the hosting activity through ColorListener. onCreateView wires the
 * slider, fills the fragment's colors list from ColorPalette and copies it into a ColorAdapter.
 * Each swatch's holder looks up its colour by adapter position when it is bound and when it is
 * tapped. The fragment keeps no selected colour itself.
 */
package com.solvenor.catcamera.freestyle;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.data2.ColorPalette;

public class ColorPickerFragment extends BaseFragment {
    /**
     * Starting slider position, on the seek bar's own scale.
     */
    public static final int INITIAL_PROGRESS = 8;

    public SeekBar seekBar;

    public RecyclerView colorList;

    public List<String> colors = new ArrayList<>();

    /**
     * Set in onAttach only if the activity implements ColorListener; each callback is skipped
     * while it is null.
     */
    public ColorListener listener;

    private void bindViews(View view) {
        seekBar = view.findViewById(R.id.color_seek_bar);
        colorList = view.findViewById(R.id.color_list);
    }

    public static ColorPickerFragment newInstance() {
        return new ColorPickerFragment();
    }

    private void onConfirmClick(View v) {
        confirm();
    }

    public interface ColorListener {
        void onColorSelected(String colorSelected);

        void onColorStrengthChanged(int strength);

        void onConfirmed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ColorListener) {
            listener = (ColorListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_color_picker, container, false);
        bindViews(v);

        v.findViewById(R.id.tick).setOnClickListener(this::onConfirmClick);
        // setProgress runs before setOnSeekBarChangeListener, so this initial value fires no
        // onColorStrengthChanged.
        seekBar.setProgress(INITIAL_PROGRESS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reports every change, user drags and programmatic ones alike, since fromUser is
                // not checked.
                if (listener != null)
                    listener.onColorStrengthChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // A new adapter on each view creation, so its items list is empty until replaceItems runs.
        ColorAdapter adapter = new ColorAdapter(getContext());
        // The panel is shown again by the host after a replace, so the palette is filled afresh.
        colors.clear();
        colors.addAll(ColorPalette.getColors());
        adapter.replaceItems(colors);

        colorList.setAdapter(adapter);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        return v;
    }


    public void confirm() {
        if (listener != null) {
            listener.onConfirmed();
        }
    }

    /**
     * Keeps its own copy of the colour strings in items. As a non-static inner class it reads the
     * fragment's listener and colors directly.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        public List<String> items;
        public Context context;

        public ColorAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
        }

        /**
         * Copies rather than keeping the caller's list, so later changes to colors do not reach
         * items. It does not notify observers; that is enough here because the adapter is filled
         * before setAdapter.
         */
        public void replaceItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.color_item, parent, false);
            return new ColorViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.onBind();
        }

        @Override
        public int getItemCount() {
            // Counts zero for a null list; the constructor always creates one, so this guard
            // matters only if items is replaced from outside.
            return items == null ? 0: items.size();
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            public ImageView colorView;
            public ImageView overlay;

            public ColorViewHolder(View itemView) {
                super(itemView);
                bindViews(itemView);
                colorView.setOnClickListener(this::onItemClick);
                // Every swatch starts with its selection overlay hidden.
                overlay.setVisibility(View.GONE);
            }

            private void bindViews(View itemView) {
                colorView = itemView.findViewById(R.id.color_view);
                overlay = itemView.findViewById(R.id.select_overlay);
            }

            private void onItemClick(View v) {
                notifyColorSelected();
            }

            private void onBind() {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read,
                // such as one without a leading #.
                colorView.setBackgroundColor(Color.parseColor(items.get(getAdapterPosition())));
            }

            public void notifyColorSelected() {
                if (listener != null) {
                    // Looks up the fragment's colors rather than items; both hold the same strings
                    // in the same order because items was copied from colors.
                    listener.onColorSelected(colors.get(getAdapterPosition()));
                }
            }
        }
    }
}
