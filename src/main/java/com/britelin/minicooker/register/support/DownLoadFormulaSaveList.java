/*
 * Saves downloaded formulas and their type data through the same database handle, all inside the
 * constructor. saveFormulaList inserts each formula whose code is not yet in t_formula. For each
 * skipped formula it records the id at that formula's list position. saveFormulaType then stores
 * "formulaTypeList" and the "formulaTypeAndFormuleArray" links. status becomes true only after
 * both steps complete.
 */
package com.britelin.minicooker.register.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormulaAndTypeManager;
import com.britelin.minicooker.manager.FormulaTypeManager;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.FormulaType;
import com.britelin.minicooker.pojo.FormulaTypeAndFormule;
import com.britelin.minicooker.util2.JsonToObject;

import java.util.List;

public class DownLoadFormulaSaveList {

    DBHelper dbHelper;
    JSONObject jsonObject;

    SQLiteDatabase db;

    List<Formula> formulaList;

    Integer[] spiceTypes;

    Integer[] existFormulaIds;

    private boolean status;

    public DownLoadFormulaSaveList(JSONObject json, DBHelper dbHelper, SQLiteDatabase db){
        this.dbHelper=dbHelper;
        this.jsonObject=json;
        this.db=db;
        JSONArray formulaListJson = jsonObject.getJSONArray("formulaList");
        formulaList=new JsonToObject<Formula>(formulaListJson,Formula.class).getList();
        // Has the same length as formulaList. Slot i holds the id of formula i when that formula
        // was skipped and stays null when it was inserted.
        existFormulaIds=new Integer[formulaList.size()];
        saveFormulaList();
        saveFormulaType();
        status=true;
    }

    private void saveFormulaList() {
        for(int i=0;i<formulaList.size();i++) {
            Formula bean = formulaList.get(i);
            // Existence is decided by code, not by id, so a formula with a known code is never
            // inserted again.
            if(isExistFormula(bean.getCode(),db)){
                existFormulaIds[i]=bean.getId();
            }else{
                dbHelper.insertFormula(db, bean);
            }
        }
    }

    private void saveFormulaType() {
        JSONArray formulaTypeListJson = jsonObject.getJSONArray("formulaTypeList");
        List<FormulaType> formulaTypeArray=new JsonToObject<FormulaType>(formulaTypeListJson,FormulaType.class).getList();
        FormulaTypeManager formulaTypeManager=new FormulaTypeManager(dbHelper);
        formulaTypeManager.saveFormulaTypeArray(formulaTypeArray,db);
        JSONArray formulaTypeAndFormuleJsonArray=jsonObject.getJSONArray("formulaTypeAndFormuleArray");
        List<FormulaTypeAndFormule> formulaTypeAndFormuleArray=new JsonToObject<FormulaTypeAndFormule>(formulaTypeAndFormuleJsonArray,FormulaTypeAndFormule.class).getList();
        FormulaAndTypeManager formulaAndTypeManager=new FormulaAndTypeManager(db);
        formulaAndTypeManager.saveFormulaTypeArray(formulaTypeAndFormuleArray);

    }

    private boolean isExistFormula(String code, SQLiteDatabase sqLiteDatabase){

        // count() always returns one row, so moveToFirst succeeds, and the count decides the
        // result.
        Cursor cursor=sqLiteDatabase.rawQuery("select count(code) as cot from t_formula where code=?",new String[]{String.valueOf(code)});
        if(cursor.moveToFirst()){
            int count=cursor.getInt(cursor.getColumnIndex("cot"));
            if(count>0){
                //存在此配方
                cursor.close();
                return true;
            }
        }
        // The cursor is closed whether the method returns true or false.
        cursor.close();
        return false;
    }

    //配方id不在已存在列表中时需要保存
    private boolean isSave(Integer id){
        for(int i=0;i<existFormulaIds.length;i++){
            if(existFormulaIds[i]!=null&&id.equals(existFormulaIds[i])){
                return false;
            }
        }
        return true;
    }

    /**
     * Stays false only if the constructor throws before finishing.
     */
    public boolean getStatus(){
        return status;
    }
}
