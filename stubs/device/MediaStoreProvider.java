/*
 * Stand-in for the device's media store (authority "media") over a folder: the external storage
 * directory. Rows live in an in-memory SQLite table whose columns are MediaStore's own; each row
 * names a file under the folder. Tests and the start runner register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "files";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + MediaStore.MediaColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                + MediaStore.MediaColumns.DATA + " TEXT, "
                + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                + MediaStore.MediaColumns.RELATIVE_PATH + " TEXT, "
                + MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " TEXT, "
                + MediaStore.MediaColumns.IS_PENDING + " INTEGER DEFAULT 0, "
                + MediaStore.MediaColumns.DATE_ADDED + " INTEGER)");
        return true;
    }

    /**
     * Adds a row. With DATA the file is the one named there (the way before Android 10); otherwise
     * it is RELATIVE_PATH (default "Pictures/") + DISPLAY_NAME under the folder, renamed "name (n)"
     * when taken, and created empty so that openOutputStream can write it. The bucket is the
     * file's folder name, DATE_ADDED the time in seconds.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file;
        if (row.containsKey(MediaStore.MediaColumns.DATA)) {
            file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        } else {
            String relativePath = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (TextUtils.isEmpty(relativePath)) {
                relativePath = Environment.DIRECTORY_PICTURES + "/";
            }
            File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
            dir.mkdirs();
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            file = new File(dir, name);
            int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
            for (int n = 1; file.exists(); n++) {
                file = new File(dir, name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
            row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath.endsWith("/") ? relativePath : relativePath + "/");
        }
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        long id = db.insert(TABLE, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Pending rows (IS_PENDING = 1) are left out, as the media store does by default. A URI that is
     * not an images/files one (the thumbnails tables) is answered as on a device with no stored
     * thumbnail: no rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPathSegments().contains("media") && !uri.getPathSegments().contains("file")) {
            return new MatrixCursor(projection);
        }
        return db.query(TABLE, projection, where(uri, selection, MediaStore.MediaColumns.IS_PENDING + " = 0"),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, where(uri, selection, null), args(uri, selectionArgs));
    }

    /** Removes the rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection, null);
        String[] args = args(uri, selectionArgs);
        try (Cursor cursor = db.query(TABLE, new String[]{MediaStore.MediaColumns.DATA}, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete(TABLE, where, args);
    }

    @Override
    public String getType(Uri uri) {
        if (!isItem(uri)) {
            return "vnd.android.cursor.dir/image";
        }
        try (Cursor cursor = db.query(TABLE, new String[]{MediaStore.MediaColumns.MIME_TYPE}, where(uri, null, null),
                args(uri, null), null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Opens the file of one row, for reading ("r") or writing ("w", "rw", "wt"). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (isItem(uri)) {
            try (Cursor cursor = db.query(TABLE, new String[]{MediaStore.MediaColumns.DATA}, where(uri, null, null),
                    args(uri, null), null, null, null)) {
                if (cursor.moveToFirst()) {
                    return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
                }
            }
        }
        throw new FileNotFoundException("No media file for " + uri);
    }

    /** An item URI ends in its row id, e.g. content://media/external/images/media/7. */
    private static boolean isItem(Uri uri) {
        return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }

    /** The caller's selection, joined with the item's id and an extra clause; values stay parameters. */
    private static String where(Uri uri, String selection, String extra) {
        StringBuilder where = new StringBuilder(TextUtils.isEmpty(selection) ? "1" : "(" + selection + ")");
        if (isItem(uri)) {
            where.append(" AND ").append(MediaStore.MediaColumns._ID).append(" = ?");
        }
        if (extra != null) {
            where.append(" AND ").append(extra);
        }
        return where.toString();
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String[] given = selectionArgs == null ? new String[0] : selectionArgs;
        if (!isItem(uri)) {
            return given;
        }
        String[] args = new String[given.length + 1];
        System.arraycopy(given, 0, args, 0, given.length);
        args[given.length] = uri.getLastPathSegment();
        return args;
    }
}
