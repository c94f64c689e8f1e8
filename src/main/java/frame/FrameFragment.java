/*
 * Builds the frame list each time the views are set up: it clears it, puts a blank Frame first and
 * appends the entries parsed from the asset. The adapter is an inner class and reads frames,
 * selectedIndex and listener straight from the fragment, so they stay in step with it. A tap only
 * reports to the listener; the highlight moves when the host calls selectFrame. A host Context
 * that doesn't implement the listener interface gets no taps at all.
 */
package frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrelin.mirrorphotoeditor.R;
import com.elrelin.mirrorphotoeditor.model.Frame;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.bitmap.FilterFrameFiles;
import app.data2.RemoteDataLoader;
import app.databinding.FragmentFilterBinding;
import app.databinding.ItemFilterBinding;

/**
 * The frame tab of the mirror screen: a grid of the mirror frame catalogue
 * (assets/frames_mirror.json) after a "no frame" cell at position 0. A tap goes to the host's
 * FrameSelectionListener, and selectFrame moves the highlight. It shows the filter tab's grid
 * layouts.
 */
public class FrameFragment extends BaseFragment<FragmentFilterBinding> {

    /**
     * Receives the tapped Frame and its adapter position; position 0 carries the blank placeholder
     * Frame, not a catalogue entry.
     */
    public interface FrameSelectionListener {
        void onFrameSelected(Frame frame, int position);
    }

    /**
     * Indexes match adapter positions, so index 0 is always the blank Frame added in setupViews.
     */
    public final List<Frame> frames = new ArrayList<>();
    public FrameAdapter adapter;
    /**
     * Starts on 0, the no frame cell, and changes only through selectFrame.
     */
    public int selectedIndex = 0;
    /**
     * Stays null unless the attaching Context implements the interface; the click handler checks
     * for null, so taps then do nothing.
     */
    public FrameSelectionListener listener;

    public static FrameFragment newInstance() {
        return new FrameFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FrameSelectionListener) {
            listener = (FrameSelectionListener) context;
        }
    }

    @Override
    public FragmentFilterBinding createBinding() {
        return FragmentFilterBinding.inflate(getLayoutInflater());
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        // Cleared first so that setting up the views again doesn't append a second copy of the
        // catalogue.
        frames.clear();
        frames.add(new Frame());
        // When readAsset returns null, the grid holds only the no frame cell.
        String json = RemoteDataLoader.readAsset(requireContext(), "frames_mirror.json");
        if (json != null) {
            // The TypeToken passes the generic List<Frame> type to Gson, which a plain class
            // literal can't express.
            frames.addAll(new Gson().fromJson(json, new TypeToken<List<Frame>>() {}.getType()));
        }
        adapter = new FrameAdapter();
        // Five columns: the no frame cell plus the first four catalogue frames form the first row.
        binding.filterList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        binding.filterList.setAdapter(adapter);
    }

    /**
     * Needs setupViews to have run, since adapter is null before it. Only the old and the new cell
     * rebind: going from 0 to 3 removes the highlight from cell 0 and adds it to cell 3. The
     * listener isn't called.
     */
    public void selectFrame(int position) {
        int previous = selectedIndex;
        selectedIndex = position;
        adapter.notifyItemChanged(previous);
        adapter.notifyItemChanged(position);
    }

    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            public final ItemFilterBinding binding;

            public FrameViewHolder(ItemFilterBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }

        @NonNull
        @Override
        public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FrameViewHolder(ItemFilterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
            Frame frame = frames.get(position);
            Context context = holder.itemView.getContext();
            ItemFilterBinding item = holder.binding;
            // The pro label is hidden for every cell, the placeholder included.
            item.proLabel.setVisibility(View.GONE);
            if (position == 0) {
                item.filterName.setText(R.string.mirror_no_frame);
                // Clearing matters because a recycled holder may still show the image of another
                // frame.
                Glide.with(context).clear(item.filterImage);
                item.downloadImage.setVisibility(View.GONE);
            } else {
                // Catalogue frames show no name, and setting null wipes the text a recycled no
                // frame cell would carry.
                item.filterName.setText(null);
                // A frame without a thumbnail is shown, and later applied, straight from its path.
                Glide.with(context).load(frame.getThumbFrame() == null ? frame.getPathFrame() : frame.getThumbFrame())
                        .into(item.filterImage);
                // A frame counts as ready when it has no thumbnail or its file is downloaded;
                // otherwise the download icon is shown.
                boolean ready = frame.getThumbFrame() == null || FilterFrameFiles.isFrameDownloaded(context, frame);
                item.downloadImage.setVisibility(ready ? View.GONE : View.VISIBLE);
            }
            // The background is set on every bind, selected or not, because recycled holders keep
            // whatever they showed last.
            item.contentLayout.setBackgroundResource(position == selectedIndex
                    ? R.drawable.bg_item_filter_selected : R.drawable.bg_item_filter_unselected);
            // The frame is fixed at bind time, but the position is read when the click happens, so
            // it matches the holder's current place in the adapter.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onFrameSelected(frame, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }
    }
}
