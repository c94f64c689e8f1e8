/*
 * Receives the result of writing the edited bitmap. A failure shows an error dialog on the
 * activity's UI thread, and a success opens ShareActivity with the saved file path.
 */
package com.solvenor.catcamera.test;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.data2.LoadCallback;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;

public class ShareSaveListener implements LoadCallback {
    private final BodyShapeTestActivity activity;

    public ShareSaveListener(BodyShapeTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        // Dialogs must be built on the UI thread, so the failure path goes through runOnUiThread.
        activity.runOnUiThread(this::showErrorDialog);
    }

    public final void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.txt_error_title);
        builder.setMessage(R.string.txt_save_error);
        builder.setPositiveButton(R.string.txt_btn_ok, ShareSaveListener::ignoreClick);
        builder.create().show();
    }

    /**
     * No-op click handler; the dialog closes on OK by itself.
     */
    private static void ignoreClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onSuccess(String filePath) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(ShareActivity.EXTRA_IMAGE_PATH, filePath);
        activity.startActivity(intent);
    }
}
