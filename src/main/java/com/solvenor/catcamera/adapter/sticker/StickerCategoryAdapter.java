/*
 * Shows sticker categories as icons, with one of them marked selected. Categories built from the
 * assets carry a drawable; the others load their thumb through Glide. A tap reads the holder's
 * current position, moves selectedPosition there, refreshes the old row and the new row, then
 * tells the listener.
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
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of sticker category icons. The tapped category is marked and reported by position.
 */
public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryHolder> {

    public interface StickerCategoryListener {
        void onCategoryClick(int position);
    }

    public final Context context;
    public List<StickerCategory> categories = new ArrayList<>();
    public StickerCategoryListener listener;
    /**
     * This starts at 0, so the first category is marked before any tap.
     */
    public int selectedPosition = 0;

    public StickerCategoryAdapter(Context context) {
        this.context = context;
    }

    public void setListener(StickerCategoryListener listener) {
        this.listener = listener;
    }

    public void setCategories(List<StickerCategory> categories) {
        // A null list becomes an empty one, and every new list resets the selection to the first
        // category.
        this.categories = categories == null ? new ArrayList<>() : categories;
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public StickerCategory getItem(int position) {
        return categories.get(position);
    }

    /**
     * This is another name for getItem.
     */
    public StickerCategory getCategory(int position) {
        return getItem(position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        StickerCategory category = categories.get(position);
        // Categories built from the assets already hold a drawable; all the others load from their
        // thumb.
        if (category.getDrawable() != null) {
            holder.icon.setImageDrawable(category.getDrawable());
        } else {
            Glide.with(holder.itemView.getContext()).load(category.getThumb()).into(holder.icon);
        }
        holder.itemView.setSelected(position == selectedPosition);
        // The holder is passed rather than the position, so the tap uses the position at the time
        // of the tap.
        holder.itemView.setOnClickListener(v -> onCategoryTap(holder));
    }

    public final void onCategoryTap(CategoryHolder holder) {
        int position = holder.getAdapterPosition();
        // NO_POSITION occurs when the row is no longer bound to the data; such a tap is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        // Tapping the selected row again notifies that same row twice and reports it once more.
        notifyItemChanged(old);
        notifyItemChanged(position);
        if (listener != null) {
            listener.onCategoryClick(position);
        }
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;

        public CategoryHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.sticker_category_icon);
        }
    }
}
