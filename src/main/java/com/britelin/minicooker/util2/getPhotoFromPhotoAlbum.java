/*
 * Turns a gallery pick into a usable file: resolving its uri to a path, copying the file, and
 * saving a bitmap through ImageUtil. Copy errors are printed and not rethrown, so a failed copy
 * can leave the target partial or absent.
 */
package com.britelin.minicooker.util2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for a picture picked from the gallery.
 */
public class getPhotoFromPhotoAlbum {

    /**
     * File path of a picked image: a file: uri gives its path, a content: uri the DATA column.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Asks only for the DATA column.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            // When the provider gives no cursor, the uri's own path is returned instead.
            return uri.getPath();
        }
        try {
            // An empty cursor gives null.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            // Runs even when getColumnIndexOrThrow throws.
            cursor.close();
        }
    }

    public static void copyFile(File from, File to) {
        if (!to.getParentFile().exists()) {
            to.getParentFile().mkdirs();
        }
        byte[] buf = new byte[8192];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmapFile(Bitmap bitmap, File file) {
        ImageUtil.saveBitmapFile(bitmap, file);
    }
}
