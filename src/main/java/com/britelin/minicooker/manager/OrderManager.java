/*
 * Asks the server for the price of opening VIP for a number of months, sending the user's name and
 * token; the reply goes to the OkHttp callback.
 */
package com.britelin.minicooker.manager;

import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

/**
 * 订单管理类
 */
public class OrderManager {

    public void computesOpenVipPrice(UserInfo userInfo, String months, Callback callback){
        // Without a month count no request is made and the callback is never called.
        if (months == null)
            return;
        Map<String, String> params = new HashMap<>();
        params.put("months", months);
        params.put("username", userInfo.getUsername());
        params.put("token", userInfo.getToken());
        AndroidTools.getDataAsync("https://www.vendor.example/app/client/computesOpenVipPrice", callback, params);
    }
}
