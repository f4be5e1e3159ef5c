/*
 * Wraps the cash-out server calls: fetching a member's cash-out records, submitting a cash-out
 * amount, and refreshing the cached billing-code info. The first two forward the raw response to
 * the caller's OkHttpResponseListener. The third one reads the reply itself and stores it under
 * BILLINT_CODE_INFO through a FormationManager built from the shared DBHelper. Every request
 * carries userId, username and token taken from UserInfo.
 */
package com.britelin.minicooker.activity.spread_activity.manager;

import android.content.Context;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.listener.OnBackMessageListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class CashOutManager {

    /**
     * Has no null checks: a null userInfo, user id or memberId throws NullPointerException while
     * the map is filled, before any request is sent.
     */
    public static void getCashOutRecord(UserInfo userInfo, Integer memberId, OkHttpResponseListener okHttpResponseListener){
        Map<String, String> map = new HashMap<>();
        map.put("userId",userInfo.getId().toString());
        map.put("username",userInfo.getUsername());
        map.put("token",userInfo.getToken());
        map.put("memberId", memberId.toString());
        AndroidTools.getDataAsync("https://www.server.example/api/client/getCashOutRecord",okHttpResponseListener,map);
    }

    /**
     * A null userInfo or memberId returns at once without a request and without calling the
     * listener; price must be non-null or toString() throws.
     */
    public static void submitCashOutInfo(UserInfo userInfo, String memberId, Integer price, OkHttpResponseListener okHttpResponseListener){
        Map<String,String> map = new HashMap<>();
        if (userInfo != null && memberId != null){
            map.put("userId",userInfo.getId().toString());
            map.put("username",userInfo.getUsername());
            map.put("token",userInfo.getToken());
            map.put("memberId",memberId);
            map.put("price",price.toString());
            AndroidTools.getDataAsync("https://www.server.example/api/client/submitCashOutRecord",okHttpResponseListener,map);
        } else {
            return;
        }


    }


    /**
     * The listener gets a flag plus a message, and the message is null on success.
     */
    public static void getBillingCodeInfoByMemberId(Integer memberId, UserInfo userInfo, OnBackMessageListener onBackListener, Context context){
        Map<String,String> map=new HashMap<>();
        if (userInfo != null && memberId != null){
            map.put("userId",userInfo.getId().toString());
            map.put("username",userInfo.getUsername());
            map.put("token",userInfo.getToken());
            map.put("memberId",memberId.toString());
            // Built before the request so the response callback can write to the same database
            // helper.
            FormationManager formationManager = new FormationManager(DBHelper.getInstance(context));
            AndroidTools.getDataAsync("https://www.server.example/api/client/getBillingCodeInfoByMemberId", new OkHttpResponseListener() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful()){
                        String res = response.body().string();
                        // "0" from the server means the login is no longer valid, and the listener
                        // gets a "login failed, log in again" message.
                        if(!res.equals("0")){
                            // Only a non-empty body other than "0" replaces the cached entry and
                            // reports success.
                            if (res.length() > 0){
                                formationManager.deleteByKey("BILLINT_CODE_INFO");
                                formationManager.insert("BILLINT_CODE_INFO",res);
                                onBackListener.listener(true, null);
                            }
                        } else {
                            onBackListener.listener(false, "登录失败，请重新登录！");
                        }
                    } else {
                        // A non-2xx status reports a system error and keeps the old cache.
                        onBackListener.listener(false, "系统错误！");
                    }
                }
            },map);
        } else {
            return;
        }
    }

}
