/*
 * Posts a prospective customer's name, phone and address, together with the user's login fields,
 * in one asynchronous request and maps every outcome to one listener call. The reply is classified
 * in a fixed order: first the literal body "0", then a transport or non-JSON failure, and last a
 * parsed JSON reply.
 */
package com.britelin.minicooker.activity.spread_activity.manager;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.activity.spread_activity.pojo.Intention;
import com.britelin.minicooker.listener.OnResultJsonListener;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 提交意向客户信息. 成功时回调 (true, json), json.data 为服务器保存的意向信息;
 * 登录信息错误 ("0") 时回调 (false, null); 其他错误回调 (false, json), json.message 为原因.
 */
public class IntentionManager {

    public static void submitIntention(Intention intention, Integer memberId, UserInfo userInfo, OnResultJsonListener listener, SQLiteDatabase db) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userInfo.getId().toString());
        map.put("username", userInfo.getUsername());
        map.put("token", userInfo.getToken());
        // memberId is optional; when it is null the field is left out rather than sent as the text
        // null.
        if (memberId != null) {
            map.put("memberId", memberId.toString());
        }
        // The Intention values are put as they are, and HashMap accepts null values, so an unset
        // name, phone or address reaches getDataAsync as null.
        map.put("name", intention.getName());
        map.put("phone", intention.getPhone());
        map.put("address", intention.getAddress());
        AndroidTools.getDataAsync("https://www.server.example/api/client/submitIntention", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JSONObject jsonObject = new JSONObject();
                // Unlike a server reply, this local object has no status key, only a message.
                jsonObject.put("message", "网络连接失败，请重试！");
                listener.listener(false, jsonObject);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                // This check runs before isSuccessful, so a body of exactly "0" gives (false,
                // null) even with an error status, and listeners must handle a null object.
                if (res.equals("0")) {
                    listener.listener(false, null);
                } else if (!response.isSuccessful() || !res.startsWith("{")) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "系统错误！");
                    listener.listener(false, jsonObject);
                } else {
                    JSONObject jsonObject = JSON.parseObject(res);
                    // Success needs both status true and a non-null data object; a reply with
                    // status true but no data is still reported as false, with the server's object
                    // passed along.
                    listener.listener(jsonObject.getBooleanValue("status") && jsonObject.getJSONObject("data") != null, jsonObject);
                }
            }
        }, map);
    }
}
