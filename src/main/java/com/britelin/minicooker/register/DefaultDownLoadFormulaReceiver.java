/*
 * Downloads formula data from the server when the broadcast arrives. If "default_formula_code"
 * rows exist in the formation table, it requests the default bundle and handles the reply in its
 * own onResponse. There, the relations, types, type links and entries are saved in one
 * transaction, and the default rows are deleted only when both save results report success. If no
 * such rows exist, it sends the local entry count. Any reply other than "0" broadcasts to
 * SyncFormulaEnterReceiver and runs syncFormula. The context field set in onReceive is what
 * onResponse later uses for database access.
 */
package com.britelin.minicooker.register;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.FormulaAndTypeManager;
import com.britelin.minicooker.manager.FormulaEntryManager;
import com.britelin.minicooker.manager.FormulaTypeManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.FormulaType;
import com.britelin.minicooker.pojo.FormulaTypeAndFormule;
import com.britelin.minicooker.register.support.DefaultDownLoadFormulaSaveList;
import com.britelin.minicooker.register.support.SyncHaveFormula;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.LogUtil;
import com.britelin.minicooker.util2.JsonToFormulaEntryBeanVersion2;
import com.britelin.minicooker.util2.JsonToObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 进行默认配方条目的下载，下载完成后，删除数据库中存在的该表项目
 */
public class DefaultDownLoadFormulaReceiver extends BroadcastReceiver implements OkHttpResponseListener {

    public static String ACTION = "com.britelin.minicooker.register.DefaultDownLoadFormulaReceiver.DOWNLOAD_FORMULA";

    /**
     * Stored so onResponse, which runs after the request returns, can reach DBHelper. Each
     * onReceive overwrites it.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("DefaultDownLoadFormula", "进入到默认下载配方的onReceive");
        // 首先判断有无默认配方表项 若有，表明未曾下载默认配方
        // 进行默认配方的下载
        this.context = context;
        FormationManager formationManager = new FormationManager(DBHelper.getInstance(context));
        List<Formation> formationList = formationManager.findFormationListByKey("default_formula_code");
        // 默认配方并未下载
        if (formationList.size() > 0) {
            // The map is empty, so the default download request carries no parameters.
            Map<String, String> codeMap = new HashMap<>();
            AndroidTools.getDataAsync("https://www.cooker-server.example/api/defaultDownload3", this, codeMap);
        } else {
            // 对比本地与服务器的配方条目数量，服务器返回非"0"时同步配方条目
            Map<String, String> codeMap = new HashMap<>();
            FormulaEntryManager formulaEntryManager = new FormulaEntryManager(DBHelper.getInstance(context));
            // The count is turned into a String by concatenating it with "".
            codeMap.put("formulaCount", formulaEntryManager.findFormulaEntryCount() + "");
            AndroidTools.getDataAsync("https://www.cooker-server.example/api/syncFormulaCount", new OkHttpResponseListener() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String str = response.body().string();
                    // Only an exact body of "0" skips the sync. An empty body, or "0" with
                    // surrounding whitespace, still triggers it.
                    if (str.equals("0")) {
                        return;
                    } else {
                        // 同步配方条目
                        LogUtil.w(context, "服务器有新配方，需要同步配方条目了！");
                        // The explicit ComponentName delivers the broadcast only to that receiver
                        // class in com.britelin.minicooker.
                        Intent intentSyncEnterFormula = new Intent(SyncFormulaEnterReceiver.ACTION);
                        intentSyncEnterFormula.setComponent(
                                new ComponentName("com.britelin.minicooker", "com.britelin.minicooker.register.SyncFormulaEnterReceiver"));
                        context.sendBroadcast(intentSyncEnterFormula);
                        Log.e("发送广播", "同步配方条目！");
                        // Runs after the SyncFormulaEnterReceiver broadcast, so both the entry
                        // sync and the formula sync are started for the same reply.
                        syncFormula(context);
                    }
                }
            }, codeMap);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so the same string is reused for JSON parsing and for
        // JsonToFormulaEntryBeanVersion2.
        String jsonString = response.body().string();
        Log.e("json:", jsonString);

        JSONObject jsonObject = JSONObject.parseObject(jsonString);

        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // setTransactionSuccessful is reached whatever result1 and result2 report, so writes made
        // through this handle are committed even when a save reports failure. A step that throws
        // (an empty body, a missing array) still ends the transaction.
        database.beginTransaction();
        // Declared outside the try so both results can be checked after endTransaction. If any
        // step throws, the method exits before that check.
        DefaultDownLoadFormulaSaveList result1;
        boolean result2;
        try {

            // 保存formulaRelate
            result1 = new DefaultDownLoadFormulaSaveList(jsonObject, dbHelper, database);
            // 保存 formulaTypeList表
            JSONArray formulaTypeListJson = jsonObject.getJSONArray("formulaTypeList");
            List<FormulaType> formulaTypeArray = new JsonToObject<FormulaType>(formulaTypeListJson, FormulaType.class).getList();
            FormulaTypeManager formulaTypeManager = new FormulaTypeManager(DBHelper.getInstance(context));
            formulaTypeManager.saveFormulaTypeArray(formulaTypeArray);
            // 保存 formulaTypeAndFormula 表
            JSONArray formulaTypeAndFormuleJsonArray = jsonObject.getJSONArray("formulaTypeAndFormuleArray");
            List<FormulaTypeAndFormule> formulaTypeAndFormuleArray = new JsonToObject<FormulaTypeAndFormule>(formulaTypeAndFormuleJsonArray, FormulaTypeAndFormule.class).getList();
            FormulaAndTypeManager formulaAndTypeManager = new FormulaAndTypeManager(DBHelper.getInstance(context).getReadableDatabase());
            formulaAndTypeManager.saveFormulaTypeArray(formulaTypeAndFormuleArray);
            // 保存配方条目 insertList
            JsonToFormulaEntryBeanVersion2 jsonToFormulaEntryBean = new JsonToFormulaEntryBeanVersion2(jsonString, "simpleList", true);
            List<FormulaEntry> formulaEntryList = jsonToFormulaEntryBean.getFormulaEntryList();
            FormulaEntryManager formulaEntryManager = new FormulaEntryManager(DBHelper.getInstance(context));
            result2 = formulaEntryManager.saveFormulaEntryListNoType(formulaEntryList);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // 若都成功了
        if (result1.getStatus() && result2) {
            FormationManager formationManager = new FormationManager(DBHelper.getInstance(context));
            formationManager.deleteByDefaultFormula();
        }

    }

    /**
     * Steps run in order: an IS_SYNC_FORMULA row with an empty value is inserted, the shared
     * syncStatus is set to 1, and then the broadcast is sent explicitly to FormulaSyncReceiver.
     */
    public void syncFormula(Context context) {
        // 同时将配方同步信息保存到配置表中
        FormationManager.insert("IS_SYNC_FORMULA", "", DBHelper.getInstance(context).getReadableDatabase());
        SyncHaveFormula.syncStatus = 1;
        Intent intentSync = new Intent("com.britelin.minicooker.register.FormulaSyncReceiver.SYNC_FORMULA");
        intentSync.setComponent(
                new ComponentName("com.britelin.minicooker", "com.britelin.minicooker.register.FormulaSyncReceiver"));
        context.sendBroadcast(intentSync);
        Log.e("发送广播", "发送广播");
    }
}
