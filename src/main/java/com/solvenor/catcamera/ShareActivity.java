/*
 * Shows the saved image whose path arrives in the launching intent and lets the user send it to
 * one of several fixed target apps or through a general share, with an optional rating panel
 * placed in front of the share buttons. onCreate must run initViews before setupToolbar and
 * bindListeners, because both use the view fields it fills. Each label click goes to a shareTo
 * method, which hands imagePath, a package name and a toast callback to ImageFileUtils.shareImage.
 * showRateFragment and showShareContent swap the visibility of the two containers, and
 * onOptionSelected closes the panel. Back, the up arrow and the exit item each wait on an
 * interstitial ad before leaving.
 */
package com.solvenor.catcamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.azmobile.adsmodule.AdManager;
import com.bumptech.glide.Glide;
import com.solvenor.catcamera.commom.BaseActivity;

import app.rating.RateDialogFragment;
import app.rating.RatingOptionsFragment;

import app.data2.AppHelper;
import app.data2.AppPreferences;
import app.data2.ImageFileUtils;

/**
 * Screen shown after an image is saved: previews it, shares it to a chosen app, and shows a rating
 * panel first until the user has rated.
 */
public class ShareActivity extends BaseActivity implements RatingOptionsFragment.OnRatingActionListener {

    /**
     * Package names given to ImageFileUtils.shareImage as the target for each labelled button;
     * shareToAny passes null here instead.
     */
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    public static final String MESSENGER_PACKAGE = "com.facebook.orca";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String VIBER_PACKAGE = "com.viber.voip";
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";

    /**
     * Intent extra key under which the caller supplies the image path or uri string; onCreate
     * reads it into imagePath.
     */
    public static final String EXTRA_IMAGE_PATH = "image_path";

    public Toolbar toolbar;
    public TextView facebookLabel;
    public TextView twitterLabel;
    public TextView instagramLabel;
    public TextView messengerLabel;
    public TextView wechatLabel;
    public TextView viberLabel;
    public TextView whatsappLabel;
    public TextView pathText;
    public ImageView previewImage;
    /**
     * Set once in onCreate and read by every shareTo method; it is parsed as a uri on Android Q
     * and later, and shown as plain text before that.
     */
    public String imagePath;

    /**
     * shareContainer holds the share buttons and editorContainer hosts rateFragment;
     * showShareContent and showRateFragment each leave exactly one of them visible.
     */
    public FrameLayout shareContainer;
    public FrameLayout editorContainer;
    /**
     * Created in onCreate before showRateFragment can run, because that method hands this instance
     * to the fragment transaction.
     */
    public RateDialogFragment rateFragment;
    /**
     * Click handlers wired in bindListeners; each only forwards to its share method, so the share
     * methods can also be called without a View.
     */
    private void onFacebookClicked(View view) {
        shareToFacebook();
    }

    private void onTwitterClicked(View view){
        shareToTwitter();
    }

    private void onInstagramClicked(View view){
        shareToInstagram();
    }

    private void onMessengerClicked(View view){
        shareToMessenger();
    }
    private void onWeChatClicked(View view){
        shareToWeChat();
    }
    private void onViberClicked(View view){
        shareToViber();
    }
    private void onWhatsAppClicked(View view){
        shareToWhatsApp();
    }

    private void onMoreClicked(View view){
        shareToAny();
    }

    /**
     * Rate value 1 ("yes") makes showRateDialog return early. SplashActivity resets 1 to 0
     * on each launch, so the question can come back.
     */
    private static void onPositiveDialogClick(DialogInterface dialog, int which) {
        AppPreferences.setRate(1);
    }

    /**
     * A stored 0 lets showRateDialog ask again the next time it is called.
     */
    private static void onNegativeDialogClick(DialogInterface dialog, int which) {
        AppPreferences.setRate(0);
    }

    /**
     * Must run after initViews, because every label field is still null before then; the btn_more
     * view is looked up here directly and opens the general share.
     */
    private void bindListeners() {
        facebookLabel.setOnClickListener(this::onFacebookClicked);
        twitterLabel.setOnClickListener(this::onTwitterClicked);
        instagramLabel.setOnClickListener(this::onInstagramClicked);
        messengerLabel.setOnClickListener(this::onMessengerClicked);
        wechatLabel.setOnClickListener(this::onWeChatClicked);
        viberLabel.setOnClickListener(this::onViberClicked);
        whatsappLabel.setOnClickListener(this::onWhatsAppClicked);
        findViewById(R.id.btn_more).setOnClickListener(this::onMoreClicked);
    }

    /**
     * Uses the toolbar found by initViews; taps on the up arrow it enables reach
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.share_image);
        }
    }

    /**
     * Asks only when the stored rate is neither -1 nor 1, so a stored 0 shows the dialog; each
     * button's handler then writes the new value.
     */
    private void showRateDialog() {
        int rate = AppPreferences.getRate();
        if (rate == -1 || rate == 1) return;
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_us)
                .setMessage(R.string.agree_to_rate_ques)
                .setPositiveButton(R.string.yes, (dialog, which) -> onPositiveDialogClick(dialog, which))
                .setNegativeButton(R.string.not_now, (dialog, which) -> onNegativeDialogClick(dialog, which))
                .setNeutralButton(R.string.never, (dialog, which) -> onNeutralDialogClick(dialog, which))
                .create()
                .show();
    }

    /**
     * Fills every view field from activity_share; any setup that touches these fields has to run
     * after this.
     */
    private void initViews() {
        previewImage = findViewById(R.id.image_preview);
        toolbar = findViewById(R.id.toolbar);
        facebookLabel = findViewById(R.id.facebook_label);
        twitterLabel = findViewById(R.id.twitter_label);
        instagramLabel = findViewById(R.id.instagram_label);
        messengerLabel = findViewById(R.id.messenger_label);
        wechatLabel = findViewById(R.id.wechat_label);
        viberLabel = findViewById(R.id.viber_label);
        whatsappLabel = findViewById(R.id.whatsapp_label);
        pathText = findViewById(R.id.txt_path);

        shareContainer = findViewById(R.id.share_container);
        editorContainer = findViewById(R.id.editor_container);
    }


    /**
     * Formats image_shared_to with the label's current text, so the toast names whatever the
     * button displays; the other show…Toast methods work the same way for their own labels.
     */
    public final void showMessengerToast() {
        Toast.makeText(this, String.format(getString(R.string.image_shared_to), messengerLabel.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the main screen's class by name and clears the activities above it, then finishes this
     * screen and calls runGarbageCollection. If the class cannot be loaded, the stack trace is
     * printed and this screen stays open.
     */
    public final void launchMainActivity() {
        try {
            Class<?> mainActivityClass = Class.forName("com.elrelin.mirrorphotoeditor.ui.main.MainActivity");
            Intent intent = new Intent(this, mainActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            runGarbageCollection();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }



    /**
     * Marks the user as rated so later launches skip the rating panel, then switches to the share
     * buttons.
     */
    @Override
    public void onOptionSelected() {
        AppPreferences.setRated(true);
        showShareContent();
    }

    /**
     * -1 stops showRateDialog from ever showing again, and SplashActivity only resets the
     * value 1.
     */
    public final void onNeutralDialogClick(DialogInterface dialog, int which) {
        AppHelper.rateApp(this);
        AppPreferences.setRate(-1);
        Toast.makeText(this, R.string.thank_you_for_using_our_app, Toast.LENGTH_SHORT).show();
    }

    public final void showInstagramToast() {
        Toast.makeText(this, String.format(getString(R.string.image_shared_to), instagramLabel.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    public final void showTwitterToast() {
        Toast.makeText(this, String.format(getString(R.string.image_shared_to), twitterLabel.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    public final void showViberToast() {
        Toast.makeText(this, String.format(getString(R.string.image_shared_to), viberLabel.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    public final void showWeChatToast() {
        Toast.makeText(this, String.format(getString(R.string.image_shared_to), wechatLabel.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    public final void showWhatsAppToast() {
        Toast.makeText(this, String.format(getString(R.string.image_shared_to), whatsappLabel.getText().toString()), Toast.LENGTH_SHORT).show();
    }
    /**
     * Each shareTo method passes imagePath, its package constant, and its label's toast method as
     * the callback.
     */
    public void shareToFacebook() {
        ImageFileUtils.shareImage(this, imagePath, FACEBOOK_PACKAGE, this::showFacebookToast);
    }
    public void shareToInstagram() {
        ImageFileUtils.shareImage(this, imagePath, INSTAGRAM_PACKAGE, this::showInstagramToast);
    }
    public void shareToMessenger() {
        ImageFileUtils.shareImage(this, imagePath, MESSENGER_PACKAGE, this::showMessengerToast);
    }

    public void shareToAny() {
        // The general share passes neither a package nor a callback, so shareImage gets no toast
        // to show for it.
        ImageFileUtils.shareImage(this, imagePath, null, null);
    }
    public void shareToTwitter() {
        ImageFileUtils.shareImage(this, imagePath, TWITTER_PACKAGE, this::showTwitterToast);
    }
    public void shareToViber() {
        ImageFileUtils.shareImage(this, imagePath, VIBER_PACKAGE, this::showViberToast);
    }
    public void shareToWeChat() {
        ImageFileUtils.shareImage(this, imagePath, WECHAT_PACKAGE, this::showWeChatToast);
    }
    public void shareToWhatsApp() {
        ImageFileUtils.shareImage(this, imagePath, WHATSAPP_PACKAGE, this::showWhatsAppToast);
    }
    public interface ActionCallback {
        void onAction();
    }

    /**
     * Used at start when the user has already rated, and by onOptionSelected after the rating
     * panel is answered.
     */
    public final void showShareContent(){
        shareContainer.setVisibility(View.VISIBLE);
        editorContainer.setVisibility(View.GONE);
    }

    /**
     * Replaces whatever is in editor_container with rateFragment, then hides the share buttons
     * behind it.
     */
    public final void showRateFragment(){
        // commit schedules the replacement rather than running it immediately, while the two
        // visibility changes below take effect at once.
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.editor_container, rateFragment);
        fragmentTransaction.commit();
        shareContainer.setVisibility(View.GONE);
        editorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * super is not called, so the screen closes only when AdManager runs the callback after its
     * interstitial step.
     */
    @Override
    public void onBackPressed() {
        AdManager.getInstance().showInterstitialAd(this, () -> {
            finish();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or every findViewById would return null.
        setContentView(R.layout.activity_share);
        initViews();
        setupToolbar();
        bindListeners();
        // Callers must supply EXTRA_IMAGE_PATH, because on Android Q and later the next lines call
        // substring on it.
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        Glide.with(this).load(imagePath).into(previewImage);
        // From Android Q on, show the name resolved from the image's uri
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            String displayName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            pathText.setText(ImageFileUtils.getFileName(this, Uri.parse(imagePath), displayName));
        } else {
            // Before Android Q the stored string itself is shown as the path.
            pathText.setText(imagePath);
        }
        // Setup rating fragment
        rateFragment = RateDialogFragment.Companion.newInstance("com.example.app");
        // Users who have not rated see the rating panel first; onOptionSelected later switches to
        // the share content.
        if(!AppPreferences.isRated()) showRateFragment();
        else {
            // Covers the rated case, so the rating panel is never added.
            showShareContent();
            editorContainer.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home (the toolbar up arrow) behaves like back. Exit deletes temp files first, then shows
        // the interstitial and moves to the main screen in its callback. Both cases fall through
        // to super, whose result is returned.
        final int id = menuItem.getItemId();
        if(id == android.R.id.home) {
            onBackPressed();
        } else if(id == R.id.btn_exit) {
            ImageFileUtils.clearTempFiles(this);
            AdManager.getInstance().showInterstitialAd(this, this::launchMainActivity);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public final void showFacebookToast() {
        Toast.makeText(this, String.format(getString(R.string.image_shared_to), facebookLabel.getText().toString()), Toast.LENGTH_SHORT).show();
    }
}
