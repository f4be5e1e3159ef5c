/*
 * Callback handed an OkHttp call and its response, allowed to throw IOException.
 */
package com.britelin.minicooker.listener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface OkHttpResponseListener {
    void onResponse(Call call, Response response) throws IOException;
}
