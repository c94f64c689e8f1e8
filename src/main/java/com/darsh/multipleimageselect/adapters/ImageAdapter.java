/*
 * Backs an image grid whose position 0 is a camera tile and whose other cells show images from the
 * current list, offset by one. Each image is checked against the shared ImagesCache selection.
 * Images found there get a separate layout with a counter showing how many times their path occurs
 * in the cache; other images get the plain layout. Both image holders report taps as the image's
 * list index. notifyImage redraws one image after its selection changes, which also makes
 * getItemViewType choose the layout again.
 */
package com.darsh.multipleimageselect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Image;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CAMERA_TYPE = 0;
    private static final int IMAGE_TYPE = 1;
    private static final int IMAGE_SELECT_TYPE = 2;

    private Context mContext;
    private List<Image> mImages;
    private OnImageClickListener mOnImageClickListener;

    public ImageAdapter(Context context) {
        mContext = context;
        mImages = new ArrayList<>();
    }


    /**
     * Counts the entries in the shared selection that have the same path, so an image picked twice
     * shows 2 and a path not in the cache gives 0. The whole cache is scanned on every bind.
     */
    private int getCount(Image image) {
        int count = 0;
        List<Image> images = ImagesCache.getInstance().getImages();
        for (Image picked : images) {
            if (image.path.equals(picked.path)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the camera tile at position 0.
        return mImages.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both image holders read mImages at position − 1 to skip the camera tile; the camera
        // holder needs no binding.
        if (holder instanceof ImageViewHolder) {
            Glide.with(mContext)
                    .load(mImages.get(position - 1).path)
                    .into(((ImageViewHolder) holder).mImg);
        } else if (holder instanceof ImageSelectViewHolder) {
            Glide.with(mContext)
                    .load(mImages.get(position - 1).path)
                    .into(((ImageSelectViewHolder) holder).mImg);
            ((ImageSelectViewHolder) holder).mTvCount.setText("" + getCount(mImages.get(position - 1)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return CAMERA_TYPE;
        }
        Image image = mImages.get(position - 1);
        // The view type, and so the layout, depends on the selection at bind time. After the
        // selection changes, the cell must be notified again so RecyclerView asks for the type
        // again and can switch layouts.
        if (ImagesCache.getInstance().contains(image.path)) {
            return IMAGE_SELECT_TYPE;
        } else {
            return IMAGE_TYPE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == CAMERA_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_camera, parent, false);
            return new CameraViewHolder(view);
        } else if (viewType == IMAGE_SELECT_TYPE) {
            // Selected images use the layout that holds the count TextView read by
            // ImageSelectViewHolder.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_image_2, parent, false);
            return new ImageSelectViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false);
            return new ImageViewHolder(view);
        }
    }

    public void setImages(List<Image> images) {
        mImages.clear();
        mImages.addAll(images);
        // Redraws all cells, which checks every view type against the current selection again.
        notifyDataSetChanged();
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        mOnImageClickListener = onImageClickListener;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImg;

        private ImageViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnImageClickListener != null) {
                        // Reports the index into the image list, not the adapter position; for
                        // example, adapter position 4 reports 3.
                        mOnImageClickListener.onImageClick(getAdapterPosition() - 1);
                    }
                }
            });
        }
    }

    public class ImageSelectViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImg;
        private TextView mTvCount;

        private ImageSelectViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.img);
            mTvCount = itemView.findViewById(R.id.tvCount);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnImageClickListener != null) {
                        mOnImageClickListener.onImageClick(getAdapterPosition() - 1);
                    }
                }
            });
        }
    }

    public class CameraViewHolder extends RecyclerView.ViewHolder {

        private CameraViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnImageClickListener != null) {
                        mOnImageClickListener.onCameraClick();
                    }
                }
            });
        }
    }

    public void notifyImage(Image image) {
        // Looks the image up by Image equality, so an image not in the current list triggers
        // nothing. The +1 turns the list index back into the adapter position behind the camera
        // tile.
        if (mImages.contains(image)) {
            notifyItemChanged(mImages.indexOf(image) + 1);
        }

    }

    /**
     * Camera taps and image taps arrive through the same listener; image taps carry the list
     * index.
     */
    public interface OnImageClickListener {
        void onCameraClick();

        void onImageClick(int position);
    }
}
