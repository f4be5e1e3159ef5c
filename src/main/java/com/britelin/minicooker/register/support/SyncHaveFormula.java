/*
 * Fetches from the server the comma-separated formula codes the logged-in user owns, queues the
 * ones not yet stored locally, and broadcasts to DownLoadFormulaReceiver so they get downloaded.
 * Construction does all the work: it marks the sync as running, reads the stored user and fires an
 * asynchronous request with this object as the OkHttp callback. onFailure or onResponse then
 * records an outcome in the static syncStatus and, when a listener was given, reports a flag and
 * message through it. Pending codes are kept in the formation table under the key "formula_code".
 */
package com.britelin.minicooker.register.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.register.DownLoadFormulaReceiver;
import com.britelin.minicooker.register.enter.SyncHaveListener;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 同步已有配方
 */
public class SyncHaveFormula implements Callback {


    private SyncHaveListener syncHaveListener;
    private Context context;


    //同步中的状态
    public static int syncStatus = 0;

    /**
     * syncStatus is shared by every instance: 1 running, 2 codes queued and broadcast sent, 4
     * network failure, 5 non-2xx reply, 6 login expired (body "0"), 7 nothing new to sync.
     */
    public static int getSyncing(){
        return syncStatus;
    }


    public SyncHaveFormula(Context context,SyncHaveListener syncHaveListener){
        this(context,syncHaveListener,"https://www.cooker-server.example/app/client/getHaveFormula");
    }

    public SyncHaveFormula(Context context,SyncHaveListener syncHaveListener,String url){
        syncStatus = 1;
        this.syncHaveListener = syncHaveListener;
        this.context = context;

        // 获取用户信息
        UserInfoManager userInfoManager = new UserInfoManager(DBHelper.getInstance(context));
        UserInfo userInfo = userInfoManager.findUserInfo();
        // Without a stored user no request is made, so syncStatus stays 1 and the listener is
        // never called.
        if(userInfo == null)return;

        // 访问服务器
        Map<String,String> map = new HashMap<String,String>();
        map.put("username",userInfo.getUsername());
        map.put("token",userInfo.getToken());
        if(userInfo.getPhone() != null)
            map.put("phone", userInfo.getPhone());

        AndroidTools.getDataAsync(url,this,map);

    }


    @Override
    public void onFailure(Call call, IOException e) {
        if(syncHaveListener!=null){
            syncHaveListener.back(false,e.getMessage());
        }
        syncStatus = 4;
        Log.e("FormulaSync.onFailure", e.getMessage());
    }


    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            syncStatus = 5;
            if(syncHaveListener!=null){
                syncHaveListener.back(false,"同步失败！错误代码:"+ response.code());
            }
            return;
        }

        String codesString = response.body().string();
        // A body of exactly "0" is how the server signals an invalid login, checked before the
        // body is split as codes.
        if(codesString.equals("0")){
            syncStatus = 6;
            if(syncHaveListener!=null){
                syncHaveListener.back(false,"登录信息失效！请重新登录");
            }
            return;
        }
        String[] serverHaveCodeArray = XmjsTools.split(codesString,",");
        if(serverHaveCodeArray==null || serverHaveCodeArray.length==0){
            syncStatus = 7;
            if(syncHaveListener!=null){
                syncHaveListener.back(false,"服务器端没有需要同步的配方！");
            }
            return;
        }
        //先删除配方形态表中的配方编码
        FormationManager formationManager = new FormationManager(DBHelper.getInstance(context));
        // Old pending codes are cleared before anything new is written, so the table is also left
        // empty when the later check finds nothing new to sync.
        formationManager.deleteByKey("formula_code");
        //去除已有的配方编码
        FormulaManager formulaManager = new FormulaManager(DBHelper.getInstance(context));
        String[] haveCodeArray = formulaManager.getHaveFormulaCode();
        if(haveCodeArray==null || haveCodeArray.length==0){
            // With no local codes, every server code is queued unchanged.
            formationManager.insertArray(serverHaveCodeArray,"formula_code");
        }else{
            haveCodeArray = removeExistingCodes(serverHaveCodeArray,haveCodeArray);
            if(haveCodeArray.length==0){
                syncStatus = 7;
                if(syncHaveListener!=null){
                    syncHaveListener.back(false,"服务器端没有需要同步的配方！");
                }
                return;
            }

            formationManager.insertArray(haveCodeArray,"formula_code");
        }
        //发送广播，开始下载配方
        Intent i = new Intent(DownLoadFormulaReceiver.ACTION);
        // The explicit component makes the broadcast go to DownLoadFormulaReceiver in this
        // package, which starts downloading the queued codes.
        i.setComponent(new ComponentName(
                "com.britelin.minicooker",
                "com.britelin.minicooker.register.DownLoadFormulaReceiver"));
        context.sendBroadcast(i);
        Log.e("发送广播","发送广播同步配方中");

        syncStatus = 2;
        if(syncHaveListener!=null){
            syncHaveListener.back(true,"同步成功！");
        }
    }



    /**
     * 移除已有配方编码
     * @return 剩下不重复的配方编码
     */
    private String[] removeExistingCodes(String[] serverHaveCodeArray,String[] haveCodeArray){
        // Each local code is binary-searched in the server array and every hit's index is
        // collected; those slots are then nulled in place, so the caller's server array is
        // modified.
        ArrayList<Integer> indexs  = new ArrayList<>(50);
        for(int i = 0; i< haveCodeArray.length; i++){
            int index = isHaveTheFormula(haveCodeArray[i],serverHaveCodeArray);
            if(index != -1)
                indexs.add(index);
        }
        for(Integer i : indexs)
            serverHaveCodeArray[i] = null;

        // The result is sized as server length minus hits, and the copy loop skips null slots.
        // Example: server [101,102,105] with local 102 gives one hit at index 1, length 2, result
        // [101,105].
        String[] res = new String[serverHaveCodeArray.length-indexs.size()];
        for(int i = 0,j = 0; i<res.length; ){
            if(serverHaveCodeArray[j] == null){
                j ++;
                continue;
            }
            res[i] = serverHaveCodeArray[j];
            i++; j++;
        }

        return res;
    }

    /**
     * 在按数值升序排列的编码数组中二分查找配方编码
     * @return 找到时返回下标，否则返回 -1
     */
    private  int isHaveTheFormula(String theformula,String[] arr){
        // An empty array gives end -1, so the search returns -1 at once.
        return isHaveTheFormula(theformula, 0, arr.length-1,arr);
    }

    private  int isHaveTheFormula(String theformula,int front,int end,String[] arr){
        if (front>end) {
            return -1;
        }
        int mid = (front+end)>>1;
        String midFormula = arr[mid];
        if(theformula.equals(midFormula )){
            return mid;
        }
        // Unequal codes are compared as integers to choose a half, so the server array must be in
        // ascending numeric order, and a non-numeric code throws NumberFormatException.
        Integer the = Integer.parseInt(theformula);
        Integer mf = Integer.parseInt(midFormula);
        if(the > mf){
            return isHaveTheFormula(theformula,mid+1,end,arr);
        }
        return isHaveTheFormula(theformula,front,mid-1,arr);
    }




}
