/*
 * Reads recipes ("formulas") and their child rows (placing steps, cooking steps, spice types) from
 * a local SQLite database through DBHelper, writes downloaded formulas back into it, and sends two
 * asynchronous HTTP requests. Query methods bind arguments, walk a cursor into POJOs and return
 * lists, arrays or a single object (null when nothing matches). Writing goes through
 * updateFormula. It opens a transaction, loads the spiceTypes cache, keeps the stored defaul
 * value, removes the old rows with deleteFormula and reinserts with saveFormulaNoType.
 * saveSpiceGroup depends on that cache being loaded first, so the save helpers are only reached
 * after it.
 */
package com.britelin.minicooker.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.OnBackMessageListener;
import com.britelin.minicooker.pojo.Cooking;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.FormulaInterface;
import com.britelin.minicooker.pojo.FormulaType;
import com.britelin.minicooker.pojo.FormulaTypeAndFormule;
import com.britelin.minicooker.pojo.Placing;
import com.britelin.minicooker.pojo.Ready;
import com.britelin.minicooker.pojo.Spice;
import com.britelin.minicooker.pojo.SpiceGroup;
import com.britelin.minicooker.pojo.SpiceType;
import com.britelin.minicooker.pojo.UserInfo;
import com.britelin.minicooker.util.AndroidTools;
import com.britelin.minicooker.util.XmjsTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 配方查询
 *
 */
public class FormulaManager {

    /**
     * Handle for every query and insert in this class; it is assigned only by the DBHelper
     * constructor.
     */
    public DBHelper dbHelper;

    private FormationManager formationManager;

    /**
     * In-memory copy of t_spice_type rows, null until updateFormula loads it; saveSpiceGroup
     * iterates it and appends newly inserted types, so it must be loaded before any save path
     * runs.
     */
    private List<SpiceType> spiceTypes = null;

    public FormulaManager() {
        formationManager = new FormationManager(dbHelper);
    }

    /**
     * Constructor that supplies the DBHelper that every query method dereferences.
     */
    public FormulaManager(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 根据查询条件获取配方ID数组
     *
     * @param defaul 值
     * @return idArray
     */
    public Integer[] findIdArrayByDefault(int defaul, SQLiteDatabase db) {
        // defaul is an int placed straight into the SQL text; every matching id fills one slot of
        // an array sized by the cursor's row count.
        String sql = "select id from t_formula where defaul=" + defaul;
        Cursor cursor = db.rawQuery(sql, null);
        Integer[] idArray = new Integer[cursor.getCount()];

        int i = 0;
        while (cursor.moveToNext()) {
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            idArray[i] = id;
            i++;
        }
        cursor.close();
        return idArray;
    }

    /**
     * 根据类型查询配方列表
     *
     *
     * @param like
     * @return
     */
    public List<Formula> findFormulaByType(String typeId, String like) {

        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Selects formulas whose code is linked to typeId in the type-link table; rows come back
        // ordered by code.
        StringBuffer sql = new StringBuffer("select * from t_formula where code in ");
        sql.append("(select formula_code from t_formula_type_formula where  ");

        sql.append("formula_type_id = ? " );
        sql.append(" ) ");
        List<String> args = new ArrayList<String>();
        args.add(typeId);
        // A null filter skips the name/material match. Otherwise the text is wrapped in % on both
        // sides, so "egg" matches any name or material containing "egg".
        if(like != null){
            sql.append(" and ");
            sql.append(" (name like ? or  material like ?)");
            args.add("%" + like + "%");
            args.add("%" + like + "%");
        }
        sql.append(" order by code asc");

        // Arguments are bound in the order appended: typeId first, then the two like patterns.
        Cursor cursor = sqLiteDatabase.rawQuery(sql.toString(), args.toArray(new String[0]));
        List<Formula> list = new ArrayList<Formula>(cursor.getCount());

        while (cursor.moveToNext()) {
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));

            String name = cursor.getString(cursor
                    .getColumnIndex("name"));
            String code = cursor.getString(cursor
                    .getColumnIndex("code"));

            String material = cursor.getString(cursor
                    .getColumnIndex("material"));
            String imageName = cursor.getString(cursor
                    .getColumnIndex("image_name"));

            Formula formula = new Formula(id, name, material);
            formula.setCode(code);
            formula.setImageName(imageName);
            list.add(formula);
        }
        cursor.close();
        return list;

    }

    /**
     * 查找所有大类下的预制菜
     * @param typeId
     * @param bigType
     * @return
     */
    public List<Formula> findFormulaByTypeAndBigType(String typeId,String bigType) {

        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // In the subquery, ftf picks codes linked to typeId, ftf2 re-joins every other type link
        // of the same code, and ft supplies those types' rows. A formula qualifies when it is in
        // typeId and also linked to a type whose type column equals bigType. Example: a formula
        // linked to types 3 and 7, where type 7 has type "X", is returned for typeId 3 and bigType
        // "X".
        StringBuffer sql = new StringBuffer("select * from t_formula where code in (");
        sql.append(" select ftf.formula_code from t_formula_type_formula ftf  ");
        sql.append(" join t_formula_type_formula ftf2 on ftf2.formula_code = ftf.formula_code ");
        sql.append(" join t_formula_type ft on ftf2.formula_type_id = ft.id ");
        sql.append(" where  ftf.formula_type_id = ? ");
        List<String> args = new ArrayList<String>();
        args.add(typeId);
        // A null or empty bigType drops the filter, but the inner joins still require the formula
        // to have at least one link to an existing t_formula_type row.
        if(bigType!=null && bigType.length()>0){
            sql.append(" and ft.type = ? ");
            args.add(bigType);
        }
        // Closes the subquery before ordering the outer result by code.
        sql.append(")   order by code asc");
        Cursor cursor = sqLiteDatabase.rawQuery(sql.toString(), args.toArray(new String[0]));
        List<Formula> list = new ArrayList<Formula>(cursor.getCount());

        while (cursor.moveToNext()) {
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));

            String name = cursor.getString(cursor
                    .getColumnIndex("name"));
            String code = cursor.getString(cursor
                    .getColumnIndex("code"));

            String material = cursor.getString(cursor
                    .getColumnIndex("material"));
            String imageName = cursor.getString(cursor
                    .getColumnIndex("image_name"));

            Formula formula = new Formula(id, name, material);
            formula.setCode(code);
            formula.setImageName(imageName);
            list.add(formula);
        }
        cursor.close();
        return list;

    }

    /**
     * 根据id查询配方
     *
     * @param id id
     * @return formula
     */
    public Formula findFormulaById(String id) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        return findFormulaById(sqLiteDatabase, id);
    }

    /**
     * Reads one t_formula row by id. It returns null when none exists and closes the cursor on
     * both paths.
     */
    public Formula findFormulaById(SQLiteDatabase sqLiteDatabase, String id) {
        Cursor cursor = sqLiteDatabase.rawQuery("select * from t_formula where id=?", new String[]{id});


        if (cursor.moveToFirst()) {
            String code = cursor.getString(cursor.getColumnIndex("code"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String imageName = cursor.getString(cursor.getColumnIndex("image_name"));

            // The weight column becomes the formula's default weight.
            Integer defaultWeight = cursor.getInt(cursor
                    .getColumnIndex("weight"));

            String material = cursor.getString(cursor
                    .getColumnIndex("material"));
            String readyTime = cursor.getString(cursor
                    .getColumnIndex("ready_time"));
            // The id argument is parsed with Integer.valueOf, so a non-numeric id throws
            // NumberFormatException here after a row was found.
            Formula formula = new Formula(Integer.valueOf(id), name, material);
            formula.setCode(code);
            formula.setImageName(imageName);
            formula.setDefaultWeight(defaultWeight);
            formula.setReadyTime(readyTime);
            formula.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            cursor.close();
            return formula;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * 查询Placing
     * @param formulaId formulaId
     * @return placing
     */
    public List<Placing> findPlacingListByFormulaId(SQLiteDatabase sqLiteDatabase, String formulaId) {
        // Returns the formula's placing steps in ascending sort order; each Placing is built with
        // a null id.
        List<Placing> list = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from t_placing where f_id=? order by sort asc"
                , new String[]{formulaId});
        while (cursor.moveToNext()) {
            String content = cursor.getString(cursor.getColumnIndex("content"));
            Integer sort = cursor.getInt(cursor.getColumnIndex("sort"));
            Placing placing = new Placing(null, content, sort);
            list.add(placing);
        }
        cursor.close();
        return list;
    }

    //查询配方的烹饪步骤
    public List<Cooking> findCookingListByFormulaId(SQLiteDatabase sqLiteDatabase,String formulaId) {
        List<Cooking> list = new ArrayList<>();
        // Cooking steps for one formula, ascending by sort, each built with a null id.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from t_cooking where f_id=? order by sort asc",
                new String[]{formulaId});
        while (cursor.moveToNext()) {
            String content = cursor.getString(cursor.getColumnIndex("content"));
            Integer cookingTime = cursor.getInt(cursor.getColumnIndex("cooking_time"));
            Integer sort = cursor.getInt(cursor.getColumnIndex("sort"));
            // fire is read as text because the column may hold SQL NULL or the literal text
            // "null"; both become a null fire. Any other value is parsed as an integer, e.g. "3"
            // gives 3, and non-numeric text throws NumberFormatException.
            String fireString = cursor.getString(cursor.getColumnIndex("fire"));
            Integer fire = null;
            if((fireString != null) && !fireString.equals("null")){
                fire  = Integer.valueOf(fireString);
            }
            Cooking cooking = new Cooking(null, content, cookingTime, sort, fire);
            list.add(cooking);
        }
        cursor.close();
        return list;
    }

    /**
     * 找所有的配料类型
     * @param db
     * @return
     */
    public List<SpiceType> findSpiceTypeList(SQLiteDatabase db){

        // Loads every spice type with its id, name and unit; updateFormula uses this to fill the
        // spiceTypes cache.
        Cursor cursor = db.rawQuery("select * from t_spice_type", null);
        List<SpiceType> spiceTypeList = new ArrayList<SpiceType>(cursor.getCount());
        int i =0;
        while(cursor.moveToNext()){
            SpiceType spiceType = new SpiceType();
            spiceType.setId(cursor.getInt(cursor.getColumnIndex("id")));
            spiceType.setName(cursor.getString(cursor.getColumnIndex("name")));
            spiceType.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
            spiceTypeList.add(spiceType);
            i++;
        }
        cursor.close();

        return spiceTypeList;
    }

    /**
     * 找所有的配料类型id
     * @param db
     * @return
     */
    public Integer[] findSpiceTypeIdList(SQLiteDatabase db){
        // Only id is selected, so column index 0 is the id; the array is sized by the row count.
        Cursor cursor = db.rawQuery("select id from t_spice_type", null);
        List<Integer> idList = new ArrayList<Integer>(cursor.getCount());
        Integer[] ids = new Integer[cursor.getCount()];
        int i =0;
        while(cursor.moveToNext()){
            ids[i] =cursor.getInt(0);
            i++;
        }
        cursor.close();
        return ids;
    }

    /**
     * 保存配方
     *
     * @param formula formula
     */
    private void saveFormula(SQLiteDatabase db, Formula formula) {
        //判断数据库中是否已经下载过此配方
        saveFormulaNoType(db, formula);
        //分类保存
        saveFormulaTypeList(db, formula);
    }

    /**
     * 保存不带配方类型的配方
     *
     * @param db
     * @param formula
     */
    private void saveFormulaNoType(SQLiteDatabase db, Formula formula) {
        // A formula whose code already exists returns before anything is inserted, including its
        // spice groups and steps, so stored rows stay unchanged. In updateFormula the row with the
        // same id has just been deleted, so this only stops the save when another row holds the
        // same code.
        if (this.isExistFormula(formula.getCode())) {
            //菜谱已存在
            return;
        } else {
            dbHelper.insertFormula(db, formula);
        }

        // Spice groups and their spices are written first, then ready, placing and cooking steps;
        // none of these lists is checked for null.
        for (SpiceGroup spiceGroup : formula.spiceGroupList) {
            saveSpiceGroup(db, spiceGroup);
        }
        //准备步骤
        saveReadyList(db, formula.readyList);
        //摆放步骤
        savePlacingList(db, formula.placingList);
        //烹饪步骤
        saveCookingList(db, formula.cookingList);
    }

    /**
     * 保存分量和分量配料
     *
     * @param db
     * @param spiceGroup
     */
    private void saveSpiceGroup(SQLiteDatabase db, SpiceGroup spiceGroup) {
        // The group row is inserted before its spices, and each spice is then reconciled with the
        // cached spice types.
        dbHelper.insertSpiceGroup(db, spiceGroup);
        List<Spice> spiceList = spiceGroup.getSpiceList();
        for (Spice spice : spiceList) {
            dbHelper.insertSpice(db, spice);
            //单位变了配料类型名字变了也更新
            boolean isNewType = true;
            // Matches the spice's type against the cache by id. On a match, a differing unit or
            // name triggers an UPDATE of that row; with no match the type is inserted.
            for (SpiceType spiceType : spiceTypes) {
                if (spiceType.getId().equals(spice.getSpiceType().getId())) {
                    isNewType = false;
                    if (!spice.getSpiceType().getUnit().equals(spiceType.getUnit())
                            || !spice.getSpiceType().getName().equals(spiceType.getName())) {
                        //更新数据库名字和单位
                        String sql = "UPDATE t_spice_type SET name=?,unit=? WHERE id=?";
                        // This update runs on the handle returned by
                        // dbHelper.getReadableDatabase() rather than on the db parameter used for
                        // the inserts.
                        dbHelper.getReadableDatabase().execSQL(sql, new Object[]{
                                spice.getSpiceType().getName(),
                                spice.getSpiceType().getUnit(),
                                spice.getSpiceType().getId()});
                    }
                    break;
                }
            }
            //如果不存在就插入
            if (isNewType) {
                // Appending the new type to the cache makes later spices in the same save that
                // share this type id count as existing, so the type is inserted once.
                dbHelper.insertSpiceType(db, spice.getSpiceType());
                //重新放入内存
                spiceTypes.add(spice.getSpiceType());
            }
        }
    }

    /**
     * 保存准备步骤
     *
     * @param db
     * @param readyList
     */
    private void saveReadyList(SQLiteDatabase db, List<Ready> readyList) {
        for (Ready ready : readyList) {
            dbHelper.insertReady(db, ready);
        }
    }

    /**
     * 保存摆放步骤
     *
     * @param db
     * @param placingList
     */
    private void savePlacingList(SQLiteDatabase db, List<Placing> placingList) {
        for (Placing placing : placingList) {
            dbHelper.insertPlacing(db, placing);
        }
    }

    /**
     * 保存烹饪步骤
     *
     * @param db
     * @param cookingList
     */
    private void saveCookingList(SQLiteDatabase db, List<Cooking> cookingList) {
        for (Cooking cooking : cookingList) {
            dbHelper.insertCooking(db, cooking);
        }
    }


    /**
     * 保存配方类型列表，并且关联
     * @param db
     * @param formula
     */
    private void saveFormulaTypeList(SQLiteDatabase db, Formula formula){
        // A formula without a type list gets no category links.
        if(formula.formulaTypeList == null)return;
        List<FormulaType> formulaTypeList = formula.formulaTypeList;
        for (FormulaType formulaType : formulaTypeList) {
            //配方类型的保存
            FormulaType oldFormulaType = FormulaTypeManager.findFormulaTypeById(formulaType.getId(), db);
            if(oldFormulaType== null){
                dbHelper.insertFormulaType(db, formulaType);
            }
            // Deleting the link before inserting it keeps one link per code and type pair, however
            // often the formula is saved.
            FormulaAndTypeManager.delete(formula.getCode(), formulaType.getId(), db);
            dbHelper.insertFormulaTypeAndFormule(db, new FormulaTypeAndFormule(formula.getCode(), formulaType.getId()));
        }

    }

    /**
     * 更新配方
     *
     * @param formula formula
     */
    public void updateFormula(Formula formula) {
        // The cache load, delete and reinsert all run in one transaction on the writable database.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            // Refreshes the spice-type cache that saveSpiceGroup compares against.
            spiceTypes = findSpiceTypeList(db);
            // A downloaded formula carries no defaul: it keeps the one stored for it (free stays free).
            Cursor stored = db.rawQuery("select defaul from t_formula where id=?", new String[]{String.valueOf(formula.getId())});
            // When no row is stored for this id, the formula keeps whatever defaul it already
            // carries.
            if (stored.moveToFirst()) {
                formula.setDefaul(stored.getInt(0));
            }
            stored.close();
            // Delete must run before saveFormulaNoType, whose existence check by code would
            // otherwise find the old row and skip the save.
            deleteFormula(db, formula.getId());
            saveFormulaNoType(db, formula);

            // Any exception skips this call and is only printed, so endTransaction rolls every
            // change back and the old rows stay. The caller gets no signal that the save failed.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            db.endTransaction();

        }
    }

    /**
     *  删除配方
     * @param db
     * @param formulaId
     */
    public void deleteFormula(SQLiteDatabase db,Integer formulaId){
        // formulaId is concatenated into each statement. sql1 finds the spice groups by joining
        // t_spice_group with t_formula, so it must run before sql2 and sql6 remove those rows.
        String sql1 = "delete from t_spice_info  " +
                "  where   group_id in ( select g.id from t_spice_group g inner join t_formula f  on f.id=g.f_id  where f.id="+formulaId+");";
        String sql2 = "delete from t_spice_group where f_id="+formulaId;
        String sql3 = "delete from t_placing where f_id ="+formulaId;
        String sql4 = "delete from t_ready where f_id="+formulaId;
        String sql5 = "delete from t_cooking where f_id="+formulaId;
        String sql6 = "delete from t_formula where id="+formulaId;

        // Child tables are cleared first and the t_formula row last, matching the join dependency
        // of the first statement.
        db.execSQL(sql1);
        db.execSQL(sql2);
        db.execSQL(sql3);
        db.execSQL(sql4);
        db.execSQL(sql5);
        db.execSQL(sql6);
    }

    /**
     *  删除配方列表
     * @param db
     * @param formulaIds
     */
    public void deleteFormulaList(SQLiteDatabase db,Integer[] formulaIds){
        StringBuffer sb = new StringBuffer();
        // A null or empty array returns without touching the database.
        if (formulaIds == null || formulaIds.length<=0) return;
        // Builds a leading-comma list and then drops the first character: ids {1, 2, 3} become
        // "1,2,3" for the IN clauses.
        for (int i = 0; i < formulaIds.length; i++) {
            sb.append(",");
            sb.append(formulaIds[i]);
        }
        sb.delete(0,1);
        String in = sb.toString();
        String sql1 = "delete from t_spice_info  " +
                "  where   group_id in ( select g.id from t_spice_group g inner join t_formula f  on f.id=g.f_id  where f.id in ("+in+") );";
        String sql2 = "delete from t_spice_group where f_id in ("+in+")";
        String sql3 = "delete from t_placing where f_id in ("+in+")";
        String sql4 = "delete from t_ready where f_id in ("+in+")";
        String sql5 = "delete from t_cooking where f_id in ("+in+")";
        String sql6 = "delete from t_formula where id in ("+in+")";

        // Same order as deleteFormula: spice info must go before the group and formula rows it is
        // found through.
        db.execSQL(sql1);
        db.execSQL(sql2);
        db.execSQL(sql3);
        db.execSQL(sql4);
        db.execSQL(sql5);
        db.execSQL(sql6);
    }

    //查询所有已经拥有的配方code
    public String[] getHaveFormulaCode() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Every stored code, one array slot per row, in the order the database returns them.
        Cursor cursor = db.rawQuery("select code from t_formula ", null);
        String[] codeArray = new String[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            String code = cursor.getString(cursor.getColumnIndex("code"));
            codeArray[i] = code;
            i++;
        }
        return codeArray;
    }

    //判断菜谱是否存在
    public boolean isExistFormula(String code) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Counts rows with this code; any count above zero means the formula is stored. A null
        // code is bound as the text "null".
        Cursor cursor = sqLiteDatabase.rawQuery(
                "select count(code) as cot from t_formula where code=?",
                new String[]{String.valueOf(code)});
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(cursor
                    .getColumnIndex("cot"));
            if (count > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 查询下载的菜谱总的份数
     *
     * @return
     */
    public int getCount() {
        int count = 0;
        // Counts rows with a code in t_formula; null codes are not counted by count(code).
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select count(code) as cot from t_formula", null);
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("cot"));
        }
        cursor.close();
        return count;
    }

    /**
     * 字符数组查询
     *
     * @param codes codes
     * @return exist
     */
    public boolean isExistFormula(String[] codes) {
        // Builds one placeholder per code, e.g. three codes give "?,?,?", so the codes are bound
        // rather than concatenated.
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

        Cursor cursor = sqLiteDatabase.rawQuery(
                "select count(code) as cot from t_formula where code in (" + placeholders + ")",
                codes);
        // The result is true when at least one of the codes is stored, not only when all of them
        // are.
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(cursor
                    .getColumnIndex("cot"));
            if (count > 0) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * 查询列表基础信息
     *
     * @param code code
     * @return FormulaEntry
     */
    public FormulaEntry findFormulaEntryByCode(String code) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Looks up t_formula_entry, a table separate from t_formula, and returns null when the
        // code has no entry.
        Cursor cursor = sqLiteDatabase.rawQuery(
                "select *  from t_formula_entry where code=?",
                new String[]{String.valueOf(code)});
        if (cursor.moveToFirst()) {
            FormulaEntry formulaEntry = new FormulaEntry();
            formulaEntry.setCode(code);
            formulaEntry.setName(cursor.getString(cursor.getColumnIndex("name")));
            formulaEntry.setId(cursor.getInt(cursor.getColumnIndex("id")));
            return formulaEntry;
        } else {
            return null;
        }

    }

    /**
     * 查找所有的code
     *
     * @return code[]
     */
    public String[] findAllFormulaCode() {
        // Codes from t_formula_entry, read by column index 0 since only code is selected.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select code  from t_formula_entry ", null);
        String[] codes = new String[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            String code = cursor.getString(0);
            codes[i] = code;
            i++;
        }
        return codes;
    }



    /**
     * 滞留时间记录
     *
     * @param code
     * @param userInfo
     */
    public void stayTimeRecord(String code, String source, Integer minutes, UserInfo userInfo) {
        // The stay time is sent as text, e.g. 5 becomes "5"; userId is added only when a user is
        // given.
        Map<String, String> map = new HashMap<String, String>();
        map.put("source", source);
        map.put("code", code);
        map.put("stayTime",""+minutes);
        if (userInfo != null) {
            map.put("userId", userInfo.getId().toString());
        }
        // Both callbacks are empty, so the request's result, success or failure, is ignored.
        AndroidTools.getDataAsync("https://recipes.example/api/stayTimeRecord", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        }, map);
    }

    /**
     * 获取菜谱辣度
     * @param formulaInterfaces
     * @param onBackMessageListener
     */
    public void getPeppery(List<FormulaInterface> formulaInterfaces, OnBackMessageListener onBackMessageListener) {
        // The capacity of five characters per code is only an initial buffer size. Each code is
        // followed by a comma, so codes A1 and B2 give "A1,B2,".
        StringBuffer sb = new StringBuffer(formulaInterfaces.size() * 5);
        for (FormulaInterface item : formulaInterfaces
                ) {
            sb.append(item.getCode());
            sb.append(",");
        }
        // The joined codes are appended to the query string as they are, and the response body
        // text is handed to the listener with a true flag.
        AndroidTools.getDataAsyncCache("https://recipes.example/api/getPeppery?codes="+sb.toString(), (call, response) -> {
            onBackMessageListener.listener(true,response.body().string());
        });
    }
}
