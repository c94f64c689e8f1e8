/*
 * Shows a horizontal strip of color swatches and reports taps to the host. onCreateView copies the
 * palette from ColorPalette into the fragment's list and hands it to the inner adapter, whose view
 * holders paint each swatch from its color string and send the tapped string to the listener. The
 * done button sends onDone. The listener is the host context, captured in onAttach only if it
 * implements ColorListener; with any other host, taps and the done button do nothing.
 */
package app.editor;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data2.ColorPalette;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;

public class ColorPaletteFragment extends BaseFragment {

  public RecyclerView colorList;
  public ProgressBar progressBar;
  public ColorAdapter adapter;
  public List<String> colors = new ArrayList<>();
  public ColorListener listener;

  public interface ColorListener {

    void onColorPicked(String color);

    void onDone();
  }

  private void bindViews(View view) {
    colorList = view.findViewById(R.id.recycler_color);
    progressBar = view.findViewById(R.id.progress_bar);
  }

  public static ColorPaletteFragment newInstance() {
    return new ColorPaletteFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ColorListener) {
      this.listener = (ColorListener) context;
    }
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_color_palette, container, false);
    bindViews(view);
    view.findViewById(R.id.btn_done).setOnClickListener(this::onDoneClicked);
    adapter = new ColorAdapter(getContext());
    // Cleared first so that a recreated view does not append a second copy of the palette to the
    // list this fragment instance keeps.
    colors.clear();
    colors.addAll(ColorPalette.getColors());
    // setColors copies the entries into the adapter's own list, so later changes to the fragment's
    // list are not seen by the adapter until setColors is called again.
    adapter.setColors(colors);
    colorList.setAdapter(adapter);
    colorList
        .setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getArguments() != null)
      getArguments().clear();
  }

  public final void onDoneClicked(View view) {
    dispatchDone();
  }

  public void dispatchDone() {
    if (listener != null) {
      listener.onDone();
    }
  }

  /**
   * An inner class, not a static one, so its view holders can reach the fragment's listener field.
   */
  public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    public Context context;
    public List<String> colors;

    public ColorAdapter(Context context) {
      this.context = context;
      this.colors = new ArrayList<>();
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(this.context).inflate(R.layout.item_color, parent, false);
      return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
      holder.onBind();
    }

    public void setColors(List<String> colors) {
      this.colors.clear();
      this.colors.addAll(colors);
    }

    @Override
    public int getItemCount() {
      return colors == null ? 0 : colors.size();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

      public ImageView colorView;
      public ImageView badgeView;

      public ColorViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
        colorView.setOnClickListener(this::onItemClick);
        // Every item's badge is hidden when its holder is created, and nothing in this fragment
        // shows it again.
        badgeView.setVisibility(View.GONE);
      }

      private void bindViews(View view) {
        colorView = view.findViewById(R.id.img_color);
        badgeView = view.findViewById(R.id.img_badge);
      }

      private void onItemClick(View view) {
        notifySelected();
      }

      /**
       * Each entry must be a string that Color.parseColor accepts, such as "#FF0000" or "red". Any
       * other string makes parseColor throw IllegalArgumentException while the item is bound.
       */
      private void onBind() {
        colorView.setBackgroundColor(
            Color.parseColor(colors.get(getAdapterPosition()))
        );
      }

      /**
       * Sends the raw string at the holder's current adapter position, which is the same entry
       * onBind used to paint the swatch.
       */
      public void notifySelected() {
        if (listener != null) {
          listener.onColorPicked(colors.get(getAdapterPosition()));
        }
      }
    }

  }
}
