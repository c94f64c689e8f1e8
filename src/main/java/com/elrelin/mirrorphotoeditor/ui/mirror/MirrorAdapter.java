/*
 * Shows one row per Mirror entry: the type's name, a thumbnail drawn with that mirror type, and a
 * blue background when the entry is chosen. A tap reports the row's bound position to
 * OnMirrorClickListener. The list is held by reference, so changes to it appear only after the
 * owner notifies the adapter.
 */
package com.elrelin.mirrorphotoeditor.ui.mirror;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ItemMirrorBinding;

import com.elrelin.mirrorphotoeditor.R;
import com.elrelin.mirrorphotoeditor.model.Mirror;

import java.util.List;

public class MirrorAdapter extends RecyclerView.Adapter<MirrorAdapter.MirrorViewHolder> {
    /**
     * Not copied; the caller's list is read directly in each bind and count.
     */
    private final List<Mirror> mirrors;
    private final OnMirrorClickListener listener;

    public MirrorAdapter(OnMirrorClickListener listener, List<Mirror> mirrors) {
        this.mirrors = mirrors;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MirrorViewHolder holder, int position) {
        holder.bind(mirrors.get(position), position);
    }

    @Override
    @NonNull
    public MirrorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new MirrorViewHolder(ItemMirrorBinding.inflate(layoutInflater, parent, false));
    }

    @Override
    public int getItemCount() {
        return mirrors.size();
    }

    public class MirrorViewHolder extends RecyclerView.ViewHolder {
        public final ItemMirrorBinding binding;

        public MirrorViewHolder(ItemMirrorBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @SuppressLint("ClickableViewAccessibility")
        public void bind(Mirror item, int position) {
            binding.mirrorName.setText(item.getMirrorType().getName());
            // The mirror type is set before the bitmap, so the thumbnail draws the item's own
            // image with that type's mirroring.
            binding.mirrorThumbnail.setMirrorTypeForThumbnail(item.getMirrorType());
            binding.mirrorThumbnail.setBitmapItem((item.getBitmapItemMirror()));
            // This listener returns false, so it never consumes a touch on the thumbnail.
            binding.mirrorThumbnail.setOnTouchListener((v, event) -> false);
            // The chosen flag comes from the model. Moving the highlight needs the owner to update
            // the flags and rebind.
            if (item.isChooseMirror()) {
                itemView.setBackgroundColor(ContextCompat.getColor(binding.getRoot().getContext(), R.color.blu));
            } else {
                itemView.setBackgroundColor(Color.WHITE);
            }
            // Captures the position at bind time. If items move without a rebind, a tap reports
            // the old position.
            itemView.setOnClickListener(v -> onItemClick(position, v));
        }

        private void onItemClick(int position, View view) {
            listener.onMirrorClick(position);
        }
    }

    public interface OnMirrorClickListener {
        void onMirrorClick(int position);
    }
}
