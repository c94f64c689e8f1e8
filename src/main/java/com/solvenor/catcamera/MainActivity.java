/*
 * Home screen whose buttons each open a feature; all except More apps first call AdManager's
 * showInterstitialAd with a callback that does the navigation. Photo editor, collage, body shape
 * and free style launch the album picker for a result under request codes 2006, 2000, 2007 and
 * 1004. onActivityResult matches that code and forwards the picked images to the feature activity.
 * My photos goes through a runtime storage-permission check, and back shows an exit dialog.
 */
package com.solvenor.catcamera;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.collage.CollageActivity;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.FramesActivity;
import com.solvenor.catcamera.freestyle.FreeStyleActivity;
import com.solvenor.catcamera.myphoto.ListImageActivity;
import com.solvenor.catcamera.test.BodyShapeTestActivity;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import permissions.PhotoGalleryHelper;

@RuntimePermissions
public class MainActivity extends BaseActivity {

    /**
     * Passed as the picker's "limit" extra for free style and collage; the editor and body shape
     * pickers send no limit.
     */
    public static final int IMAGE_LIMIT = 9;
    /**
     * Category label attached to every event that trackEvent logs.
     */
    public static final String MAIN_EVENT = "main_event";


    public final void openAboutScreen() {
        Intent i = new Intent(this, AboutActivity.class);
        startActivity(i);
        trackEvent("about", "About");
    }

    /**
     * Picker with type 0 and a limit of nine; the chosen images come back to onActivityResult
     * under request code 1004.
     */
    public final void openFreeStyleScreen() {
        Intent i = new Intent(this, AlbumSelectActivity.class);
        i.putExtra("type", 0);
        i.putExtra("limit", IMAGE_LIMIT);
        startActivityForResult(i, 1004);
        trackEvent("free_style", "Free Style");
    }

    /**
     * Navigation is left to PhotoGalleryHelper's permission check, while the event is logged right
     * away, whatever the permission outcome.
     */
    public final void openMyPhotoGallery() {
        PhotoGalleryHelper.openWithPermissionCheck(this);
        trackEvent("my_photo", "My Photo");
    }

    /**
     * Same picker setup as free style, but under request code 2000, which routes the result to the
     * collage screen.
     */
    public final void openPhotoCollageScreen() {
        Intent i = new Intent(this, AlbumSelectActivity.class);
        i.putExtra("type", 0);
        i.putExtra("limit", IMAGE_LIMIT);
        startActivityForResult(i, 2000);
        trackEvent("photo_collage", "Photo Collage");
    }

    /**
     * Type 1 and no limit; results arrive under request code 2006.
     */
    public final void openPhotoEditorScreen() {
        Intent i = new Intent(this, AlbumSelectActivity.class);
        i.putExtra("type", 1);
        startActivityForResult(i, 2006);
        trackEvent("photo_editor", "Photo Editor");
    }

    /**
     * Frames open directly, with no picker and no result.
     */
    public final void openPhotoFrameScreen() {
        Intent i = new Intent(this, FramesActivity.class);
        startActivity(i);
        trackEvent("photo_frame", "Photo Frame");
    }

    /**
     * Each button handler calls its show...WithAd method, except onMoreAppClick, which opens the
     * store search directly.
     */
    public final void onPhotoEditorClick(View view) {
        showPhotoEditorWithAd();
    }

    public final void onBodyShapeClick(View view) {
        showBodyShapeWithAd();
    }

    public final void onPhotoCollageClick(View view) {
        showPhotoCollageWithAd();
    }

    public final void onAboutClick(View view) {
        showAboutWithAd();
    }

    public final void onPhotoFrameClick(View view) {
        showPhotoFrameWithAd();
    }
    public final void onMyPhotoClick(View view) {
        showMyPhotoWithAd();
    }

    public final void onMoreAppClick(View view) {
        openMoreApps();
    }

    public final void onFreeStyleClick(View view) {
        showFreeStyleWithAd();
    }

    /**
     * The exit dialog's positive button opens a store listing for a fixed package name and does
     * not close the activity.
     */
    public final void onDownloadClick(DialogInterface dialog, int which) {
        openPlayStoreListing(MainActivity.this, "com.elrelin.stickermaker");
    }

    public final void onExitClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Logs through the inherited logItemEvent with MAIN_EVENT as the category; trackEvent("about",
     * "About") logs event about with object About.
     */
    public final void trackEvent(String event, String object) {
        logItemEvent(event, object, MAIN_EVENT);
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void requestPermissionAndOpenMyPhotoList() {
        com.azmobile.adsmodule.AdManager.getInstance().showInterstitialAd(MainActivity.this, () -> openMyPhotoList());
    }

    /**
     * Each show...WithAd method passes its open method as the showInterstitialAd callback, so the
     * screen opens only when AdManager invokes that callback.
     */
    public void showAboutWithAd() {
        com.azmobile.adsmodule.AdManager.getInstance().showInterstitialAd(MainActivity.this, () -> openAboutScreen());
    }

    public void showPhotoFrameWithAd() {
        com.azmobile.adsmodule.AdManager.getInstance().showInterstitialAd(MainActivity.this, () -> openPhotoFrameScreen());
    }

    public void showFreeStyleWithAd() {
        com.azmobile.adsmodule.AdManager.getInstance().showInterstitialAd(MainActivity.this, () -> openFreeStyleScreen());
    }

    /**
     * Searches the store app for this developer through a market: URI. If no app handles that
     * scheme, startActivity throws ActivityNotFoundException and the same developer page opens as
     * a web URL instead. The event is logged on both paths.
     */
    public void openMoreApps() {
        Uri uri = Uri.parse("market://search?q=pub:" + getResources().getString(R.string.developer_name));
        Intent myAppLinks = new Intent(Intent.ACTION_VIEW, uri);
        // The store opens as a separate document task and is not kept in this app's back stack.
        myAppLinks.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(myAppLinks);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id="
                    + getResources().getString(R.string.developer_name))));
        }
        trackEvent("more_app", "More app");
    }

    public void showMyPhotoWithAd() {
        com.azmobile.adsmodule.AdManager.getInstance().showInterstitialAd(MainActivity.this, () -> openMyPhotoGallery());
    }

    public void showPhotoCollageWithAd() {
        com.azmobile.adsmodule.AdManager.getInstance().showInterstitialAd(MainActivity.this, () -> openPhotoCollageScreen());
    }

    public void showPhotoEditorWithAd() {
        com.azmobile.adsmodule.AdManager.getInstance().showInterstitialAd(MainActivity.this, () -> openPhotoEditorScreen());
    }

    /**
     * Uses the same market-then-web fallback as openMoreApps, but for one package's details page;
     * the fallback intent carries none of the flags.
     */
    public void openPlayStoreListing(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent myAppLinks = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinks.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(myAppLinks);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Must run after setContentView, since each button is looked up in the activity layout before
     * its listener is set.
     */
    public final void bindClickListeners() {
        findViewById(R.id.btnPhotoEditor).setOnClickListener(view -> onPhotoEditorClick(view));
        findViewById(R.id.btnBodyShape).setOnClickListener(view -> onBodyShapeClick(view));
        findViewById(R.id.btnPhotoCollage).setOnClickListener(view -> onPhotoCollageClick(view));
        findViewById(R.id.btnAbout).setOnClickListener(view -> onAboutClick(view));
        findViewById(R.id.btnPhotoFrame).setOnClickListener(view -> onPhotoFrameClick(view));
        findViewById(R.id.btnMyPhoto).setOnClickListener(view -> onMyPhotoClick(view));
        findViewById(R.id.btnMoreApp).setOnClickListener(view -> onMoreAppClick(view));
        findViewById(R.id.btnFreeStyle).setOnClickListener(view -> onFreeStyleClick(view));
    }

    /**
     * A new dialog is built on each back press.
     */
    public final void showExitDialog() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_sticker_maker)
                .setTitle("Personal Sticker Maker")
                .setView(R.layout.dialog_exit)
                .setPositiveButton("Download", (dialog, which) -> onDownloadClick(dialog, which))
                .setNegativeButton("Exit", (dialog, which) -> onExitClick(dialog, which))
                .show();
    }

    /**
     * Every branch needs RESULT_OK and non-null data, and an empty list opens nothing. Collage,
     * editor and free style receive the whole list under "list_image". Body shape receives only
     * the first image's path under "image_path": picking a.jpg and b.jpg sends just a.jpg's path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            if (images.size() > 0) {
                Intent i = new Intent(MainActivity.this, CollageActivity.class);
                i.putExtra("list_image", images);
                startActivity(i);
            }
        } else if (requestCode == 2006 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            if (images.size() > 0) {
                Intent i = new Intent(MainActivity.this, PhotoEditorActivity.class);
                i.putExtra("list_image", images);
                startActivity(i);
            }
        } else if (requestCode == 2007 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            if (images.size() > 0) {
                Intent i = new Intent(MainActivity.this, BodyShapeTestActivity.class);
                i.putExtra("image_path", images.get(0).path);
                startActivity(i);
            }

        } else if (requestCode == 1004 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            if (images.size() > 0) {
                Intent i = new Intent(MainActivity.this, FreeStyleActivity.class);
                i.putExtra("list_image", images);
                startActivity(i);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Showing a dialog needs a live activity window, so none is built once the activity is
        // destroyed.
        if (!isDestroyed()) {
            showExitDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindClickListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the request code and grant results to PhotoGalleryHelper, which received this
        // activity in openMyPhotoGallery.
        PhotoGalleryHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void showBodyShapeWithAd() {
        com.azmobile.adsmodule.AdManager.getInstance().showInterstitialAd(MainActivity.this, () -> openBodyShape());
    }

    /**
     * Picker with type 1 under request code 2007; the event is logged with the photo_editor name
     * and a Body Shape object.
     */
    public final void openBodyShape() {
        Intent i = new Intent(this, AlbumSelectActivity.class);
        i.putExtra("type", 1);
        startActivityForResult(i, 2007);
        trackEvent("photo_editor", "Body Shape");
    }

    /**
     * Within this class it is reached only from the callback in
     * requestPermissionAndOpenMyPhotoList.
     */
    public final void openMyPhotoList() {
        Intent i = new Intent(MainActivity.this, ListImageActivity.class);
        startActivity(i);
    }

}
