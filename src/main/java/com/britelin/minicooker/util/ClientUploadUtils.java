/*
 * Uploads one file with form fields as a multipart POST on a shared OkHttp client, returning at
 * once and delivering the result to the caller's Callback.
 */
package com.britelin.minicooker.util;

import java.io.File;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/*
文件上传
 */
public class ClientUploadUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts params and the file (part "file") as multipart/form-data; the reply goes to callback.
     */
    public static void upload(String url, File file, Map<String, String> params, Callback callback) throws Exception {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Fields with a null value are left out; keys are passed as given.
                if (e.getValue() != null) {
                    builder.addFormDataPart(e.getKey(), e.getValue());
                }
            }
        }
        // The file part is always named "file" and sent as generic binary data; the file's bytes
        // are read when the request is written, not here.
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        // Both failures and responses go to callback, which must close any response it receives.
        client.newCall(new Request.Builder().url(url).post(builder.build()).build()).enqueue(callback);
    }
}
