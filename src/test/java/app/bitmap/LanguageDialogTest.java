/*
 * Builds a LanguageDialog on a plain AppCompatActivity with the repository's language list and
 * checks that choosing a row and pressing OK gives that language to the OK listener and closes the
 * dialog.
 */
package app.bitmap;

import static com.elrelin.mirrorphotoeditor.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.azmobile.languagepicker.languagedata.LanguageRepository;
import com.azmobile.languagepicker.languages.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class LanguageDialogTest {
    @Test
    public void okHandsOnTheTappedLanguage() {
        // setup() takes the activity up to resumed, so the dialog has a window to attach to.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Language> chosen = new ArrayList<>();
        // Built as the home screen's drawer item builds it.
        LanguageDialog dialog = LanguageDialog.Companion.create(activity)
                .setCancelable(true)
                .setLanguages(LanguageRepository.INSTANCE.getLanguages(activity))
                .setOnOkListener(language -> {
                    chosen.add(language);
                    // The listener is a Kotlin function returning Unit, so the Java lambda has to
                    // return Unit.INSTANCE.
                    return Unit.INSTANCE;
                });
        dialog.show();
        // The rows are looked up only after idling, because findViewHolderForAdapterPosition
        // returns null for a row that hasn't been laid out.
        idle();

        // The dialog actually shown is taken from Robolectric, and its views are searched.
        Dialog shown = ShadowDialog.getLatestDialog();
        RecyclerView list = shown.findViewById(R.id.rc_language);
        // The third row is French.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shown.findViewById(R.id.btnOk).performClick();

        // The check is on the language part of the chosen entry's code, so a region tag on it
        // wouldn't matter.
        assertEquals("fr", chosen.get(0).getCode().getLanguage());
        // Pressing OK must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }
}
