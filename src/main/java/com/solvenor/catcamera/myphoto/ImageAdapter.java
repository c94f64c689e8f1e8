/*
 * Shows Image entries from a list shared with its owner, and loads each row's picture with Glide
 * on a new background thread. The picture is shrunk to a third of its width and height and posted
 * back to the UI thread. The holder's tag ties a pending load to its row, so a recycled row
 * ignores late results meant for its earlier image. Taps are passed on by adapter position to an
 * optional OnImageClickListener, set after construction.
 */
package com.solvenor.catcamera.myphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.R;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    public Context context;
    /**
     * Held by reference as passed in, so the owner changes its contents and then notifies the
     * adapter.
     */
    public List<Image> images;
    public OnImageClickListener listener;

    public ImageAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }


    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_photo, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.onBind();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return images == null ? 0 : images.size();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;


        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            if (listener != null) {
                // The position is read at click time, so it is the row's place in the adapter now,
                // not when it was bound.
                listener.onImageClick(getAdapterPosition());
            }
        }

        private void onBind() {
            // The position comes from the holder itself, since onBindViewHolder passes nothing on.
            Image image = images.get(getAdapterPosition());
            // A recycled holder drops the earlier row's picture, and only its latest load is shown.
            setBitmap(null);
            // loadThumbnail compares against this tag with ==, so only this same Image object
            // counts as a match.
            imageView.setTag(image);
            if (image != null) {
                // Each bind starts its own thread and nothing is cancelled; loads made stale by
                // recycling still finish but fail the tag check.
                new Thread(() -> {
                    loadThumbnail(image);
                }).start();

            }
        }

        public final void setBitmap(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }

        public final void loadThumbnail(Image image) {
            try {
                // submit().get() blocks until Glide has decoded the bitmap, which is why this runs
                // off the UI thread.
                Bitmap sourceBitmap = com.bumptech.glide.Glide.with(context)
                        .asBitmap()
                        .load(image.path)
                        .submit()
                        .get();
                // Integer division by 3, e.g. 3000x2400 becomes 1000x800; false skips filtering
                // during the scale.
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth()/3, sourceBitmap.getHeight()/3, false);

                // The bitmap is set on the UI thread only when context is an Activity and the
                // holder still shows this image. Otherwise it is dropped.
                if (context instanceof Activity) {

                    ((Activity) context).runOnUiThread(() -> {
                        if (imageView.getTag() == image) this.setBitmap(scaleBitmap);
                    });

                }

            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                // Restores the interrupted status that catching InterruptedException clears.
                if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            }
        }
    }

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

}
