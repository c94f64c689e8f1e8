package com.elrelin.mirrorphotoeditor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void mirrorWithAPickedPhotoOpensTheMirrorEditorWithIt() {
        home.binding.contentMain.btnMirror.performClick();
        // On this SDK the system photo picker is asked for one photo.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());

        Uri photo = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/7");
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        Intent mirror = shadowOf(home).getNextStartedActivity();
        assertEquals(MirrorActivity.class.getName(), mirror.getComponent().getClassName());
        Image image = mirror.getParcelableExtra("uri_mirror");
        assertEquals(photo.toString(), image.path);
    }

    @Test
    public void drawerAppliesTheChosenLanguageAndSharesTheApp() {
        home.binding.navigationView.getMenu().performIdentifierAction(R.id.language_nav, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rc_language);
        // The third row is Spanish.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags());

        home.binding.navigationView.getMenu().performIdentifierAction(R.id.share_nav, 0);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.elrelin.mirrorphotoeditor"));
    }

    @Test
    public void backAsksBeforeLeaving() {
        home.onBackPressed();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(home.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
