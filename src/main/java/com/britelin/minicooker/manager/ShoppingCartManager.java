/*
 * Keeps the shopping cart of formulas in t_shopping_cart, one row per formula code with its name.
 * Each method asks the shared DBHelper for a readable or writable database when it runs instead of
 * holding one. Insertion first counts rows with the same code, so adding a code already in the
 * cart does nothing. Deletes and lookups work on a single code, an array of codes, or an in clause
 * built by the caller.
 */
package com.britelin.minicooker.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.ShoppingCart;
import com.britelin.minicooker.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartManager {

    //数据库代理helper
    public DBHelper dbHelper;

    /**
     * 构造方法
     * @param dbHelper
     */
    public ShoppingCartManager(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    //往sqlite中insert数据
    public void insertShoppingCart(ShoppingCart shoppingCart){
        // Only code and name are stored; no other cart field is written.
        ContentValues colValues = new ContentValues();
        colValues.put("f_code", shoppingCart.getFormulaCode());
        colValues.put("f_name", shoppingCart.getFormulaName());
        // Duplicate check: a row is inserted only when no cart row has this code yet. The count
        // and the insert are separate statements.
        int count = findShoppingCartCountByCode(shoppingCart.getFormulaCode());
        if (count == 0) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insertOrThrow("t_shopping_cart", null, colValues);
        }

    }

    /**
     * 删除购物车
     */
    public void deleteShoppingCartAll(){
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        String sql = "delete from t_shopping_cart";
        writableDatabase.execSQL(sql);
    }


    /**
     * 删除购物车
     * @param codes 删除的code数组
     */
    public void deleteShoppingCart(String[] codes){
        // All deletes for the array share one transaction: setTransactionSuccessful is reached
        // only if every statement succeeds, and finally always ends the transaction, so a failure
        // part way rolls back the earlier deletes.
        dbHelper.getWritableDatabase().beginTransaction();
        String sql = "delete from t_shopping_cart where f_code";
        try {
            for (String code : codes) {
                // Each code is bound as a parameter, with "=?" appended to the shared prefix.
                dbHelper.getWritableDatabase().execSQL(sql+"=?", new Object[]{String.valueOf(code)});
            }
            dbHelper.getWritableDatabase().setTransactionSuccessful();
        }finally {
            dbHelper.getWritableDatabase().endTransaction();
        }

    }

    /**
     * 删除购物车
     * @param incodes 删除的in的子句
     */
    public void deleteShoppingCart(String incodes){
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // incodes is appended as is, so it must already be a full parenthesised list such as
        // ('a','b').
        String sql = "delete from t_shopping_cart where f_code in "+incodes;
        Log.e("sql:",sql);
        writableDatabase.execSQL(sql);
    }

    /**
     * 通过code删除配方
     * @param f_code
     */
    public void deleteShoppingCartByCode(String f_code) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from t_shopping_cart where f_code = ?";
        Log.e("sql:", sql);
        // The code is bound as a parameter; a null code becomes the text "null" and matches
        // nothing stored under a real code.
        db.execSQL(sql, new Object[]{String.valueOf(f_code)});
    }

    /**
     * 往sqlite中查询购物车
     */
    public List<ShoppingCart> findShoppingCartList(){

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sql = "select * from t_shopping_cart";
        Cursor cursor = database.rawQuery(sql, null);
        List<ShoppingCart> shoppingCarts = new ArrayList<>();
        while (cursor.moveToNext()) {
            String code = cursor.getString(cursor.getColumnIndex("f_code"));
            String name = cursor.getString(cursor.getColumnIndex("f_name"));
            ShoppingCart shoppingCart = new ShoppingCart();
            shoppingCart.setFormulaCode(code);
            shoppingCart.setFormulaName(name);
            shoppingCarts.add(shoppingCart);
        }
        cursor.close();

        return shoppingCarts;
    }

    /**
     * 往sqlite中查询购物车
     * @param codes
     */
    public List<ShoppingCart> findShoppingCartList(String[] codes){
        StringBuffer codeListStr = new StringBuffer();
        List<String> args = new ArrayList<>();
        for (String string : codes) {
            // Null codes are skipped; each kept code adds one placeholder and one argument, e.g.
            // {"a", null, "b"} gives "?,?," and args [a, b].
            if (string != null) {
                codeListStr.append("?");
                codeListStr.append(",");
                args.add(string);
            }
        }
        // Drops the trailing comma, "?,?," becoming "?,?". With an empty array or only nulls the
        // buffer is empty and this throws StringIndexOutOfBoundsException, so at least one
        // non-null code is needed.
        codeListStr.deleteCharAt(codeListStr.length() - 1);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sql = "select * from t_shopping_cart where f_code in (" + codeListStr.toString() + ")";
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        List<ShoppingCart> shoppingCarts = new ArrayList<>();
        while (cursor.moveToNext()) {
            String code = cursor.getString(cursor.getColumnIndex("f_code"));
            String name = cursor.getString(cursor.getColumnIndex("f_name"));
            ShoppingCart shoppingCart = new ShoppingCart();
            shoppingCart.setFormulaCode(code);
            shoppingCart.setFormulaName(name);
            shoppingCarts.add(shoppingCart);
        }
        cursor.close();

        return shoppingCarts;
    }

    public Integer findShoppingCartCount() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sql = "select count(*) as count from t_shopping_cart";
        Cursor cursor = database.rawQuery(sql, null);
        List<ShoppingCart> shoppingCarts = new ArrayList<>();
        // count(*) always yields one row, so the fallback 0 only covers an empty cursor.
        if (cursor.moveToFirst()) {
            Integer count = cursor.getInt(cursor.getColumnIndex("count"));
            cursor.close();
            return count;
        }
        cursor.close();
        return 0;
    }

    /**
     * Counts rows in t_formula, not the cart, so callers can see whether a formula with this code
     * exists locally.
     */
    public Integer findFormulaCountByCode(String code) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sql = "select count(*) as count from t_formula where code=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(code)});
        if (cursor.moveToFirst()) {
            Integer count = cursor.getInt(cursor.getColumnIndex("count"));
            cursor.close();
            return count;
        }
        cursor.close();
        return 0;
    }

    public Integer findShoppingCartCountByCode(String code) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sql = "select count(*) as count from t_shopping_cart where f_code=?";
        // A null code is bound as the text "null"; insertShoppingCart relies on this count being 0
        // before it inserts.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(code)});
        if (cursor.moveToFirst()) {
            Integer count = cursor.getInt(cursor.getColumnIndex("count"));
            cursor.close();
            return count;
        }
        cursor.close();
        return 0;
    }

}
