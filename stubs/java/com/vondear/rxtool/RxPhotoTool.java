// Stand-in for RxTool 2.x (com.vondear.rxtool.RxPhotoTool), which is not served. Here: makes the
// Uri the camera writes its photo to, and turns a content:// or file:// Uri back into a file path.
package com.vondear.rxtool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Photo helpers.
 */
public class RxPhotoTool {

    /** The Uri of the last cropped image; nothing in this stand-in crops, so it stays null. */
    public static Uri cropImageUri;

    /**
     * A new image entry in MediaStore for the camera's output, or, when MediaStore gives none, a
     * file Uri under the app's pictures directory.
     */
    public static Uri createImagePathUri(Context context) {
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            dir.mkdirs();
            uri = Uri.fromFile(new File(dir, name));
        }
        return uri;
    }

    /** The file path of a file:// Uri, or the DATA column of a content:// Uri; null if unknown. */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }
}
