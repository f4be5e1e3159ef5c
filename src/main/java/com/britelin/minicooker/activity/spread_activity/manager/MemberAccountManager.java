/*
 * Loads the logged-in user's member-account list and caches it under MEMBER_ACCOUNT in the
 * formation store. If an entry already exists and no refresh is asked for, success is reported at
 * once with no request. Otherwise the server is asked, and only a usable reply replaces the cached
 * entry before the listener is told. The listener gets only a success flag, so callers read the
 * data back from the store.
 */
package com.britelin.minicooker.activity.spread_activity.manager;

import android.content.Context;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.OnBackListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// 获取我的账户
public class MemberAccountManager {

    /**
     * update=true forces a server round trip even when MEMBER_ACCOUNT is already cached.
     */
    public static void getMemberAccountListByUserId(UserInfo userInfo, OnBackListener onBackListener, Context context, boolean update){
        Map<String, String> map = new HashMap<>();
        if(userInfo!=null){
            map.put("userId",userInfo.getId().toString());
            map.put("username",userInfo.getUsername());
            map.put("token",userInfo.getToken());
            FormationManager formationManager = new FormationManager(DBHelper.getInstance(context));
            Formation formation=formationManager.getFormation("MEMBER_ACCOUNT");
            // Cache hit: success is reported synchronously on the caller's thread, with no network
            // call.
            if (formation!=null && update==false)
                onBackListener.listener(true);
            else
                AndroidTools.getDataAsync("https://www.server.example/api/client/getMemberAccountListByUserId", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        onBackListener.listener(false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()){
                            String res= response.body().string();
                            // A body of exactly "0" is a server-side failure; the previous cache
                            // stays untouched.
                            if(!res.equals("0")){
                                // Delete then insert keeps a single MEMBER_ACCOUNT entry.
                                formationManager.deleteByKey("MEMBER_ACCOUNT");
                                formationManager.insert("MEMBER_ACCOUNT",res);
                                onBackListener.listener(true);
                            } else {
                                onBackListener.listener(false);
                            }
                        } else {
                            onBackListener.listener(false);
                        }

                    }
                },map);
        } else {
            // A null user returns without a request and without calling the listener.
            return;
        }
    }
}
