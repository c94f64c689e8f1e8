package com.solvenor.catcamera.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.models.Background;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.data2.AppPreferences;
import app.data2.ColorPalette;

/**
 * Background panel of the frame editor, free style and the photo editor: the catalogue's
 * background images, a colour wheel, a photo from the album and a row of palette colours. Made
 * with a blurred copy of the photo (photo editor), it also offers that photo and a blur slider.
 * Choices go to the host activity, which applies them and may report back what it applied.
 */
public class BackgroundPanel extends BaseFragment {

    /**
     * What the panel reports. The screens name the same choices differently, so each choice also
     * reaches its other names: onBackgroundSelected → onBackgroundImageSelected →
     * selectBackground; onBackgroundColorSelected → onColorSelected → onBackgroundColorChange;
     * onBackgroundColorPickerClick → onColorPickerRequested → onColorChange;
     * onBackgroundGalleryClick → onAlbumRequested → onAlbumClick. A host overrides the names it
     * uses.
     */
    public interface BackgroundListener {
        /** A catalogue background was tapped. */
        default void onBackgroundSelected(Background background) {
            onBackgroundImageSelected(background);
        }

        default void onBackgroundImageSelected(Background background) {
            selectBackground(background);
        }

        default void selectBackground(Background background) {
        }

        /** A palette colour, as "#RRGGBB", was tapped. */
        default void onBackgroundColorSelected(String color) {
            onColorSelected(color);
        }

        default void onColorSelected(String color) {
            onBackgroundColorChange(color);
        }

        default void onBackgroundColorChange(String color) {
        }

        /** The colour wheel was tapped. */
        default void onBackgroundColorPickerClick() {
            onColorPickerRequested();
        }

        default void onColorPickerRequested() {
            onColorChange();
        }

        default void onColorChange() {
        }

        /** The album was tapped. */
        default void onBackgroundGalleryClick() {
            onAlbumRequested();
        }

        default void onAlbumRequested() {
            onAlbumClick();
        }

        default void onAlbumClick() {
        }

        /** The blurred photo was tapped (only in a panel made with a blurred photo). */
        default void onBlurredPhotoClick() {
        }

        /** The blur slider moved, from 0 (none) to 1. */
        default void onEffectIntensityChange(float intensity) {
        }

        /** Declared for the hosts that implement it; the panel reports nothing through it. */
        default void noopBackgroundAction() {
        }
    }

    /** Item kinds before the catalogue backgrounds. */
    public static final int ITEM_PHOTO = 0;
    public static final int ITEM_COLOR_WHEEL = 1;
    public static final int ITEM_ALBUM = 2;
    public static final int ITEM_BACKGROUND = 3;

    public BackgroundListener listener;
    /** The blurred photo, or null in a panel without one. */
    public Bitmap blurPreview;
    public final List<Background> backgrounds = new ArrayList<>();
    public final List<String> colors = new ArrayList<>();
    public Background selectedBackground;
    public String selectedColor;
    public RecyclerView backgroundList;
    public RecyclerView colorList;
    public SeekBar blurBar;
    public ItemAdapter itemAdapter;
    public ColorItemAdapter colorAdapter;

    public static BackgroundPanel newInstance() {
        return new BackgroundPanel();
    }

    public static BackgroundPanel newInstance(Bitmap blurPreview) {
        BackgroundPanel panel = new BackgroundPanel();
        panel.blurPreview = blurPreview;
        return panel;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BackgroundListener) {
            listener = (BackgroundListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgrounds.clear();
        if (AppPreferences.hasBackgroundJson()) {
            List<Background> stored = new Gson().fromJson(AppPreferences.getBackgroundJson(),
                    new TypeToken<List<Background>>() {
                    }.getType());
            if (stored != null) {
                backgrounds.addAll(stored);
            }
        }
        colors.clear();
        colors.addAll(ColorPalette.getColors());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_background_panel, container, false);
        backgroundList = view.findViewById(R.id.rv_background);
        colorList = view.findViewById(R.id.rv_background_color);
        blurBar = view.findViewById(R.id.sb_blur);

        itemAdapter = new ItemAdapter();
        backgroundList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        backgroundList.setAdapter(itemAdapter);
        colorAdapter = new ColorItemAdapter();
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);

        if (blurPreview != null) {
            blurBar.setVisibility(View.VISIBLE);
            blurBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && listener != null) {
                        listener.onEffectIntensityChange(progress / (float) seekBar.getMax());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        return view;
    }

    /** Marks background as the chosen one (after its download, for example). */
    public void setSelectedBackground(Background background) {
        selectedBackground = background;
        selectedColor = null;
        refresh();
    }

    public void setBackground(Background background) {
        setSelectedBackground(background);
    }

    /** The host applied an image (catalogue, album or photo): no palette colour is chosen. */
    public void onBackgroundImageSet() {
        selectedColor = null;
        refresh();
    }

    /** The host applied a colour: no catalogue background is chosen. */
    public void onBackgroundColorSet() {
        selectedBackground = null;
        refresh();
    }

    /** Shows a new blurred photo in the photo item. */
    public void setBlurPreview(Bitmap blurPreview) {
        this.blurPreview = blurPreview;
        refresh();
    }

    public final void refresh() {
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The photo (with a blur preview only), the colour wheel, the album, then the backgrounds.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
        @Override
        public int getItemCount() {
            return ITEM_BACKGROUND - firstItem() + backgrounds.size();
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_background, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            holder.bind(position + firstItem());
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public TextView label;
            public View selectedFrame;

            public ItemHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img_background_thumb);
                label = itemView.findViewById(R.id.txt_background_label);
                selectedFrame = itemView.findViewById(R.id.view_background_selected);
                itemView.setOnClickListener(v -> onItemClick(getAdapterPosition() + firstItem()));
            }

            public void bind(int item) {
                selectedFrame.setVisibility(View.GONE);
                label.setText(null);
                if (item == ITEM_PHOTO) {
                    thumbnail.setImageBitmap(blurPreview);
                    label.setText(R.string.background_photo);
                } else if (item == ITEM_COLOR_WHEEL) {
                    thumbnail.setImageDrawable(null);
                    label.setText(R.string.background_color_wheel);
                } else if (item == ITEM_ALBUM) {
                    thumbnail.setImageDrawable(null);
                    label.setText(R.string.background_album);
                } else {
                    Background background = backgrounds.get(item - ITEM_BACKGROUND);
                    Glide.with(thumbnail).load(background.getThumb()).into(thumbnail);
                    if (selectedBackground != null
                            && background.getFull().equals(selectedBackground.getFull())) {
                        selectedFrame.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /** The first item kind shown. */
    public final int firstItem() {
        return blurPreview != null ? ITEM_PHOTO : ITEM_COLOR_WHEEL;
    }

    /** item is an item kind, or for a background ITEM_BACKGROUND plus its index. */
    public final void onItemClick(int item) {
        // A holder that is being removed reports position -1.
        if (listener == null || item < firstItem()) {
            return;
        }
        if (item == ITEM_PHOTO) {
            listener.onBlurredPhotoClick();
        } else if (item == ITEM_COLOR_WHEEL) {
            listener.onBackgroundColorPickerClick();
        } else if (item == ITEM_ALBUM) {
            listener.onBackgroundGalleryClick();
        } else {
            setSelectedBackground(backgrounds.get(item - ITEM_BACKGROUND));
            listener.onBackgroundSelected(selectedBackground);
        }
    }

    public class ColorItemAdapter extends RecyclerView.Adapter<ColorItemAdapter.ColorHolder> {
        @Override
        public int getItemCount() {
            return colors.size();
        }

        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_color, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            String color = colors.get(position);
            holder.colorView.setBackgroundColor(Color.parseColor(color));
            holder.badgeView.setVisibility(color.equals(selectedColor) ? View.VISIBLE : View.GONE);
        }

        public class ColorHolder extends RecyclerView.ViewHolder {
            public ImageView colorView;
            public ImageView badgeView;

            public ColorHolder(View itemView) {
                super(itemView);
                colorView = itemView.findViewById(R.id.img_color);
                badgeView = itemView.findViewById(R.id.img_badge);
                itemView.setOnClickListener(v -> onColorClick(getAdapterPosition()));
            }
        }
    }

    public final void onColorClick(int position) {
        if (position < 0) {
            return;
        }
        selectedColor = colors.get(position);
        selectedBackground = null;
        refresh();
        if (listener != null) {
            listener.onBackgroundColorSelected(selectedColor);
        }
    }
}
