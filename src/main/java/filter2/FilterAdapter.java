/*
 * Grid adapter that shows filter thumbnails with a name, a pro label, a download badge and a
 * selected or unselected background. Each row's image comes either from the filter's in-memory
 * bitmap or, for filters with an image name, from its thumbnail loaded by Glide, depending on
 * showBitmap and whether the filter's files are downloaded. replaceFilters swaps the whole list,
 * and a row click reports the filter and its current adapter position to the listener.
 */
package filter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrelin.mirrorphotoeditor.R;
import com.elrelin.mirrorphotoeditor.model.Filter;

import app.bitmap.FilterFrameFiles;

import app.databinding.ItemFilterBinding;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {


    public void replaceFilters(List<Filter> filters) {
        // Recycles every old filter's bitmap before the swap, so callers must not keep using
        // bitmaps from the previous list.
        for(Filter filter: this.filters){
            filter.getBitmap().recycle();
        }
        // Clears the old list before dropping it; the new list is adopted by reference, not
        // copied.
        this.filters.clear();
        this.filters = filters;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    public final OnFilterClickListener listener;

    /**
     * When true, image-named filters always show their thumbnail; when false, a downloaded one
     * shows its bitmap instead.
     */
    public boolean showBitmap = false;

    public FilterAdapter(OnFilterClickListener listener) {
        this.listener = listener;
        filters = new ArrayList<>();
    }

    public FilterAdapter(OnFilterClickListener listener, boolean showBitmap) {
        this.listener = listener;
        filters = new ArrayList<>();
        this.showBitmap = showBitmap;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder  {

        public final ItemFilterBinding binding;

        public FilterViewHolder(ItemFilterBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(Context context, Filter filter){
            binding.filterName.setText(filter.getName());
            binding.proLabel.setVisibility(filter.isPro() ? View.VISIBLE: View.GONE);

            if(showBitmap){
                if(TextUtils.isEmpty(filter.getNameBitmap())){
                    binding.filterImage.setImageBitmap(filter.getBitmap());
                }else{
                    Glide.with(context).load(filter.getThumbnail()).into(binding.filterImage);
                }
            }else {
                if(TextUtils.isEmpty(filter.getNameBitmap()) || FilterFrameFiles.isFilterDownloaded(context,filter)){
                    binding.filterImage.setImageBitmap(filter.getBitmap());
                }else{
                    Glide.with(context).load(filter.getThumbnail()).into(binding.filterImage);
                }
            }

            // The download badge appears only for image-named filters whose files are not
            // downloaded yet.
            if(TextUtils.isEmpty(filter.getNameBitmap()) || FilterFrameFiles.isFilterDownloaded(context,filter)){
                binding.downloadImage.setVisibility(View.GONE);
            }else{
                binding.downloadImage.setVisibility(View.VISIBLE);
            }

            if (filter.isChoose()) {
                binding.contentLayout.setBackgroundResource(R.drawable.bg_item_filter_selected);
            } else {
                binding.contentLayout.setBackgroundResource(R.drawable.bg_item_filter_unselected);
            }
            // The listener is set on each bind so the click carries the filter now bound to this
            // recycled view.
            itemView.setOnClickListener(v -> onItemClick(filter,v));
        }

        public final void onItemClick(Filter filter, View view) {
            if (listener != null) {
                // The position is read at click time, so it reflects moves since binding, and
                // RecyclerView returns -1 if the item was removed.
                listener.onFilterSelected(filter, getAdapterPosition());
            }
        }
    }

    public List<Filter> filters;

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new FilterViewHolder(ItemFilterBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        holder.bind(holder.itemView.getContext(),filters.get(position));
    }
}
