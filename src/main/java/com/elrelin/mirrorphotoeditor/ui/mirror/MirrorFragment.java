/*
 * Shows a five-column grid of mirror presets, one for each MirrorType value, all using one
 * thumbnail decoded from a bundled asset. The thumbnail and presets are built on a background
 * thread into a separate list. That list is then posted to the main thread and merged into the
 * list the adapter already holds. A tap marks only that preset as chosen, maps its index to the
 * MirrorType with the same ordinal, and reports it to the hosting activity, which must implement
 * OnMirrorSelectedListener.
 */
package com.elrelin.mirrorphotoeditor.ui.mirror;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.base.BaseFragment;
import app.bitmap.MirrorType;
import app.databinding.FragmentMirrorBinding;

import com.elrelin.mirrorphotoeditor.model.Mirror;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MirrorFragment extends BaseFragment<FragmentMirrorBinding>
        implements MirrorAdapter.OnMirrorClickListener {

    public MirrorAdapter adapter;
    public List<Mirror> mirrors;
    public MirrorType selectedMirror;
    public OnMirrorSelectedListener listener;

    public static MirrorFragment newInstance() {
        return new MirrorFragment();
    }

    @Override
    public void onMirrorClick(int position) {
        Mirror mirror = mirrors.get(position);

        // The index lookup works because loadMirrors creates presets in MirrorType.values() order,
        // so list index i is type i.
        List<MirrorType> listType = Arrays.asList(MirrorType.values());

        // Clears every other preset, so only the tapped one stays marked.
        for (int i = 0; i < mirrors.size(); i++) {
            if (position == i) {
                mirror.setChooseMirror(true);
                selectedMirror = listType.get(position);
            } else {
                mirrors.get(i).setChooseMirror(false);
            }
        }

        listener.onMirrorSelected(selectedMirror);
        // Redraws every cell, so the previous selection's highlight is cleared as well.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Casts the host activity; a host that does not implement the interface throws
        // ClassCastException here.
        listener = (OnMirrorSelectedListener) getActivity();
        super.onAttach(context);
    }

    @Override
    public void setupViews(View root, Bundle savedInstanceState) {
        mirrors = new ArrayList<>();

        // The load runs off the main thread. Its result is posted to the main looper, so it runs
        // after setupViews returns, by which point the adapter below exists.
        new Thread(this::loadMirrorsAsync).start();

        // The adapter keeps this same list object, so later addAll calls appear after a notify.
        adapter = new MirrorAdapter(this, mirrors);
        binding.mirrorList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        binding .mirrorList.setAdapter(adapter);
    }

    public final void loadMirrors(List<Mirror> loaded) {
        Activity activity = getActivity();
        if (activity != null) {
            InputStream inputStream = null;

            AssetManager assetManager = activity.getAssets();
            try {
                inputStream = assetManager.open("bridge_san.jpg");
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Scales the decoded asset to 170×150 and frees the full-size bitmap; every preset
            // shares this one thumbnail.
            Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 170, 150, true);
            bitmap.recycle();

            List<MirrorType> listType = Arrays.asList(MirrorType.values());

            // Creates one preset for each enum value, none of them chosen yet.
            for (int i = 0; i < listType.size(); i++) {
                loaded.add(new Mirror(listType.get(i), thumbnail, false));
            }
        }
    }

    @Override
    public FragmentMirrorBinding createBinding() {
        return FragmentMirrorBinding.inflate(getLayoutInflater());
    }

    public final void loadMirrorsAsync() {
        List<Mirror> loaded = new ArrayList<>();
        loadMirrors(loaded);
        // Hands the filled list to the main thread, where the adapter's list is changed.
        new Handler(Looper.getMainLooper()).post(() -> onMirrorsLoaded(loaded));
    }

    public final void onMirrorsLoaded(List<Mirror> loaded) {
        // The entries are loaded into a list of their own and handed over here, on the UI thread.
        mirrors.addAll(loaded);
        adapter.notifyDataSetChanged();
        // The first preset is the default selection.
        // A fragment detached before the load has none.
        if (mirrors.isEmpty()) return;
        mirrors.get(0).setChooseMirror(true);
    }

    public interface OnMirrorSelectedListener {
        void onMirrorSelected(MirrorType mirror);
    }

}
