/*
 * Follows the start-up chain. The splash fills its progress bar and finishes, the home screen is
 * built from the intent the splash started, and the About button there opens a screen titled
 * About. Each screen is built from the intent of the screen before it, so the test fails at the
 * first step that starts the wrong class.
 */
package com.solvenor.catcamera;

import static com.elrelin.mirrorphotoeditor.Host.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void startReachesHomeAndAboutShowsItsScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's own thread fills the bar for about five seconds.
        await(splash::isFinishing);
        // The bar stands at 99, not 100, by the time the splash finishes.
        assertEquals(99, splash.progressBar.getProgress());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The home is built from the very intent that the splash started.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        home.findViewById(R.id.btnAbout).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("About", screen.getSupportActionBar().getTitle().toString());
    }
}
