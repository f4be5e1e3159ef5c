/*
 * Keeps a local purchase list in t_purchasing_order_record, one entry per formula with a chosen
 * dish weight, and totals what must be bought for it. Records are keyed by formula id, so delete
 * and update touch every row with that id. getPurchasingOrderSum loads each formula, rescales its
 * spice amounts from the formula's default weight to the recorded weight, then merges spices of
 * the same type into one total. The writable database from DBHelper is passed into the
 * FormulaManager and SpiceGroupManager lookups, so every read goes through one handle.
 */
package com.britelin.minicooker.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.britelin.minicooker.activity.config_activity.pojo.PurchasingOrderRecord;
import com.britelin.minicooker.activity.config_activity.pojo.PurchasingOrderSum;
import com.britelin.minicooker.activity.formula_activity.help.Formula_Info_page2_Util;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.pojo.Formula;
import com.britelin.minicooker.pojo.Spice;
import com.britelin.minicooker.pojo.SpiceGroup;
import com.britelin.minicooker.util.DBUtil;
import com.britelin.minicooker.util.XmjsTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于处理下单相关的事宜
 */
public class PurchasingManager {

	/**
	 * Writable handle, also passed to the formula and spice group lookups.
	 */
	private SQLiteDatabase db;
	private FormulaManager formulaManager;
	private SpiceGroupManager groupManager;

	public PurchasingManager(Context c) {
		// All three use the same DBHelper instance obtained from the context.
		db = DBHelper.getInstance(c).getWritableDatabase();
		formulaManager = new FormulaManager(DBHelper.getInstance(c));
		groupManager = new SpiceGroupManager(DBHelper.getInstance(c));
	}

	public void insert(PurchasingOrderRecord r) {
		ContentValues values = new ContentValues();
		values.put("f_id", r.getFormulaId().toString());
		values.put("f_name", r.getFormulaName());
		values.put("weight", r.getWeight().toString());
		// insertOrThrow raises SQLException if the row cannot be inserted.
		db.insertOrThrow("t_purchasing_order_record", null, values);
	}
	
	public void delete(PurchasingOrderRecord r) {
		StringBuffer sql = new StringBuffer("delete from ");
		sql.append("t_purchasing_order_record");
		// Removes every row for this formula id, not a single row.
		sql.append(" where f_id=" + r.getFormulaId());
		db.execSQL(sql.toString());
	}

	public void update(PurchasingOrderRecord r) {
		StringBuffer sql = new StringBuffer("update ");
		sql.append("t_purchasing_order_record");
		sql.append(" set weight=" + r.getWeight() + " where f_id=" + r.getFormulaId());
		db.execSQL(sql.toString());
	}

	public PurchasingOrderRecord[] findPurchasingOrderRecordList() {
		Cursor cursor = db.rawQuery("select * from t_purchasing_order_record", null);
		// Array sized from the cursor count and filled in cursor order.
		PurchasingOrderRecord[] result = new PurchasingOrderRecord[cursor.getCount()];
		int i = 0;
		while(cursor.moveToNext()) {
			Integer id = cursor.getInt(cursor.getColumnIndex("f_id"));
			String name = cursor.getString(cursor.getColumnIndex("f_name"));
			Integer weight = cursor.getInt(cursor.getColumnIndex("weight"));
			PurchasingOrderRecord record = new PurchasingOrderRecord();
			record.setFormulaId(id);
			record.setFormulaName(name);
			record.setWeight(weight);
			result[i] = record;
			i++;
		}
		cursor.close();
		return result;
	}

	public PurchasingOrderSum getPurchasingOrderSum(PurchasingOrderRecord[] records) {
		db.beginTransaction();  //开始事务
		PurchasingOrderSum sum = createPurchasingOrderSum(records);
		db.endTransaction();
		return sum;
	}

	private PurchasingOrderSum createPurchasingOrderSum(PurchasingOrderRecord[] records) {
		PurchasingOrderSum sum = new PurchasingOrderSum();
		// One Material per record, stored at the same index as its record.
		sum.materials = new PurchasingOrderSum.Material[records.length];
		Map<Integer, PurchasingOrderSum.PurchasingSpice> purchasingSpiceMap = new HashMap<>();
		for (int i = 0; i < records.length; i++) {
			PurchasingOrderRecord record = records[i];
			Formula formula = formulaManager.findFormulaById(db, record.getFormulaId().toString());
			// Rescales the formula's spice groups in place, so formula.spiceGroupList below holds
			// amounts for the recorded weight.
			getFormulaByDishWeight(formula, record.getWeight());

			PurchasingOrderSum.Material material = sum.new Material();
			material.materialName = formula.getMaterial();
			material.materiaWeight = record.getWeight();
			sum.materials[i] = material;
			
			for (SpiceGroup group : formula.spiceGroupList) {
				for (Spice spice : group.getSpiceList()) {
					// Spices are merged by spice type id across all records and groups, e.g. two
					// formulas each needing 5 of one type give a single entry of 10; name and unit
					// come from the first spice of that type seen.
					if (purchasingSpiceMap.containsKey(spice.getSpiceTypeId())) {  // 如果该分类已经被加进了分类统计
						PurchasingOrderSum.PurchasingSpice purchasingSpice_inMap = purchasingSpiceMap.get(spice.getSpiceTypeId());
						purchasingSpice_inMap.spiceWeight = purchasingSpice_inMap.spiceWeight + spice.getDefaultValue();
					} else {
						PurchasingOrderSum.PurchasingSpice purchasingSpice = sum.new PurchasingSpice();
						purchasingSpice.spiceName = spice.getSpiceType().getName();
						purchasingSpice.spiceUnit = spice.getSpiceType().getUnit();
						purchasingSpice.spiceWeight = spice.getDefaultValue();
						purchasingSpiceMap.put(spice.getSpiceTypeId(), purchasingSpice);
					}
				}
			}
		}
		sum.purchasingSpiceMap = purchasingSpiceMap;
		return sum;
	}
	
	private void getFormulaByDishWeight(Formula formula, Integer weight) {
		// p is the factor XmjsTools.getPercentage derives from the formula's default weight and
		// the wanted weight; it is applied to every spice below.
		double p = XmjsTools.getPercentage(formula.getDefaultWeight(), weight);
		// Spice groups are reloaded from the database on each call, replacing any list already on
		// the formula.
		formula.spiceGroupList = groupManager.findGroupByFormulaId(db, formula.getId().toString());
		for (SpiceGroup group : formula.spiceGroupList) {
			for (Spice spice : group.getSpiceList()) {
				Formula_Info_page2_Util.changeSpicePercentage(spice, p);
			}
		}
	}
}
