/*
 * Loads images over HTTP with a shared OkHttp client and crops bitmaps into round images.
 * saveImage reports through the listener in every outcome, with null for failure. The listener is
 * called on OkHttp's worker thread, so one that touches views must switch to the UI thread itself.
 */
package com.britelin.minicooker.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.britelin.minicooker.listener.OnDownLoadListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoadImage {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GETs url in the background; the listener gets the image bytes, or null when the download
     * fails.
     */
    public static void saveImage(String url, final OnDownLoadListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                listener.onBack(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onBack(null);
                    return;
                }
                listener.onBack(response.body().bytes());
            }
        });
    }

    /**
     * Square centre of bitmap cut to a circle.
     */
    public static Bitmap createCircleImage(Bitmap bitmap) {
        // The shorter side sets the square, e.g. 300x200 gives size 200.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The circle is drawn first as the mask, opaque only where the image should show.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps source pixels only where the destination (the circle) is already drawn, so
        // the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centre crop: for 300x200, left is 50 and top is 0, so the source rectangle spans x 50 to
        // 250.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
