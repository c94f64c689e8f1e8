/*
 * Shows a horizontal strip of aspect-ratio labels and reports the chosen ratio to the hosting
 * activity. A tap on a ratio label centres it in the scroll view, paints it red and every other
 * label white, passes its numerator and denominator to AspectRatioListener and records
 * selectedIndex; a tap on the original label resets instead. selectedIndex can also be set before
 * the view exists, and highlightSelected reapplies it once onCreateView has bound the views. The
 * SHOW_FULL_KEY argument decides whether the original label is shown at all.
 */
package com.solvenor.catcamera.freestyle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.R;

import app.base.BaseFragment;

public class AspectRatioFragment extends BaseFragment {
    public HorizontalScrollView ratioScroll;
    public TextView ratioOriginal;
    public TextView ratio1x1;
    public TextView ratio4x5;
    public TextView ratio5x4;
    public TextView ratio3x4;
    public TextView ratio4x3;
    public TextView ratio2x3;
    public TextView ratio3x2;
    public TextView ratio9x16;
    public TextView ratio16x9;
    public TextView ratio1x2;
    public TextView ratio2x1;

    /**
     * Argument key read in onCreate; when it is absent, showFull keeps its default of true.
     */
    public static final String SHOW_FULL_KEY = "show_full";
    /**
     * Set only when the attached context implements the interface; while it is null, taps still
     * recolour labels but report nothing.
     */
    public AspectRatioListener listener;
    public boolean showFull = true;
    /**
     * Position in the order used by highlightSelected: 0 is original, 1 is 1:1, then 4:5, 5:4,
     * 3:4, 4:3, 2:3, 3:2, 9:16, 16:9, 1:2 and 2:1, up to 11.
     */
    public int selectedIndex = 0;

    public interface AspectRatioListener {
        void onResetRatio();

        void onRatioSelected(int numerator, int denominator);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AspectRatioListener) {
            listener = (AspectRatioListener) context;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showFull = getArguments().getBoolean(SHOW_FULL_KEY);
        }
    }

    /**
     * Runs from onCreateView after bindViews, so every label exists. It only paints the chosen
     * label red and leaves the others untouched.
     */
    private void highlightSelected() {
        // With showFull false the original label is hidden. This runs on every view creation, so
        // it also applies after the view is rebuilt.
        if (!showFull) {
            ratioOriginal.setVisibility(View.GONE);
        }
        TextView selected;
        switch (selectedIndex) {
            case 0:
            // Any index outside 0 to 11 falls back to the original label, so selected is always
            // assigned.
            default:
                selected = ratioOriginal;
                break;
            case 1:
                selected = ratio1x1;
                break;
            case 2:
                selected = ratio4x5;
                break;
            case 3:
                selected = ratio5x4;
                break;
            case 4:
                selected = ratio3x4;
                break;
            case 5:
                selected = ratio4x3;
                break;
            case 6:
                selected = ratio2x3;
                break;
            case 7:
                selected = ratio3x2;
                break;
            case 8:
                selected = ratio9x16;
                break;
            case 9:
                selected = ratio16x9;
                break;
            case 10:
                selected = ratio1x2;
                break;
            case 11:
                selected = ratio2x1;
                break;
        }
        // Needs an attached context; red marks the current choice here, as in resetRatio and
        // onRatioClick.
        selected.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
    }

    private void bindViews(View view) {
        ratioScroll = view.findViewById(R.id.scroll_ratio);
        ratioOriginal = view.findViewById(R.id.ratio_original);
        ratio1x1 = view.findViewById(R.id.ratio_1x1);
        ratio4x5 = view.findViewById(R.id.ratio_4x5);
        ratio5x4 = view.findViewById(R.id.ratio_5x4);
        ratio3x4 = view.findViewById(R.id.ratio_3x4);
        ratio4x3 = view.findViewById(R.id.ratio_4x3);
        ratio2x3 = view.findViewById(R.id.ratio_2x3);
        ratio3x2 = view.findViewById(R.id.ratio_3x2);
        ratio9x16 = view.findViewById(R.id.ratio_9x16);
        ratio16x9 = view.findViewById(R.id.ratio_16x9);
        ratio1x2 = view.findViewById(R.id.ratio_1x2);
        ratio2x1 = view.findViewById(R.id.ratio_2x1);
    }

    private void onResetClick(View v) {
        resetRatio();
    }

    /**
     * Without arguments, onCreate leaves showFull true and the original label visible.
     */
    public static AspectRatioFragment newInstance() {
        return new AspectRatioFragment();
    }


    public static AspectRatioFragment newInstance(boolean showFull) {
        Bundle args = new Bundle();
        args.putBoolean(SHOW_FULL_KEY, showFull);
        AspectRatioFragment fragment = new AspectRatioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: the listeners and the highlighting need the fields that bindViews fills.
        View v = inflater.inflate(R.layout.fragment_aspect_ratio, container, false);
        bindViews(v);
        setClickListeners();
        highlightSelected();
        return v;
    }

    private void setClickListeners() {
        // The original label resets instead of selecting a ratio, so it gets a different handler
        // from the eleven ratio labels.
        ratioOriginal.setOnClickListener(this::onResetClick);
        ratio1x1.setOnClickListener(this::onRatioClick);
        ratio4x5.setOnClickListener(this::onRatioClick);
        ratio5x4.setOnClickListener(this::onRatioClick);
        ratio3x4.setOnClickListener(this::onRatioClick);
        ratio4x3.setOnClickListener(this::onRatioClick);
        ratio2x3.setOnClickListener(this::onRatioClick);
        ratio3x2.setOnClickListener(this::onRatioClick);
        ratio9x16.setOnClickListener(this::onRatioClick);
        ratio16x9.setOnClickListener(this::onRatioClick);
        ratio1x2.setOnClickListener(this::onRatioClick);
        ratio2x1.setOnClickListener(this::onRatioClick);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Recolours first, then calls back, then sets index 0; unlike onRatioClick, the index is reset
     * even when no listener is attached.
     */
    public void resetRatio() {
        resetTextColors();
        ratioOriginal.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
        if (listener != null) {
            listener.onResetRatio();
        }
        selectedIndex = 0;
    }

    public void onRatioClick(View view) {
        // Centres the tapped label. For a label at left 600 and width 80 in a 400-wide scroll
        // view, the target is 600 - 200 + 40 = 440, which puts the label's centre at 640, the
        // middle of the visible range 440 to 840.
        ratioScroll.smoothScrollTo(view.getLeft() - (ratioScroll.getWidth() / 2) + (view.getWidth() / 2), 0);
        resetTextColors();
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
        }
        // Without a listener the method stops after recolouring, so selectedIndex keeps its
        // previous value.
        if (listener == null) {
            return;
        }
        int id = view.getId();
        // Each branch sets the index that highlightSelected maps back to the same label. The
        // branches are not in index order, so 4:3 is 5 and 3:4 is 4.
        if (id == R.id.ratio_1x1) {
            listener.onRatioSelected(1, 1);
            selectedIndex = 1;
        } else if (id == R.id.ratio_4x5) {
            listener.onRatioSelected(4, 5);
            selectedIndex = 2;
        } else if (id == R.id.ratio_5x4) {
            listener.onRatioSelected(5, 4);
            selectedIndex = 3;
        } else if (id == R.id.ratio_4x3) {
            listener.onRatioSelected(4, 3);
            selectedIndex = 5;
        } else if (id == R.id.ratio_3x4) {
            listener.onRatioSelected(3, 4);
            selectedIndex = 4;
        } else if (id == R.id.ratio_9x16) {
            listener.onRatioSelected(9, 16);
            selectedIndex = 8;
        } else if (id == R.id.ratio_16x9) {
            listener.onRatioSelected(16, 9);
            selectedIndex = 9;
        } else if (id == R.id.ratio_2x3) {
            listener.onRatioSelected(2, 3);
            selectedIndex = 6;
        } else if (id == R.id.ratio_3x2) {
            listener.onRatioSelected(3, 2);
            selectedIndex = 7;
        } else if (id == R.id.ratio_1x2) {
            listener.onRatioSelected(1, 2);
            selectedIndex = 10;
        } else if (id == R.id.ratio_2x1) {
            listener.onRatioSelected(2, 1);
            selectedIndex = 11;
        }
    }

    /**
     * Takes effect at the next highlightSelected, which runs only in onCreateView; a view already
     * on screen is not recoloured.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Needs bound views and an attached context. Sets all twelve labels, the original one
     * included, to white before one label is painted red.
     */
    public final void resetTextColors() {
        ratioOriginal.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio1x1.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio4x5.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio5x4.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio3x4.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio4x3.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio2x3.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio3x2.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio9x16.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio16x9.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio1x2.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio2x1.setTextColor(getContext().getResources().getColor(android.R.color.white));
    }

}
