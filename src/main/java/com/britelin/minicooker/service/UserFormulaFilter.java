/*
 * Asks the server whether the signed-in user's VIP level has changed. When it has, clears the
 * user's formula data, starts a new formula sync and stores the new VIP id. The constructor reads
 * the stored user and sends the request at once, passing itself as the listener. onResponse then
 * relies on the two managers the constructor created before the request went out, so the listener
 * must come from this constructor.
 */
package com.britelin.minicooker.service;

import com.britelin.minicooker.activity.base.ShowSyncStatusActivity;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.register.support.SyncHaveFormula;
import com.britelin.minicooker.util.AndroidTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class UserFormulaFilter implements OkHttpResponseListener {

    UserInfoManager userInfoManager = null;
    FormationManager formationManager = null;
    ShowSyncStatusActivity context;

    public UserFormulaFilter(ShowSyncStatusActivity context) {
        this.context = context;
        userInfoManager = new UserInfoManager(DBHelper.getInstance(context));
        formationManager = new FormationManager(DBHelper.getInstance(context));
        UserInfo userInfo = userInfoManager.findUserInfo();
        // With no stored user there are no credentials to send, so the user's formula data is
        // cleared and no request is made.
        if (userInfo == null) {
            userInfoManager.deleteUseFormula();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("username", userInfo.getUsername());
        map.put("token", userInfo.getToken());
        map.put("userId", userInfo.getId().toString());
        // localVipId is sent only when a vip_id entry exists; otherwise the parameter is left out
        // of the request.
        Formation vipID = formationManager.getFormation("vip_id");
        if (vipID != null) {
            map.put("localVipId", vipID.value);
        }
        AndroidTools.getDataAsync("https://www.cooker-service.example/app/client/userIsVipChange", this, map);

    }


    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String res = response.body().string();
        // A body of exactly "0" means nothing changed, and no local data is touched.
        if (res.equals("0")) {
            return;
        }
        // Any other body must read flag_id, e.g. "1_7" gives isChange 1 and vipId 7.
        String[] array = res.split("_");
        Integer isChange = Integer.valueOf(array[0]);
        Integer vipId = Integer.valueOf(array[1]);
        // Only flag 1 acts; any other flag leaves local data as it is.
        if (isChange == 1) {
            userInfoManager.deleteUseFormula();
            SyncHaveFormula.syncStatus = 1;
            new SyncHaveFormula(context, null);
            // startLoadingSync is posted with runOnUiThread so the activity method runs on the
            // main thread, whichever thread delivers the response.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.startLoadingSync();
                }
            });
//            他是vip 用户切换了 需要删除他之前可用的菜谱菜谱
            formationManager.deleteByKey("vip_id");
            // The old vip_id entry was deleted just before, so the new id, e.g. "7", takes its
            // place; vip_info is removed after it.
            formationManager.insert("vip_id", vipId.toString());
            formationManager.deleteByKey("vip_info");
        }

    }
}
