/*
 * Panel that pairs a transparency seek bar with a nested ContentFragment in panel mode. The seek
 * bar starts at the ARG_TRANSPARENT value read in onCreate. Every progress change goes to the host
 * context if that context implements OnTransparencyChangeListener. The arguments are cleared once
 * the view exists, so a re-created fragment reads no stored value and its seek bar starts at 0.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.solvenor.catcamera.R;

import editor.ContentFragment;

import app.base.BaseFragment;

public class TransparencyFragment extends BaseFragment {
    public static final String ARG_TRANSPARENT = "transparent";
    public ContentFragment contentFragment;
    public int transparency;
    public SeekBar seekBar;

    public OnTransparencyChangeListener listener;

    /**
     * Sets no arguments, so transparency stays 0 unless a caller supplies ARG_TRANSPARENT.
     */
    public static TransparencyFragment newInstance() {
        return new TransparencyFragment();
    }

    public interface OnTransparencyChangeListener {
        void onTransparencyChanged(int progress);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTransparencyChangeListener) {
            listener = (OnTransparencyChangeListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transparency = getArguments().getInt(ARG_TRANSPARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transparency, container, false);
        seekBar = view.findViewById(R.id.seekbar_transparency);
        // A new child is made each time the view is built. replace keeps only the latest one in
        // content_container, and contentFragment points to it.
        contentFragment = ContentFragment.newInstance(ContentFragment.MODE_PANEL);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.content_container, contentFragment);
        transaction.commit();

        // Set before the listener is attached, so the starting value is not reported to the host.
        seekBar.setProgress(transparency);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so changes made in code are reported just like user
                // drags.
                if (listener != null) {
                    listener.onTransparencyChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    public void refreshFrameLists() {
        // contentFragment is null until onCreateView has run, and in that case the call is
        // skipped.
        if (contentFragment != null) contentFragment.refreshFrameLists();

    }
}
