/*
 * Screen that hosts the frame browser: on create it sets up a toolbar with an up arrow and puts a
 * ContentFragment in screen mode into content_container. As the frame tap listener, it opens
 * FrameEditActivity with the chosen frame under "frame_key". When that activity returns RESULT_OK,
 * the content fragment is replaced with a fresh one so the list shows again.
 */
package com.solvenor.catcamera.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.models.Frame;

import editor.ContentFragment;

public class FramesActivity extends BaseActivity implements FrameAdapter.OnFrameClickListener {

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.frames));
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }


    @Override
    public void onFrameSelected(Frame frame) {
        Intent intent = new Intent(this, FrameEditActivity.class);
        intent.putExtra("frame_key", frame);
        // Request code 1003 has to match the check in onActivityResult, or a successful edit won't
        // reload the list.
        startActivityForResult(intent, 1003);
    }

    public final void showFrameList() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so repeated calls still leave
        // exactly one.
        transaction.replace(R.id.content_container, ContentFragment.newInstance(ContentFragment.MODE_SCREEN));
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or any other request code leaves the current list as it is.
        if (resultCode == RESULT_OK && requestCode == 1003) {
            showFrameList(); // load frame
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        setupToolbar();
        showFrameList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so all menu selections count as handled here, not only
        // home.
        return true;
    }
}
