/*
 * Serves image rows from a static list after the test registers this ContentProvider under the
 * MediaStore authority. Tests fill and inspect that list directly. query applies at most one
 * filter value and copies columns by name into a cursor shaped like the caller's projection.
 * insert puts a new row at the front for the camera flow. The rows are static and outlive a test,
 * so each test must clear them before registering the provider.
 */
package cn.teldeza.water.selectpic;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The media store's image rows as the picker reads them; the newest row first. */
public class MediaRows extends ContentProvider {
    /**
     * Each row holds its values in COLUMNS order: id, path, orientation, bucket, width, height.
     */
    public static final List<Object[]> rows = new ArrayList<>();
    static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};

    public static void add(long id, String path, String bucket, int width, int height) {
        // The orientation is always 0 for rows added this way.
        rows.add(new Object[]{id, path, 0, bucket, width, height});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // A null selection returns every row. Otherwise only args[0] is compared: with row[0] when
        // the selection begins with _ID, and with the bucket in row[3] for any other selection.
        for (Object[] row : rows) {
            // The two filters the picker uses: one bucket, or one _ID.
            if (selection != null && !args[0].equals(String.valueOf(
                    row[selection.startsWith(MediaStore.Images.Media._ID) ? 0 : 3]))) {
                continue;
            }
            // Copies each requested column from the row by its index in COLUMNS. For example, a
            // projection of {DATA, WIDTH} takes row[1] and row[4].
            Object[] out = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                out[i] = row[java.util.Arrays.asList(COLUMNS).indexOf(projection[i])];
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids start at 100 plus the current row count; with three rows already present, the first
        // insert gets id 103.
        long id = 100 + rows.size();
        // The row goes to index 0 so that it reads as the newest. Its path is null and its size
        // zero until the test fills them in as the camera would.
        rows.add(0, new Object[]{id, null, 0, "Camera", 0, 0});
        // The returned Uri ends in the new id, which the camera test matches against the capture
        // output.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Neither delete nor update changes anything; both report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
