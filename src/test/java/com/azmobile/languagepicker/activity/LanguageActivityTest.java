/*
 * Robolectric test of the language picker screen: it lists three languages, and choosing one and
 * pressing Done sets the app-wide locale through AppCompatDelegate, sets the load-language
 * preference flag and finishes the screen. The locale's effect is checked on a freshly built home
 * screen whose mirror button text must be the French label.
 */
package com.azmobile.languagepicker.activity;

import static com.elrelin.mirrorphotoeditor.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelin.mirrorphotoeditor.R;
import com.elrelin.mirrorphotoeditor.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data2.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    @Test
    public void choosingALanguageAppliesItAndRecordsTheChoice() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // Runs the main looper's pending tasks so the list has bound its rows before a row is
        // looked up by position.
        idle();
        RecyclerView list = activity.findViewById(R.id.rc_language);
        assertEquals(3, list.getAdapter().getItemCount());
        // The flag starts false, so the assertion after Done shows that Done is what sets it.
        assertFalse(AppPreferences.isLoadLanguage());

        // The third row is French.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.findViewById(R.id.btnDone).performClick();

        assertTrue(AppPreferences.isLoadLanguage());
        // toLanguageTags joins every set locale with commas, so "fr" alone means exactly one
        // locale was applied.
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertTrue(activity.isFinishing());

        // The device shows the next screen, home, in the locale that the app set.
        RuntimeEnvironment.setQualifiers(AppCompatDelegate.getApplicationLocales().toLanguageTags());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Miroir", home.binding.contentMain.btnMirror.getText().toString());
    }
}
