/*
 * RecyclerView adapter for overlay thumbnails that tints locked overlays with locked_color and
 * shows a lock badge when ImageFileUtils reports them locked. A tap reaches one
 * OnOverlayClickListener as an adapter position. setListener wraps an OverlayAdapterListener so
 * that the position is turned into an Overlay through getOverlay. The list is either the caller's
 * own or an empty one made here. setOverlays replaces its contents in place and redraws every
 * item.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.models.Overlay;

import java.util.ArrayList;
import java.util.List;

import app.data2.ImageFileUtils;

public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {
    public List<Overlay> overlays;
    public Context context;

    /**
     * There is only one slot, so setListener and setOnOverlayClickListener overwrite each other.
     */
    public OnOverlayClickListener listener;

    public interface OnOverlayClickListener {
        void onOverlaySelected(int pos);
    }

    public void setOnOverlayClickListener(OnOverlayClickListener listener) {
        this.listener = listener;
    }

    /**
     * The panel's listener: a tapped overlay, or None (which the panel itself offers).
     */
    public interface OverlayAdapterListener {
        void onOverlayClick(Overlay overlay);

        void onResetClick();
    }

    /**
     * Reports taps as overlays rather than positions.
     */
    public void setListener(OverlayAdapterListener listener) {
        // getOverlay returns null for a position past the end, so onOverlayClick can receive null.
        setOnOverlayClickListener(pos -> listener.onOverlayClick(getOverlay(pos)));
    }

    /**
     * Shows overlays itself (not a copy), so the caller fills the list and then notifies.
     */
    public OverlayAdapter(Context context, List<Overlay> overlays) {
        this.context = context;
        this.overlays = overlays;
    }

    /**
     * Owns a fresh ArrayList, so setOverlays can clear and refill it without touching any caller's
     * list.
     */
    public OverlayAdapter(Context context) {
        this.context = context;
        overlays = new ArrayList<>();
    }

    public Overlay getOverlay(int pos) {
        // Only a position at or past the end gives null; for example, with 3 overlays, pos 3
        // returns null and pos 2 returns the last one.
        return overlays.size() > pos
                ? overlays.get(pos)
                : null;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    @Override
    public int getItemCount() {
        return overlays == null ? 0 : overlays.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OverlayViewHolder holder, int position) {
        holder.onBind();
    }

    @NonNull
    @Override
    public OverlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_overlay, parent, false);
        return new OverlayViewHolder(view);
    }

    public void setOverlays(List<Overlay> overlays) {
        // Clears and refills the held list. With the first constructor that list is the caller's,
        // so the caller sees the change. Passing the held list itself clears it before copying,
        // which leaves it empty.
        this.overlays.clear();
        this.overlays.addAll(overlays);
        notifyDataSetChanged();
    }

    public class OverlayViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnailImage, lockIcon;

        public OverlayViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            // Only the thumbnail takes taps, not the whole item view.
            thumbnailImage.setOnClickListener(v -> onItemClick(v));
        }

        private void onItemClick(View v) {
            notifyOverlaySelected();
        }

        private void initViews(View view) {
            thumbnailImage = view.findViewById(R.id.img_overlay);
            lockIcon = view.findViewById(R.id.img_lock);
        }

        private void onBind() {
            Overlay overlay = overlays.get(getAdapterPosition());
            // A null entry returns before any view is touched, so a recycled holder keeps the
            // previous item's image and lock state.
            if (overlay == null) return;
            Glide
                    .with(context)
                    .load(overlay.getThumb())
                    .into(thumbnailImage);

            if (ImageFileUtils.isOverlayUnlocked(context, overlay)) {
                lockIcon.setVisibility(View.GONE);
                // A transparent filter takes away the locked tint a recycled holder may still
                // carry.
                thumbnailImage.setColorFilter(Color.TRANSPARENT);
            } else {
                lockIcon.setVisibility(View.VISIBLE);
                thumbnailImage.setColorFilter(context.getResources().getColor(R.color.locked_color));
            }
        }

        public void notifyOverlaySelected() {
            // With no listener set, taps are ignored.
            if (listener != null) {
                listener.onOverlaySelected(getAdapterPosition());
            }
        }
    }
}
