/*
 * Loads the spice groups of one formula together with the spices in each group. The one-argument
 * overload opens the readable database inside a transaction and delegates to the other. The
 * two-argument overload reads t_spice_group rows by f_id and asks SpiceManager for each group's
 * spices on the same connection.
 */
package com.britelin.minicooker.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.Spice;
import com.britelin.minicooker.pojo.SpiceGroup;

import java.util.ArrayList;
import java.util.List;

public class SpiceGroupManager {
    public DBHelper dbHelper;
    /**
     * Built from the same DBHelper, so its queries reach the same database.
     */
    SpiceManager spiceManager;
    public SpiceGroupManager(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.spiceManager = new SpiceManager(dbHelper);
    }
    public List<SpiceGroup> findGroupByFormulaId(String formulaId)
    {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        sqLiteDatabase.beginTransaction();
        List<SpiceGroup> list = findGroupByFormulaId(sqLiteDatabase, formulaId);
        sqLiteDatabase.endTransaction();
        return list;
    }
    public List<SpiceGroup> findGroupByFormulaId(SQLiteDatabase sqLiteDatabase,String formulaId)
    {
        List<SpiceGroup> list = new ArrayList<>();
        // formulaId is bound as a parameter; a formula with no groups gives an empty list.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from t_spice_group where f_id=?",new String[]{formulaId});
        while (cursor.moveToNext()){
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String desc = cursor.getString(cursor.getColumnIndex("desc"));
            // formulaId must parse as an integer here, or Integer.valueOf throws
            // NumberFormatException.
            SpiceGroup spiceGroup = new SpiceGroup(id, new Formula(Integer.valueOf(formulaId)), name, desc);
            List<Spice> spiceList = spiceManager.findSpiceListByGroup(spiceGroup, sqLiteDatabase);
            spiceGroup.setSpiceList(spiceList);
            list.add(spiceGroup);
        }
        cursor.close();
        return list;
    }

}
