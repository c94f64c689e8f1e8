/*
 * Shows one text cell per name from the brush_names array and keeps at most one of them
 * highlighted. Binding draws the cell at selectedPosition selected and in color_selected, and
 * every other cell in white. A tap goes from the view holder through setSelectedPosition, which
 * rebinds the old and new cells, and then to the listener with the cell's position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;

/**
 * The brush list of the brush panel: one cell per DrawingView brush, named by R.array.brush_names,
 * where a cell's position is its brush id. A tap selects the cell and reports that id.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    public Context context;
    public String[] names;
    /**
     * -1 means no cell is highlighted, and it stays so until the first tap or setSelectedPosition
     * call.
     */
    public int selectedPosition = -1;
    public ColorSelectListener listener;

    public interface ColorSelectListener {
        void onColorSelected(int value);
    }

    public ColorAdapter(Context context) {
        this.context = context;
        this.names = context.getResources().getStringArray(R.array.brush_names);
    }

    public void setColorSelectListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the cell at position; does not report it.
     */
    public void setSelectedPosition(int position) {
        // Both the old and the new cell are rebound, so the highlight moves: going from 2 to 5
        // redraws cell 2 in white and cell 5 highlighted.
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_brush, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        holder.nameView.setText(names[position]);
        holder.nameView.setSelected(position == selectedPosition);
        holder.nameView.setTextColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.color_selected : android.R.color.white));
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_brush);
            nameView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // This is the holder's position at tap time, not at bind time. It is NO_POSITION while
            // the adapter has no position for the holder, and such a tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The highlight is updated before the listener runs, so the listener already sees the
            // new selection.
            setSelectedPosition(position);
            if (listener != null) {
                listener.onColorSelected(position);
            }
        }
    }
}
