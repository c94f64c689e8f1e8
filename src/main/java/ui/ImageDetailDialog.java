package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.Window;
import android.widget.TextView;

import com.solvenor.catcamera.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * The Info dialog of the photo preview: the photo's name, size, date and path, read from its media
 * store row.
 */
public class ImageDetailDialog extends Dialog {
    private final TextView nameText;
    private final TextView sizeText;
    private final TextView dateText;
    private final TextView pathText;

    public ImageDetailDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_detail);
        nameText = findViewById(R.id.detailName);
        sizeText = findViewById(R.id.detailSize);
        dateText = findViewById(R.id.detailDate);
        pathText = findViewById(R.id.detailPath);
        findViewById(R.id.detailClose).setOnClickListener(v -> dismiss());
    }

    /**
     * Fills the dialog from the media store row of id. path is the photo as the list holds it (a
     * file path, or a content URI from Android 10); the file's path and size come from the row.
     */
    public void setImageInfo(String path, long id) {
        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = getContext().getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                pathText.setText(path);
                return;
            }
            File file = new File(cursor.getString(1));
            nameText.setText(cursor.getString(0));
            sizeText.setText(Formatter.formatFileSize(getContext(), file.length()));
            // DATE_ADDED is in seconds.
            dateText.setText(DateFormat.getDateTimeInstance().format(new Date(cursor.getLong(2) * 1000)));
            pathText.setText(file.getPath());
        }
    }
}
