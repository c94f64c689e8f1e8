package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrelin.mirrorphotoeditor.R;

/**
 * The dialog shown while an item (frame, filter, overlay, sticker, background) downloads: the
 * item's thumbnail, a progress bar with the percentage, and a failed state with a close button.
 * Back closes it at any time; the download goes on.
 */
public class LoadingDialog extends Dialog {
    private final ImageView thumbnailView;
    private final ProgressBar progressBar;
    private final TextView statusText;
    private final Button closeButton;

    public LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        thumbnailView = findViewById(R.id.loading_dialog_thumbnail);
        progressBar = findViewById(R.id.loading_dialog_progress);
        statusText = findViewById(R.id.loading_dialog_status);
        closeButton = findViewById(R.id.loading_dialog_close);
        closeButton.setOnClickListener(v -> close());
    }

    /**
     * Shows the item's thumbnail, loaded from its url.
     */
    public void setThumbnail(String url) {
        Glide.with(getContext()).load(url).into(thumbnailView);
    }

    /**
     * Starts a download at 0%.
     */
    public void startLoading() {
        closeButton.setVisibility(View.GONE);
        updateProgress(0);
    }

    public void startAnimation() {
        startLoading();
    }

    /**
     * Shows percent, 0 to 100.
     */
    public void updateProgress(int percent) {
        progressBar.setProgress(percent);
        statusText.setText(getContext().getString(R.string.loading_dialog_progress, percent));
    }

    public void setProgress(int percent) {
        updateProgress(percent);
    }

    /**
     * The download is done: the dialog closes.
     */
    public void finishLoading() {
        close();
    }

    public void complete() {
        close();
    }

    public void cancelLoading() {
        close();
    }

    /**
     * Closes the dialog if it is showing.
     */
    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * The download failed: the dialog says so and offers a close button.
     */
    public void showFailed() {
        statusText.setText(R.string.loading_dialog_failed);
        closeButton.setVisibility(View.VISIBLE);
    }
}
