/*
 * Reads formula entries (id, name, code) from t_formula_entry and filters them by their links in
 * t_formula_type_formula and by the type column of t_formula_type. Each method takes a database
 * from the held DBHelper and closes its cursor before returning. Single lookups return null when
 * nothing matches, and list queries return an empty list. saveFormulaEntryListNoType inserts, in
 * one transaction, only the entries whose id is not stored yet.
 */
package com.britelin.minicooker.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.FormulaEntry;
import com.britelin.minicooker.pojo.FormulaType;
import com.britelin.minicooker.pojo.FormulaTypeAndFormule;

import java.util.ArrayList;
import java.util.List;

public class FormulaEntryManager {

	private FormulaTypeManager formulaTypeManager;
	public DBHelper dbHelper;

	public FormulaEntryManager(DBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * A count query yields one row, so null comes back only if the cursor is empty.
	 */
	public Integer findFormulaEntryCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer sql = new StringBuffer("select count(*) as count from ")
				.append("t_formula_entry");
		Cursor cursor = db.rawQuery(sql.toString(), null);
		if (cursor.moveToFirst()) {
			Integer count = cursor.getInt(cursor.getColumnIndex("count"));
			cursor.close();
			return count;
		}
		cursor.close();
		return null;
	}

	/**
	 * Codes come in whatever order SQLite returns the rows, since no order is requested.
	 */
	public String[] findFormulaEntryCodes() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer sql = new StringBuffer("select ").append("code")
				.append(" from ").append("t_formula_entry");
		Cursor cursor = db.rawQuery(sql.toString(), null);
		String[] codes = new String[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			codes[i] = cursor.getString(cursor.getColumnIndex("code"));
			i++;
		}
		cursor.close();
		return codes;
	}

	/**
	 * The entry is built from the given id parsed by Integer.valueOf, not from the stored id, so
	 * the argument must be a decimal integer string.
	 */
	public FormulaEntry findFormulaEntryById(String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer sql = new StringBuffer("select * from ")
				.append("t_formula_entry");
		sql.append(" where ").append("id").append(" = ?");
		Cursor cursor = db.rawQuery(sql.toString(),
				new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String code = cursor.getString(cursor.getColumnIndex("code"));
			FormulaEntry formulaEntry = new FormulaEntry(Integer.valueOf(id),
					name, code);
			cursor.close();
			return formulaEntry;
		}
		cursor.close();
		return null;
	}

	/**
	 * Returns the first entry whose code matches, or null.
	 */
	public FormulaEntry findFormulaEntryByCode(String code) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery("select *  from t_formula_entry where code=?",
						new String[] { String.valueOf(code) });
		if (cursor.moveToFirst()) {
			FormulaEntry formulaEntry = new FormulaEntry();
			formulaEntry.setCode(code);
			formulaEntry.setName(cursor.getString(cursor.getColumnIndex("name")));
			formulaEntry.setId(cursor.getInt(cursor.getColumnIndex("id")));
			cursor.close();
			return formulaEntry;
		}
		cursor.close();
		return null;
	}

	/**
	 * Bound arguments are collected in placeholder order: the optional name filter comes first,
	 * then the type id. For example, like "ab" and typeId "3" give args ["%ab%", "3"]. notCodes
	 * goes into the SQL text as is, so it must already be a list that is valid inside "not in
	 * (...)".
	 */
	public List<FormulaEntry> findFormulaEntryByType(String typeId,
			String notCodes, String like) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<FormulaEntry> list = new ArrayList<FormulaEntry>();
		StringBuffer sql = new StringBuffer();
		List<String> args = new ArrayList<String>();
		sql.append("select * from t_formula_entry where ");
		if (like != null) {
			sql.append("name like ? and ");
			args.add("%" + like + "%");
		}
		sql.append("code in (select formula_code from t_formula_type_formula where formula_type_id=?");
		args.add(String.valueOf(typeId));
		if (notCodes != null) {
			sql.append(" and formula_code not in (").append(notCodes)
					.append(")");
		}
		sql.append(")");
		System.out.println(sql.toString());
		Cursor cursor = db.rawQuery(sql.toString(),
				args.toArray(new String[args.size()]));
		while (cursor.moveToNext()) {
			Integer id = cursor.getInt(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String code = cursor.getString(cursor.getColumnIndex("code"));
			FormulaEntry formulaEntry = new FormulaEntry(id, name, code);
			list.add(formulaEntry);
		}
		cursor.close();
		return list;
	}

	/**
	 * The self-join matches a code that is linked to typeId through ftf and, through ftf2, to any
	 * type whose type column equals bigType. A null or empty bigType drops that filter, and the
	 * results are sorted by code.
	 */
	public List<FormulaEntry> findFormulaEntryByTypeAndBigType(String typeId,
			String notCodes, String bigType) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<FormulaEntry> list = new ArrayList<FormulaEntry>();
		List<String> args = new ArrayList<String>();
		StringBuffer sql = new StringBuffer(
				"select * from t_formula_entry where code in  (");
		sql.append(" select ftf.formula_code from t_formula_type_formula ftf  ")
				.append(" join t_formula_type_formula ftf2 on ftf2.formula_code = ftf.formula_code ")
				.append(" join t_formula_type ft on ftf2.formula_type_id = ft.id ")
				.append(" where  ").append("ftf.formula_type_id = ?");
		args.add(String.valueOf(typeId));
		if (notCodes != null) {
			sql.append(" and ftf.formula_code not in (").append(notCodes)
					.append(")");
		}
		if (bigType != null && bigType.length() > 0) {
			sql.append(" and ft.type = ? ");
			args.add(bigType);
		}
		sql.append(")   order by code asc");
		Cursor cursor = db.rawQuery(sql.toString(),
				args.toArray(new String[args.size()]));
		while (cursor.moveToNext()) {
			Integer id = cursor.getInt(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String code = cursor.getString(cursor.getColumnIndex("code"));
			FormulaEntry formulaEntry = new FormulaEntry(id, name, code);
			list.add(formulaEntry);
		}
		cursor.close();
		return list;
	}

	/**
	 * Each entry's id is checked through findFormulaEntryById, so entries already stored stay
	 * untouched. Any exception, including a null id, is printed and makes the method return false.
	 * Because the transaction was never marked successful, the finally block rolls back the whole
	 * batch.
	 */
	public boolean saveFormulaEntryListNoType(List<FormulaEntry> formulaEntryList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (FormulaEntry formulaEntry : formulaEntryList) {
				// 先判断是否已经该数据
				if (findFormulaEntryById(formulaEntry.getId().toString()) == null) {
					dbHelper.insertFormulaEntry(db, formulaEntry);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * For each type of the entry, inserts the type if no row with its id is found, then replaces
	 * the link between the entry's code and that type. A null type list does nothing.
	 */
	private void saveFormulaTypeList(SQLiteDatabase db, FormulaEntry formulaEntry) {
		if (formulaEntry.formulaTypeList == null) {
			return;
		}
		FormulaAndTypeManager formulaAndTypeManager = new FormulaAndTypeManager(
				db);
		List<FormulaType> formulaTypeList = formulaEntry.formulaTypeList;
		for (FormulaType formulaType : formulaTypeList) {
			if (formulaTypeManager.findFormulaTypeById(formulaType.getId(),
					db) == null) {
				dbHelper.insertFormulaType(db, formulaType);
			}
			formulaAndTypeManager.delete(formulaEntry.getCode(),
					formulaType.getId(), db);
			dbHelper.insertFormulaTypeAndFormule(
					db,
					new FormulaTypeAndFormule(formulaEntry.getCode(),
							formulaType.getId()));
		}
	}
}
