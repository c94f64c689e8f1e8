/*
 * Brush panel fragment that reports size and colour choices to its host. onAttach captures the
 * host when it implements BrushListener, and onCreate builds the colour adapter with position 1
 * preselected. onViewCreated binds the views, wires the seek bar, colour list and done button, and
 * hands the host's DrawingView to the brush preview, selecting brush 1 on it. Each outward
 * notification is skipped when no listener is attached.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.raed.drawingview.BrushView;
import com.raed.drawingview.DrawingView;
import com.solvenor.catcamera.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseFragment;

import app.adapter.ColorAdapter;

/**
 * Brush panel with a size seek bar, a brush list, a colour button and a preview view tied to the
 * host's DrawingView.
 */
public class BrushFragment extends BaseFragment {
    public BrushListener callback;
    public SeekBar sizeSeekBar;
    public BrushView brushView;
    public RecyclerView colorList;
    public DrawingView drawingView;
    /**
     * Forwards every progress change as the brush size, including programmatic ones from
     * setSeekBarProgress whenever the value actually changes.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (callback != null) {
                callback.onBrushSizeChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    public ColorAdapter colorAdapter;
    /**
     * Passes the adapter's selected value straight to the host's onBrushChanged.
     */
    public ColorAdapter.ColorSelectListener colorSelectListener = new ColorAdapter.ColorSelectListener() {
        @Override
        public void onColorSelected(int brush) {
            if (callback != null) {
                callback.onBrushChanged(brush);
            }
        }
    };

    public static BrushFragment newInstance() {
        return new BrushFragment();
    }

    public interface BrushListener {
        void onBrushChanged(int brush);

        void onBrushSizeChanged(int size);

        void onColorRequested();

        DrawingView getDrawingView();
    }

    public BrushFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BrushListener) {
            callback = (BrushListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onViewCreated, so one adapter and its selection are reused
        // if the fragment's view is created again.
        colorAdapter = new ColorAdapter(getContext());
        colorAdapter.setColorSelectListener(colorSelectListener);
        colorAdapter.setSelectedPosition(1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_brush, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Despite its id, this button makes the host's onColorRequested run.
        view.findViewById(R.id.btn_done).setOnClickListener(this::onColorClick);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        colorList.setAdapter(colorAdapter);
        if (callback != null) {
            // getDrawingView must return non-null here, because the result is dereferenced on the
            // next lines.
            drawingView = callback.getDrawingView();
            brushView.setDrawingView(drawingView);
            drawingView
                    .getBrushSettings()
                    .setSelectedBrush(1);

        } else {
            // Without a listener the preview gets null and drawingView stays null.
            brushView.setDrawingView(null);
        }
    }


    private void bindViews(View view) {
        sizeSeekBar = view.findViewById(R.id.seek_bar_size);
        brushView = view.findViewById(R.id.brush_view);
        colorList = view.findViewById(R.id.recycler_colors);
    }

    public final void onColorClick(View view) {
        notifyColorRequested();
    }

    public void notifyColorRequested() {
        if (callback != null) {
            callback.onColorRequested();
        }
    }

    /**
     * Valid only after onViewCreated; before that sizeSeekBar is null.
     */
    public void setSeekBarProgress(int progress) {
        sizeSeekBar.setProgress(progress);
    }
}
