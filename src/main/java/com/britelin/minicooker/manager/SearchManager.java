/*
 * Searches formulas and formula entries whose name contains the given text and returns both in one
 * FormulaInterface list, formulas first. The formula query runs first because its ids feed the
 * second query, which leaves out any entry whose id matches a found formula.
 */
package com.britelin.minicooker.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.FormulaInterface;
import com.britelin.minicooker.util2.GenericsUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchManager {
    //数据库代理helper
    public DBHelper dbHelper;

    /**
     * 搜索管理对象
     */
    public SearchManager(Context context){
        // Uses the shared DBHelper instance for the given context.
        dbHelper = DBHelper.getInstance(context);
    }


    public List<FormulaInterface> likeSearch(String likeName){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from t_formula where name like ?";
        // The term is wrapped in % so it matches anywhere in the name; SQLite's LIKE ignores case
        // for ASCII letters.
        Cursor cursor = db.rawQuery(sql, new String[]{"%"+likeName+"%"} );
        List<Formula> formulaList = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            Formula formula = new Formula();
            formula.setId(id);
            formula.setName(name);
            formula.setCode(cursor.getString(cursor.getColumnIndex("code")));
            formulaList.add(formula);
        }
        cursor.close();
        GenericsUtil<Formula> genericsUtil = new GenericsUtil<Formula>(Formula.class);
        // Builds, from the id field of each found formula, the text placed inside the not in (...)
        // clause below.
        String inIds = genericsUtil.findListIds(formulaList,"id");

        // An entry is dropped when its id equals the id of any formula found by the first query.
        String sql2 = "select * from t_formula_entry where name like ? and id not in ("+inIds+")";
        Cursor cursor2 = db.rawQuery(sql2, new String[]{"%"+likeName+"%"});
        List<FormulaEntry> formulaEntryList = new ArrayList<>(cursor2.getCount());
        while (cursor2.moveToNext()) {
            Integer id = cursor2.getInt(cursor2.getColumnIndex("id"));
            String name = cursor2.getString(cursor2.getColumnIndex("name"));
            String code = cursor2.getString(cursor2.getColumnIndex("code"));
            FormulaEntry formulaEntry = new FormulaEntry();
            formulaEntry.setId(id);
            formulaEntry.setCode(code);
            formulaEntry.setName(name);
            formulaEntryList.add(formulaEntry);
        }
        cursor2.close();


        // Sized for both lists; formulas are added before entries, so they always come first.
        List<FormulaInterface> formulaInterfaceList = new ArrayList<>(formulaEntryList.size() + formulaList.size());
        formulaInterfaceList.addAll(formulaList);
        formulaInterfaceList.addAll(formulaEntryList);
        return formulaInterfaceList;
    }

}
