/*
 * Shows the chosen image paths as a list with no header cell, so adapter positions equal list
 * indices. Paths are added one at a time or in batches with targeted insert notifications, or
 * replaced all at once. Each cell's delete icon reports its position to an
 * OnClickDelImageListener, which can pass it to remove.
 */
package com.darsh.multipleimageselect.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.R;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SelectedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> mImages;
    private Context mContext;
    private OnClickDelImageListener mOnClickDelImageListener;

    public SelectedImageAdapter(Context context) {
        mContext = context;
        mImages = new ArrayList<>();
    }

    public void addImage(String path) {
        mImages.add(path);
        // The new path is last, so its position is size − 1; for example, adding to a list of two
        // paths notifies position 2.
        notifyItemInserted(mImages.size() - 1);

    }

    public void addImages(List<String> paths) {
        // The old size is captured before appending, so the notified range starts at the first new
        // item.
        int start = mImages.size();
        mImages.addAll(paths);
        notifyItemRangeInserted(start, paths.size());
    }

    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof SelectedImageViewHolder)) {
            return;
        }
        ((SelectedImageViewHolder) holder).onBind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_selected_image, parent, false);
        return new SelectedImageViewHolder(view);
    }

    public void remove(int position) {
        // Positions at or beyond the list size are ignored instead of throwing.
        if (mImages.size() > position) {
            mImages.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setImages(List<String> images) {
        mImages.clear();
        mImages.addAll(images);
        notifyDataSetChanged();
    }

    public void setOnClickDelImageListener(OnClickDelImageListener onClickDelImageListener) {
        mOnClickDelImageListener = onClickDelImageListener;
    }

    public class SelectedImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImg;
        private ImageView mImgDel;

        private void initViews(View parent) {
            mImg = parent.findViewById(R.id.img);
            mImgDel = parent.findViewById(R.id.imgDel);
        }

        private void onBind() {
            // Reads the path at the holder's current adapter position; no offset is needed because
            // there is no header cell.
            String path = mImages.get(getAdapterPosition());
            // An empty or null path skips the Glide load.
            if (!TextUtils.isEmpty(path)) {
                Glide.with(mContext)
                        .load(path)
                        .into(mImg);
            }
        }

        private SelectedImageViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            // Only the delete icon takes clicks here, not the whole cell.
            mImgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickDelImageListener != null) {
                        // Passes the adapter position unchanged; the listener decides whether to
                        // remove the item.
                        mOnClickDelImageListener.onDel(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnClickDelImageListener {
        void onDel(int position);
    }
}
