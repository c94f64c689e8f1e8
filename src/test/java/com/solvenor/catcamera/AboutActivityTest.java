/*
 * Checks that the about screen, opened with a version_name extra, titles its action bar "About",
 * shows that version in its version text view and finishes when the up item is chosen; it first
 * requires that the test application is the app's own App class.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsTitleAndVersionAndUpCloses() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)
                .putExtra("version_name", "1.2.3");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        assertEquals("About", activity.getSupportActionBar().getTitle().toString());
        assertEquals("1.2.3", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());

        // A fake menu item with android.R.id.home is handed straight to the handler, as a tap on
        // the up arrow would be.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
