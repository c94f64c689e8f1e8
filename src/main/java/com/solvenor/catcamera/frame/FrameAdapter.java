/*
 * RecyclerView adapter for a grid of frame thumbnails that shows a lock badge and a tinted
 * background when ImageFileUtils reports the frame as locked. Each holder binds the frames entry
 * at its current adapter position. A tap is passed to the single listener, and selectedPosition is
 * set first. refreshSelectedItem later rebinds only that row, so its lock state is drawn again.
 * The list is held by reference, and a null list shows no items.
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
import com.solvenor.catcamera.frame.models.Frame;

import java.util.List;

import app.data2.ImageFileUtils;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
    public Context context;
    public List<Frame> frames;
    /**
     * Starts at 0, so refreshSelectedItem before any tap rebinds the first item.
     */
    public int selectedPosition = 0;
    public OnFrameClickListener listener;

    public void refreshSelectedItem() {
        notifyItemChanged(selectedPosition);
    }

    public interface OnFrameClickListener {
        void onFrameSelected(Frame frame);
    }

    public void setOnFrameClickListener(OnFrameClickListener listener) {
        this.listener = listener;
    }

    public FrameAdapter(Context context, List<Frame> frames) {
        this.context = context;
        this.frames = frames;
    }


    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
        holder.onBind();
    }

    @Override
    public int getItemCount() {
        return frames == null ? 0 : frames.size();
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_frame, parent, false);
        return new FrameViewHolder(view);
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailImage, lockIcon, selectedOverlay;

        public FrameViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            // Only the thumbnail takes taps, not the whole item view.
            thumbnailImage.setOnClickListener(v -> onItemClick(v));
        }

        private void onItemClick(View v) {
            notifyFrameSelected();
        }

        private void initViews(View view) {
            thumbnailImage = view.findViewById(R.id.img_thumbnail);
            lockIcon = view.findViewById(R.id.img_lock);
            selectedOverlay = view.findViewById(R.id.img_background);
        }

        private void onBind() {
            Frame frame = frames.get(getAdapterPosition());
            // A null entry returns before any view is touched, so a recycled holder keeps the
            // image and lock state of whatever item it showed before.
            if (frame == null) return;
            String urlImage = frames.get(getAdapterPosition()).getThumbnail();
            Glide
                    .with(context)
                    .load(urlImage)
                    .into(thumbnailImage);

            // Both branches set both the badge and the background, so a recycled holder never
            // keeps the other state's look.
            if (ImageFileUtils.isFrameUnlocked(context, frame)) {
                lockIcon.setVisibility(View.GONE);
                selectedOverlay.setBackgroundColor(Color.TRANSPARENT);
            } else {
                lockIcon.setVisibility(View.VISIBLE);
                selectedOverlay.setBackgroundColor(context.getResources().getColor(R.color.locked_color));
            }
        }

        public void notifyFrameSelected() {
            // With no listener, a tap neither selects anything nor moves selectedPosition.
            if (listener != null) {
                selectedPosition = getAdapterPosition();
                listener.onFrameSelected(frames.get(getAdapterPosition()));
            }
        }
    }
}
