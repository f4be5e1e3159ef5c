/*
 * Maintains t_formula_type_formula, which links formula codes to formula type ids, on a database
 * given at construction. Both list savers delete a pair before inserting it, so running them twice
 * with the same pairs leaves one row per pair. resetFormulaTypeArray empties the whole table
 * first. deleteNullFormulaTyle removes types that no link row references.
 */
package com.britelin.minicooker.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.pojo.FormulaTypeAndFormule;
import com.britelin.minicooker.util.DBUtil;

import java.util.List;

public class FormulaAndTypeManager {
	private SQLiteDatabase db;

	public FormulaAndTypeManager(SQLiteDatabase db) {
		this.db = db;
	}

	public void delete(String formulaCode, Integer formulaTypeId) {
		delete(formulaCode, formulaTypeId, this.db);
	}

	/**
	 * The type id is appended into the SQL text while the code is bound; the static form lets
	 * callers supply their own database.
	 */
	public static void delete(String formulaCode, Integer formulaTypeId,
			SQLiteDatabase db) {
		String sql = "delete from t_formula_type_formula where formula_code=?"
				+ " and formula_type_id=" + formulaTypeId;
		db.execSQL(sql, new Object[] { String.valueOf(formulaCode) });
	}

	/**
	 * 删除无任何关联魔方的 类别
	 */
	public void deleteNullFormulaTyle() {
		// The left join leaves ft.formula_type_id null only for types with no link row, and
		// exactly those type ids are deleted.
		String sql = "delete from t_formula_type where id in  "
				+ "(select f.id from t_formula_type f "
				+ "left join t_formula_type_formula ft on f.id=ft.formula_type_id "
				+ " where ft.formula_type_id  is null);";
		db.execSQL(sql);
	}

	public void resetFormulaTypeArray(
			List<FormulaTypeAndFormule> formulaTypeAndFormuleArray) {
		this.db.beginTransaction();
		// A null where clause deletes every row, so afterwards the table holds only the listed
		// pairs. The per-pair delete in the loop then matters only when the list repeats a pair.
		this.db.delete("t_formula_type_formula", null, null);
		for (FormulaTypeAndFormule bean : formulaTypeAndFormuleArray) {
			FormulaAndTypeManager.delete(bean.getFormulaCode(),
					bean.formulaTypeId, this.db);
			String[] colValue = { bean.getFormulaCode(),
					bean.getFormulaTypeId().toString() };
			String sql = "insert into t_formula_type_formula (formula_code, formula_type_id) values (?,?)";
			this.db.execSQL(sql, colValue);
		}
		this.db.setTransactionSuccessful();
		this.db.endTransaction();
	}

	/**
	 * Unlike the reset, this keeps the existing links and only replaces the listed pairs.
	 */
	public void saveFormulaTypeArray(
			List<FormulaTypeAndFormule> formulaTypeAndFormuleArray) {
		this.db.beginTransaction();
		for (FormulaTypeAndFormule bean : formulaTypeAndFormuleArray) {
			FormulaAndTypeManager.delete(bean.getFormulaCode(),
					bean.formulaTypeId, this.db);
			String[] colValue = { bean.getFormulaCode(),
					bean.getFormulaTypeId().toString() };
			String sql = "insert into t_formula_type_formula (formula_code, formula_type_id) values (?,?)";
			this.db.execSQL(sql, colValue);
		}
		this.db.setTransactionSuccessful();
		this.db.endTransaction();
	}

	/**
	 * Returns every linked code in ascending order; a code linked to several types appears once
	 * per link.
	 */
	public String[] findFormulaTypeCodeAll() {
		Cursor cursor = this.db
				.rawQuery(
						"select formula_code from t_formula_type_formula order by formula_code asc",
						null);
		String[] array = new String[cursor.getCount()];
		int index = 0;
		while (cursor.moveToNext()) {
			String code = cursor
					.getString(cursor.getColumnIndex("formula_code"));
			array[index] = code;
			index++;
		}
		cursor.close();
		return array;
	}
}
