/*
 * Backs a RecyclerView album picker whose first cell is a fixed camera tile and whose other cells
 * show one album each, so any adapter position past 0 maps to album index position − 1. setAlbums
 * replaces the backing list and redraws every cell; each album holder loads its cover through
 * Glide and sets its name. Taps go to one OnAlbumClickListener: the camera tile calls
 * onCameraClick, and an album cell calls onAlbumClick with that album's name.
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
import com.darsh.multipleimageselect.models.Album;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CAMERA_TYPE = 0;
    private static final int ALBUM_TYPE = 1;

    private Context mContext;
    private List<Album> mAlbums;
    private OnAlbumClickListener mOnAlbumClickListener;

    public AlbumAdapter(Context context) {
        mContext = context;
        mAlbums = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the camera tile, so an empty album list still shows one cell.
        return mAlbums.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The camera holder has nothing to bind; only album holders fill in their views.
        if (!(holder instanceof AlbumViewHolder)) {
            return;
        }
        ((AlbumViewHolder) holder).onBind();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the camera tile; for example, position 3 is an album cell that shows
        // mAlbums entry 2.
        return position == 0 ? CAMERA_TYPE : ALBUM_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == CAMERA_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_camera, parent, false);
            return new CameraViewHolder(view);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.grid_view_item_album_select, parent, false);
        return new AlbumViewHolder(view);
    }

    public void setAlbums(List<Album> albums) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not show until setAlbums is called again.
        mAlbums.clear();
        mAlbums.addAll(albums);
        notifyDataSetChanged();
    }

    public void setOnAlbumClickListener(OnAlbumClickListener onAlbumClickListener) {
        mOnAlbumClickListener = onAlbumClickListener;
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        private TextView mTv;
        private ImageView mImg;

        private void onBind() {
            // Subtracts the camera slot, so adapter position 1 binds the first album.
            Album album = mAlbums.get(getAdapterPosition() - 1);

            // A null entry is skipped without touching the views.
            if (album != null) {
                Glide.with(mContext)
                        .load(album.cover)
                        .into(mImg);

                mTv.setText(album.name);
            }
        }

        private AlbumViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.image_view_album_image);
            mTv = itemView.findViewById(R.id.text_view_album_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Removes the camera offset. When the holder has no adapter position,
                    // RecyclerView.NO_POSITION (−1) becomes −2, and the guard below drops the tap.
                    --position;
                    if (mOnAlbumClickListener != null && position >= 0) {
                        mOnAlbumClickListener.onAlbumClick(mAlbums.get(position).name);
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
                    if (mOnAlbumClickListener != null) {
                        mOnAlbumClickListener.onCameraClick();
                    }
                }
            });
        }
    }

    /**
     * Callers implement both callbacks; the album callback receives the album name, not an index.
     */
    public interface OnAlbumClickListener {
        void onCameraClick();
        void onAlbumClick(String albumName);
    }
}
