/*
 * Wraps the ContentResolver for images: decoding a URI into a Bitmap, reading a content URI's file
 * path, copying files and registering JPEGs in the shared image collection. The two insert
 * overloads split by Android version: before Android 10 the file must already lie in the pictures
 * folder and only its path is recorded, while from Android 10 a new row is made under a relative
 * path and the file's bytes are streamed into it. getBitmap, copyFile and the Android 10 insert
 * log their I/O errors and return null or false instead of throwing.
 */
package mic.app.gastosdiarios.files;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaStoreManager {

    private static final String TAG = "MEDIA_STORE_MANAGER";
    private static final String MIME_TYPE = "image/jpeg";
    private final ContentResolver resolver;

    public MediaStoreManager(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * Returns null when the image can't be read or decoded.
     */
    public Bitmap getBitmap(@NonNull Uri uri) {
        // decodeStream gives null for data it can't decode; RuntimeException is caught as well, so
        // a SecurityException from openInputStream also ends in null.
        try (InputStream input = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException | RuntimeException exception) {
            Log.e(TAG, "getBitmap(): " + exception.getMessage());
            return null;
        }
    }

    /**
     * The file path behind a content URI, from the MediaStore data column; null when it has none.
     */
    public String getPath(@NonNull Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // query may return null, which try-with-resources accepts without closing anything; column
        // 0 is DATA, the only column in the projection. Exceptions from query are not caught here.
        try (Cursor cursor = resolver.query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /**
     * FileOutputStream truncates an existing destination, so the copy replaces it rather than
     * appending.
     */
    public boolean copyFile(@NonNull File source, @NonNull File destination) {
        try (InputStream input = new FileInputStream(source);
             OutputStream output = new FileOutputStream(destination)) {
            write(input, output);
            return true;
        } catch (IOException exception) {
            Log.e(TAG, "copyFile(): " + exception.getMessage());
            return false;
        }
    }

    /**
     * Before Android 10: registers a file already copied into the pictures folder.
     */
    public boolean insert(@NonNull File file) {
        ContentValues values = new ContentValues();
        // DATA points the new row at the file where it already lies, so no bytes are written by
        // this overload.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, MIME_TYPE);
        // True only when the resolver hands back a URI for the new row.
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) != null;
    }

    /**
     * Android 10 and later: a new image named name in relativePath, with the bytes of file.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public boolean insert(@NonNull File file, String relativePath, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, MIME_TYPE);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null URI means no row was created, so the method returns before the source file is
        // opened.
        if (uri == null) {
            return false;
        }
        try (InputStream input = new FileInputStream(file);
             OutputStream output = resolver.openOutputStream(uri)) {
            // openOutputStream can return null; try-with-resources skips closing a null resource,
            // so this check comes first.
            if (output == null) {
                return false;
            }
            write(input, output);
            return true;
        } catch (IOException exception) {
            Log.e(TAG, "insert(): " + exception.getMessage());
            return false;
        }
    }

    private void write(InputStream input, OutputStream output) throws IOException {
        // The loop copies 8192-byte chunks until read returns -1 at end of stream; since the
        // buffer is never empty, read never returns 0 here.
        byte[] buffer = new byte[8192];
        int length;
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }
    }
}
