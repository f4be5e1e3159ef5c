/*
 * Imports a downloaded recipe bundle into SQLite, including formula types and their links to
 * formulas. The constructor parses the arrays, loads the existing spice type ids, then runs the
 * saves in order. A formula counts as existing by its code, not its id. saveFormulaList records
 * the ids of such formulas, and each later step asks isSave so their rows are skipped.
 * saveSpiceGroupList must run before saveSpiceList because it fills existSpiceGroup.
 */
package com.britelin.minicooker.register.enter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormulaAndTypeManager;
import com.britelin.minicooker.manager.FormulaManager;
import com.britelin.minicooker.manager.FormulaTypeManager;
import com.britelin.minicooker.pojo.Cooking;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.FormulaType;
import com.britelin.minicooker.pojo.FormulaTypeAndFormule;
import com.britelin.minicooker.pojo.Placing;
import com.britelin.minicooker.pojo.Ready;
import com.britelin.minicooker.pojo.Spice;
import com.britelin.minicooker.pojo.SpiceGroup;
import com.britelin.minicooker.pojo.SpiceType;
import com.britelin.minicooker.util.XmjsTools;
import com.britelin.minicooker.util2.JsonToObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownLoadFormulaSaveList {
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
     * Sized to the downloaded formula count; slot i holds formula i's id only when its code
     * already existed, and null otherwise. Example: A with id 7 and B with id 9, where B's code
     * exists, gives [null, 9].
     */
    Integer[] existFormulaIds;
    /**
     * Ids of groups whose formula was skipped; their spices are skipped too.
     */
    Set<Integer> existSpiceGroup;
    /**
     * Starts as the spice type ids in the database; saveSpiceTypeList replaces it with
     * arrayAddOne's result after each insert, so later types in the same download are checked
     * against it.
     */
    Integer[] spiceTypes;
    private boolean status;

    public DownLoadFormulaSaveList(JSONObject jsonObject, DBHelper dbHelper, SQLiteDatabase db) {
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
        existFormulaIds = new Integer[formulaList.size()];//已存在的
        existSpiceGroup = new HashSet<Integer>();
        spiceTypes = new FormulaManager().findSpiceTypeIdList(db);
        //保存
        saveFormulaList();
        saveSpiceGroupList();
        saveSpiceList();
        saveSpiceTypeList();
        saveReadyList();
        savePlacingList();
        saveCookingList();
        saveFormulaType();
        status = true;
    }

    //保存 formulaList
    private void saveFormulaList() {
        for (int i = 0; i < formulaList.size(); i++) {
            Formula bean = formulaList.get(i);
            // The check is by code, so a formula whose code exists under a different id is still
            // skipped, and its downloaded id is recorded.
            if (isExistFormula(bean.getCode(), db)) {
                existFormulaIds[i] = bean.getId();
            } else {
                dbHelper.insertFormula(db, bean);
            }
        }
    }

    //保存 spiceGroupList
    private void saveSpiceGroupList() {
        for (SpiceGroup bean : spiceGroupList) {
            // Example: with existFormulaIds [null, 9], a group for formula 9 is recorded in
            // existSpiceGroup, and one for formula 7 is inserted.
            if (isSave(bean.getFormulaId())) {
                Formula f = new Formula();
                f.setId(bean.getFormulaId());
                bean.setFormula(f);
                dbHelper.insertSpiceGroup(db, bean);
            } else {
                existSpiceGroup.add(bean.getId());
            }
        }
    }

    //保存 spiceList
    private void saveSpiceList() {
        for (Spice bean : spiceList) {
            if (existSpiceGroup.contains(bean.getGroupId())) {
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
            boolean isNewType = true;
            // A linear scan; equals compares Integer values, so boxed ids above the cache range
            // still match.
            for (Integer spiceTypeId : spiceTypes) {
                if (spiceTypeId.equals(bean.getId())) {
                    isNewType = false;
                    break;
                }
            }
            if (isNewType) {
                dbHelper.insertSpiceType(db, bean);
                spiceTypes = XmjsTools.arrayAddOne(spiceTypes, bean.getId());
            }
        }
    }

    //保存 readyList
    private void saveReadyList() {
        for (Ready bean : readyList) {
            if (isSave(bean.getFormulaId())) {
                dbHelper.insertReady(db, bean);
            }
        }
    }

    //保存 placingsList
    private void savePlacingList() {
        for (Placing bean : placingsList) {
            if (isSave(bean.getFormulaId())) {
                dbHelper.insertPlacing(db, bean);
            }
        }
    }

    //保存 cookingList
    private void saveCookingList() {
        for (Cooking bean : cookingList) {
            if (isSave(bean.getFormulaId())) {
                dbHelper.insertCooking(db, bean);
            }
        }
    }

    //保存 FormulaType
    private void saveFormulaType() {
        // Formula types and their formula links are saved in full through their managers, with no
        // per-formula skipping here.
        JSONArray formulaTypeListJson = jsonObject.getJSONArray("formulaTypeList");
        List<FormulaType> formulaTypeArray = new JsonToObject<FormulaType>(formulaTypeListJson, FormulaType.class).getList();
        FormulaTypeManager formulaTypeManager = new FormulaTypeManager(dbHelper);
        formulaTypeManager.saveFormulaTypeArray(formulaTypeArray, db);

        JSONArray formulaTypeAndFormuleJsonArray = jsonObject.getJSONArray("formulaTypeAndFormuleArray");
        List<FormulaTypeAndFormule> formulaTypeAndFormuleArray = new JsonToObject<FormulaTypeAndFormule>(
                formulaTypeAndFormuleJsonArray, FormulaTypeAndFormule.class).getList();
        FormulaAndTypeManager formulaAndTypeManager = new FormulaAndTypeManager(db);
        formulaAndTypeManager.saveFormulaTypeArray(formulaTypeAndFormuleArray);
    }

    private boolean isExistFormula(String code, SQLiteDatabase sqLiteDatabase) {
        // String.valueOf turns a null code into the text "null", which is what gets matched.
        Cursor cursor = sqLiteDatabase.rawQuery("select count(code) as cot from t_formula where code=?",
                new String[]{String.valueOf(code)});
        // A count query returns one row; the cursor is closed on both return paths.
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(cursor.getColumnIndex("cot"));
            if (count > 0) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * Returns false only when id equals a recorded existing id, and null slots are passed over. id
     * must be non-null because equals is called on it.
     */
    private boolean isSave(Integer id) {
        for (int i = 0; i < existFormulaIds.length; i++) {
            if (existFormulaIds[i] == null) {
                continue;
            } else if (id.equals(existFormulaIds[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set as the constructor's last step.
     */
    public boolean getStatus() {
        return status;
    }
}
