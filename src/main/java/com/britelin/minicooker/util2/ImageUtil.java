/*
 * Bitmap helpers for storing and marking photos: decoding a file at a memory-bounded size, saving
 * a bitmap as JPEG and stamping text onto encoded image bytes. Every encode here is JPEG at
 * quality 90, so transparency is lost and each pass compresses again.
 */
package com.britelin.minicooker.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Longest side of an image after getDecordeImage.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Writes bitmap to file as JPEG (creating the folder) and returns file.
     */
    public static File saveBitmapFile(Bitmap bitmap, File file) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Write errors are only printed; the same file is returned whether or not the write
        // succeeded.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Decodes the image at path, scaled down by powers of two until its longest side is at most
     * MAX_SIDE.
     */
    public static Bitmap getDecordeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills outWidth and outHeight without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: 4000x3000 gives 4000, then 2000, then 1000 ≤ 1280, so the sample is 4 and the
        // result is about 1000x750. A file that cannot be read gives no positive size, so the loop
        // stops at 1 and the final decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Draws text at (x, y) on the image and returns it as JPEG; undecodable bytes come back as
     * they are.
     */
    public static byte[] addTextWatermark(byte[] image, String text, int textSize, int color, int x, int y) {
        Bitmap src = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (src == null) {
            return image;
        }
        // A decoded bitmap may be immutable; a mutable ARGB_8888 copy is needed before a Canvas
        // can draw on it.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        // y is the text baseline, so small y values push the text above the top edge.
        canvas.drawText(text, x, y, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
