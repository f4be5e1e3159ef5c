/*
 * Stores the default formulas sent by the server, all inside the constructor. It parses
 * "formulaList" and finds which of those ids already exist in t_formula. It inserts the missing
 * formulas with defaul set to 1, then sets defaul to 1 on every listed id. status becomes true
 * only when all of these steps finish without throwing.
 */
package com.britelin.minicooker.register.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.util2.GenericsUtil;
import com.britelin.minicooker.util2.JsonToObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultDownLoadFormulaSaveList {

    DBHelper dbHelper;
    JSONObject jsonObject;

    SQLiteDatabase db;

    List<Formula> formulaList;

    private Set<Integer> existFormulaIds;

    private Set<Integer> existSpiceGroupIds=new HashSet<>();
    //联合查询语句中要携带的id参数
    private String existFormulaIdsString;

    private boolean status;

    public DefaultDownLoadFormulaSaveList(JSONObject json,DBHelper dbHelper,SQLiteDatabase db){
        this.dbHelper=dbHelper;
        this.jsonObject=json;
        this.db=db;
        JSONArray formulaListJson = jsonObject.getJSONArray("formulaList");
        formulaList=new JsonToObject<>(formulaListJson,Formula.class).getList();
        jsonObject.getJSONArray("spiceGroups");
        getExistFormulaIds();
        saveFormulaList();
        updateDefault();
        status=true;
    }

    private void updateDefault(){
        // This covers rows that existed before as well as new ones. For example, with listed ids
        // 3, 5 and 8, where 5 already exists, ids 3 and 8 are inserted and all three are flagged.
        String sql="update t_formula set defaul = 1 where id in ("+existFormulaIdsString+")";
        db.execSQL(sql);
    }

    private void getExistFormulaIds() {
        existFormulaIds=new HashSet<>(formulaList.size());
        GenericsUtil genericsUtil=new GenericsUtil(Formula.class);
        existFormulaIdsString = genericsUtil.findListIds(formulaList,"id");
        // Only the ids that are both in the list and already in the table end up in
        // existFormulaIds.
        Cursor cursor=db.rawQuery("select id from t_formula where id in ("+existFormulaIdsString+")",null);
        while(cursor.moveToNext()){
            existFormulaIds.add(cursor.getInt(cursor.getColumnIndex("id")));
        }
        cursor.close();
    }

    private boolean isExist(Integer formulaId){
        return existFormulaIds.contains(formulaId);
    }

    private void saveFormulaList() {
        for(Formula bean:formulaList){
            if(isExist(bean.getId())){
                continue;
            }
            // Inserted rows carry the flag already, and updateDefault sets it again afterwards.
            bean.setDefaul(1);
            dbHelper.insertFormula(db,bean);
        }
    }


    public boolean getStatus(){
        return status;
    }
}
