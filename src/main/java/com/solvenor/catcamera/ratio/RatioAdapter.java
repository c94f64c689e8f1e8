/*
 * Builds twelve entries in the constructor: "Free" with 0:0 weights, then eleven width:height
 * pairs labelled like "4:5". These are shown as text rows, and the row at selectedPosition is
 * coloured differently. A tap moves selectedPosition and rebinds the old and new rows so the
 * highlight follows. It then passes the position to the listener taken from the context.
 */
package com.solvenor.catcamera.ratio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of aspect ratios. Position 0 is "Free" (no fixed ratio); the others are fixed
 * width:height pairs. The tapped entry is highlighted and reported to the context when it is a
 * RatioSelectListener.
 */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.ViewHolder> {
    public final List<AspectRatio> ratios = new ArrayList<>();
    public RatioSelectListener listener;
    public int selectedPosition = 0;

    public RatioAdapter(Context context) {
        if (context instanceof RatioSelectListener) {
            // Only a context that implements the interface becomes the listener; otherwise taps
            // just move the highlight.
            listener = (RatioSelectListener) context;
        }
        // "Free" is the only entry with zero weights, so callers can tell it apart by position 0.
        ratios.add(new AspectRatio(0, 0, context.getString(R.string.ratio_free)));
        int[][] pairs = {{1, 1}, {4, 5}, {5, 4}, {3, 4}, {4, 3}, {2, 3}, {3, 2}, {9, 16}, {16, 9}, {1, 2}, {2, 1}};
        for (int[] pair : pairs) {
            ratios.add(new AspectRatio(pair[0], pair[1], pair[0] + ":" + pair[1]));
        }
    }

    /** The entry at position, or null outside the list. */
    @Nullable
    public AspectRatio getItem(int position) {
        return position >= 0 && position < ratios.size() ? ratios.get(position) : null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ratio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        holder.label.setText(ratios.get(position).getLabel());
        holder.label.setTextColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.text_selected : android.R.color.white));
        // The position is read when the tap happens rather than captured at bind time, so a row
        // that has since moved reports where it is now.
        holder.itemView.setOnClickListener(v -> onItemClick(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    private void onItemClick(int position) {
        // A row that is being removed or not yet laid out reports NO_POSITION and is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int previous = selectedPosition;
        selectedPosition = position;
        // Rebinding the previous row clears its highlight. Tapping the already selected row
        // notifies it twice and still calls the listener.
        notifyItemChanged(previous);
        notifyItemChanged(position);
        if (listener != null) {
            listener.onRatioSelected(position);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_ratio);
        }
    }
}
