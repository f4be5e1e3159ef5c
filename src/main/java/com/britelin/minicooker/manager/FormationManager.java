/*
 * Keeps key/value rows in the t_formation table, where one key can hold many values, such as
 * several formula codes filed under one key. Most operations come in two forms. The instance form
 * takes a database from the held DBHelper. The static form works on a database the caller
 * supplies, so it can run inside a transaction the caller already opened. The array inserts and
 * the bulk deletes wrap their statements in one transaction, which is committed only if every
 * statement succeeds. Reads close their cursors before returning.
 */
package com.britelin.minicooker.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.Formation;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class FormationManager {
	public DBHelper dbHelper;

	public FormationManager(DBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * A bean with a null value is skipped without error, so this path never stores a row with a
	 * null value.
	 */
	public static void insert(Formation bean, SQLiteDatabase db) {
		if (bean.value == null) {
			return;
		}
		String[] columnsValue = { bean.key, bean.value };
		String sql = "insert into t_formation (key, value) values (?,?)";
		db.execSQL(sql, columnsValue);
	}

	/**
	 * Each call fetches the writable database from the helper again, so the transaction in
	 * insertArray covers these rows only when the helper hands back the same database each time.
	 */
	public void insert(Formation bean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		insert(bean, db);
	}

	public void insert(String key, String value) {
		Formation bean = new Formation();
		bean.value = value;
		bean.key = key;
		insert(bean);
	}

	public static void insert(String key, String value, SQLiteDatabase db) {
		Formation bean = new Formation();
		bean.value = value;
		bean.key = key;
		insert(bean, db);
	}

	/**
	 * Changes every row under the key to the new value; String.valueOf turns a null value into the
	 * text "null" rather than SQL NULL.
	 */
	public void update(String key, String value) {
		String sql = "update t_formation set value=? where key=?";
		dbHelper.getWritableDatabase().execSQL(sql,
				new Object[] { String.valueOf(value), String.valueOf(key) });
	}

	/**
	 * If any insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
	 * block rolls back every row of the array.
	 */
	public void insertArray(Formation[] array) {
		this.dbHelper.getWritableDatabase().beginTransaction();
		try {
			for (Formation e : array) {
				this.insert(e);
			}
			this.dbHelper.getWritableDatabase().setTransactionSuccessful();
		} finally {
			this.dbHelper.getWritableDatabase().endTransaction();
		}
	}

	/**
	 * Gives insertDefaultArray the same all-or-nothing wrapper as above.
	 */
	public void insertArray(String[] arrayValue, String key) {
		this.dbHelper.getWritableDatabase().beginTransaction();
		try {
			insertDefaultArray(arrayValue, key);
			this.dbHelper.getWritableDatabase().setTransactionSuccessful();
		} finally {
			this.dbHelper.getWritableDatabase().endTransaction();
		}
	}

	/**
	 * Stores each string of the array under the same key, one row each; null strings are dropped
	 * by insert. Called on its own, without insertArray, each row commits by itself.
	 */
	public void insertDefaultArray(String[] arrayValue, String key) {
		Formation bean = null;
		for (String str : arrayValue) {
			bean = new Formation();
			bean.key = key;
			bean.value = str;
			this.insert(bean);
		}
	}

	/**
	 * Removes every value filed under the key.
	 */
	public void deleteByKey(String key) {
		String sql = "delete from t_formation where key=?";
		dbHelper.getWritableDatabase().execSQL(sql,
				new Object[] { String.valueOf(key) });
	}

	/**
	 * Static form for a database the caller already holds, for example during a transaction the
	 * caller manages.
	 */
	public static void deleteByKey(String key, SQLiteDatabase db) {
		String sql = "delete from t_formation where key=?";
		db.execSQL(sql, new Object[] { String.valueOf(key) });
	}

	/**
	 * Removes only the rows holding both this key and this value.
	 */
	public void deleteByKey(String key, String value) {
		String sql = "delete from t_formation where key=?";
		sql += " and value=?";
		dbHelper.getWritableDatabase().execSQL(sql,
				new Object[] { String.valueOf(key), String.valueOf(value) });
	}

	/**
	 * Each id is appended as a literal, so one delete runs per id and all of them share one
	 * transaction. A null id produces "id=null", which matches no row.
	 */
	public void delete(Integer[] fileIds) {
		dbHelper.getWritableDatabase().beginTransaction();
		String sql = "delete from t_formation where id";
		try {
			for (Integer fid : fileIds) {
				dbHelper.getWritableDatabase().execSQL(sql + "=" + fid);
			}
			dbHelper.getWritableDatabase().setTransactionSuccessful();
		} finally {
			dbHelper.getWritableDatabase().endTransaction();
		}
	}

	/**
	 * 删除常用魔方
	 * 
	 * @param formulaList
	 */
	public void deleteByFormulaList(List<Formula> formulaList) {
		// The key is fixed to the literal 'formula_code' and each formula's code is bound as the
		// value, so only those rows for the listed codes are removed. All the deletes commit
		// together.
		dbHelper.getWritableDatabase().beginTransaction();
		StringBuffer sql = new StringBuffer("delete from ")
				.append("t_formation").append("  where ").append("key")
				.append("=").append("'").append("formula_code").append("'")
				.append(" and ").append("value").append(" =?");
		try {
			for (Formula formula : formulaList) {
				// 真正删除
				dbHelper.getWritableDatabase().execSQL(sql.toString(),
						new Object[] { String.valueOf(formula.getCode()) });
			}
			dbHelper.getWritableDatabase().setTransactionSuccessful();
		} finally {
			dbHelper.getWritableDatabase().endTransaction();
		}
	}

	/**
	 * Clears every row filed under the fixed key default_formula_code.
	 */
	public void deleteByDefaultFormula() {
		StringBuffer sql = new StringBuffer("delete from ")
				.append("t_formation").append("  where ").append("key")
				.append("=").append("'").append("default_formula_code")
				.append("'");
		dbHelper.getWritableDatabase().execSQL(sql.toString());
	}

	/**
	 * Returns all rows for the key with their ids, or an empty list when none match.
	 */
	public List<Formation> findFormationListByKey(String key) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_formation where key=?",
				new String[] { String.valueOf(key) });
		List<Formation> list = new ArrayList<Formation>(cursor.getCount());
		while (cursor.moveToNext()) {
			Formation bean = new Formation();
			bean.id = cursor.getInt(cursor.getColumnIndex("id"));
			bean.key = cursor.getString(cursor.getColumnIndex("key"));
			bean.value = cursor.getString(cursor.getColumnIndex("value"));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns the first row matching both key and value, or null.
	 */
	public Formation findFormationByKeyAndValue(String key, String value) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer sql = new StringBuffer("select * from t_formation where ")
				.append("key").append("=?")
				.append(" and ").append("value").append("=?");
		Cursor cursor = db.rawQuery(sql.toString(),
				new String[] { String.valueOf(key), String.valueOf(value) });
		if (cursor.moveToFirst()) {
			Formation formation = new Formation();
			formation.id = cursor.getInt(cursor.getColumnIndex("id"));
			formation.key = cursor.getString(cursor.getColumnIndex("key"));
			formation.value = cursor.getString(cursor.getColumnIndex("value"));
			cursor.close();
			return formation;
		}
		cursor.close();
		return null;
	}

	/**
	 * True when at least one row has the key.
	 */
	public boolean exist(String key) {
		return getFormation(key) != null;
	}

	public static boolean exist(String key, SQLiteDatabase db) {
		return getFormation(key, db) != null;
	}

	public Formation getFormation(String key) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return getFormation(key, db);
	}

	/**
	 * Only the first row for the key is read, so for a key with several values the one returned
	 * depends on the row order SQLite yields.
	 */
	public static Formation getFormation(String key, SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer("select * from t_formation where ")
				.append("key").append("=?");
		Cursor cursor = db.rawQuery(sql.toString(),
				new String[] { String.valueOf(key) });
		if (cursor.moveToFirst()) {
			Formation formation = new Formation();
			formation.id = cursor.getInt(cursor.getColumnIndex("id"));
			formation.key = cursor.getString(cursor.getColumnIndex("key"));
			formation.value = cursor.getString(cursor.getColumnIndex("value"));
			cursor.close();
			return formation;
		}
		cursor.close();
		return null;
	}
}
