/*
 * Drives the home screen's buttons and Back under Robolectric, checking which activities are
 * started instead of running them. Body shape goes through the album picker in single-image mode
 * and must forward the picked image's path. My Photo first raises a photo permission request,
 * which answerPermissionRequest() answers from whatever is currently granted: denied, nothing
 * opens; after grantPhotoPermissions(), the photo list opens. Back shows a dialog whose negative
 * button finishes the screen.
 */
package com.solvenor.catcamera;

import static com.elrelin.mirrorphotoeditor.Host.grantPhotoPermissions;
import static com.elrelin.mirrorphotoeditor.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.myphoto.ListImageActivity;
import com.solvenor.catcamera.test.BodyShapeTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own freshly
     * set-up home screen.
     */
    private final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void bodyShapeOpensWithThePhotoPickedInTheAlbumPicker() {
        home.findViewById(R.id.btnBodyShape).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The default of -1 makes a missing type extra fail rather than pass by chance.
        assertEquals(1, pick.intent.getIntExtra("type", -1));

        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(7, "cat.jpg", "/sdcard/Pictures/cat.jpg"));
        // Feeds the picker's answer back: RESULT_OK with one Image in the images extra, whose path
        // must come out unchanged as image_path.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("images", images));

        Intent shape = shadowOf(home).getNextStartedActivity();
        assertEquals(BodyShapeTestActivity.class.getName(), shape.getComponent().getClassName());
        assertEquals("/sdcard/Pictures/cat.jpg", shape.getStringExtra("image_path"));
    }

    @Test
    public void myPhotoOpensOnceThePhotoPermissionIsAllowed() {
        home.findViewById(R.id.btnMyPhoto).performClick();
        // The only thing started is the permission request; refused, nothing opens.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        // Nothing is granted yet, so every answer is a denial and no screen opens.
        answerPermissionRequest();
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.btnMyPhoto).performClick();
        // Drops the second permission request intent so the next read sees what the grant opens.
        shadowOf(home).getNextStartedActivity();
        grantPhotoPermissions();
        answerPermissionRequest();
        Intent photos = shadowOf(home).getNextStartedActivity();
        assertEquals(ListImageActivity.class.getName(), photos.getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back doesn't finish by itself; it shows a dialog and leaves the screen running.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(home.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the click's work on the main looper run before isFinishing is checked.
        idle();
        assertTrue(home.isFinishing());
    }

    /** The device answers the last permission request with what the user has allowed. */
    private void answerPermissionRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Each requested permission is answered with checkSelfPermission, giving the granted or
        // denied code arrays that onRequestPermissionsResult expects, so the answer follows what
        // grantPhotoPermissions has set.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                Arrays.stream(request.requestedPermissions).mapToInt(home::checkSelfPermission).toArray());
    }
}
