/*
 * Imports a downloaded set of base recipes into SQLite and marks them as default. The constructor
 * parses seven JSON arrays, finds which downloaded formula ids already exist, then inserts
 * formulas, spice groups, spices, spice types, ready, placing and cooking rows. Rows tied to
 * formulas that already exist are skipped. Finally it sets defaul = 1 on every downloaded id.
 * getExistFormulaIds must run before the saves, and saveSpiceGroupList must fill
 * existSpiceGroupIds before saveSpiceList reads it.
 */
package com.britelin.minicooker.register.enter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.DBHelper;
import com.britelin.minicooker.pojo.Cooking;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.Placing;
import com.britelin.minicooker.pojo.Ready;
import com.britelin.minicooker.pojo.Spice;
import com.britelin.minicooker.pojo.SpiceGroup;
import com.britelin.minicooker.pojo.SpiceType;
import com.britelin.minicooker.util2.GenericsUtil;
import com.britelin.minicooker.util2.JsonToObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下载基础菜谱
 */
public class DefaultDownLoadFormulaSaveList {
    DBHelper dbHelper;
    JSONObject jsonObject;
    SQLiteDatabase db;
    List<Formula> formulaList;
    List<SpiceGroup> spiceGroupList;
    List<Spice> spiceList;
    List<SpiceType> spiceTypeList;
    List<Ready> readyList;
    List<Placing> placingsList;
    List<Cooking> cookingList;
    /**
     * Downloaded ids found in t_formula before any insert. It is filled once, so formulas inserted
     * in this run are not in it.
     */
    private Set<Integer> existFormulaIds;//已存在的
    /**
     * Text from findListIds placed inside SQL IN (...), used both by the existence query and by
     * updateDefault.
     */
    private String existFormulaIdsString;
    /**
     * Groups belonging to formulas that already existed; their spices are skipped.
     */
    private Set<Integer> existSpiceGroupIds = new HashSet<Integer>();//已保存菜谱中存在的

    private boolean status;

    public DefaultDownLoadFormulaSaveList(JSONObject jsonObject, DBHelper dbHelper, SQLiteDatabase db) {
        this.dbHelper = dbHelper;
        this.jsonObject = jsonObject;
        this.db = db;

        //获取源
        JSONArray formulaListJson = jsonObject.getJSONArray("formulaList");
        formulaList = new JsonToObject<Formula>(formulaListJson, Formula.class).getList();
        JSONArray spiceGroupsJson = jsonObject.getJSONArray("spiceGroups");
        spiceGroupList = new JsonToObject<SpiceGroup>(spiceGroupsJson, SpiceGroup.class).getList();
        JSONArray spicesJson = jsonObject.getJSONArray("spices");
        spiceList = new JsonToObject<Spice>(spicesJson, Spice.class).getList();
        JSONArray spiceTypesJson = jsonObject.getJSONArray("spiceTypes");
        spiceTypeList = new JsonToObject<SpiceType>(spiceTypesJson, SpiceType.class).getList();
        JSONArray readysJson = jsonObject.getJSONArray("readys");
        readyList = new JsonToObject<Ready>(readysJson, Ready.class).getList();
        JSONArray placingsJson = jsonObject.getJSONArray("placings");
        placingsList = new JsonToObject<Placing>(placingsJson, Placing.class).getList();
        JSONArray cookingsJson = jsonObject.getJSONArray("cookings");
        cookingList = new JsonToObject<Cooking>(cookingsJson, Cooking.class).getList();
        //已存在基本菜品ids
        getExistFormulaIds();

        //保存
        saveFormulaList();
        saveSpiceGroupList();
        saveSpiceList();
        saveSpiceTypeList();
        saveReadyList();
        savePlacingList();
        saveCookingList();

        //改为默认菜谱
        updateDefault();

        status = true;
    }

    private void updateDefault() {
        // Covers every downloaded id, including formulas that were already stored, so those become
        // default too.
        String sql = "update t_formula set defaul = 1 where id in (" + existFormulaIdsString + ")";
        db.execSQL(sql);
    }

    //查找以下载的菜品id
    private void getExistFormulaIds() {
        existFormulaIds = new HashSet<Integer>(formulaList.size());
        GenericsUtil genericsUtil = new GenericsUtil<Formula>(Formula.class);
        existFormulaIdsString = genericsUtil.findListIds(formulaList, "id");
        // Example: download ids 3, 5 and 8 with 5 already stored gives {5}, so only 3 and 8 are
        // inserted.
        Cursor cursor = db.rawQuery("select id from t_formula where id in (" + existFormulaIdsString + ")", null);
        while (cursor.moveToNext()) {
            existFormulaIds.add(cursor.getInt(cursor.getColumnIndex("id")));
        }
    }

    private boolean isExist(Integer formulaId) {
        return existFormulaIds.contains(formulaId);
    }

    //保存 formulaList
    private void saveFormulaList() {
        for (Formula bean : formulaList) {
            if (isExist(bean.getId())) {
                continue;
            } else {
                // New formulas are inserted already marked as default, before updateDefault runs.
                bean.setDefaul(1);
                dbHelper.insertFormula(db, bean);
            }
        }
    }

    //保存 spiceGroupList
    private void saveSpiceGroupList() {
        for (SpiceGroup bean : spiceGroupList) {
            Formula f = new Formula();
            if (isExist(bean.getFormulaId())) {
                existSpiceGroupIds.add(bean.getId());
            } else {
                // The group carries only a formula id, so it is given a Formula holding just that
                // id before insertion.
                f.setId(bean.getFormulaId());
                bean.setFormula(f);
                dbHelper.insertSpiceGroup(db, bean);
            }
        }
    }

    //保存 spiceList
    private void saveSpiceList() {
        for (Spice bean : spiceList) {
            // Any spice whose group id is not in the set is inserted, including groups absent from
            // the download.
            if (existSpiceGroupIds.contains(bean.getGroupId())) {
                continue;
            } else {
                SpiceGroup g = new SpiceGroup();
                g.setId(bean.getGroupId());
                bean.setGroup(g);
                dbHelper.insertSpice(db, bean);
            }
        }
    }

    //保存 spiceTypeList
    private void saveSpiceTypeList() {
        for (SpiceType bean : spiceTypeList) {
            // Spice types get no existence check; an exception from one insert is printed, and the
            // remaining types are still tried.
            try {
                dbHelper.insertSpiceType(db, bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //保存 readyList
    private void saveReadyList() {
        for (Ready bean : readyList) {
            // Ready, placing and cooking rows share one rule: skip the row when its formula
            // already existed.
            if (isExist(bean.getFormulaId())) {
                continue;
            } else {
                dbHelper.insertReady(db, bean);
            }
        }
    }

    //保存 placingsList
    private void savePlacingList() {
        for (Placing bean : placingsList) {
            if (isExist(bean.getFormulaId())) {
                continue;
            } else {
                dbHelper.insertPlacing(db, bean);
            }
        }
    }

    //保存 cookingList
    private void saveCookingList() {
        for (Cooking bean : cookingList) {
            if (isExist(bean.getFormulaId())) {
                continue;
            } else {
                dbHelper.insertCooking(db, bean);
            }
        }
    }

    /**
     * Set as the constructor's last step.
     */
    public boolean getStatus() {
        return status;
    }
}
