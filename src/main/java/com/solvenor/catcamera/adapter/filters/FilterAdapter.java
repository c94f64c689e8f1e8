/*
 * Shows a horizontal list of filter previews and keeps at most one of them selected. Each row
 * chooses between the filter's rendered bitmap and its remote thumbnail, depending on whether the
 * filter is built in, whether it has been downloaded, and the showBitmap flag. selectedPosition is
 * shared by setSelectedPosition, bind and the tap handler, so a tap refreshes the old row and the
 * new row before the listener hears of it.
 */
package com.solvenor.catcamera.adapter.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.R;

import java.util.ArrayList;
import java.util.List;

import app.data2.ImageFileUtils;

/**
 * A row of filter previews. Built-in filters show their rendered bitmap; downloadable ones show
 * their thumbnail and a download badge until their look-up image is on the device. A tap marks the
 * filter selected and reports it to the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    /**
     * This may be null; the tap handler checks for null before calling it.
     */
    public final FilterSelectListener listener;
    /**
     * When true, downloadable filters always show their thumbnail; when false, they show their
     * bitmap once downloaded.
     */
    public boolean showBitmap = false;
    public List<FilterItem> items = new ArrayList<>();
    /**
     * A value of -1 means no row is selected.
     */
    public int selectedPosition = -1;

    public FilterAdapter(FilterSelectListener listener) {
        this.listener = listener;
    }

    public FilterAdapter(FilterSelectListener listener, boolean showBitmap) {
        this.listener = listener;
        this.showBitmap = showBitmap;
    }

    /**
     * The list is kept by reference and every row rebinds; a null list shows as empty.
     */
    public void setItems(List<FilterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setFilterItems(List<FilterItem> items) {
        setItems(items);
    }

    public FilterItem getFilterItem(int position) {
        return items.get(position);
    }

    /**
     * The position must be within items; only that one row is redrawn.
     */
    public void setFilterBitmap(int position, Bitmap bitmap) {
        items.get(position).setBitmap(bitmap);
        notifyItemChanged(position);
    }

    /**
     * Both the old row and the new row rebind, and -1 is skipped on either side. For example,
     * moving from 2 to 5 refreshes rows 2 and 5, while moving from -1 to 3 refreshes only row 3.
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        // Null items count as zero rows, because setItems accepts any list.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_preview, parent, false);
        return new FilterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final ImageView downloadBadge;
        public final TextView name;
        public final TextView proLabel;

        public FilterHolder(View view) {
            super(view);
            image = view.findViewById(R.id.filter_preview_image);
            downloadBadge = view.findViewById(R.id.filter_preview_download);
            name = view.findViewById(R.id.filter_preview_name);
            proLabel = view.findViewById(R.id.filter_preview_pro);
        }

        public void bind(FilterItem item, int position) {
            Context context = itemView.getContext();
            name.setText(item.getName());
            proLabel.setVisibility(item.isPro() ? View.VISIBLE : View.GONE);
            // An empty nameBitmap marks a built-in filter; the download check runs only for the
            // other filters.
            boolean builtIn = TextUtils.isEmpty(item.getNameBitmap());
            boolean downloaded = !builtIn && ImageFileUtils.isFilterDownloaded(context, item);
            // For a downloaded filter with a bitmap: when showBitmap is false it shows the bitmap,
            // and when showBitmap is true it shows the thumbnail. A built-in filter with a bitmap
            // always shows the bitmap.
            if (item.getBitmap() != null && (builtIn || (!showBitmap && downloaded))) {
                image.setImageBitmap(item.getBitmap());
            } else if (!TextUtils.isEmpty(item.getThumbnail())) {
                Glide.with(context).load(item.getThumbnail()).into(image);
            } else {
                // With no thumbnail, the bitmap is used even when it is null.
                image.setImageBitmap(item.getBitmap());
            }
            // The badge stays visible until the look-up image is on the device.
            downloadBadge.setVisibility(builtIn || downloaded ? View.GONE : View.VISIBLE);
            // Holders are recycled, so every bind resets the selected state from selectedPosition.
            itemView.setSelected(position == selectedPosition);
            itemView.setOnClickListener(v -> onItemClick(item, v));
        }

        public void onItemClick(FilterItem item, View view) {
            // The position is read when the tap happens rather than taken from bind, because rows
            // can shift after binding.
            int position = getAdapterPosition();
            setSelectedPosition(position);
            if (listener != null) {
                listener.onFilterClick(FilterAdapter.this, item, position, view);
            }
        }
    }
}
