/*
 * Fetches formula entries from the server and stores them along with their type data. onReceive
 * reads the codes already stored locally, sends them under "notCodes", and registers this receiver
 * as the callback. onResponse parses the reply and saves "simpleFormulaList" as entries.
 * saveFormulaType then saves "formulaTypeList" and the "formulaTypeAndFormuleArray" link rows. The
 * context and formulaEntryManager fields are set in onReceive and used later by the callback, so a
 * broadcast must come before any response.
 */
package com.britelin.minicooker.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormulaAndTypeManager;
import com.britelin.minicooker.manager.FormulaEntryManager;
import com.britelin.minicooker.manager.FormulaTypeManager;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.FormulaType;
import com.britelin.minicooker.pojo.FormulaTypeAndFormule;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.JsonToObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SyncFormulaEnterReceiver extends BroadcastReceiver implements Callback{

    public static String ACTION="com.britelin.minicooker.register.SyncFormulaEnterReceiver";
    Context context;

    FormulaEntryManager formulaEntryManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        formulaEntryManager=new FormulaEntryManager(DBHelper.getInstance(context));
        Map<String,String> map=new HashMap<>();
        // The codes are joined into one string with "," as the separator by
        // XmjsTools.arrayToString.
        String codeArrayString= XmjsTools.arrayToString(formulaEntryManager.findFormulaEntryCodes(),",");
        map.put("notCodes",codeArrayString);
        AndroidTools.getDataAsync("https://www.cooker-service.example/api/downloadSimpleFormula2",this,map);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("SyncFormulaEnterReceiv",e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful()){
            // The whole body is read as one string and parsed. Entries are saved before their
            // types, and types before the links between them.
            JSONObject jsonObject=JSONObject.parseObject(response.body().string());
            JSONArray simpleFormulaListJson = jsonObject.getJSONArray("simpleFormulaList");
            List<FormulaEntry> formulaEntryList=new JsonToObject<>(simpleFormulaListJson,FormulaEntry.class).getList();
            formulaEntryManager.saveFormulaEntryListNoType(formulaEntryList);
            saveFormulaType(jsonObject);
        }else {
            // On a non-2xx status only the status code is logged, and nothing is written to the
            // database.
            Log.e("SyncFormulaEnterReceiv","错误代码:"+response.code());
        }
    }

    /**
     * Each manager is given the database from dbHelper. deleteNullFormulaTyle runs only after the
     * new link rows have been saved.
     */
    private void saveFormulaType(JSONObject jsonObject){
        JSONArray formulaTypeListJson = jsonObject.getJSONArray("formulaTypeList");
        List<FormulaType> formulaTypeArray=new JsonToObject<>(formulaTypeListJson,FormulaType.class).getList();
        DBHelper dbHelper=DBHelper.getInstance(context);
        FormulaTypeManager formulaTypeManager=new FormulaTypeManager(dbHelper);
        formulaTypeManager.saveFormulaTypeArray(formulaTypeArray,dbHelper.getReadableDatabase());
        JSONArray formulaTypeAndFormuleJsonArray=jsonObject.getJSONArray("formulaTypeAndFormuleArray");
        List<FormulaTypeAndFormule> formulaTypeAndFormuleArray=new JsonToObject<>(formulaTypeAndFormuleJsonArray,FormulaTypeAndFormule.class).getList();
        FormulaAndTypeManager formulaAndTypeManager=new FormulaAndTypeManager(dbHelper.getReadableDatabase());
        formulaAndTypeManager.saveFormulaTypeArray(formulaTypeAndFormuleArray);
        formulaAndTypeManager.deleteNullFormulaTyle();
    }
}
