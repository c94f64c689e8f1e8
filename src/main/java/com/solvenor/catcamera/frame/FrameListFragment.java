/*
 * Fragment that shows a frame list in a grid whose column count comes, like the list, from the
 * arguments built by newInstance. If the host context implements OnFrameClickListener, onAttach
 * stores it before the view is built so that onCreateView can give it to the new adapter.
 * refreshAdapter redraws the last selected frame and needs onCreateView to have run first.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.models.Frame;

import java.util.ArrayList;

import app.base.BaseFragment;

public class FrameListFragment extends BaseFragment {
    public FrameAdapter.OnFrameClickListener frameClickListener;
    public static final String ARG_FRAME_LIST = "frame_list";
    public static final String ARG_SPAN_COUNT = "span_count";
    public ArrayList<Frame> frames;
    public FrameAdapter adapter;
    public RecyclerView recyclerView;
    public int spanCount;


    public static FrameListFragment newInstance(ArrayList<Frame> frames, int spanCount) {

        Bundle args = new Bundle();
        // Kept in the arguments bundle, so the list and span count are still there when the
        // fragment is re-created.
        args.putParcelableArrayList(ARG_FRAME_LIST, frames);
        args.putInt(ARG_SPAN_COUNT, spanCount);
        FrameListFragment fragment = new FrameListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public FrameListFragment() {
    }

    public void refreshAdapter() {
        // adapter is null until onCreateView runs, so an earlier call throws NullPointerException.
        adapter.refreshSelectedItem();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FrameAdapter.OnFrameClickListener) {
            // A host that doesn't implement the listener leaves it null, and the grid then ignores
            // taps.
            frameClickListener = (FrameAdapter.OnFrameClickListener) context;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            frames = getArguments().getParcelableArrayList(ARG_FRAME_LIST);
            // A missing span defaults to 3 columns. With no arguments at all, frames stays null,
            // which the adapter shows as an empty list.
            spanCount = getArguments().getInt(ARG_SPAN_COUNT, 3);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frame_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new FrameAdapter(getContext(), frames);
        if (frameClickListener != null) adapter.setOnFrameClickListener(frameClickListener);

        recyclerView.setAdapter(adapter);
        // spanCount is the number of columns; for example, 3 lays the frames out in rows of three.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
