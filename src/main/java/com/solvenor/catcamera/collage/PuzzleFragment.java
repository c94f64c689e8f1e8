/*
 * Fragment that lists the collage layouts for one piece count in a grid of two rows scrolling
 * sideways. Layouts are built on a background thread, then added on the UI thread to the list the
 * adapter shares. Selection events go from the adapter straight to the host activity when the host
 * implements OnPuzzleSelectedListener.
 */
package com.solvenor.catcamera.collage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;
import com.xiaopo.flying.puzzle.PuzzleLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.collage.PuzzleItem;
import app.collage.PuzzleUtils;

import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PuzzleFragment extends BaseFragment {
    public static final String ARG_PIECE_COUNT = "piece_count";
    public int pieceCount;
    public RecyclerView recyclerView;
    public PuzzleLayoutAdapter adapter;
    /**
     * The same list object the adapter reads; it is changed only on the UI thread, by the clear in
     * onCreateView and the addAll in the posted block.
     */
    public List<PuzzleItem> layouts = new ArrayList<>();
    public PuzzleLayoutAdapter.OnPuzzleSelectedListener listener;

    public static PuzzleFragment newInstance(int pieceCount) {
        Bundle args = new Bundle();
        args.putInt(ARG_PIECE_COUNT, pieceCount);
        PuzzleFragment fragment = new PuzzleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PuzzleLayoutAdapter.OnPuzzleSelectedListener) {
            this.listener = (PuzzleLayoutAdapter.OnPuzzleSelectedListener)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives 1, while with no arguments at all pieceCount stays 0.
            this.pieceCount = getArguments().getInt(ARG_PIECE_COUNT, 1);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_puzzle, container, false);
        recyclerView = root.findViewById(R.id.recycle_view);
        // The adapter gets this list itself and not a copy, so items added later show up after
        // notifyDataSetChanged. On first creation the list is still empty here, so the adapter's
        // selectedIndex starts at 0.
        adapter = new PuzzleLayoutAdapter(getContext(), layouts);
        // listener was already set in onAttach, which runs before onCreateView.
        adapter.setListener(this.listener);
        recyclerView.setAdapter(adapter);
        // Emptied before reloading, so a recreated view does not show each layout twice.
        layouts.clear();
        new Thread(this::loadLayoutsInBackground).start();
        // A span count of 2 with horizontal orientation gives two rows that scroll sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false));

        return root;
    }

    /**
     * Runs off the UI thread. The first layout is flagged selected, matching the adapter's default
     * index 0. The items are handed to the adapter's list on the UI thread.
     */
    public final void loadLayouts(int count) {
        List<PuzzleLayout> loaded = PuzzleUtils.getLayoutsByCount(count);
        List<PuzzleItem> items = new ArrayList<>();
        for (int i = 0; i < loaded.size(); i++) {
            items.add(new PuzzleItem(loaded.get(i), i == 0));
        }
        // If the fragment is no longer attached, the loaded items are dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                layouts.addAll(items);
                refreshAdapter();
            });
        }
    }

    /**
     * isAdded guards the posted update, which can run after the fragment has been removed.
     */
    public final void refreshAdapter() {
        if (isAdded())
            adapter.notifyDataSetChanged();
    }

    /**
     * Body of the background thread; it reads pieceCount, which onCreate set before the view
     * existed.
     */
    public final void loadLayoutsInBackground() {
        loadLayouts(pieceCount);
    }
}
