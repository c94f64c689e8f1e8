package com.azmobile.languagepicker.activity;

import static com.elrelin.mirrorphotoeditor.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelin.mirrorphotoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data2.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    @Test
    public void choosingALanguageAppliesItAndRecordsTheChoice() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.rc_language);
        assertEquals(5, list.getAdapter().getItemCount());
        assertFalse(AppPreferences.isLoadLanguage());

        // The second row is Vietnamese.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.btnDone).performClick();

        assertTrue(AppPreferences.isLoadLanguage());
        assertEquals("vi", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertTrue(activity.isFinishing());
    }
}
