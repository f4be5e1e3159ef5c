/*
 * Downloads the formulas whose codes are waiting as "formula_code" rows in the formation table.
 * When such rows exist and a user is stored, it sends the codes joined by commas, plus the
 * username and token. It handles the reply through its own Callback methods. The outcome is
 * reported in SyncHaveFormula.syncStatus: 4 on network failure, 5 on a non-success HTTP code, 6 on
 * a body of "0" or empty, and 0 after a successful save, which also deletes the waiting rows.
 */
package com.britelin.minicooker.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.UserInfoManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.register.support.DownLoadFormulaSaveList;
import com.britelin.minicooker.register.support.SyncHaveFormula;
import com.britelin.minicooker.util.AndroidTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownLoadFormulaReceiver extends BroadcastReceiver implements Callback {
    public static String ACTION = "com.britelin.minicooker.register.DownLoadFormulaReceiver.DOWNLOAD_FORMULA";
    /**
     * Stored so onResponse, which runs after the request returns, can open the database.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("DownLoadFormulaReceiver", "进入到下载配方的onReceive");
        // 首先判断有无表项 若有，表明未曾下载配方信息
        // 进行配方的下载
        this.context = context;
        FormationManager formationManager = new FormationManager(DBHelper.getInstance(context));
        List<Formation> formationList = formationManager.findFormationListByKey("formula_code");
        if (formationList.size() > 0) {
            UserInfoManager userInfoManager = new UserInfoManager(DBHelper.getInstance(context));
            UserInfo userInfo = userInfoManager.findUserInfo();
            // With no stored user, no request is sent and syncStatus is left unchanged.
            if (userInfo == null) {
                return;
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < formationList.size(); i++) {
                sb.append(",");
                sb.append(formationList.get(i).value);
            }
            // This runs only when the list is non-empty, so there is always a leading comma to
            // remove. For example, values 101 and 205 build ",101,205", which becomes "101,205".
            sb.delete(0, 1);
            Map<String, String> map = new HashMap<>();
            map.put("username", userInfo.getUsername());
            map.put("token", userInfo.getToken());
            map.put("f_codes", sb.toString());
            AndroidTools.getDataAsync("https://www.cooker-server.example/api/client/download3", this, map);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // 网络获取配方信息失败
        Log.e("DownLoadFormulaReceiver", "请求失败！");
        SyncHaveFormula.syncStatus = 4;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            String jsonString = response.body().string();
            // Checked before parsing, so these two replies never reach the JSON parser or the
            // database.
            if (jsonString.equals("0") || jsonString.equals("")) {
                SyncHaveFormula.syncStatus = 6;
                return;
            }
            // 获取JSONObject 内容转为json对象 继而进行表的保存
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            DBHelper dbHelper = DBHelper.getInstance(context);
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            // 保存formulaRelate (a step that throws, e.g. on a missing array, still ends the transaction)
            DownLoadFormulaSaveList result;
            // The save happens inside the DownLoadFormulaSaveList constructor. result is read only
            // when the try ends normally.
            try {
                result = new DownLoadFormulaSaveList(jsonObject, dbHelper, database);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // 保存成功后删除待下载的配方表项
            if (result.getStatus()) {
                FormationManager formationManager = new FormationManager(DBHelper.getInstance(context));
                formationManager.deleteByKey("formula_code");
                SyncHaveFormula.syncStatus = 0;
            }

        } else {
            // 网络连接获取配方字段失败
            SyncHaveFormula.syncStatus = 5;
            Log.e("DownLoadFormulaReceiver", "下载配方失败 代码：" + response.code());
        }
    }
}
