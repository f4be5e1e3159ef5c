/*
 * Reads a formula's preparation steps from t_ready, ordered by their sort column.
 */
package com.britelin.minicooker.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.Ready;

import java.util.ArrayList;
import java.util.List;

public class ReadyManager {
    //数据库代理helper
    public DBHelper dbHelper;

    public ReadyManager(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 通过调理ID获取调理的步骤列表
     * @param db  数据库
     * @param formulaId
     */
    public static List<Ready> findReadyListByFormulaId(SQLiteDatabase db, String formulaId) {
        List<Ready> readyList = new ArrayList<>();
        // Static, so it uses the db passed in rather than the dbHelper field. Steps come back with
        // a null id, out_spice is kept as the raw stored text, and an unknown formula id gives an
        // empty list.
        Cursor cursor = db.rawQuery("select * from t_ready where f_id=? order by sort asc", new String[]{String.valueOf(formulaId)});
        while (cursor.moveToNext()) {
            String content = cursor.getString(cursor.getColumnIndex("content"));
            Integer sort = cursor.getInt(cursor.getColumnIndex("sort"));
            String outSpiceIds = cursor.getString(cursor.getColumnIndex("out_spice"));
            Ready ready = new Ready(null, content, sort, outSpiceIds);
            readyList.add(ready);
        }
        cursor.close();
        return readyList;
    }

}
