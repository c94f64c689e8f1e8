/*
 * RecyclerView adapter that draws each collage layout as a small preview that cannot be edited and
 * tracks one selected item. Selection is held both in each PuzzleItem's flag and in selectedIndex;
 * selectItem updates both and then reports the chosen layout with a value read from its concrete
 * layout type. The list is the one the caller passes in, so the caller adds items and calls
 * notifyDataSetChanged.
 */
package com.solvenor.catcamera.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import androidx.annotation.NonNull;

import app.collage.PuzzleItem;

import app.collage.BorderPuzzleLayout;
import app.collage.CornerPuzzleLayout;
import app.collage.RatioPuzzleLayout;

import app.collage.SlantPuzzleLayout;

import app.collage.SpiralPuzzleLayout;

import java.util.List;

public class PuzzleLayoutAdapter extends RecyclerView.Adapter<PuzzleLayoutAdapter.PuzzleViewHolder> {
    public List<PuzzleItem> layouts;
    public Context context;
    /**
     * Position of the item whose flag is set; selectItem keeps the two in step.
     */
    public int selectedIndex;
    public OnPuzzleSelectedListener listener;

    public void setListener(OnPuzzleSelectedListener listener) {
        this.listener = listener;
    }

    public PuzzleLayoutAdapter(Context context, List<PuzzleItem> layouts) {
        this.context = context;
        this.layouts = layouts;
        // Computed once from the list as it is at construction; items added later do not change
        // it.
        this.selectedIndex = findDefaultIndex();
    }

    @Override
    public int getItemCount() {return this.layouts == null ? 0 : this.layouts.size();}

    /**
     * Returns the first flagged item, or 0 when none is flagged or the list is empty.
     */
    public final int findDefaultIndex() {
        for (int i = 0; i < layouts.size(); i++)
            if (layouts.get(i).isSelected())
                return i;
        return 0;
    }

    public PuzzleLayout getPuzzleLayout(int index) {
        // An index at or past the end gives null instead of throwing.
        if (index >= this.layouts.size()) return null;
        else return this.layouts.get(index).getLayout();
    }

    @NonNull
    @Override
    public PuzzleLayoutAdapter.PuzzleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.inner_puzzle_view, parent, false);

        return new PuzzleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PuzzleLayoutAdapter.PuzzleViewHolder holder, int position) {
        holder.onBind();
    }

    /**
     * Inner class, so it reads the adapter's list, selectedIndex, context and listener directly.
     */
    public class PuzzleViewHolder extends RecyclerView.ViewHolder {
        public SquarePuzzleView puzzleView;
        public FrameLayout container;

        public PuzzleViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            puzzleView.setOnClickListener(this::onPuzzleClick);
            // Cell lines and the outer frame are drawn so the layout shape is visible; touch is
            // off so the preview cannot be edited and taps reach the click listener.
            puzzleView.setNeedDrawLine(true);
            puzzleView.setNeedDrawOuterLine(true);
            puzzleView.setTouchEnable(false);
        }

        private void onPuzzleClick(View v) { selectItem(); }

        private void initViews(View v) {
            puzzleView = v.findViewById(R.id.photoView);
            container = v.findViewById(R.id.container);
        }

        public void selectItem() {
            int adapterPosition = getAdapterPosition();
            // Does nothing for a tap on the item already selected, or while selectedIndex is past
            // the end of the list.
            if (adapterPosition != selectedIndex && selectedIndex < layouts.size()) {
                layouts.get(selectedIndex).setSelected(false);
                // Rebinding the old item repaints its container black through onBind, while the
                // new item is painted red directly below without a rebind. Example: with item 0
                // selected, tapping item 2 clears item 0's flag, rebinds it, sets selectedIndex to
                // 2 and flags item 2.
                notifyItemChanged(selectedIndex);
                selectedIndex = adapterPosition;

                layouts.get(selectedIndex).setSelected(true);
                container.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));

                PuzzleLayout puzzleLayout = layouts.get(adapterPosition).getLayout();
                // A null layout still changes the selection but sends no event.
                if (puzzleLayout == null) return;
                if (listener != null) {
                    // Layout types not tested below send 0.
                    int value = 0;
                    if (puzzleLayout instanceof SlantPuzzleLayout) {
                        value = ((SlantPuzzleLayout) puzzleLayout).getValue();
                    } else if (puzzleLayout instanceof SpiralPuzzleLayout) {
                        value = ((SpiralPuzzleLayout) puzzleLayout).getValue();
                    } else if (puzzleLayout instanceof BorderPuzzleLayout) {
                        value = ((BorderPuzzleLayout) puzzleLayout).getValue();
                    } else if (puzzleLayout instanceof CornerPuzzleLayout) {
                        value = ((CornerPuzzleLayout) puzzleLayout).getValue();
                    } else if (puzzleLayout instanceof RatioPuzzleLayout) {
                        value = ((RatioPuzzleLayout) puzzleLayout).getValue();
                    }
                    listener.onPuzzleSelected(puzzleLayout, value);

                }
            }
        }

        public final void onBind() {
            // Reads the item at the holder's adapter position; its flag chooses holo red light for
            // the selected item and black for every other one.
            PuzzleItem item = layouts.get(getAdapterPosition());

            if (item != null) {
                puzzleView.setPuzzleLayout(item.getLayout());

                if (item.isSelected())
                    container.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
                else container.setBackgroundColor(context.getResources().getColor(android.R.color.black));
            }
        }
    }

    public interface OnPuzzleSelectedListener {
        void onPuzzleSelected(PuzzleLayout puzzleLayout, int value);
    }
}
