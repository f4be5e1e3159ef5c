/*
 * Looks up an image name by key, asking the server first and falling back to the value cached in
 * t_formation. The cached value is read synchronously before the request is sent. The HTTP call is
 * asynchronous, and its outcome produces exactly one listener call. A successful server value
 * first replaces the cached one.
 */
package com.britelin.minicooker.context;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.britelin.minicooker.listener.OnBackMessageListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImagePathClient {

    /**
     * 获取图片名
     *
     * @param key    标识
     * @param listen 取到值后的监听
     */
    public static void getImageName(final String key, final OnBackMessageListener listen) {
        // Read on the calling thread before any network work, so it reflects the cache as it was
        // before this request.
        final String localImageName = getLocalKeyValue(key, listen);//本地值，请求失败时回调它

        final String address = Constant.SERVER_URL + "/imagePathContext/" +  key;
        // 只回调一次：成功时用服务器的值

        final OkHttpClient okHttpClient = new OkHttpClient().newBuilder().
                build();
        Request request = new Request.Builder().url(address).get().build();
        // OkHttp runs these callbacks on a background thread, so the listener is not called on the
        // UI thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("错误代码：", ("adderss:" + address));
                // On failure the flag tells whether a cached name exists; on first access it is
                // false and the name is null.
                listen.listener(localImageName != null, localImageName);// 请求失败时回调

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {// 请求成功
                    // The response body is stored and passed on as is.
                    String newImageName = response.body().string();
                    saveLocalKeyValue(key, newImageName);// 存储起来
                    listen.listener(true, newImageName);
                } else {
                    Log.e("错误代码：" + response.code(), "adderss:" + address);
                    listen.listener(localImageName != null, localImageName);

                }
            }
        });
    }


    private static String getLocalKeyValue(String key, OnBackMessageListener listen) {
        SQLiteDatabase rDb = DBHelper.getInstance(Constant.RIGHT_NOW_ACTIVITY).getReadableDatabase();
        Formation formation = FormationManager.getFormation(key, rDb);// 这里直接使用key查询
        if (formation == null) {// 第一次访问，数据库没有查询到
            return null;
        }
        return formation.value;
    }


    /**
     * Deleting before inserting keeps at most one row per key from this method, replacing any
     * previous value.
     */
    private static void saveLocalKeyValue(String key, String value) {
        SQLiteDatabase rDb = DBHelper.getInstance(Constant.RIGHT_NOW_ACTIVITY).getReadableDatabase();
        FormationManager.deleteByKey(key, rDb);
        FormationManager.insert(key, value, rDb);
    }

}
