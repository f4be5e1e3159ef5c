/*
 * Fetches a url with one shared OkHttp client, and offers two file helpers: readFile loads a whole
 * file into memory and saveFileLocal writes bytes out, creating missing folders. The constructor
 * starts the request itself, so building the object is the call. Results arrive on OkHttp's worker
 * thread; only the toast is moved to the UI thread.
 */
package com.britelin.minicooker.util2;

import android.app.Activity;
import android.widget.Toast;

import com.britelin.minicooker.listener.OnDownLoadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads url (GET) as soon as it is built and hands the whole body to the listener on the
 * network thread. A failed download does not reach the listener; with an Activity a toast tells
 * the user.
 */
public class DownLoadData {

    /**
     * Shared by every download, so connections and worker threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public DownLoadData(String url, OnDownLoadListener listener) {
        this(url, null, listener);
    }

    public DownLoadData(String url, final Activity activity, final OnDownLoadListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                showFailure(activity);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed here because its body is never read; it is then
                // handled like a network failure.
                if (!response.isSuccessful()) {
                    response.close();
                    showFailure(activity);
                    return;
                }
                // bytes() reads the whole body into memory and closes it.
                listener.onBack(response.body().bytes());
            }
        });
    }

    private static void showFailure(final Activity activity) {
        // Without an Activity a failure is silent.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "下载失败，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static byte[] readFile(File file) throws IOException {
        // Sized once from the file's length at the start.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int len;
            // read may return fewer bytes than asked, so the loop runs until the array is full or
            // the stream ends. If the file ends early, the rest of the array stays zero.
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
        }
        return data;
    }

    /**
     * Writes data to path, creating its folders.
     */
    public static void saveFileLocal(byte[] data, String path) throws IOException {
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // FileOutputStream replaces any content the file already had.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
