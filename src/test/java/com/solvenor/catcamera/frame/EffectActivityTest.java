/*
 * Opens the effect screen on a 200 × 100 green photo file, picks the filter at position 1 and
 * presses Done. The test then checks what the activity finishes with: RESULT_OK, that preset's
 * config string under config_key, and a saved image file under effect_file.
 */
package com.solvenor.catcamera.frame;

import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.photo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import app.data2.FilterPresets;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {
    @Test
    public void doneReturnsTheFilteredPhotoAndItsConfig() throws Exception {
        File photo = photo("photo.png", 200, 100, Color.GREEN);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectActivity.class)
                .putExtra("image_path", photo.getAbsolutePath());
        EffectActivity activity = Robolectric.buildActivity(EffectActivity.class, intent).setup().get();
        RecyclerView filters = activity.findViewById(R.id.rv_effect_filters);
        // The filter list fills after setup, so the test waits for position 1 before tapping it.
        await(() -> filters.findViewHolderForAdapterPosition(1) != null);

        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(FilterPresets.configs[1], result.getStringExtra("config_key"));
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("effect_file"));
        // The saved file keeps the 2:1 shape of the 200 × 100 input. Its (10, 10) pixel must equal
        // green exactly, so this preset must leave pure green unchanged.
        assertEquals(saved.getWidth(), 2 * saved.getHeight());
        assertEquals(Color.GREEN, saved.getPixel(10, 10));
    }
}
