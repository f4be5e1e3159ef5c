/*
 * Sends balance payments for two kinds of order. Each public method builds the shared form fields
 * with params, adds its own fields and hands the map to submit, which posts it through
 * AndroidTools.getDataAsync. submit turns every outcome into exactly one listener call. A network
 * failure, a non-2xx reply or a body that is not JSON becomes a locally built object with status
 * false and a message. A JSON reply is passed through with the server's own status.
 */
package com.britelin.minicooker.activity.pay.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
 * 使用收益账户余额支付. 金额以分为单位, 是否支付成功由服务器决定.
 * 回调总会得到一个带 message 的 JSONObject, status 为 true 时才算支付成功.
 */
public class AccountPayManager {

    /**
     * 菜谱订单, codeString 为逗号分隔的配方编码
     */
    public static void submitAccountPay(String codeString, Integer price, Integer memberId, UserInfo userInfo, OnResultJsonListener listener) {
        Map<String, String> map = params(price, memberId, userInfo);
        map.put("f_codes", codeString);
        submit("https://www.server.example/api/client/submitAccountPay", map, listener);
    }

    /**
     * 月卡订单
     */
    public static void submitVipAccountPay(String months, Integer price, Integer memberId, UserInfo userInfo, OnResultJsonListener listener) {
        Map<String, String> map = params(price, memberId, userInfo);
        // vipType is always sent as "4" on this endpoint, and months goes out as the caller's
        // string unchanged.
        map.put("vipType", "4");
        map.put("months", months);
        submit("https://www.server.example/api/client/submitVipAccountPay", map, listener);
    }

    /**
     * Every value is turned into a String, so a null id, memberId or price throws
     * NullPointerException here, before any request is sent.
     */
    private static Map<String, String> params(Integer price, Integer memberId, UserInfo userInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userInfo.getId().toString());
        map.put("username", userInfo.getUsername());
        map.put("token", userInfo.getToken());
        map.put("memberId", memberId.toString());
        map.put("price", price.toString());
        return map;
    }

    private static void submit(String url, Map<String, String> map, OnResultJsonListener listener) {
        AndroidTools.getDataAsync(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure such as no connection or a timeout reports status false with a
                // retry message; nothing here retries the call.
                listener.listener(false, message("网络连接失败，请重试！"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before the checks, because the same string is needed both
                // for the JSON test and for parsing.
                String res = response.body().string();
                // A non-2xx reply, or one not starting with '{' (e.g. an HTML error page or a bare
                // "0"), is reported as a system error instead of being parsed.
                if (!response.isSuccessful() || !res.startsWith("{")) {
                    listener.listener(false, message("系统错误！"));
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(res);
                // Success comes only from the server's status field; getBooleanValue yields false
                // when status is missing, and the whole server object, including its message, goes
                // to the listener.
                listener.listener(jsonObject.getBooleanValue("status"), jsonObject);
            }
        }, map);
    }

    private static JSONObject message(String message) {
        JSONObject jsonObject = new JSONObject();
        // Local replies always carry status false, so listeners can read status and message the
        // same way as from a server reply.
        jsonObject.put("status", false);
        jsonObject.put("message", message);
        return jsonObject;
    }
}
