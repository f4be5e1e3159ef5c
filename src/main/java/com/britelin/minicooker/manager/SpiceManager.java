/*
 * Loads the spices of one group by joining t_spice_info to t_spice_type on the type id. Each row
 * yields a Spice holding its group, name, type id and default value. It also carries a SpiceType
 * built from the same row with its unit and out flag.
 */
package com.britelin.minicooker.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.Spice;
import com.britelin.minicooker.pojo.SpiceGroup;
import com.britelin.minicooker.pojo.SpiceType;

import java.util.ArrayList;
import java.util.List;

public class SpiceManager {
    public DBHelper dbHelper;
    public SpiceManager(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
    /**
     * Uses the helper's readable database; the other overload lets a caller share one connection
     * across several queries.
     */
    public List<Spice> findSpiceListByGroup(SpiceGroup spiceGroup)
    {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        return findSpiceListByGroup(spiceGroup,sqLiteDatabase);
    }
    public List<Spice> findSpiceListByGroup(SpiceGroup spiceGroup,SQLiteDatabase sqLiteDatabase)
    {

        // The left join keeps spices whose type_id has no match in t_spice_type; for those, name
        // and unit are read as null.
        String sql ="select s.default_value,s.type_id,st.name,st.unit,st.is_out from t_spice_info s left join  t_spice_type st on type_id= st.id"+"  where group_id="+spiceGroup.getId();
        List<Spice> list = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery(sql,null);
        while (cursor.moveToNext()){
            String name = cursor.getString(cursor.getColumnIndex("name"));
            Integer defaultValue = cursor.getInt(cursor.getColumnIndex("default_value"));
            Integer typeId =cursor.getInt(cursor.getColumnIndex("type_id"));

            Spice spice = new Spice(spiceGroup, name, typeId,defaultValue);
            String unit = cursor.getString(cursor.getColumnIndex("unit"));
            SpiceType spiceType = new SpiceType(typeId, name, unit);
            // Only a stored 1 marks the type as out; any other value leaves it false.
            int anInt = cursor.getInt(cursor.getColumnIndex("is_out"));
            spiceType.setOut(anInt==1);
            spice.setSpiceType(spiceType);
            list.add(spice);
        }
        cursor.close();
        return list;
    }
}
