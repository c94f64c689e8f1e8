/*
 * Robolectric tests of the home screen. The mirror button asks the system photo picker for one
 * photo, and the picked URI opens MirrorActivity with an Image whose path is that URI string. The
 * tests also cover the drawer's language dialog and share item and the exit confirmation on Back.
 * savePhoto writes a real green PNG into the media store provider, so the mirror editor can decode
 * the very photo that was picked and its first pixel can be checked.
 */
package com.elrelin.mirrorphotoeditor.ui.main;

import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.idle;
import static com.elrelin.mirrorphotoeditor.Host.mediaStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.models.Image;
import com.elrelin.mirrorphotoeditor.R;
import com.elrelin.mirrorphotoeditor.ui.mirror.MirrorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly built home
     * screen; the recreation test builds its own controller because it needs recreate().
     */
    private final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void mirrorWithAPickedPhotoOpensTheMirrorEditorWithIt() throws Exception {
        home.binding.contentMain.btnMirror.performClick();
        // On this SDK the system photo picker is asked for one photo.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());

        Uri photo = savePhoto();
        // receiveResult matches the pick intent to the request code it was started with and
        // delivers the result to the activity's onActivityResult.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MirrorActivity.class.getName(), intent.getComponent().getClassName());
        Image image = intent.getParcelableExtra("uri_mirror");
        // The path holds the content URI string itself, not a file path.
        assertEquals(photo.toString(), image.path);

        MirrorActivity mirror = Robolectric.buildActivity(MirrorActivity.class, intent).setup().get();
        // The image loads off the main thread and posts back, so the test waits while moving the
        // clock 20 ms per round; the green pixel shows the picked photo was the one decoded.
        await(20, () -> mirror.binding.mirrorView.sourceBitmap != null);
        assertEquals(Color.GREEN, mirror.binding.mirrorView.sourceBitmap.getPixel(0, 0));
    }

    @Test
    public void aPhotoPickedWhileHomeWasRecreatedStillOpensTheMirrorEditor() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().binding.contentMain.btnMirror.performClick();
        // The request code is kept because the recreated instance receives the result directly,
        // with no pending request recorded for it.
        int pick = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
        // The screen turns while the system photo picker is open.
        controller.recreate();

        controller.get().onActivityResult(pick, Activity.RESULT_OK, new Intent().setData(savePhoto()));
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MirrorActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void drawerAppliesTheChosenLanguageAndSharesTheApp() {
        // Runs the drawer menu's handler for this item as if it had been tapped.
        home.binding.navigationView.getMenu().performIdentifierAction(R.id.language_nav, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rc_language);
        // The second row is Spanish.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        // The Spanish row plus OK leaves exactly one application locale, "es".
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // The device shows home again in the locale that the app set.
        RuntimeEnvironment.setQualifiers(AppCompatDelegate.getApplicationLocales().toLanguageTags());
        MainActivity spanish = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Espejo", spanish.binding.contentMain.btnMirror.getText().toString());

        // The original home instance is still alive and handles the share item.
        home.binding.navigationView.getMenu().performIdentifierAction(R.id.share_nav, 0);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text must carry the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.elrelin.mirrorphotoeditor"));
    }

    @Test
    public void backAsksBeforeLeaving() {
        home.onBackPressed();
        // ShadowAlertDialog tracks framework AlertDialogs, hence the cast; the screen keeps
        // running while the question is open.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(home.isFinishing());

        // The negative button is the one that leaves, as the finishing check after it shows.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    /** A green photo in the media store, where the photo picker's choices come from. */
    private Uri savePhoto() throws Exception {
        // No @Before registers the provider, so each photo save sets it up itself.
        mediaStore();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "green.png");
        // Only the display name is given; the PNG bytes are written afterwards through the stream
        // opened on the new row's URI.
        Uri photo = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (OutputStream out = home.getContentResolver().openOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }
}
