/*
 * Static helpers for HTTP through OkHttp, a UDP send, display and view sizes, margins, rounded
 * bitmaps and starting activities. Async calls go through buildRequest or a JSON body and are
 * enqueued on one shared client. Responses arrive through toCallback, which hands them to an
 * OkHttpResponseListener, or closes them when there is no listener. A second client with a disk
 * cache is built lazily from the shared one on the first cached GET. httpPost is the one blocking
 * call and must run off the main thread.
 */
package com.britelin.minicooker.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.listener.OkHttpResponseListener;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*
网络、屏幕和界面工具类
 */
public class AndroidTools {

    /**
     * Destination port for sendMessageUDP.
     */
    public static final int UDP_PORT = 8888;
    /**
     * Shared by every call so connections and threads are pooled; cacheClient comes from it
     * through newBuilder and so shares that pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Created on first use under the class lock in getDataAsyncCache; null until then.
     */
    private static OkHttpClient cacheClient;

    /**
     * Builds a GET when params is null, else a POST of the params as a form.
     */
    private static Request buildRequest(String url, Map<String, String> params) {
        // With no post body OkHttp sends a GET; an empty map still gives a POST with an empty
        // form.
        Request.Builder builder = new Request.Builder().url(url);
        if (params != null) {
            builder.post(formBody(params));
        }
        return builder.build();
    }

    private static FormBody formBody(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Entries with a null key or value are dropped rather than sent.
            if (e.getKey() != null && e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        return form.build();
    }

    /**
     * Wraps a listener: it gets every response and nothing on failure.
     */
    private static Callback toCallback(final OkHttpResponseListener listener) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures reach neither the listener nor the caller, so a listener can't tell a
                // failed call from one still running.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The listener owns the response and must read or close it; with no listener it is
                // closed here so the connection is released.
                if (listener != null) {
                    listener.onResponse(call, response);
                } else {
                    response.close();
                }
            }
        };
    }

    private static void enqueue(OkHttpClient okHttpClient, Request request, Callback callback) {
        okHttpClient.newCall(request).enqueue(callback);
    }

    public static void getDataAsync(String url, Callback callback, Map<String, String> params) {
        // A null callback is replaced by a wrapper that only closes the response.
        enqueue(client, buildRequest(url, params), callback != null ? callback : toCallback(null));
    }

    public static void getDataAsync(String url, OkHttpResponseListener listener, Map<String, String> params) {
        enqueue(client, buildRequest(url, params), toCallback(listener));
    }

    /**
     * GET whose reply nobody needs; callback may be null.
     */
    public static void getDataAsync(String url, Callback callback) {
        // params null makes this a GET.
        getDataAsync(url, callback, null);
    }

    /**
     * GET through the disk cache at Constant.OK_HTTP_CACHE.
     */
    public static void getDataAsyncCache(String url, OkHttpResponseListener listener) {
        // The lock keeps two threads from each building a client on the same cache directory.
        synchronized (AndroidTools.class) {
            if (cacheClient == null) {
                // 10 * 1024 * 1024 = 10485760 bytes, the size limit for the cache directory.
                cacheClient = client.newBuilder()
                        .cache(new Cache(new File(Constant.OK_HTTP_CACHE), 10 * 1024 * 1024)).build();
            }
        }
        enqueue(cacheClient, buildRequest(url, null), toCallback(listener));
    }

    public static void getDataAsyncJson(String url, OkHttpResponseListener listener, String json) {
        // json is sent as given, with no check that it parses.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        enqueue(client, new Request.Builder().url(url).post(body).build(), toCallback(listener));
    }

    /**
     * Posts params as a form and waits. Returns the body, or null when the call fails or the
     * status is not 2xx. Not for the UI thread.
     */
    public static String httpPost(String url, Map<String, String> params) {
        // A null params still sends a POST, with an empty form body.
        Request request = new Request.Builder().url(url)
                .post(params != null ? formBody(params) : new FormBody.Builder().build()).build();
        // try-with-resources closes the response on every path, including the early null return.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // string() reads the whole body into memory and can be called only once per response.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends msg as one UTF-8 datagram to Constant.servicesIp, port UDP_PORT.
     */
    public static void sendMessageUDP(String msg) throws IOException {
        // The whole message goes into one packet, so it must fit a single datagram.
        byte[] data = msg.getBytes("UTF-8");
        // The socket binds to any free local port; finally closes it even when the lookup or send
        // throws, and those IOExceptions reach the caller.
        DatagramSocket socket = new DatagramSocket();
        try {
            InetAddress address = InetAddress.getByName(Constant.servicesIp);
            socket.send(new DatagramPacket(data, data.length, address, UDP_PORT));
        } finally {
            socket.close();
        }
    }

    /**
     * @return {width, height} of the display in px
     */
    public static int[] getDisplayWidthAndHeight(Context context) {
        // Taken from resource display metrics, so values are pixels for the current configuration.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * @return {width, height} of the view, measured if it is not laid out yet
     */
    public static int[] getWH(View view) {
        // Width and height both 0 means the view has not been laid out; a laid-out view with only
        // one zero side is returned as is.
        if (view.getWidth() == 0 && view.getHeight() == 0) {
            // UNSPECIFIED lets the view take its natural content size; this measure also
            // overwrites the view's measured size until the next layout pass.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
        }
        return new int[]{view.getWidth(), view.getHeight()};
    }

    public static void setMargin(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Existing margin params are edited in place; other params are copied into new
        // MarginLayoutParams keeping width and height, and a view with none gets WRAP_CONTENT both
        // ways.
        ViewGroup.MarginLayoutParams mlp = lp instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) lp
                : new ViewGroup.MarginLayoutParams(lp != null ? lp : new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mlp.setMargins(left, top, right, bottom);
        // Needed even when mlp is the same object, because setLayoutParams is what requests the
        // new layout.
        view.setLayoutParams(mlp);
    }

    /**
     * Copy of bitmap with corners rounded by radius px.
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap, int radius) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN draws the source bitmap only where the rounded rectangle was painted, which
        // removes the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static void openURL(String url, Context context) {
        // No check is made for a handling app; if none exists, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-Activity context such as the Application needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showActivity(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // Same task rule as openURL.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
