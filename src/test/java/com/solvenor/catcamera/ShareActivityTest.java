/*
 * Checks the share screen that the editors open with a saved photo's URI string. savePhoto()
 * stores a blank photo before each test, and open() starts the activity with that URI under
 * EXTRA_IMAGE_PATH. The tests then press its buttons and menu items and read what Robolectric
 * recorded: started intents, toasts, view visibility and the preview's drawable. The rating state
 * decides which panel shows, so tests that need the share panel mark the app rated before open().
 * handle() registers fake activities, so that a share can resolve either to the system chooser or
 * to an app in WHATSAPP_PACKAGE.
 */
package com.solvenor.catcamera;

import static com.elrelin.mirrorphotoeditor.Host.assertNear;
import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.idle;
import static com.elrelin.mirrorphotoeditor.Host.mediaStore;
import static com.elrelin.mirrorphotoeditor.Host.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.data2.AppPreferences;
import app.data2.ImageFileUtils;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * The test application; handle() adds activities to its package manager, and it is the context
     * for the intent that open() builds.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The saved photo's URI in string form. savePhoto sets it before each test, some tests replace
     * it, and the assertions compare it to EXTRA_STREAM through Uri.parse.
     */
    private String photo;

    /** A photo saved as the editors save theirs. */
    @Before
    public void savePhoto() {
        mediaStore();
        // A blank 40 × 30 photo is enough for tests that only check intents and panels; the
        // preview test saves its own photo.
        photo = save(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void previewShowsTheSavedPhotoFromTheMediaStore() {
        // A 200 × 150 solid orange photo replaces the blank one, so an orange preview centre can
        // only come from loading this saved photo.
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(255, 140, 0));
        photo = save(bitmap);
        ShareActivity activity = open();

        // The preview is read only once it has a drawable, so the test does not depend on when the
        // activity sets it.
        await(() -> activity.previewImage.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap();
        // assertNear allows a small colour shift between the saved and the shown photo; for an
        // unscaled 200 × 150 bitmap the probe is (100, 75).
        assertNear(Color.rgb(255, 140, 0), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void moreSharesTheSavedPhotoThroughTheChooser() {
        // Marking the app rated before open() makes the activity start on the share panel instead
        // of the rating panel, as the next two assertions check.
        AppPreferences.setRated(true);
        ShareActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.editor_container).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.txt_path)).getText().toString().startsWith("MirrorPhotoEditor_"));

        activity.findViewById(R.id.btn_more).performClick();
        // getNextStartedActivity returns the oldest started intent not yet read, here the one that
        // btn_more started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and its stream must be
        // the same URI that open() passed in.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void whatsAppGetsThePhotoWhenInstalledElseTheChooserOpens() {
        AppPreferences.setRated(true);
        // A device whose only answer to a share is the system chooser.
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), Robolectric throws on a start that no registered activity
        // accepts, so at this point only the chooser can be started.
        handle(new ComponentName("android", "com.android.internal.app.ChooserActivity"), Intent.ACTION_CHOOSER, null);
        ShareActivity activity = open();

        activity.findViewById(R.id.whatsapp_label).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // No toast yet: one appears only with the direct send checked below.
        assertNull(ShadowToast.getTextOfLatestToast());

        handle(new ComponentName(ShareActivity.WHATSAPP_PACKAGE, "com.whatsapp.ContactPicker"), Intent.ACTION_SEND, "image/*");
        activity.findViewById(R.id.whatsapp_label).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ShareActivity.WHATSAPP_PACKAGE, send.getPackage());
        assertEquals(Uri.parse(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Image shared to WhatsApp", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingARatingHidesThePanelForGood() {
        ShareActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.share_container).getVisibility());

        // A rating is chosen first and btnGive pressed after; idle() lets the rating click take
        // effect in between.
        activity.findViewById(R.id.btnRateExcellent).performClick();
        idle();
        activity.findViewById(R.id.btnGive).performClick();

        assertTrue(AppPreferences.isRated());
        assertEquals(View.GONE, activity.findViewById(R.id.editor_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_container).getVisibility());
        // A second activity built afterwards must read the stored rating and show the share panel
        // from the start.
        ShareActivity next = open();
        assertEquals(View.GONE, next.findViewById(R.id.editor_container).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.share_container).getVisibility());
    }

    @Test
    public void upFinishesAndExitClearsTempFilesAndGoesHome() throws Exception {
        // createNewFile returning true shows that the file did not exist yet, so the exists()
        // check turning false below is caused by btn_exit.
        File temp = ImageFileUtils.createImageFile(app);
        assertTrue(temp.createNewFile());
        ShareActivity activity = open();

        // btn_exit must both delete the temp file and start the home screen, which is checked by
        // its full class name.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.btn_exit));
        assertFalse(temp.exists());
        assertEquals("com.elrelin.mirrorphotoeditor.ui.main.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // android.R.id.home is the action bar's Up item, and it finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    /**
     * Registers activity as a match for action and, when type is not null, for that MIME type.
     * CATEGORY_DEFAULT is added because Android resolves an implicit startActivity only to filters
     * that carry it.
     */
    private void handle(ComponentName activity, String action, String type) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                // A malformed type is a mistake in the test itself, so the test fails at once with
                // an AssertionError.
                throw new AssertionError(e);
            }
        }
        // The activity is added before its filter, because the shadow package manager attaches a
        // filter to an activity it already knows.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private ShareActivity open() {
        // setup() takes the activity through create, start and resume to visible, and idle() runs
        // before the activity is returned to the test.
        Intent intent = new Intent(app, ShareActivity.class).putExtra(ShareActivity.EXTRA_IMAGE_PATH, photo);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        idle();
        return activity;
    }
}
