/*
 * Groups the invite and referral calls. Each one sends the user's credentials, stores the server's
 * reply text in the formation store under a fixed key, and tells the listener whether it worked.
 * The two instance methods open the store through DBHelper from a Context and honour an update
 * flag that can skip the request when the key is cached. The static methods write through an
 * SQLiteDatabase that the caller passes in and always ask the server, except
 * syncInputInviteStatus, which stops as soon as its marker exists. Keys stored here:
 * invite_content, SPREAD_CHILDREN_INFO, MEMBER_INFO, SPREAD_MEMBER_COUNT, SPREAD_HAVE_PARSON_COUNT
 * and INPUT_INVITE_CODE.
 */
package com.britelin.minicooker.activity.spread_activity.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.OkHttpResponseListener;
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

public class SpreadManager {

    /**
     * Defaults update to true, so this form always asks the server for fresh invite content.
     */
    public void syncSpreadContent(UserInfo userInfo, OnBackListener onBackListener, Context context){
        syncSpreadContent(userInfo,onBackListener,context,true);
    }

    /**
     * With update=false, an existing invite_content entry is reused and success is reported
     * synchronously.
     */
    public void syncSpreadContent(UserInfo userInfo, OnBackListener onBackListener, Context context, boolean update){
        Map<String, String> map = new HashMap<>();
        if(userInfo!=null){
            map.put("userId",userInfo.getId().toString());
            map.put("username",userInfo.getUsername());
            map.put("token",userInfo.getToken());
            FormationManager formationManager = new FormationManager(DBHelper.getInstance(context));
            Formation formation=formationManager.getFormation("invite_content");
            if (formation!=null && update==false)
                onBackListener.listener(true);
            else
                AndroidTools.getDataAsync("https://www.server.example/api/client/createInviteCode", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        onBackListener.listener(false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()){
                            String res= response.body().string();
                            // Each "#name" placeholder becomes the nickname, or the username when
                            // the nickname is null: with a body "Join #name", nickname null and
                            // username "u1", "Join u1" is stored. Unlike the other syncs, no "0"
                            // check is made, so any successful body is cached.
                            res=res.replace("#name", userInfo.getNickname() == null ? userInfo.getUsername() : userInfo.getNickname());
                            // Delete then insert keeps one invite_content entry.
                            formationManager.deleteByKey("invite_content");
                            formationManager.insert("invite_content",res);
                            onBackListener.listener(true);
                        } else {
                            onBackListener.listener(false);
                        }

                    }
                },map);
        } else {
            return;
        }
    }

    /**
     * Same cache-or-fetch pattern as syncSpreadContent, but with no overload, so callers must
     * choose update.
     */
    public void syncChildren(UserInfo userInfo, OnBackListener onBackListener, Context context, boolean update){
        Map<String, String> map = new HashMap<>();
        if(userInfo!=null){
            map.put("userId",userInfo.getId().toString());
            map.put("username",userInfo.getUsername());
            map.put("token",userInfo.getToken());
            FormationManager formationManager = new FormationManager(DBHelper.getInstance(context));
            Formation formation=formationManager.getFormation("SPREAD_CHILDREN_INFO");
            if (formation!=null && update==false)
                onBackListener.listener(true);
            else
                AndroidTools.getDataAsync("https://www.server.example/api/client/getMemberChildren", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        onBackListener.listener(false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()){
                            String res= response.body().string();
                            // "0" means failure and keeps the previous SPREAD_CHILDREN_INFO.
                            if(!res.equals("0")){
                                formationManager.deleteByKey("SPREAD_CHILDREN_INFO");
                                formationManager.insert("SPREAD_CHILDREN_INFO",res);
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
            return;
        }
    }

    /**
     * No null check: a null userInfo throws while the map is built. Writes go through the static
     * FormationManager calls on the caller's database.
     */
    public static void getMemberInfo(UserInfo userInfo, OnBackListener onBackListener, SQLiteDatabase db){
        Map<String, String> map = new HashMap<>();
        map.put("userId",userInfo.getId().toString());
        map.put("username",userInfo.getUsername());
        map.put("token",userInfo.getToken());
        AndroidTools.getDataAsync("https://www.server.example/api/client/getMemberInfo", new OkHttpResponseListener() {
            @Override
            public void onResponse(Call call,Response response) throws IOException {
                // The body is read before the status check, so it is consumed even for error
                // responses.
                String res = response.body().string();

                // An error status, an empty body or "0" reports failure and keeps the old
                // MEMBER_INFO entry.
                if(!response.isSuccessful() || res.equals("") || res.equals("0")){
                    onBackListener.listener(false);
                } else {
                    FormationManager.deleteByKey("MEMBER_INFO",db);
                    FormationManager.insert("MEMBER_INFO",res,db);
                    onBackListener.listener(true);
                }
            }
        },map);
    }

    /**
     * Stores the inside child-node count under SPREAD_MEMBER_COUNT; a network failure reports
     * false and keeps the stored count.
     */
    public static void getInsideChildNodeCount(UserInfo userInfo, OnBackListener onBackListener, SQLiteDatabase db){
        Map<String, String> map = new HashMap<>();
        map.put("userId",userInfo.getId().toString());
        map.put("username",userInfo.getUsername());
        map.put("token",userInfo.getToken());
        AndroidTools.getDataAsync("https://www.server.example/api/client/getInsideChildNodeCount", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onBackListener.listener(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();

                // An error status or an empty body fails. "0" is stored as a valid count, unlike
                // in getMemberInfo.
                if(!response.isSuccessful() || res.equals("")){
                    onBackListener.listener(false);
                } else {
                    // Replaces the previous count, so a later failure leaves the last good value.
                    FormationManager.deleteByKey("SPREAD_MEMBER_COUNT",db);
                    FormationManager.insert("SPREAD_MEMBER_COUNT",res,db);
                    onBackListener.listener(true);
                }
            }
        },map);
    }

    /**
     * Same flow as getInsideChildNodeCount, for the outside count stored under
     * SPREAD_HAVE_PARSON_COUNT.
     */
    public static void getOutsideChildNodeCount(UserInfo userInfo, OnBackListener onBackListener, SQLiteDatabase db){
        Map<String, String> map = new HashMap<>();
        map.put("userId",userInfo.getId().toString());
        map.put("username",userInfo.getUsername());
        map.put("token",userInfo.getToken());
        AndroidTools.getDataAsync("https://www.server.example/api/client/getOutsideChildNodeCount", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                onBackListener.listener(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();

                // An error status or an empty body fails. "0" is stored as a count.
                if(!response.isSuccessful() || res.equals("")){
                    onBackListener.listener(false);
                } else {
                    // Delete before insert keeps one count entry.
                    FormationManager.deleteByKey("SPREAD_HAVE_PARSON_COUNT",db);
                    FormationManager.insert("SPREAD_HAVE_PARSON_COUNT",res,db);
                    onBackListener.listener(true);
                }

            }
        },map);
    }

    /**
     * Sends only userId, without username or token. Once the INPUT_INVITE_CODE marker exists,
     * success is reported with no request, and no update flag can override it.
     */
    public static void syncInputInviteStatus(UserInfo userInfo, OnBackListener onBackListener, SQLiteDatabase db){
        Map<String, String> map = new HashMap<>();
        if(userInfo!=null){
            map.put("userId",userInfo.getId().toString());
            if(FormationManager.exist("INPUT_INVITE_CODE", db))
                onBackListener.listener(true);
            else
                AndroidTools.getDataAsync("https://www.server.example/api/site/inputInviteStatus", new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only a body of exactly "1" counts as entered; anything else reports
                        // false and stores nothing, so the next call asks the server again.
                        if(response.body().string().equals("1")){
                            FormationManager.deleteByKey("INPUT_INVITE_CODE",db);
                            // The marker's value repeats its key; only its presence is checked
                            // later through exist().
                            FormationManager.insert(new Formation("INPUT_INVITE_CODE","INPUT_INVITE_CODE"),db);
                            onBackListener.listener(true);
                        } else {
                            onBackListener.listener(false);
                        }
                    }
                },map);
        } else {
            // A null user returns without calling the listener.
            return;
        }
    }
}
