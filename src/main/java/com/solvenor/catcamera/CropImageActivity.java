/*
 * Lets the user crop the image named by the "image_path" extra, as a rectangle or an oval, with a
 * free or fixed aspect ratio picked from a horizontal list. It writes the crop to a new image file
 * and returns that file's absolute path to the caller. onCreate binds the views and builds the
 * ratio adapter before setupViews loads the image and wires the listeners. Pressing done runs crop
 * and save on an I/O thread through a Completable that ImageSaveCallback completes or fails.
 * Either outcome finishes the activity, with RESULT_OK or RESULT_CANCELED.
 */
package com.solvenor.catcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.solvenor.catcamera.commom.BaseActivity;

import java.io.File;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.solvenor.catcamera.ratio.AspectRatio;
import com.solvenor.catcamera.ratio.RatioAdapter;
import com.solvenor.catcamera.ratio.RatioSelectListener;

import app.data2.ImageFileUtils;

public class CropImageActivity extends BaseActivity implements View.OnClickListener, RatioSelectListener {
    public static final String TAG = CropImageActivity.class.getName();
    /**
     * Strings containing either prefix are parsed as content URIs in setupViews; any other string
     * is treated as a file path.
     */
    public static final String CONTENT_PICKER_URI_PREFIX = "content://media/picker/";
    public static final String CONTENT_EXTERNAL_IMAGES_PREFIX = "content://media/external/images/media/";
    /**
     * Result-intent key under which onCropSuccess returns the saved file's absolute path.
     */
    public static final String EXTRA_CROP_FILE_PATH = "crop_file_path";
    public CropImageView cropImageView;
    public ImageView backButton;
    public ImageView cropButton;
    public TextView rectangleTab;
    public TextView ovalTab;
    public RecyclerView ratioList;
    /**
     * Created in initRatioAdapter; onRatioSelected reads its items back by list position.
     */
    public RatioAdapter ratioAdapter;

    /**
     * Shown when a crop starts and never hidden again, since both crop outcomes finish the
     * activity.
     */
    public LinearLayout loadingLayout;

    private void initRatioAdapter() {
        ratioAdapter = new RatioAdapter(this);
    }


    /**
     * Position 0 turns off the fixed ratio, so the crop window resizes freely. Any other position
     * applies that item's width and height; an item of 4 and 3 gives a 4:3 window. A null item
     * leaves the current ratio unchanged.
     */
    @Override
    public void onRatioSelected(int position) {
        if (position == 0) {
            cropImageView.setFixedAspectRatio(false);
        } else {
            AspectRatio ratio = ratioAdapter.getItem(position);
            if (ratio != null) {
                cropImageView.setAspectRatio(ratio.getWidth(), ratio.getHeight());
            }
        }
    }

    /**
     * The target file is created on the main thread before subscribing. Crop and save then run on
     * an I/O thread, and the success and error callbacks come back on the main thread. The
     * subscription is handed to addDisposables.
     */
    public final void startCrop() {
        loadingLayout.setVisibility(View.VISIBLE);
        File file = ImageFileUtils.createImageFile(this);
        addDisposables(
                createCropObservable(file)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                () -> onCropSuccess(file),
                                throwable -> onCropError(throwable)
                        ));
    }

    /**
     * Completable.create defers cropAndSave until subscription, which is what lets subscribeOn
     * move it off the main thread.
     */
    public final Completable createCropObservable(File file) {
        return Completable.create(emitter ->
                cropAndSave(file, emitter));

    }

    public final void bindViews() {
        cropImageView = findViewById(R.id.cropImageView);
        backButton = findViewById(R.id.imgBack);
        cropButton = findViewById(R.id.imgDone);
        ratioList = findViewById(R.id.recyclerRatio);
        rectangleTab = findViewById(R.id.tvRectangle);
        ovalTab = findViewById(R.id.tvOval);
        loadingLayout = findViewById(R.id.loadingLayout);
    }

    public final void setupViews() {
        if (getIntent() != null) {
            String fileUri = getIntent().getStringExtra("image_path");
            Uri uri = fileUri.contains(CONTENT_EXTERNAL_IMAGES_PREFIX)
                    || fileUri.contains(CONTENT_PICKER_URI_PREFIX)
                    ? Uri.parse(fileUri)
                    : Uri.fromFile(new File(fileUri));
            cropImageView.setImageUriAsync(uri);
            // When loading finishes, with or without an error, onImageSetComplete lifts the touch
            // block set in onCreate.
            cropImageView.setOnSetImageUriCompleteListener((view, loadedUri, error) -> onImageSetComplete(view, loadedUri, error));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        ratioList.setLayoutManager(layoutManager);
        ratioList.setAdapter(ratioAdapter);

        cropButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rectangleTab.setOnClickListener(this);
        ovalTab.setOnClickListener(this);
        // The screen starts in rectangle mode with the rectangle tab highlighted.
        updateShapeSelection(CropImageView.CropShape.RECTANGLE);
    }

    /**
     * The caller reads the path from EXTRA_CROP_FILE_PATH in its activity result.
     */
    public final void onCropSuccess(File file) throws Throwable {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CROP_FILE_PATH, file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Any crop or save failure ends here: a short toast, RESULT_CANCELED, and the activity closes.
     */
    public final void onCropError(Throwable throwable) throws Throwable {
        Toast.makeText(this, R.string.crop_failed, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The system back action and the back image (through onClick) both cancel without returning a
     * file.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            onBackPressed();

        } else if (id == R.id.imgDone) {
            startCrop();

        } else if (id == R.id.tvOval) {
            updateShapeSelection(CropImageView.CropShape.OVAL);

        } else if (id == R.id.tvRectangle) {
            updateShapeSelection(CropImageView.CropShape.RECTANGLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // Block touches until the image has been loaded into the crop view
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        bindViews();
        // bindViews must run before both of these, and initRatioAdapter before setupViews, which
        // attaches ratioAdapter to the list.
        initRatioAdapter();
        setupViews();
    }

    /**
     * Runs on the I/O thread. A null crop ends the Completable with an error. In oval mode the
     * crop is turned into an oval bitmap; otherwise it is saved unchanged. On the save path the
     * emitter is not ended here but by ImageSaveCallback, when saving reports success or failure.
     */
    public final void cropAndSave(File file, CompletableEmitter emitter) throws Throwable {
        Bitmap result;
        Bitmap croppedImage = cropImageView.getCroppedImage();
        if (croppedImage == null) {
            emitter.onError(new IllegalStateException("Bitmap null"));
            return;
        }
        if (cropImageView.getCropShape() == CropImageView.CropShape.OVAL && croppedImage != null) {
            result = CropImage.INSTANCE.toOvalBitmap(croppedImage);
        } else {
            result = croppedImage;
        }
        if (result != null) {
            ImageFileUtils.saveBitmap(this , result, file.getAbsolutePath(), 100, new ImageSaveCallback(this, emitter));
        } else {
            emitter.onError(new IllegalStateException("Bitmap null"));
        }
    }

    /**
     * The arguments are ignored, so even a failed load re-enables touches and the user can still
     * back out.
     */
    public final void onImageSetComplete(CropImageView view, Uri uri, Exception error) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * The chosen shape's tab gets the selected colour and the other tab goes white; any other
     * shape leaves both colours as they are.
     */
    public final void updateShapeSelection(CropImageView.CropShape cropShape) {
        cropImageView.setCropShape(cropShape);
        switch (cropShape) {
            case RECTANGLE:
                rectangleTab.setTextColor(ContextCompat.getColor(this, R.color.text_selected));
                ovalTab.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                break;
            case OVAL:
                ovalTab.setTextColor(ContextCompat.getColor(this, R.color.text_selected));
                rectangleTab.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                break;
            default:
        }
    }
}
