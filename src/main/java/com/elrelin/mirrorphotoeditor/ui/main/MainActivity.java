/*
 * Runs the home screen: a navigation drawer with language, share and store items, and buttons that
 * start the editor features. Photo-based features set requestCode, then either open the system
 * photo picker on Android 14+ or show an interstitial and open AlbumSelectActivity for a result.
 * Picker results reach onImagesPicked and are routed by the requestCode field through
 * handleSelectedImages, which shows an interstitial before launching the editor. Album results
 * reach onActivityResult and are routed by their own code with no ad. requestCode survives
 * recreation through the saved instance state.
 */
package com.elrelin.mirrorphotoeditor.ui.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.bitmap.LanguageDialog;
import app.bitmap.LanguageHelper;
import app.data2.AppPreferences;
import app.databinding.ActivityMainBinding;

import com.azmobile.adsmodule.AdsManager;
import com.elrelin.mirrorphotoeditor.R;
import com.elrelin.mirrorphotoeditor.base.BaseViewBindingActivity;
import com.elrelin.mirrorphotoeditor.ui.mirror.MirrorActivity;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.solvenor.catcamera.AboutActivity;
import com.solvenor.catcamera.collage.CollageActivity;
import com.solvenor.catcamera.frame.FramesActivity;
import com.solvenor.catcamera.freestyle.FreeStyleActivity;
import com.solvenor.catcamera.freestyle.MultiImagePicker;
import com.solvenor.catcamera.myphoto.ListImageActivity;
import com.solvenor.catcamera.test.BodyShapeTestActivity;

import java.util.ArrayList;

import kotlin.Unit;

import com.azmobile.languagepicker.languagedata.LanguageRepository;
import com.azmobile.languagepicker.languages.Language;

public class MainActivity extends BaseViewBindingActivity<ActivityMainBinding> {

    /**
     * -1 means nothing is pending. 2006 is mirror, 2007 body shape, 2000 collage and 1004 free
     * style; 2008 only arrives through onActivityResult. The photo picker callback carries no
     * code, so this field alone routes its result.
     * It is kept in the saved state, as the result can reach an activity recreated meanwhile.
     */
    public int requestCode = -1;

    /**
     * Built in the constructor on every API level, with onImagesPicked as its callback. Its launch
     * methods are only reached behind an Android 14 check.
     */
    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public final MultiImagePicker imagePicker;

    public MainActivity() {
        imagePicker = new MultiImagePicker(this, this::onImagesPicked);
    }

    /**
     * Opens the single-image picker. If no activity can handle it, the exception is only logged
     * and requestCode stays set.
     */
    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public final void launchPhotoPicker() {
        try {
            imagePicker.launchSingle();
        } catch (ActivityNotFoundException e) {
            // Device does not support the picker
            e.printStackTrace();
        }
    }

    /**
     * Same as launchPhotoPicker but allows up to 9 images, matching the limit the album picker
     * receives.
     */
    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public final void launchMultiPhotoPicker() {
        try {
            imagePicker.launchMultiple(9);
        } catch (ActivityNotFoundException e) {
            // Device does not support the picker
            e.printStackTrace();
        }
    }

    public final void launch(Intent intent) {
        startActivity(intent);
    }

    /**
     * Sets code 2000 first so the result is routed to the collage screen. Before Android 14 the
     * interstitial comes before the album picker opens.
     */
    private void requestCollageImages() {
        requestCode = 2000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            launchMultiPhotoPicker(); // Android 14+ -> dùng PhotoPicker
        } else {
            showInterstitial(this::openCollagePicker); // < 14 -> dùng AlbumSelect
        }
    }

    /**
     * Receives picker results as a raw list that is passed on unchecked, so its elements are
     * treated as Image. An empty list returns early and leaves requestCode set.
     */
    public final void onImagesPicked(ArrayList images) {
        if (images.isEmpty()) return;

        handleSelectedImages(images);
    }

    /**
     * Uses code 1004. Unlike the other features, its pre-14 branch opens the album picker right
     * away with no interstitial.
     */
    private void requestFreeStyleImages() {
        requestCode = 1004;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            launchMultiPhotoPicker(); // Android 14 or higher
        } else {
            Intent intent = new Intent(this, AlbumSelectActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("limit", 9);
            startActivityForResult(intent, 1004);
        }
    }

    /**
     * Single-image feature with code 2006. On Android 14+ the single picker is used; otherwise an
     * interstitial precedes openMirrorPicker.
     */
    public final void requestMirrorImages() {
        requestCode = 2006;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            launchPhotoPicker(); // Android 14 or higher
        } else {
            showInterstitial(this::openMirrorPicker);
        }
    }

    /**
     * Same flow as mirror with code 2007, ending in the body-shape screen.
     */
    public final void requestBodyShapeImages() {
        requestCode = 2007;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            launchPhotoPicker(); // Android 14 or higher
        } else {
            showInterstitial(this::openBodyShapePicker);

        }
    }


    public final void openFrames() {
        startActivity(new Intent(this, FramesActivity.class));
    }

    /**
     * Frames and My Photos need no image, so they reach their screens through showInterstitial
     * without touching requestCode.
     */
    private void onFramesClick() {
        showInterstitial(this::openFrames);
    }

    public final void requestMyPhotos() {
        showInterstitial(this::openMyPhotos);
    }

    public final void openMyPhotos() {
        startActivity(new Intent(this, ListImageActivity.class));
    }


    /**
     * Single-image album pickers send type 1 with no limit; the multi-image ones send type 0 and a
     * limit of 9.
     */
    public final void openMirrorPicker() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2006);

    }

    public final void openCollagePicker() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("limit", 9);
        startActivityForResult(intent, 2000);
    }

    /**
     * Result code 2008 is handled in onActivityResult exactly like collage code 2000.
     */
    public final void openCollageAlbum() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2008);
    }

    public final void openBodyShapePicker() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2007);

    }

    private void openAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        intent.putExtra("version_name", "3.2.0");
        startActivity(intent);
    }

    public final void openMoreApps() {
        LanguageHelper.INSTANCE.openDeveloperStore(this);
    }

    /**
     * Every ad-gated navigation goes through here; the follow-up action is the callback handed to
     * AdsManager.
     */
    public final void showInterstitial(AdsManager.AdCallback callback) {
        AdsManager.getInstance().showInterstitialAd(this, callback);
    }

    @Override
    public ActivityMainBinding createBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    /**
     * Restores requestCode before anything else so a picker result reaching a recreated activity
     * is still routed. It stays -1 if nothing was saved.
     */
    @Override
    public void onSetup(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            requestCode = savedInstanceState.getInt("request_code", -1);
        }
        bindClickListeners();
        setupToolbar();
        AppPreferences.setMainOpened(true);

        // Status bar height
        int statusBarHeight = 0;
        // Looks up the platform's status_bar_height dimen by name. If it is not found, the height
        // stays 0 and the toolbar margin is unchanged.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // Push the toolbar below the status bar
        Toolbar toolbar = binding.contentMain.toolbar;
        // The cast assumes the toolbar sits in a CollapsingToolbarLayout. The margin is added to,
        // not replaced: a layout margin of 8 px and a 63 px status bar give 71 px.
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        params.topMargin += statusBarHeight;
        toolbar.setLayoutParams(params);

        // Ties the drawer to the toolbar's navigation icon; syncState matches the icon to whether
        // the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, binding.drawerLayout, binding.contentMain.toolbar, R.string.nav_draw_open, R.string.nav_draw_close);
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.blue_100));
        binding.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        binding.navigationView.setNavigationItemSelectedListener(this::onNavItemSelected);

        ViewCompat.setOnApplyWindowInsetsListener(binding.contentMain.mainContainer, this::applyInsets);
    }

    /**
     * Writes under the same request_code key that onSetup reads.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("request_code", requestCode);
    }

    public final void setupToolbar() {
        setSupportActionBar(binding.contentMain.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }


    /**
     * Sets the container's bottom margin to the system bottom inset, so a 126 px navigation bar
     * gives a 126 px margin, and returns the insets unchanged. The cast assumes mainContainer's
     * parent is a DrawerLayout.
     */
    public final WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) binding.contentMain.mainContainer.getLayoutParams();
        lp.bottomMargin = insets.getSystemWindowInsetBottom();
        binding.contentMain.mainContainer.setLayoutParams(lp);
        return insets;
    }


    /**
     * Closes the drawer on any selection, and unknown ids return false. More apps here opens the
     * store with no interstitial, unlike the home button.
     */
    public final boolean onNavItemSelected(MenuItem item) {
        binding.drawerLayout.closeDrawers();
        int itemId = item.getItemId();
        if (itemId == R.id.language_nav) {
            showLanguageDialog();
            return true;
        }

        if (itemId == R.id.share_nav) {
            LanguageHelper.INSTANCE.shareApp(this);
            return true;
        }

        if (itemId == R.id.more_app_nav) {
            LanguageHelper.INSTANCE.openDeveloperStore(this);
            return true;
        }
        return false;
    }


    public final void showLanguageDialog() {
        LanguageDialog
                .Companion.create(this)
                .setCancelable(true)
                .setLanguages(LanguageRepository.INSTANCE.getLanguages(this))
                .setOnOkListener(this::onLanguageChosen)
                .show();
    }


    /**
     * A null language is ignored; the Unit return satisfies the Kotlin listener type.
     */
    public final Unit onLanguageChosen(Language language) {
        if (language != null) {
            LanguageHelper.INSTANCE.changeLanguage(this, language.getCode(), this::onLanguageChanged);
        }
        return Unit.INSTANCE;
    }

    /**
     * Restarts the activity only when LanguageHelper.isAtLeastTiramisu() is false.
     */
    public final Unit onLanguageChanged() {
        if (!LanguageHelper.INSTANCE.isAtLeastTiramisu()) {
            restartApp();
        }
        return null;
    }


    /**
     * NEW_TASK with CLEAR_TASK clears the current task and starts a fresh MainActivity as its
     * root, so no earlier activity remains.
     */
    public final void restartApp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    /**
     * Each image feature goes through its request method, so requestCode is set before any picker
     * opens.
     */
    public final void bindClickListeners() {
        binding.contentMain.btnMirror.setOnClickListener(v -> onMirrorClick(v));
        binding.contentMain.btnBodyShape.setOnClickListener(v -> onBodyShapeClick(v));
        binding.contentMain.btnCollage.setOnClickListener(v -> onCollageClick(v));
        binding.contentMain.btnFreeStyle.setOnClickListener(v -> onFreeStyleClick(v));
        binding.contentMain.btnFrames.setOnClickListener(v -> onFramesClickView(v));
        binding.contentMain.btnMyPhotos.setOnClickListener(v -> onMyPhotosViewClick(v));
        binding.contentMain.btnMoreApps.setOnClickListener(v -> onMoreAppsClick(v));
    }

    /**
     * Routes by the requestCode field. Mirror and body shape use only the first image: for 2007
     * with images a and b, BodyShapeTestActivity gets a's path. Collage and free style get the
     * whole list. Any other value, such as -1, builds no intent and does nothing.
     */
    public final void handleSelectedImages(ArrayList<Image> images) {
        Intent intent = null;

        switch (requestCode) {
            case 2006:
                intent = new Intent(this, MirrorActivity.class);
                intent.putExtra("uri_mirror", images.get(0));
                break;
            case 2000:
                intent = new Intent(this, CollageActivity.class);
                intent.putExtra("list_image", images);
                break;
            case 1004:
                intent = new Intent(this, FreeStyleActivity.class);
                intent.putExtra("list_image", images);
                break;
            case 2007:
                intent = new Intent(this, BodyShapeTestActivity.class);
                intent.putExtra("image_path", images.get(0).path);
                break;
        }

        // requestCode is cleared before the interstitial so a later picker result cannot reuse the
        // old route. finalIntent exists because the lambda needs an effectively final variable.
        if (intent != null) {
            requestCode = -1;
            Intent finalIntent = intent;
            showInterstitial(() -> launch(finalIntent));
        }
    }

    /**
     * The parameter shadows the field, so routing uses the code the album picker returned and
     * leaves the requestCode field as it is. A result that is not RESULT_OK, has no data or has an
     * empty list does nothing. Otherwise the editor opens directly with no interstitial.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2006 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");

            if (images != null && images.size() > 0) {
                Image selectedImage = images.get(0);
                Intent intent = new Intent(this, MirrorActivity.class);
                intent.putExtra("uri_mirror", selectedImage);
                startActivity(intent);
            }

        } else if (requestCode == 2007 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");

            if (images != null && images.size() > 0) {
                Image selectedImage = images.get(0);

                Intent intent = new Intent(this, BodyShapeTestActivity.class);
                intent.putExtra("image_path", selectedImage.path);
                startActivity(intent);
            }
        } else if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");

            if (images != null && images.size() > 0) {
                Intent intent = new Intent(this, CollageActivity.class);
                intent.putExtra("list_image", images);
                startActivity(intent);
            }
        } else if (requestCode == 1004 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");

            if (images != null && images.size() > 0) {
                Intent intent = new Intent(this, FreeStyleActivity.class);
                intent.putExtra("list_image", images);
                startActivity(intent);
            }
        } else if (requestCode == 2008 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");

            if (images != null && images.size() > 0) {
                Intent intent = new Intent(this, CollageActivity.class);
                intent.putExtra("list_image", images);
                startActivity(intent);
            }
        }
    }


    /**
     * Back closes an open drawer first. Otherwise it asks before leaving, and skips the dialog
     * when the activity is already finishing or destroyed.
     */
    @Override
    public void onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!isFinishing() && !isDestroyed()) {
            showExitDialogConfirm();
        }
    }


    /**
     * The positive button is labelled cancel and only dismisses; the negative one, labelled exit,
     * finishes this activity.
     */
    public final void showExitDialogConfirm() {
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getString(R.string.confirm_exit))
                .setMessage(getString(R.string.exit_message))
                .setPositiveButton(getString(R.string.cancel), (dialog, which) -> dismissDialog(dialog,which))
                .setNegativeButton(getString(R.string.exit), (dialog, which) -> finishApp(dialog,which))
                .show();
    }

    public static void dismissDialog(DialogInterface dialog,int which) {
        dialog.dismiss();
    }

    public final void finishApp(DialogInterface dialog, int which) {
        finish();
        }

    /**
     * Click adapters used by bindClickListeners; the View argument is unused.
     */
    public final void onMyPhotosViewClick(View v) {
        requestMyPhotos();
    }

    public final void onFramesClickView(View v) {
        onFramesClick();
    }
    public final void onFreeStyleClick(View v) {
        requestFreeStyleImages();
    }
    public final void onCollageClick(View v) {
        requestCollageImages();
    }
    public final void onBodyShapeClick(View v) {
        requestBodyShapeImages();
    }
    public final void onMirrorClick(View v) {
        requestMirrorImages();
    }
    /**
     * More apps on the home screen shows an interstitial before opening the store.
     */
    public final void onMoreAppsClick(View v) {
        showInterstitial(this::openMoreApps);
    }




}
