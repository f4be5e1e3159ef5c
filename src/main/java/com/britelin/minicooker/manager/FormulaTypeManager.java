/*
 * Stores and reads recipe categories in t_formula_type. Saving inserts only ids not yet present,
 * so existing rows keep their name and type, while resetting first deletes every row. Each
 * list-only overload obtains a database from getReadableDatabase and wraps its db overload in a
 * transaction. findFormulaTypeById is static, so FormulaManager calls it with its own handle
 * inside its transaction.
 */
package com.britelin.minicooker.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.FormulaType;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类查询
 *
 */
public class FormulaTypeManager {

    public DBHelper dbHelper;

    public FormulaTypeManager() {
    }

    public FormulaTypeManager(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }


    /**
     * 重置分类数据
     *
     * @param formulaTypes formulaTypes
     */
    public void resetFormulaTypeArray(List<FormulaType> formulaTypes) {
        // Marking the transaction successful before endTransaction commits the delete and inserts
        // together.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        resetFormulaTypeArray(formulaTypes, db);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 重置分类数据
     *
     * @param formulaTypes formulaTypes
     */
    public void resetFormulaTypeArray(List<FormulaType> formulaTypes, SQLiteDatabase db) {
        // A null where clause deletes every row. Since saving then inserts each id once, the table
        // ends up holding exactly the given ids: {1, 2} reset with {2, 3} leaves {2, 3}. Links in
        // t_formula_type_formula are not touched.
        db.delete("t_formula_type", null, null);
        saveFormulaTypeArray(formulaTypes, db);
    }

    /**
     * 保存分类数组
     *
     * @param formulaTypes formulaTypes
     */
    public void saveFormulaTypeArray(List<FormulaType> formulaTypes) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        saveFormulaTypeArray(formulaTypes, db);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 保存分类数组
     *
     * @param formulaTypes formulaTypes
     * @param db
     */
    public void saveFormulaTypeArray(List<FormulaType> formulaTypes, SQLiteDatabase db) {
        // Types are checked one by one, so a duplicate id later in the list is skipped because the
        // earlier insert is already visible.
        for (FormulaType formulaType : formulaTypes) {
            //判断数据库中是否已经有此分类
            FormulaType formulaTypeFind = findFormulaTypeById(formulaType.getId(), db);
            if (formulaTypeFind == null) {
                dbHelper.insertFormulaType(db, formulaType);
            }
        }
    }

    /**
     * find FormulaType By id
     *
     * @param cid id
     * @return formulaType
     */
    public static FormulaType findFormulaTypeById(Integer cid, SQLiteDatabase sqLiteDatabase) {
        FormulaType formulaType = null;

        // cid is concatenated into the SQL; the result is null when no row has that id.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from t_formula_type where id=" + cid, null);
        // The loop runs at most once because of the break, so it acts as a single check of the
        // first row.
        while (cursor.moveToFirst()) {
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String fieldType = cursor.getString(cursor.getColumnIndex("type"));
            formulaType = new FormulaType(id, name, fieldType);
            break;
        }
        cursor.close();
        return formulaType;
    }

    /**
     * find FormulaType By type
     *
     * @param type type
     * @return formulaType list
     */
    public List<FormulaType> findFormulaTypeByType(String type) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        List<FormulaType> list = new ArrayList<FormulaType>();

        // Returns every category whose type column equals the given value, in database order.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from t_formula_type where type = ? ", new String[]{String.valueOf(type)});
        while (cursor.moveToNext()) {
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String fieldType = cursor.getString(cursor.getColumnIndex("type"));
            FormulaType formulaType = new FormulaType(id, name, fieldType);
            list.add(formulaType);
        }
        cursor.close();
        return list;
    }

    /**
     * find all FormulaType
     *
     * @return formulaType list
     */
    public List<FormulaType> findFormulaTypeAll() {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        List<FormulaType> list = new ArrayList<FormulaType>();

        Cursor cursor = sqLiteDatabase.rawQuery("select * from t_formula_type", null);
        while (cursor.moveToNext()) {
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String fieldType = cursor.getString(cursor.getColumnIndex("type"));
            FormulaType formulaType = new FormulaType(id, name, fieldType);
            list.add(formulaType);
        }
        cursor.close();
        return list;
    }

    /**
     * 菜谱类型数量
     * @return FormulaType count
     */
    public Integer getFormulaTypeCount(){
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Number of category rows; 0 is returned if the count query yields no row.
        Cursor cursor = sqLiteDatabase.rawQuery("select count(*) as c from t_formula_type", null);
        if(cursor.moveToFirst()) {
            Integer c = cursor.getInt(cursor.getColumnIndex("c"));
            cursor.close();
            return c;
        }
        cursor.close();
        return 0;
    }
}
