/*
 * Fragment with one SeekBar for a collage corner value. The starting value arrives in its
 * arguments, and each change is passed to the host activity when that activity implements
 * OnCornerChangeListener.
 */
package com.solvenor.catcamera.collage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.solvenor.catcamera.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseFragment;

public class CornerFragment extends BaseFragment {
    public static final String ARG_CORNER = "corner_key";
    public int corner;
    public SeekBar seekBar;
    public CornerFragment.OnCornerChangeListener listener;

    /**
     * The start value is kept in the arguments bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static CornerFragment newInstance(int corner) {
        Bundle args = new Bundle();
        args.putInt(ARG_CORNER, corner);
        CornerFragment fragment = new CornerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and seek bar changes
        // are then dropped.
        if (context instanceof OnCornerChangeListener) {
            this.listener = (CornerFragment.OnCornerChangeListener)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments corner stays 0, the same value getInt returns for a missing key.
        if (getArguments() != null) {
            this.corner = getArguments().getInt(ARG_CORNER, 0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_corner, container, false);

        this.seekBar = root.findViewById(R.id.corner_bar);

        // The start value is set before the change listener is attached, so placing it does not
        // report it back to the host.
        this.seekBar.setProgress(corner);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is forwarded, from a drag or from code, because fromUser is not
                // checked; the corner field itself keeps its starting value.
                if (listener != null) listener.onCornerChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return root;
    }

    public interface OnCornerChangeListener {
        void onCornerChanged(int value);
    }
}
