/*
 * Hosts RateDialogFragment in a bare activity and drives the bad answer. Choosing it selects its
 * label and shows the ask button in place of the give button. Pressing ask must open the store
 * page and, through the host's listener, mark the app as rated.
 */
package app.rating;

import static com.elrelin.mirrorphotoeditor.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data2.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class RatingPanelTest {
    /** Embeds the rating sheet in a container and records the rating as ShareActivity does. */
    public static class Host extends AppCompatActivity implements RatingOptionsFragment.OnRatingActionListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // A generated id gives the fragment transaction a container to target.
            container.setId(View.generateViewId());
            setContentView(container);
            // The store link checked below names the app's own package, not the argument given
            // here.
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), RateDialogFragment.Companion.newInstance("com.example.app"))
                    .commit();
        }

        @Override
        public void onOptionSelected() {
            // This listener is the only code here that sets the flag, so isRated at the end shows
            // that the ask button called it.
            AppPreferences.setRated(true);
        }
    }

    @Test
    public void badAnswerAsksOnTheStoreAndRecordsTheRating() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Idled so the committed fragment's views exist before they are looked up.
        idle();

        host.findViewById(R.id.btnRateBad).performClick();
        idle();
        assertTrue(host.findViewById(R.id.tvBad).isSelected());
        assertEquals(View.VISIBLE, host.findViewById(R.id.btnAsk).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.btnGive).getVisibility());

        host.findViewById(R.id.btnAsk).performClick();
        // The intent that the ask button started.
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals("market://details?id=com.elrelin.mirrorphotoeditor", store.getDataString());
        assertTrue(AppPreferences.isRated());
    }
}
