/*
 * Shows a screen whose toolbar is titled from the about string and whose text view holds the
 * version name from the launching intent's "version_name" extra; the toolbar's up arrow closes the
 * screen.
 */
package com.solvenor.catcamera;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.solvenor.catcamera.commom.BaseActivity;

import androidx.annotation.Nullable;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // A missing extra gives null, which a TextView shows as empty text.
        String versionName = getIntent().getStringExtra("version_name");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar can return null, so the title and up arrow are set only when it
        // exists.
        if (ab != null) {
            ab.setTitle(getResources().getString(R.string.about));
            ab.setDisplayHomeAsUpEnabled(true);
        }
        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText(versionName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
