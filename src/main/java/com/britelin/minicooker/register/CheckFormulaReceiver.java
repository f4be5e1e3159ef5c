/*
 * Checks local formula data against the server when the broadcast arrives, but only once no
 * "default_formula_code" rows remain in the formation table. onReceive loads every local formula
 * code into localCodes and deletes formulas whose code fails CheckUtil.isFormulaCode. It then asks
 * the server for type links for codes that have none, and requests the full type table and
 * type-to-formula links. Both server replies are handled later in listener callbacks. Those
 * callbacks rely on the context and formulaAndTypeManager fields that onReceive and
 * checkFormulaType set.
 */
package com.britelin.minicooker.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.OkHttpResponseListener;
import com.britelin.minicooker.manager.FormationManager;
import com.britelin.minicooker.manager.FormulaAndTypeManager;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.FormulaTypeManager;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.FormulaType;
import com.britelin.minicooker.pojo.FormulaTypeAndFormule;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.CheckUtil;
import com.britelin.minicooker.util2.JsonToObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 检测配方以及配方分类条目的变化
 */
public class CheckFormulaReceiver extends BroadcastReceiver {

    public static String ACTION = "com.britelin.minicooker.register.CheckFormulaReceiver.FORMULA_CHECK";
    private Context context;
    /**
     * Filled once per onReceive and not re-read after checkLocalFormula deletes rows.
     * checkFormulaType therefore scans the same list, including codes that were just deleted.
     */
    private String[] localCodes;

    /**
     * Kept as a field so the anonymous listener in checkFormulaType can save through the same
     * manager after the reply arrives.
     */
    FormulaAndTypeManager formulaAndTypeManager = null;
    FormulaTypeManager formulaTypeManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        DBHelper dbHelper = DBHelper.getInstance(context);
        // 首先默认配方还没下载完成，就直接返回
        FormationManager formationManager = new FormationManager(dbHelper);
        List<Formation> formationList = formationManager.findFormationListByKey("default_formula_code");
        // A non-empty list means the default download has not finished. Those rows are removed
        // only after DefaultDownLoadFormulaReceiver saves successfully, so until then this
        // receiver does nothing.
        if (formationList.size() > 0) {
            Log.e("CheckFormulaReceiver", "默认配方还没下载完 直接返回");
            return;
        }
        FormulaManager formulaManager = new FormulaManager(dbHelper);
        // Must run before checkLocalFormula and checkFormulaType, which both iterate localCodes.
        localCodes = formulaManager.findAllFormulaCode();
        checkLocalFormula();

        checkFormulaType();
        syncFormulaType();


    }

    /**
     * 同步服务器的formulaType表 以及formulaAndType表 到本地
     */
    public void syncFormulaType() {
        formulaTypeManager = new FormulaTypeManager(DBHelper.getInstance(context));
        Integer count = formulaTypeManager.getFormulaTypeCount();
        // The local type count goes in the query string, so the server can compare it with its
        // own.
        String url = "https://www.cooker-server.example/api/syncFormulaType?count=" + count;
        AndroidTools.getDataAsync(url, new OkHttpResponseListener() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                JSONObject json = JSONObject.parseObject(text);
                Integer status = json.getInteger("status");
                // Only a status of 1 leads to a reload. Any other status leaves both local tables
                // as they are.
                if (status == 1) {
                    reloadFormulaTyleAll(json);
                }
            }
        }, null);
    }

    /**
     * Rebuilds local type data from one server reply. It reads "formulaTypeList" into the type
     * table first, then "formulaTypeAndFormuleArray" into the link table.
     */
    public void reloadFormulaTyleAll(JSONObject jsonObject) {
        Log.e("getFormulaTypeAll", "返回成功");
        JSONArray formulaTypeListJson = jsonObject.getJSONArray("formulaTypeList");
        List<FormulaType> formulaTypeArray = new JsonToObject<FormulaType>(formulaTypeListJson, FormulaType.class).getList();
        FormulaTypeManager formulaTypeManager = new FormulaTypeManager(DBHelper.getInstance(context));
        formulaTypeManager.resetFormulaTypeArray(formulaTypeArray);

        // 重置 formulaTypeAndFormula 表
        JSONArray formulaTypeAndFormuleJsonArray = jsonObject.getJSONArray("formulaTypeAndFormuleArray");
        List<FormulaTypeAndFormule> formulaTypeAndFormuleArray = new JsonToObject<FormulaTypeAndFormule>(formulaTypeAndFormuleJsonArray, FormulaTypeAndFormule.class).getList();
        FormulaAndTypeManager formulaAndTypeManager = new FormulaAndTypeManager(DBHelper.getInstance(context).getReadableDatabase());
        formulaAndTypeManager.resetFormulaTypeArray(formulaTypeAndFormuleArray);
        Log.e("getFormulaTypeAll", "类型重新保存成功");
    }

    /**
     * 查找本地没有类型记录的配方编码，向服务器查询对应的配方类型并保存
     */
    public void checkFormulaType() {
        Log.e("CheckFormulaReceiver", "chechFormulaType");
        formulaAndTypeManager = new FormulaAndTypeManager(DBHelper.getInstance(context).getReadableDatabase());
        String[] formulaTypeAndFormulaCodes = formulaAndTypeManager.findFormulaTypeCodeAll();
        // The capacity is only a starting size of about six characters per code. The buffer grows
        // if codes are longer.
        StringBuffer s = new StringBuffer(localCodes.length * 6);
        for (String code : localCodes) {
            // Arrays.binarySearch gives a defined result only when formulaTypeAndFormulaCodes is
            // sorted ascending. A negative result is taken to mean this code has no type link yet.
            if (Arrays.binarySearch(formulaTypeAndFormulaCodes, code) < 0) {
                // Every code gets a leading comma, and deleteCharAt(0) strips the first one. For
                // example, missing codes A and B build ",A,B", which becomes "A,B".
                s.append(",").append(code);
            }
        }
        // When every local code already has a link, no request is sent.
        if (s.length() > 0) {
            s.deleteCharAt(0);
            Map<String, String> codeMap = new HashMap<>();
            codeMap.put("codes", s.toString());
            String url = "https://www.cooker-server.example/api/getFormulaTypeIdsJson";
            AndroidTools.getDataAsync(url, new OkHttpResponseListener() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String jsonArrayString = response.body().string();
                    // The reply is expected to be a bare JSON array. Each element is converted to
                    // a FormulaTypeAndFormule before saving.
                    JSONArray jsonArray = JSON.parseArray(jsonArrayString);
                    List<FormulaTypeAndFormule> formulaTypeAndFormules = new ArrayList<>(jsonArray.size());
                    for (int i = 0; i < jsonArray.size(); i++) {
                        formulaTypeAndFormules.add(jsonArray.getObject(i, FormulaTypeAndFormule.class));
                    }
                    formulaAndTypeManager.saveFormulaTypeArray(formulaTypeAndFormules);
                    Log.e("getFormulaTypeIdsJson", s.toString() + "配方类型成功！");
                }
            }, codeMap);
        }
    }

    /**
     * 删除编码不合法的本地配方
     */
    private void checkLocalFormula() {
        for (String code : localCodes) {
            // A code that fails the format check is first looked up to get its entry id, and the
            // formula is then deleted by that id.
            if (!CheckUtil.isFormulaCode(code)) {
                // 删除对应的配方条目信息
                DBHelper dbHelper = DBHelper.getInstance(context);
                FormulaManager formulaManager = new FormulaManager(dbHelper);
                FormulaEntry formulaEntry = formulaManager.findFormulaEntryByCode(code);
                formulaManager.deleteFormula(dbHelper.getReadableDatabase(), formulaEntry.getId());
            }
        }
    }


}
