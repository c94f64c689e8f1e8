/*
 * Shows a grid of stickers for one category and reports taps by position. Asset stickers have
 * their thumb path turned into an asset URI; other stickers pass their thumb to Glide unchanged.
 */
package com.solvenor.catcamera.adapter.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the stickers of one category. Stickers bundled in assets show from there; the others
 * show their remote thumbnail. A tap is reported by position.
 */
public class StickerIconAdapter extends RecyclerView.Adapter<StickerIconAdapter.IconHolder> {

    public interface StickerIconListener {
        void onIconClick(int position);
    }

    public static final String ASSET_PREFIX = "file:///android_asset/";

    public final Context context;
    public List<StickerIcon> icons = new ArrayList<>();
    public StickerIconListener listener;

    public StickerIconAdapter(Context context) {
        this.context = context;
    }

    public void setListener(StickerIconListener listener) {
        this.listener = listener;
    }

    /**
     * A category whose folder was empty has no list; it shows as an empty grid.
     */
    public void setIcons(List<StickerIcon> icons) {
        // Null becomes an empty list, so icons is never null and getItemCount needs no check.
        this.icons = icons == null ? new ArrayList<>() : icons;
        notifyDataSetChanged();
    }

    public StickerIcon getItem(int position) {
        return icons.get(position);
    }

    /**
     * This is another name for getItem.
     */
    public StickerIcon getIcon(int position) {
        return getItem(position);
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    @NonNull
    @Override
    public IconHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_icon, parent, false);
        return new IconHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IconHolder holder, int position) {
        StickerIcon icon = icons.get(position);
        // Only asset stickers get the prefix; any other thumb is loaded exactly as stored.
        String thumb = icon.isFromAssets() ? ASSET_PREFIX + icon.getThumb() : icon.getThumb();
        Glide.with(holder.itemView.getContext()).load(thumb).into(holder.image);
        holder.itemView.setOnClickListener(v -> onIconTap(holder));
    }

    public final void onIconTap(IconHolder holder) {
        int position = holder.getAdapterPosition();
        // A tap is dropped when the row has no position or when there is no listener.
        if (position != RecyclerView.NO_POSITION && listener != null) {
            listener.onIconClick(position);
        }
    }

    public static class IconHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public IconHolder(View view) {
            super(view);
            image = view.findViewById(R.id.sticker_icon_image);
        }
    }
}
